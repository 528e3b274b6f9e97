package com.google.android.gms.ads.doubleclick;

/** Stand-in for the DFP app-event callback; the ads stand-in sends no app events. */
public interface AppEventListener {
	void onAppEvent(String name, String info);
}
