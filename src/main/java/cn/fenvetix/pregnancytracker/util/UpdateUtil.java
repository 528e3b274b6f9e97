/*
 * Lazily creates one shared instance using double-checked locking on a volatile field. init turns
 * a day count from resources into milliseconds, and shouldUpdate compares a given millisecond
 * value against it, also requiring a network connection.
 */
package cn.fenvetix.pregnancytracker.util;

import android.content.Context;

import cn.fenvetix.pregnancytracker.R;

public class UpdateUtil {

	private volatile static UpdateUtil instance = null;

	private Context context;

	private long updateArtifactTime;

	public static UpdateUtil getInstance() {
		if (instance == null) {
			synchronized (UpdateUtil.class) {
				if (instance == null) {
					instance = new UpdateUtil();
				}
			}
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// With a value of 7 the result is 604,800,000. The 24L keeps the product in long
		// arithmetic, since 25 days would already exceed the int range.
		int time = context.getResources()
				.getInteger(R.integer.update_interval);
		// interval is given in days, stored in milliseconds
		updateArtifactTime = time * 24L * 60 * 60 * 1000;
	}

	public long getUpdateArtifactTime() {
		return updateArtifactTime;
	}

	public boolean shouldUpdate(long time) {
		// A time equal to the interval does not trigger an update. Because && short-circuits, the
		// connection is only checked once the time exceeds the interval.
		return (time > updateArtifactTime) && NetUtil.getInstance().isConnected();
	}
}
