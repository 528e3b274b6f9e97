package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update service, which can't be had: every check tells the listener
 * "no update" (status 1, no response), so the caller goes on.
 */
public class UmengUpdateAgent {
	/** The status the Umeng callback uses for "no update". */
	public static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static boolean isIgnore(Context context, UpdateResponse response) {
		return false;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	public static void update(Context context) {
		// Answers at once on the caller's thread, while Umeng's agent answers after its network
		// check.
		if (updateListener != null) {
			updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
		}
	}
}
