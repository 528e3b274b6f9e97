package com.tencent.android.tpush;

import android.content.Context;

/** Stand-in for Tencent XG push's settings. */
public class XGPushConfig {
	/**
	 * Ignored; XG push's version turns on its debug logging.
	 */
	public static void enableDebug(Context context, boolean debug) {
	}
}
