package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the DFP ad view (an ad service that is not rebuilt): an empty view that answers
 * every loadAd with onAdFailedToLoad(ERROR_CODE_NO_FILL), posted to the main thread.
 */
public class PublisherAdView extends View {
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdListener adListener;

	public PublisherAdView(Context context) {
		super(context);
	}

	/**
	 * Ignored; Google's view keeps it, and its loadAd throws if unit id or size is unset.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSizes(AdSize... adSizes) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void setAppEventListener(AppEventListener listener) {
	}

	public void loadAd(PublisherAdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public void destroy() {
		adListener = null;
	}
}
