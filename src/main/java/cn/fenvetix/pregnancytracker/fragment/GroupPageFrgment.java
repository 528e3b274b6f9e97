/*
 * Shows a web page in a BcWebView whose address depends on the due date and on whether the member
 * has an auth token. A custom chrome client drives a progress bar and shows the header back button
 * only while the web view has history. Both that button and onBackPressed step the web view back.
 * Tracking sessions start in onStart and stop in onStop.
 */
package cn.fenvetix.pregnancytracker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.bean.Member;
import cn.fenvetix.pregnancytracker.util.StringUtil;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;
import cn.fenvetix.pregnancytracker.view.BcWebView;

import java.net.URLEncoder;

import org.joda.time.DateTime;

public class GroupPageFrgment extends BaseFragment{
	private BcWebView contentWebview;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// BaseFragment builds the base view; init adds the group layout into it before looking up
		// views.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		init(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		TrackingHelper.getInstance().trackOmniturePageView("Bumpie Gallery");
		TrackingHelper.getInstance().comscoreEnterForeground();
		TrackingHelper.getInstance().trackStartSession(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		TrackingHelper.getInstance().comscoreExitForeground();
		TrackingHelper.getInstance().trackStopSession(getActivity());
	}

	private void init(View view) {
		addView(R.layout.group);
		imgBackBtn.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		progressBar.setProgress(0);
		contentWebview = (BcWebView) view.findViewById(R.id.webcontent_view);
		contentWebview.loadUrl(getUrl());
		contentWebview.setWebChromeClient(new WebChromClient());
		setTitle(R.string.group);
		imgBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap with no history does nothing.
				if (contentWebview.canGoBack())
					contentWebview.goBack();
			}
		});
		// The button starts hidden; WebChromClient reveals it once the web view has history.
		imgBackBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * With no member, or an empty or blank token, the logged-out URL is filled with the due date's
	 * year and month. Otherwise the logged-in URL also gets the token, URL-encoded. For example, a
	 * due date in its third month fills in its year and 3.
	 */
	private String getUrl() {
		MPTApplication app = (MPTApplication) getActivity().getApplication();
		Member member = app.getMember();
		String url = null;
		String authToken = null;
		if (member != null) {
			authToken = member.getAuthToken();
		}
		DateTime dueDate = app.getDueDate();
		// A missing due date falls back to now, so the URL uses the current year and month.
		if (dueDate == null)
			dueDate = new DateTime();
		if (StringUtil.isEmptyAndBlank(authToken))
			url = String.format(Constants.GROUP_PAGE_UNLOGINED_URL,
					dueDate.getYear(), dueDate.getMonthOfYear());
		else
			url = String.format(Constants.GROUP_PAGE_LOGINED_URL,
					dueDate.getYear(), dueDate.getMonthOfYear(),URLEncoder.encode(authToken));
		// Everything from "authToken=" to the end of the URL is replaced before logging, so the
		// token stays out of the log.
		log.i("Birthday Club Url is " + url.replaceFirst("authToken=.*", "authToken=(hidden)"));
		return url;
	}

	@Override
	protected void reload() {
	}

	@Override
	public boolean onBackPressed() {
		// System back is consumed only while the button is visible, meaning the web view had
		// history at the last progress event.
		if (null != imgBackBtn && imgBackBtn.getVisibility() == View.VISIBLE) {
			imgBackBtn.performClick();
			return true;
		}
		return false;
	}

	public class WebChromClient extends BcWebView.BcWebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Visibility is re-checked on every progress event, so the button follows the
			// navigation history.
			if (contentWebview.canGoBack())
				imgBackBtn.setVisibility(View.VISIBLE);
			else
				imgBackBtn.setVisibility(View.INVISIBLE);
			// At 100 the bar is hidden; any lower value shows it again, so a new page load brings
			// it back.
			if (100 == newProgress) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setProgress(newProgress);
				progressBar.postInvalidate();
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}
}
