/*
 * Builds its whole look in the constructor, so a new instance only needs show().
 */
package cn.fenvetix.pregnancytracker.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner over the whole screen. Back cancels it.
 */
public class FullscreenProgressDialog extends Dialog {

	public FullscreenProgressDialog(Context context) {
		super(context);
		// Must run before setContentView, because window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		// Transparent so that only the spinner shows over the screen behind it.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setCancelable(true);
	}
}
