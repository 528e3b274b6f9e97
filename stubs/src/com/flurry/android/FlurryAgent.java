package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for Flurry's static FlurryAgent API (not served in that form). It records nothing.
 */
public class FlurryAgent {
	public static void setLogEnabled(boolean enabled) {
	}

	public static void init(Context context, String apiKey) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onPageView() {
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
	}
}
