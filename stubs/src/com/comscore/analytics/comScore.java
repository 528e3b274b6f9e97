package com.comscore.analytics;

import android.content.Context;

/**
 * Stand-in for comScore 3.x analytics (not served in that form). It records nothing.
 */
public class comScore {
	public static void setAppContext(Context context) {
	}

	public static void setAppName(String name) {
	}

	public static void setPublisherSecret(String secret) {
	}

	public static void setCustomerC2(String c2) {
	}

	public static void onEnterForeground() {
	}

	public static void onExitForeground() {
	}
}
