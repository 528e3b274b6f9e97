package cn.fenvetix.pregnancytracker.http;

import cn.fenvetix.pregnancytracker.util.LogUtil;
import cn.fenvetix.pregnancytracker.util.SharedPreferencesUtil;
import cn.fenvetix.pregnancytracker.util.StringUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP calls that return the text of the reply, or "" when the call fails. The client
 * keeps the cookies the server sets, and each POST stores them for the web views.
 */
public class HttpRequest {
	public static final String SESSION_COOKIE = "JSESSIONID";

	private final CookieStore cookieStore = new BasicCookieStore();
	private final CloseableHttpClient client = HttpClients.custom().useSystemProperties()
			.setDefaultCookieStore(cookieStore).build();

	/**
	 * Sends the params form-encoded, in their order, with the session when there is one.
	 */
	public String post(String url, LinkedHashMap<String, String> params, String sessionId) {
		HttpPost post = new HttpPost(url);
		if (!StringUtil.isEmptyAndBlank(sessionId)) {
			post.addHeader("Cookie", SESSION_COOKIE + "=" + sessionId);
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> en : params.entrySet()) {
				pairs.add(new BasicNameValuePair(en.getKey(), en.getValue()));
			}
		}
		post.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));
		String result = execute(post);
		SharedPreferencesUtil.getInstance().setCookies(cookieStore.getCookies());
		return result;
	}

	/**
	 * Sends the params as the query of the url.
	 */
	public String get(String url, LinkedHashMap<String, String> params) {
		try {
			URIBuilder builder = new URIBuilder(url);
			if (params != null) {
				for (Map.Entry<String, String> en : params.entrySet()) {
					builder.addParameter(en.getKey(), en.getValue());
				}
			}
			return execute(new HttpGet(builder.build()));
		} catch (URISyntaxException e) {
			LogUtil.getInstance().e(e);
			return "";
		}
	}

	private String execute(HttpUriRequest request) {
		try {
			CloseableHttpResponse response = client.execute(request);
			try {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			} finally {
				response.close();
			}
		} catch (IOException e) {
			LogUtil.getInstance().e(e);
			return "";
		}
	}
}
