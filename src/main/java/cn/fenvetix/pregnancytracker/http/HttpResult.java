/*
 * Carries a response body and the caller's what code to an IHttpResult callback.
 */
package cn.fenvetix.pregnancytracker.http;

public class HttpResult {
	public int what;

	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
