package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

/** Stand-in for the AdMob extras that a request carries. */
public class AdMobExtras {
	private final Bundle extras;

	public AdMobExtras(Bundle extras) {
		this.extras = extras;
	}

	public Bundle getExtras() {
		return extras;
	}
}
