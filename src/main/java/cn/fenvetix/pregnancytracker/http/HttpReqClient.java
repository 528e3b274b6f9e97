/*
 * Runs HTTP GET or POST requests on ThreadPoolUtils and reports the body to an IHttpResult on the
 * thread that called request. It can show a loading dialog and can use a database cache keyed by
 * URL plus parameters. Every overload ends in the seven-argument request, filling in defaults for
 * show, what and isCache. HttpRequest and HttpResultDB are static and made by the first instance,
 * so all clients share them. A blank body, from a failed request or from a cache miss while
 * offline, arrives as onFailed; any other body arrives through onSuccess with the caller's what
 * code.
 */
package cn.fenvetix.pregnancytracker.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.bean.HttpResultCache;
import cn.fenvetix.pregnancytracker.bean.Member;
import cn.fenvetix.pregnancytracker.db.HttpResultDB;
import cn.fenvetix.pregnancytracker.intrface.IHttpResult;
import cn.fenvetix.pregnancytracker.util.LogUtil;
import cn.fenvetix.pregnancytracker.util.NetUtil;
import cn.fenvetix.pregnancytracker.util.StringUtil;
import cn.fenvetix.pregnancytracker.util.ThreadPoolUtils;
import cn.fenvetix.pregnancytracker.util.UpdateUtil;
import cn.fenvetix.pregnancytracker.widget.LoadingDialog;
import cn.fenvetix.pregnancytracker.widget.MyToast;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpReqClient {

	private Context context;
	/**
	 * Shared by all instances and created once, by the first init.
	 */
	private static HttpRequest httpRequest;
	private static HttpResultDB httpResultDB;
	private LoadingDialog progressDialog;
	private MyToast toast;

	public final static int HTTP_METHOD_POST = 1;
	public final static int HTTP_METHOD_GET = 2;

	public HttpReqClient(Context ctx) {
		this.context = ctx;
		init();
	}

	private void init() {
		if (httpRequest == null) {
			httpRequest = new HttpRequest();
		}
		if (httpResultDB == null) {
			httpResultDB = new HttpResultDB(context);
		}
		progressDialog = new LoadingDialog(context);
		toast = new MyToast(context);
	}

	/**
	 * Returns null until some HttpReqClient has been constructed.
	 */
	public static HttpRequest getHttpReq() {
		return httpRequest;
	}
	public void request(final String url,
			final LinkedHashMap<String, String> params, final int method,
			final int what, final IHttpResult ihr) {
		// Shows the dialog and uses the cache, tagging the result with what.
		this.request(url, params, method, true, what, true, ihr);
	}
	public void request(final String url,
			final LinkedHashMap<String, String> params, final int method) {
		// No callback is passed, so the response is only cached and never delivered.
		this.request(url, params, method, true, 0, false, null);
	}
	public void request(final String url,
			final LinkedHashMap<String, String> params, final int method,
			final IHttpResult ihr) {
		// Shows the dialog with caching off.
		this.request(url, params, method, false, ihr);
	}

	public void request(final String url,
			final LinkedHashMap<String, String> params, final int method,
			final boolean isCache, final IHttpResult ihr) {
		this.request(url, params, method, true, 0, isCache, ihr);
	}
	
	public void request(final String url,
			final LinkedHashMap<String, String> params, final int method,
			final boolean show, final boolean isCache, final IHttpResult ihr) {
		this.request(url, params, method, show, 0, isCache, ihr);
	}
	
	public void request(final String url,
			final LinkedHashMap<String, String> params, final int method,
			final boolean show, final int what, final boolean isCache, final IHttpResult ihr) {
		if (show) {
			showProcessDialog();
		}
		
		// Bound to the calling thread's Looper, so the callback runs on that thread.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				dismissProcessDialog();

				int msgId = msg.what;
				if (ihr != null) {
					// -1 is reserved for failure, so a caller passing what = -1 would always see
					// onFailed.
					if (-1 == msgId) {
						ihr.onFailed();
					} else {
						HttpResult hr = new HttpResult();
						hr.what=what;
						hr.setResult((String)msg.obj);
						ihr.onSuccess(hr);
					}
				}
			};
		};
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String result = "";
				String reqUrl = url;
				//切换测试环境
				if(url.contains("qa.fenvetix.cn")){
					reqUrl = url.replace("https:", "http:");
				}
				
				// The key is built from reqUrl after the scheme change, so both lookup and save
				// use the URL that was actually requested.
				String cacheKey=getCacheKey(reqUrl, params);
				if (isCache) {
					result=getCache(cacheKey);
				}
				LogUtil.getInstance().d("url = " + reqUrl);
				// The network is tried only when the cache gave nothing and a connection exists.
				// Offline with no cache, result stays "" and the handler reports failure.
				if (StringUtil.isEmptyAndBlank(result) && NetUtil.getInstance().isConnected()) {
					if (HTTP_METHOD_POST == method) {
						result = httpRequest.post(reqUrl, params, getSessionId());
					} else {
						result = httpRequest.get(reqUrl, params);
					}
					if (isCache) {
						// saveCache skips blank results, so a failed request does not overwrite a
						// stored body.
						saveCache(cacheKey, result);
					}
				}
				Message msg = handler.obtainMessage();
				if (StringUtil.isEmptyAndBlank(result)) {
					msg.what = -1;
				} else {
					msg.what = what;
					msg.obj = result;
					LogUtil.getInstance().d("result = " + result);
				}
				handler.sendMessage(msg);
			}
		};
		ThreadPoolUtils.execute(runnable);
	}
	
	/**
	 * The URL, then each key=value followed by "&" in LinkedHashMap insertion order. For example,
	 * "u" with a=1, b=2 gives "u?a=1&b=2&". Null params give just "u", an empty map gives "u?",
	 * and the same params inserted in another order make a different key.
	 */
	private String getCacheKey(String url, LinkedHashMap<String, String> params) {
		StringBuffer sb=new StringBuffer();
		sb.append(url);
		if (params!=null) {
			sb.append("?");
			for (Map.Entry<String, String> en : params.entrySet()) {
				sb.append(en.getKey());
				sb.append("=");
				sb.append(en.getValue());
				sb.append("&");
			}
			return sb.toString();
		}
		return sb.toString();
	}
	
	private void saveCache(String key, String result) {
		if (StringUtil.isEmptyAndBlank(key) || StringUtil.isEmptyAndBlank(result)) {
			return;
		}
		
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put(HttpResultCache.HTTP_URL, key);
		
		// Reuses the id of an existing row for this key, so createOrUpdate replaces that row
		// instead of adding another.
		HttpResultCache cache=new HttpResultCache(key, result, System.currentTimeMillis());
		Dao<HttpResultCache, Integer> htd=httpResultDB.getHttpResultCacheDao();
		try {
			List<HttpResultCache> caches=htd.queryForFieldValues(map);
			if (caches!=null && caches.size()>0) {
				LogUtil.getInstance().e("-- caches size = " + caches.size());
				cache.setId(caches.get(0).getId());
			}
			htd.createOrUpdate(cache);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private String getCache(String url) {
		String result=null;
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put(HttpResultCache.HTTP_URL, url);
		Dao<HttpResultCache, Integer> htd=httpResultDB.getHttpResultCacheDao();
		try {
			List<HttpResultCache> caches=htd.queryForFieldValues(map);
			if (caches!=null && caches.size()>=1) {
				LogUtil.getInstance().e("caches size = " + caches.size());
				HttpResultCache cache=caches.get(0);
				// A stale entry stays in place and yields null, which sends the request to the
				// network; the new body then overwrites the entry.
				boolean requestServer = UpdateUtil.getInstance().shouldUpdate(System.currentTimeMillis() - cache.getMilliseconds());
				if (!requestServer) {
					result=cache.getResult();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private void showProcessDialog() {
		// Exceptions from show and dismiss are printed and ignored, so a dialog problem does not
		// stop the request.
		if (progressDialog != null && !progressDialog.isShowing()) {
			try {
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void dismissProcessDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private String getSessionId() {
		// The context is cast to Activity here, so POST requests need a client constructed with an
		// Activity. Without a logged-in member the session id is null.
		MPTApplication app=(MPTApplication)((Activity)context).getApplication();
		Member member=app.getMember();
		if (member != null) {
			return member.getSessionId();
		}else{
			return null;
		}
	}
}
