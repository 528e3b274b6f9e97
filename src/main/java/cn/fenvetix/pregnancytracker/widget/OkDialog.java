/*
 * Two static builders for one-button alert dialogs, and the class holds no state.
 */
package cn.fenvetix.pregnancytracker.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with one OK button.
 */
public class OkDialog {

	/**
	 * The caller shows the dialog. A null listener only closes it.
	 */
	public static Dialog newDialog(Context context, String message, DialogInterface.OnClickListener onOk) {
		// As with AlertDialog buttons, OK dismisses the dialog after any listener has run.
		return new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, onOk).create();
	}

	/**
	 * Shown at once, with the alert icon; OK runs the listener.
	 */
	public static Dialog newErrorDialog(Context context, String message, DialogInterface.OnClickListener onOk) {
		Dialog dialog = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(message).setPositiveButton(android.R.string.ok, onOk).create();
		// Because the dialog is shown here, the context must be able to host a window at that
		// moment, such as a running activity.
		dialog.show();
		return dialog;
	}
}
