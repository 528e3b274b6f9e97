package cn.fenvetix.pregnancytracker.intrface;

import cn.fenvetix.pregnancytracker.http.HttpResult;

public interface IHttpResult {
	/**
	 * expose result when success.
	 * @param result
	 */
	void onSuccess(HttpResult result);
	
	/**
	 * Called in place of onSuccess when the request does not succeed, and it carries no result.
	 */
	void onFailed();
}
