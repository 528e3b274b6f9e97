/*
 * Shows the about screen by loading an HTML string resource into a JavaScript-enabled WebView.
 * Taps on http links open in WebContentActivity instead of navigating in place. onStart and onStop
 * pair the page-view, foreground and session tracking calls, so each start is matched by a stop.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.about);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		TrackingHelper.getInstance().trackOmniturePageView("More");
		TrackingHelper.getInstance().comscoreEnterForeground();
		TrackingHelper.getInstance().trackStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TrackingHelper.getInstance().comscoreExitForeground();
		TrackingHelper.getInstance().trackStopSession(this);
	}

	private void init() {
		setPageTitle(R.string.about_us);

		WebView wv = (WebView) findViewById(R.id.wv_content);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebChromeClient(new WebChromeClient());
		// Returning true for every URL keeps the WebView on the loaded HTML; links starting with
		// "http" (which includes https) open a new screen, and anything else is dropped.
		wv.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http")) {
					Intent intent = new Intent(AboutActivity.this,
							WebContentActivity.class);
					intent.putExtra(WebContentActivity.EXTRA_URL, url);
					nextPage(intent);
				}
				return true;
			}

		});
		wv.loadDataWithBaseURL(null, getString(R.string.about_us_content),
				"text/html", "UTF-8", null);
	}

	@Override
	protected void reload() {
	}

}
