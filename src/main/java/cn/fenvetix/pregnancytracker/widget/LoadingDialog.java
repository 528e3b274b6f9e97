/*
 * Adds nothing to FullscreenProgressDialog, and only gives the spinner a name of its own.
 */
package cn.fenvetix.pregnancytracker.widget;

import android.content.Context;

/**
 * The spinner shown while a request runs.
 */
public class LoadingDialog extends FullscreenProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
	}
}
