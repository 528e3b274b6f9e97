/*
 * Keeps one process-wide instance that holds a Context and reports whether an active network is
 * available through ConnectivityManager; isError is just the negation of isConnected.
 */
package cn.fenvetix.pregnancytracker.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Use NetUtil.init() method before use.
 */
public class NetUtil {
	
	private Context context;
	/**
	 * Volatile so that the double-checked lock in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile NetUtil instance;

	public static NetUtil getInstance() {
		if(instance == null) {
			synchronized(NetUtil.class) {
				if(instance == null) {
					instance = new NetUtil();
				}
			}
		}
		return instance;
	}
	
	public void init(Context context) {
		this.context = context;
	}
	
	public boolean isConnected() {
		boolean connected = false;
		// Throws if init has not yet stored a context.
		ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if(networkInfo != null) {
				// Stays false when the manager or the active network is missing.
				connected = networkInfo.isAvailable();
			}
		}				
		return connected;
	}
	
	public boolean isError() {
		return !isConnected();
	}
	
}
