/*
 * Wraps android.util.Log in a singleton, and the shared tag lets all of the app's lines be
 * filtered together.
 */
package cn.fenvetix.pregnancytracker.util;

import android.util.Log;

import cn.fenvetix.pregnancytracker.BuildConfig;

/**
 * Process-wide logger under one tag. Debug and verbose lines are written only in debug builds.
 */
public class LogUtil {
	private static final String TAG = "PregnancyTracker";
	private static final LogUtil instance = new LogUtil();

	public static LogUtil getInstance() {
		return instance;
	}

	public void v(String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into "null" instead of throwing.
			Log.v(TAG, String.valueOf(msg));
		}
	}

	public void d(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public void i(String msg) {
		// Info and error lines are written in every build.
		Log.i(TAG, String.valueOf(msg));
	}

	public void i(Throwable t) {
		// A throwable with no message logs "null" together with its stack trace.
		Log.i(TAG, String.valueOf(t.getMessage()), t);
	}

	public void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public void e(Throwable t) {
		Log.e(TAG, String.valueOf(t.getMessage()), t);
	}
}
