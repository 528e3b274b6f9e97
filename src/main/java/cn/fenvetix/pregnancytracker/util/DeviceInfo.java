/*
 * A singleton that caches the screen size in pixels, read from the display metrics.
 */
package cn.fenvetix.pregnancytracker.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen facts read once at start. init must run before getScreenSize.
 */
public class DeviceInfo {
	private static final DeviceInfo instance = new DeviceInfo();
	private ScreenSize screenSize;

	public static DeviceInfo getInstance() {
		return instance;
	}

	public void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Taken from the current display metrics, so width and height follow the orientation at
		// the time of the call, and a later rotation needs another init.
		screenSize = new ScreenSize(dm.widthPixels, dm.heightPixels);
	}

	public ScreenSize getScreenSize() {
		// Null until init has run.
		return screenSize;
	}

	/** Screen width and height in pixels. */
	public static class ScreenSize {
		private final int w;
		private final int h;

		public ScreenSize(int w, int h) {
			this.w = w;
			this.h = h;
		}

		public int getW() {
			return w;
		}

		public int getH() {
			return h;
		}
	}
}
