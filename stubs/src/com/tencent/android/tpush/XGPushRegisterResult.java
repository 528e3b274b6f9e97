package com.tencent.android.tpush;

/** Stand-in for Tencent XG push: the result of a registration. */
public class XGPushRegisterResult {
	String token;

	public String getToken() {
		return token;
	}
}
