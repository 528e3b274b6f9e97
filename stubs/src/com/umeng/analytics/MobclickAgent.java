package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics (the served versions lack updateOnlineConfig). It records nothing.
 */
public class MobclickAgent {
	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
