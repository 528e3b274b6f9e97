/*
 * Shows one piece of content opened from a push notification. It reads an id, title and content
 * type from the launching Intent, requests the item by id, and on success parses the "payload"
 * object with Gson and builds the screen. initView picks a layout by the item's content type index
 * (article, expert answer, video or slide show), inflates it into article_layout, then fills in
 * the title, the HTML body and the related links. A missing id, a failed request or an unparsable
 * response shows the error view, and reload repeats the request for the same id.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.bean.ArticlesItem;
import cn.fenvetix.pregnancytracker.bean.RelatedItem;
import cn.fenvetix.pregnancytracker.bean.SlideItem;
import cn.fenvetix.pregnancytracker.http.HttpReqClient;
import cn.fenvetix.pregnancytracker.http.HttpResult;
import cn.fenvetix.pregnancytracker.intrface.IHttpResult;
import cn.fenvetix.pregnancytracker.util.AdsUtils;
import cn.fenvetix.pregnancytracker.util.ArticleTypeUtil;
import cn.fenvetix.pregnancytracker.util.StringUtil;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailNotifcation extends BaseActivity implements
		OnClickListener, IHttpResult {
	/**
	 * Parsed item from the response; it stays null until onSuccess, so the init*View methods may
	 * only run after it is set.
	 */
	private ArticlesItem articlesItem;
	/**
	 * Bitmap from the most recent completed image load, kept so it can be recycled when a new
	 * image arrives and in onDestroy.
	 */
	private Bitmap mBitmap;
	private int screenWidth;
	private DisplayImageOptions options;
	private Animation imgEnterAnim;
	/**
	 * Slides of a slide show item, paged by currentPos through the previous and next buttons.
	 */
	private List<SlideItem> slideItems;
	private int currentPos = 0;
	/**
	 * Content id from the "id" extra; 0 means none was passed, so no request is made.
	 */
	private long logicalId = 0;
	/**
	 * Used in the page view name in onStart, which runs after init has read it; a missing extra
	 * leaves it null, and the concatenation then reads "null".
	 */
	private String title = "";
	private String contentType = "";
	private AdsUtils adsUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.article_detail);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// track entry
		TrackingHelper.getInstance().trackOmniturePageView(
				"push notification | " + title);
		TrackingHelper.getInstance().comscoreEnterForeground();
		TrackingHelper.getInstance().trackStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TrackingHelper.getInstance().comscoreExitForeground();
		TrackingHelper.getInstance().trackStopSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the last bitmap's pixel memory; the isRecycled check avoids recycling it twice.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			try {
				mBitmap.recycle();
				mBitmap = null;
				application.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The banner container exists only in the inflated layout; adsUtils was created in
		// initFooterListener during onCreate.
		ViewGroup vg = (ViewGroup) findViewById(R.id.ad_banner);
		if (null != vg) {
			adsUtils.adDestroy();
			vg.removeAllViews();
		}
	}

	private void init() {
		// Related links stay hidden until initRelatedItems finds some.
		findViewById(R.id.related_layout).setVisibility(View.GONE);
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Width in pixels that sizes the image box in loadImg and initImage.
		screenWidth = display.getWidth();
		logicalId = getIntent().getLongExtra("id", 0);
		title = getIntent().getStringExtra("title");
		contentType = getIntent().getStringExtra("contentType");
		setPageTitle(contentType);
		initImageLoader();
		initFooterListener();
		// Without an id there is nothing to fetch, so the screen goes straight to the error view.
		if (logicalId != 0) {
			getArticalDetail();
		} else {
			onFailed();
		}
	}

	private void getArticalDetail() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// The id is sent as a GET parameter; the answer arrives in onSuccess or onFailed.
		params.put("logicalId", "" + logicalId);
		new HttpReqClient(this).request(Constants.FETCH_CONTENT_BY_ID_URL,
				params, HttpReqClient.HTTP_METHOD_GET, this);
	}

	private void initImageLoader() {
		// Images are cached on disk but not in memory and decoded as RGB_565 with integer
		// subsampling; bg_logo shows while loading.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.showImageOnLoading(R.drawable.bg_logo)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imgEnterAnim = AnimationUtils
				.loadAnimation(this, android.R.anim.fade_in);
	}

	private void initFooterListener() {
		findViewById(R.id.tv_click_verify).setOnClickListener(this);
		findViewById(R.id.tv_privacy).setOnClickListener(this);
		findViewById(R.id.tv_terms).setOnClickListener(this);
		ViewGroup vg = (ViewGroup) findViewById(R.id.ad_banner);
		adsUtils = new AdsUtils(this);
		adsUtils.setupAds(vg);
	}

	// 加载图片
	private void loadImg(String url) {
		final ImageView imgView = (ImageView) findViewById(R.id.img_preview);
		if (imgView == null || StringUtil.isEmptyAndBlank(url)) {
			return;
		}
		log.e("--> img url = " + url);
		// Relative paths become absolute URLs on the base host with a width=480 query, so
		// "img/a.jpg" becomes HTTP_BASE_URL + "/img/a.jpg?width=480". URLs starting with "http"
		// (https too) and "drawable:" URIs pass unchanged.
		if (!url.startsWith("http") && !url.startsWith("drawable:")) {
			url = Constants.HTTP_BASE_URL + "/" + url
					+ "?width=480";
		}
		log.e("-1-> img url = " + url);
		if (!StringUtil.isEmptyAndBlank(url)) {
			ImageLoader.getInstance().displayImage(url, imgView, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							// A cancelled, failed or just-started load all reset the view to the
							// 4:3 logo placeholder.
							initImage((ImageView) view);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap bitmap) {
							// IF reload then clear the old one
							if (mBitmap != null && !mBitmap.isRecycled()) {
								try {
									mBitmap.recycle();
									mBitmap = null;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Once startPlay has hidden the preview for the video, a load that
							// finishes later must not show it again.
							if (bitmap != null && !isPlaying) {
								LayoutParams params = view.getLayoutParams();
								params.width = screenWidth;
								// The height/width ratio picks the box. Portrait images (rate > 1)
								// get a height of width/1.5 and are fitted inside, so a width of
								// 1080 gives a 720-pixel box. Other images get a height matching
								// their ratio and are cropped, so an 800x600 bitmap at width 1080
								// gives 1080 * 0.75 = 810.
								double rate = (double) bitmap.getHeight()
										/ bitmap.getWidth();
								log.e("rate = " + rate);
								if (rate > 1) {
									((ImageView) view)
											.setScaleType(ScaleType.CENTER_INSIDE);
									params.height = (int) (screenWidth / 1.5);
								} else {
									((ImageView) view)
											.setScaleType(ScaleType.CENTER_CROP);
									params.height = (int) (screenWidth * rate);
								}
								view.setLayoutParams(params);
								view.setAnimation(imgEnterAnim);
								view.setVisibility(View.VISIBLE);
								((ImageView) view).setImageBitmap(bitmap);
								((ImageView) view).setBackgroundColor(0);
							}
							// Kept even while a video plays, so the next load or onDestroy can
							// still recycle it.
							if (bitmap != null) {
								mBitmap = bitmap;
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							initImage((ImageView) view);
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							initImage((ImageView) view);
						}
					});
		}

	}

	private void initImage(ImageView view) {
		LayoutParams params;
		params = view.getLayoutParams();
		params.width = screenWidth;
		// The placeholder box is 4:3. screenWidth / 4 is integer division, so 1080 gives 270 * 3 =
		// 810 and 1081 gives the same.
		params.height = (int) ((screenWidth / 4) * 3.0);
		view.setLayoutParams(params);
		view.setScaleType(ScaleType.CENTER_INSIDE);
		view.setBackgroundColor(getResources().getColor(R.color.default_img_bg));
		view.setImageResource(R.drawable.bg_logo);
	}

	private void initView() {
		// A freshly built view has no video playing, so loaded images may be shown.
		isPlaying = false;
		// An index outside the four cases inflates no type layout, but the title, content and
		// related items are still filled in.
		switch (articlesItem.getContentTypeIndex()) {
		case ArticleTypeUtil.TYPE_ARTICLE:
			initArticleView();
			break;
		case ArticleTypeUtil.TYPE_EXPERT_ANSWER:
			initExpectAnswerView();
			break;
		case ArticleTypeUtil.TYPE_VIDEO:
			initVideoView();
			break;
		case ArticleTypeUtil.TYPE_SLIDE_SHOW:
			initSlidShowView();
			break;
		}
		// These run after the type methods because the slide show and video methods replace the
		// item's content, which initContent then renders.
		initTitle();
		initContent();
		initRelatedItems();
	}

	private void initRelatedItems() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.related_layout);
		List<RelatedItem> relatedItems = articlesItem.getRelatedItems();
		// A null or empty list keeps the section hidden.
		if (relatedItems == null || relatedItems.size() < 1) {
			layout.setVisibility(View.GONE);
			return;
		}
		layout.setVisibility(View.VISIBLE);
		for (RelatedItem item : relatedItems) {
			// Each related item gets its own inflated row; tapping its title opens the item's URL
			// in WebContentActivity.
			View view = getLayoutInflater().inflate(R.layout.related_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_title);
			tv.setOnClickListener(new RecommendListener(item));
			tv.setText(item.getName());
			layout.addView(view);
		}
	}

	private void initContent() {
		String content = articlesItem.getContent();
		if (StringUtil.isNotEmptyAndBlank(content)) {
			// "\\r" is the two characters backslash and r, not a carriage return, so only literal
			// escaped sequences left in the text are removed.
			content = content.replace("\\r", "");
			initArticleContent(content);
		}
	}

	private void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_article_title);
		if (tvTitle != null) {
			tvTitle.setText(articlesItem.getTitle());
		}
	}

	private void initArticleView() {
		LinearLayout view = (LinearLayout) findViewById(R.id.article_layout);
		view.addView(getLayoutInflater().inflate(R.layout.article_detail_article, null));
		loadImg(articlesItem.getRichMediaUrl());
	}

	private void initSlidShowView() {
		LinearLayout view = (LinearLayout) findViewById(R.id.article_layout);
		view.addView(getLayoutInflater().inflate(R.layout.article_detail_slid_show, null));
		// The previous and next buttons exist only in the slide show layout, so their listeners
		// are set after inflating it.
		findViewById(R.id.img_privious).setOnClickListener(this);
		findViewById(R.id.img_next).setOnClickListener(this);
		slideItems = articlesItem.getSlides();
		if (slideItems == null || slideItems.size() < 1) {
			return;
		}
		// The first slide's caption becomes the item's content, so initContent renders it: title T
		// and body B give "<b>T</b><br/>B", and a blank title gives only the body.
		String title = slideItems.get(0).getCaptionTitle();
		String content = "";
		if (StringUtil.isNotEmptyAndBlank(title)) {
			content = "<b>" + title + "</b><br/>";
		}
		content += slideItems.get(0).getCaptionBody();
		articlesItem.setContent(content);
		currentPos = 0;
		// This also loads the first slide's image, and the caption is drawn here and again by
		// initContent.
		slidShow(slideItems.get(0));
	}

	private void initVideoView() {
		LinearLayout view = (LinearLayout) findViewById(R.id.article_layout);
		view.addView(getLayoutInflater().inflate(R.layout.article_detail_video, null));
		findViewById(R.id.img_play).setOnClickListener(this);
		// A video item shows its summary as the body text.
		articlesItem.setContent(articlesItem.getSummary());
		loadImg(articlesItem.getRichMediaUrl());
	}

	/**
	 * Set by startPlay, cleared by initView and read by the image listener to keep the preview
	 * hidden during playback.
	 */
	private boolean isPlaying;

	private void startPlay() {
		String videoUrl;
		// A videoId that is already a full URL is used as is; otherwise it is formatted into the
		// video_url string resource.
		if (articlesItem.getVideoId().trim().startsWith("http")) {
			videoUrl = articlesItem.getVideoId().trim();
		} else {
			videoUrl = String.format(getString(R.string.video_url), articlesItem
					.getVideoId().trim());
		}
		isPlaying = true;
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		// The preview image and play button give way to the VideoView.
		findViewById(R.id.img_preview).setVisibility(View.GONE);
		findViewById(R.id.img_play).setVisibility(View.GONE);
		log.i("videoUrl = " + videoUrl);
		videoView.setVisibility(View.VISIBLE);
		videoView.setMediaController(new MediaController(
				ArticleDetailNotifcation.this));
		videoView.setVideoPath(videoUrl);
		videoView.requestFocus();
		videoView.start();
	}

	private void initExpectAnswerView() {
		LinearLayout view = (LinearLayout) findViewById(R.id.article_layout);
		String expertise = articlesItem.getTitle();
		String expertName = articlesItem.getExpertName();
		view.addView(getLayoutInflater().inflate(R.layout.article_detail_expert_answer, null));
		// With no expert name the answer block is hidden. With a name, the author line uses
		// expert_answer, or expert_expertise_answer when the item's title is not blank, filling in
		// the name and the title.
		if (StringUtil.isEmptyAndBlank(expertName)) {
			findViewById(R.id.layout_answer).setVisibility(View.GONE);
		} else {
			String author;
			if (StringUtil.isEmptyAndBlank(expertise)) {
				author = String.format(getString(R.string.expert_answer),
						expertName);
			} else {
				author = String.format(
						getString(R.string.expert_expertise_answer),
						expertName, expertise);
			}
			((TextView) findViewById(R.id.tv_article_author)).setText(author);
			findViewById(R.id.layout_answer).setVisibility(View.VISIBLE);
		}
		loadImg(articlesItem.getRichMediaUrl());
	}

	private void slidShow(SlideItem item) {
		loadImg(item.getUrl());
		String title = item.getCaptionTitle();
		String content = "";
		if (StringUtil.isNotEmptyAndBlank(title)) {
			content = "<b>" + title + "</b><br/>";
		}
		content += item.getCaptionBody();
		initArticleContent(content);
	}

	private void slidShowNext() {
		if (slideItems == null || slideItems.isEmpty()) {
			return;
		}
		currentPos++;
		// Wraps forward: with 3 slides, next from position 2 gives 3 % 3 = 0.
		currentPos = currentPos % slideItems.size();
		SlideItem item = slideItems.get(currentPos);
		slidShow(item);
	}

	private void slidShowPrivious() {
		if (slideItems == null || slideItems.isEmpty()) {
			return;
		}
		currentPos--;
		// Wraps backward: with 3 slides, previous from 0 gives -1, which is reset to 2; the modulo
		// then leaves any in-range value unchanged.
		if (currentPos < 0) {
			currentPos = slideItems.size() - 1;
		}
		currentPos = currentPos % slideItems.size();
		SlideItem item = slideItems.get(currentPos);
		slidShow(item);
	}

	@Override
	public void onClick(View v) {
		// One handler serves the slide, play and footer clicks; other ids are ignored.
		switch (v.getId()) {
		case R.id.img_privious:
			slidShowPrivious();
			break;
		case R.id.img_next:
			slidShowNext();
			break;
		case R.id.img_play:
			startPlay();
			break;
		case R.id.tv_click_verify:
			showWeb(Constants.VERIFY_STATION_URL);
			break;
		case R.id.tv_privacy:
			showWeb(Constants.BABY_CENTER_PRIVACY_URL);
			break;
		case R.id.tv_terms:
			showWeb(Constants.BABY_CENTER_TERM_URL);
			break;
		}
	}

	private void showWeb(String url) {
		Intent intent = new Intent(this, WebContentActivity.class);
		intent.putExtra(WebContentActivity.EXTRA_URL, url);
		nextPage(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initArticleContent(String content) {
		WebView wv = (WebView) findViewById(R.id.wv_article_content);
		if (wv == null) {
			return;
		}
		// Scripts in the HTML body are allowed to run.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebChromeClient(new WebChromeClient());
		// Link taps inside the body: "http" links open in WebContentActivity. Returning true for
		// every URL keeps the WebView from navigating away, so links with other schemes do
		// nothing.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http")) {
					Intent intent = new Intent(
							ArticleDetailNotifcation.this,
							WebContentActivity.class);
					intent.putExtra(WebContentActivity.EXTRA_URL, url);
					nextPage(intent);
				}
				return true;
			}
		});
		if (StringUtil.isNotEmptyAndBlank(content)) {
			// Content is loaded as UTF-8 HTML with no base URL, after removing literal "\\r"
			// sequences.
			wv.loadDataWithBaseURL(null, content.replace("\\r", ""), "text/html",
					"UTF-8", null);
		}
	}

	private class HrefClick extends ClickableSpan {
		private String url;

		HrefClick(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			showWeb(url);
		}
	}

	/**
	 * Holds one related item and, on click, opens its URL with its name as the tracking page name.
	 */
	private class RecommendListener implements OnClickListener {
		private RelatedItem relatedItem;

		public RecommendListener(RelatedItem relatedItem) {
			this.relatedItem = relatedItem;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ArticleDetailNotifcation.this,
					WebContentActivity.class);
			intent.putExtra(WebContentActivity.EXTRA_URL, relatedItem.getUrl());
			intent.putExtra(WebContentActivity.EXTRA_TRACKING_PAGE_NAME, relatedItem.getName());
			nextPage(intent);
		}
	}

	@Override
	public void onSuccess(HttpResult httpResult) {
		// An empty body shows a toast rather than the error view, so no retry button appears.
		if (StringUtil.isEmptyAndBlank(httpResult.getResult())) {
			toast.show(R.string.net_error);
			return;
		}
		try {
			// Only the "payload" object is parsed; if it is missing, a toast is shown and the
			// screen stays unbuilt.
			JSONObject payloadJson = new JSONObject(httpResult.getResult())
					.optJSONObject("payload");
			if (payloadJson == null) {
				toast.show(R.string.net_error);
			} else {
				String result = payloadJson.toString();
				articlesItem = new Gson()
						.fromJson(result, ArticlesItem.class);
				if (articlesItem != null) {
					// The content type string is mapped to the index that initView switches on.
					articlesItem
							.setContentTypeIndex(new ArticleTypeUtil()
									.getTypeIndex(articlesItem.getContentType()));
					initView();
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			showErrorView();
		} catch (JSONException e) {
			e.printStackTrace();
			showErrorView();
		}
	}

	@Override
	public void onFailed() {
		showErrorView();
	}

	@Override
	protected void reload() {
		hideErrorView();
		getArticalDetail();
	}
}
