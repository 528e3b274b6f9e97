/*
 * Sends form-encoded GET and POST requests over HttpURLConnection, on the calling thread. request
 * does the work for both: it attaches the cookies held for the url plus an optional session id,
 * writes any body, records the reply's cookies and reads the reply as UTF-8. Each HttpRequest owns
 * its own CookieManager, so cookies carry over between calls only while the same instance is
 * reused. After each POST, the whole store is copied into Apache cookie objects for
 * SharedPreferencesUtil.
 */
package cn.fenvetix.pregnancytracker.http;

import cn.fenvetix.pregnancytracker.util.LogUtil;
import cn.fenvetix.pregnancytracker.util.SharedPreferencesUtil;
import cn.fenvetix.pregnancytracker.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Blocking HTTP calls that return the text of the reply, or "" when the call fails or the server
 * fails (5xx); a refusal (4xx) returns its text, which the callers read. The cookies the server
 * sets are kept, and each POST stores them for the web views.
 */
public class HttpRequest {
	/**
	 * The name under which post's sessionId is sent in the Cookie header.
	 */
	public static final String SESSION_COOKIE = "JSESSIONID";

	/**
	 * The default CookieManager, whose store grows with the Set-Cookie headers of every reply.
	 */
	private final CookieManager cookieManager = new CookieManager();

	/**
	 * Sends the params form-encoded, in their order, with the session when there is one.
	 */
	public String post(String url, LinkedHashMap<String, String> params, String sessionId) {
		// Cookies are read after the request, so those the server set in this reply are included.
		String result = request(url, "POST", encode(params), sessionId);
		List<Cookie> cookies = new ArrayList<Cookie>();
		// Copies every stored cookie, for all hosts, not only those of this url.
		for (HttpCookie hc : cookieManager.getCookieStore().getCookies()) {
			BasicClientCookie c = new BasicClientCookie(hc.getName(), hc.getValue());
			c.setDomain(hc.getDomain());
			c.setPath(hc.getPath());
			c.setSecure(hc.getSecure());
			cookies.add(c);
		}
		SharedPreferencesUtil.getInstance().setCookies(cookies);
		return result;
	}

	/**
	 * Sends the params as the query of the url.
	 */
	public String get(String url, LinkedHashMap<String, String> params) {
		String query = encode(params);
		return request(query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url, "GET", null, null);
	}

	private String request(String url, String method, String body, String sessionId) {
		HttpURLConnection conn = null;
		try {
			// Parsed first so the cookie store can look up cookies by host and path. A malformed
			// url throws IllegalArgumentException, which is not caught here.
			URI uri = URI.create(url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			StringBuilder cookie = new StringBuilder();
			for (HttpCookie hc : cookieManager.getCookieStore().get(uri)) {
				// Each stored cookie ends with "; " so that the session pair can follow it.
				cookie.append(hc.getName()).append('=').append(hc.getValue()).append("; ");
			}
			if (!StringUtil.isEmptyAndBlank(sessionId)) {
				cookie.append(SESSION_COOKIE).append('=').append(sessionId);
			}
			if (cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie.toString());
			}
			// Only POST has a body, so a GET leaves the connection in read mode.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request and waits for the status.
			int status = conn.getResponseCode();
			// Stored before the status check, so cookies from failing replies are kept too.
			cookieManager.put(uri, conn.getHeaderFields());
			if (status >= 500) {
				return "";
			}
			// Error replies come from getErrorStream, and read turns a null stream into "".
			return read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
		} catch (IOException e) {
			// Network errors are logged and reported as "", the same result as a 5xx reply.
			LogUtil.getInstance().e(e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(LinkedHashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> en : params.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(en.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(en.getValue(), "UTF-8"));
				}
			} catch (IOException e) {
				// URLEncoder throws only for an unknown charset, and Java always supports UTF-8,
				// so this line is not expected to run.
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads in 4 KB chunks until read returns -1 at the end of the stream.
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		// The bytes are decoded as UTF-8, whatever charset the reply declares.
		return out.toString("UTF-8");
	}
}
