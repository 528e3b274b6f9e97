package com.google.android.gms.ads;

/** Stand-in for the Google ads service's load callback. */
public class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
