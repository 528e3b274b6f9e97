/*
 * Loads an article's HTML for an id, from a local ORMLite cache if a fresh copy exists and
 * otherwise from the web, and passes it to the IGetArticle callback. The work runs on
 * ThreadPoolUtils. A Handler made in getArtifactDetail gets one message back, closes the loading
 * dialog, and either shows a network-error toast or hands the string on. A fetched page is cut
 * down to three parts and placed into the format.html asset template. The result is then stored
 * with a timestamp, which the cache lookup turns into an age for UpdateUtil.
 */
package cn.fenvetix.pregnancytracker.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.bean.ArtifactDetail;
import cn.fenvetix.pregnancytracker.db.ArtifactDetailDB;
import cn.fenvetix.pregnancytracker.util.NetUtil;
import cn.fenvetix.pregnancytracker.util.StringUtil;
import cn.fenvetix.pregnancytracker.util.ThreadPoolUtils;
import cn.fenvetix.pregnancytracker.util.UpdateUtil;
import cn.fenvetix.pregnancytracker.widget.LoadingDialog;
import cn.fenvetix.pregnancytracker.widget.MyToast;

import com.j256.ormlite.dao.Dao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class GetArtifactDetail {
	/**
	 * The two what codes the handler in getArtifactDetail switches on.
	 */
	private final int MSG_NET_STATUS = 1;
	private final int MSG_GET_ARTIFACT = 2;
	private Activity context;
	private LoadingDialog progressDialog;
	private MyToast toast;
	private Dao<ArtifactDetail, Integer> artifactDetailDao;
	private IGetArticle iGetArticle;
	
	public GetArtifactDetail(Activity activity,IGetArticle iga) {
		context = activity;
		iGetArticle=iga;
		init();
	}
	
	public interface IGetArticle {
		public void onArtifactResutlt(Object obj);
	}
	
	private void init() {
		progressDialog = new LoadingDialog(context);
		toast = new MyToast(context);
		artifactDetailDao = new ArtifactDetailDB(context).getArtifactDetailDao();
	}
	
	private void showDialog() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	private void dismissDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Queries by artifact id and uses only the first row. A SQL error is printed and treated as a
	 * cache miss.
	 */
	private String getArtifactDetailCache(long id) {
		String detail=null;
		List<ArtifactDetail> adList=null;
		HashMap<String, Object> adMap=new HashMap<String, Object>();
		adMap.put(ArtifactDetail.ARTIFACTID, id);
		try {
			adList=artifactDetailDao.queryForFieldValues(adMap);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (adList!=null && adList.size()>=1) {
			ArtifactDetail ad = adList.get(0);
			// The cached text is returned only while shouldUpdate(age) is false, as in
			// HttpReqClient. Otherwise null sends the caller to the network.
			boolean res=UpdateUtil.getInstance().shouldUpdate(System.currentTimeMillis()-ad.getMilliseconds());
			if (!res) {
				detail=ad.getArtifactDetail();
			}
		}
		return detail;
	}
	public void getArtifactDetail(final long id) {
		showDialog();
		// Created on the calling thread, so handleMessage, the dialog and the callback run there.
		// That thread needs a Looper.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				dismissDialog();
				switch (msg.what) {
				case MSG_NET_STATUS:
					toast.show(R.string.net_error);
					break;
					
				case MSG_GET_ARTIFACT:
					iGetArticle.onArtifactResutlt(msg.obj);
					break;
				}
			};
		};
		
		Runnable runnable=new Runnable() {
			@Override
			public void run() {
				Message msg=handler.obtainMessage();
				// Runs on the pool thread, as do the database query and the page fetch below.
				String cache = getArtifactDetailCache(id);
				if (!StringUtil.isEmptyAndBlank(cache)) {
					msg.what=MSG_GET_ARTIFACT;
					msg.obj=cache;
				}else{
					boolean connected = NetUtil.getInstance().isConnected();
					// With no usable cache and no connection, the error message is sent at once
					// and run returns.
					if (!connected) {
						msg.what=MSG_NET_STATUS;
						handler.sendMessage(msg);
						return;
					}
					
					try {
						// The page is the base URL with the id appended, fetched with a 10000 ms
						// timeout.
						Document result = Jsoup.parse(new URL(Constants.BODY_BASE_URL + id), 10000);
						Element afElement = result.getElementById("articleFull");
						String categoryTitle = result.getElementsByClass("categoryTitle").text();
						String localTitle = result.getElementsByClass("localTitle").text();
						// If the page has no articleFull element, afElement is null. The
						// NullPointerException is caught below and nothing is cached.
						String articleFull = afElement.toString();
						msg.what=MSG_GET_ARTIFACT;
						msg.obj=getArtifactDetailHTML(categoryTitle, localTitle, articleFull);
						// Cached only after the template fill succeeded, so a failed fetch never
						// replaces a stored copy.
						createOrUpdateCache(id, (String) msg.obj);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// A blank result is reported through the network-error branch instead of reaching
				// the callback.
				if (StringUtil.isEmptyAndBlank((String) msg.obj)) {
					msg.what=MSG_NET_STATUS;
				}
				handler.sendMessage(msg);
			}
		};
		ThreadPoolUtils.execute(runnable);
	}
	
	private void createOrUpdateCache(long artifactId, String artifactDetail) {
		// Stamped with the current time; getArtifactDetailCache later subtracts this to get the
		// entry's age.
		ArtifactDetail ad=new ArtifactDetail(artifactId, artifactDetail, System.currentTimeMillis());
		try {
			artifactDetailDao.createOrUpdate(ad);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The template is read whole, decoded with the platform default charset, trimmed, and filled
	 * with String.format. Its specifiers take the category title, local title and article HTML in
	 * that order, and any literal percent sign in it must be written as %%.
	 */
	private String getArtifactDetailHTML(String categoryTitle,String localTitle,String articleFull) throws IOException {
		InputStream is = context.getAssets().open("format.html");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count = -1;
		try {
			while ((count = is.read(buffer)) != -1) {
				baos.write(buffer, 0, count);
			}
		} finally {
			// Closed even when reading fails.
			is.close();
		}
		String content = new String(baos.toByteArray()).trim();
		return String.format(content, categoryTitle,localTitle,articleFull);
	}
	
}
