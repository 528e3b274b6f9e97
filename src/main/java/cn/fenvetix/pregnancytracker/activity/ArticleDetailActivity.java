/*
 * Shows one item passed in the intent as an ArticlesItem (article, expert answer, video, slide
 * show or advice), with an optional LocalArtifact and Day. When the item is present, onCreate
 * builds the related links, inflates a layout for the content type into article_layout, loads the
 * preview image, title and HTML body, then wires the footer links and the banner ad. Without a
 * LocalArtifact the body comes from the item; with one, bodies other than slide shows are fetched
 * by article id and arrive in onSuccess. mBitmap and isPlaying are shared by the image loader
 * callbacks, the video player and onDestroy.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.bean.ArticlesItem;
import cn.fenvetix.pregnancytracker.bean.RelatedItem;
import cn.fenvetix.pregnancytracker.bean.SlideItem;
import cn.fenvetix.pregnancytracker.bean.preg.Day;
import cn.fenvetix.pregnancytracker.bean.preg.LocalArtifact;
import cn.fenvetix.pregnancytracker.http.HttpReqClient;
import cn.fenvetix.pregnancytracker.http.HttpResult;
import cn.fenvetix.pregnancytracker.intrface.IHttpResult;
import cn.fenvetix.pregnancytracker.util.AdsUtils;
import cn.fenvetix.pregnancytracker.util.ArticleTypeUtil;
import cn.fenvetix.pregnancytracker.util.StageLabel;
import cn.fenvetix.pregnancytracker.util.StringUtil;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <P>
 * Description:详情页
 * </P>
 * 
 */
@SuppressWarnings("deprecation")
public class ArticleDetailActivity extends BaseActivity implements
		View.OnClickListener, IHttpResult {
	/**
	 * Read from the intent in init; when it is absent, no view, image, content or ad setup runs.
	 */
	private ArticlesItem mArticlesItem;
	/**
	 * Present only when the item came with a LocalArtifact extra; it switches the body source to a
	 * server request and the tracking to the calendar page name.
	 */
	private LocalArtifact mLocalArtifact;
	/**
	 * Index into slideItems of the slide on screen, kept within 0..size-1 by the wrap-around in
	 * the next and previous handlers.
	 */
	private int currentPos = 0;
	private int screenWidth;
	/**
	 * Last bitmap delivered by the image loader, recycled when a newer one arrives and in
	 * onDestroy.
	 */
	private Bitmap mBitmap;
	private Animation imgEnterAnim;
	private List<SlideItem> slideItems;
	private DisplayImageOptions options;
	/**
	 * Set by startPlay; once true, finished image loads no longer resize or show the preview over
	 * the video.
	 */
	private boolean isPlaying;
	/**
	 * Null unless init found the article extra, which is why onDestroy checks it before tearing
	 * down ads.
	 */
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
		// The calendar page name needs both a LocalArtifact and a Day extra; failing that, an
		// article gives the hot-tag page name, and with neither no page view is sent but the
		// foreground and session calls still run.
		Day day = (Day) getIntent().getSerializableExtra(Day.class.getSimpleName());
		Hashtable<String, Object> omnitureParams = new Hashtable<String, Object>();
		if (mLocalArtifact != null && day != null) {
			omnitureParams.put(
					TrackingHelper.OmnitureContextDataKeys.ARTIFACT_CATEGORY
							.value(), mLocalArtifact.getTitle());
			TrackingHelper.getInstance().trackOmniturePageView(
					"Calendar Detail Page | "
							+ StageLabel.getInstance().get(day),
					omnitureParams);
		} else if (mArticlesItem != null) { 
			omnitureParams.put(
					TrackingHelper.OmnitureContextDataKeys.ARTIFACT_TITLE
							.value(), mArticlesItem.getTitle());
			TrackingHelper.getInstance().trackOmniturePageView(
					"Hot Tag Article Detail Page | "
							+ mArticlesItem.getTag(),
					omnitureParams);
		}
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
		// The last loaded bitmap is recycled and dropped before the application's gc call; a
		// failure is only logged so the rest of teardown still runs.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			try {
				mBitmap.recycle();
				mBitmap = null;
				application.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The ad view is torn down before its container is emptied. Without the article extra no
		// ads were set up.
		ViewGroup vg = (ViewGroup) findViewById(R.id.ad_banner);
		if (vg != null && adsUtils != null) {
			adsUtils.adDestroy();
			vg.removeAllViews();
		}
	}

	private void init() {
		// Everything below depends on the article extra; without it the screen stays as the bare
		// layout with no title, content or ads.
		mArticlesItem = (ArticlesItem) this.getIntent().getSerializableExtra(
				ArticlesItem.class.getSimpleName());
		if (mArticlesItem != null) {
			mLocalArtifact = (LocalArtifact) this.getIntent()
					.getSerializableExtra(
							LocalArtifact.class.getSimpleName());
			// The display width drives every image height computed in loadImg and initImage.
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			initView();
			initImageLoader();
			initFooterListener();
		}
	}

	private void initImageLoader() {

		// Images are cached on disk only, decoded as RGB_565 and downsampled by an integer sample
		// factor, which keeps memory low for the full-width preview.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.showImageOnLoading(R.drawable.bg_logo)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		imgEnterAnim = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
	}

	private void initFooterListener() {
		findViewById(R.id.tv_click_verify).setOnClickListener(this);
		findViewById(R.id.tv_privacy).setOnClickListener(this);
		findViewById(R.id.tv_terms).setOnClickListener(this);

		ViewGroup vg = (ViewGroup) findViewById(R.id.ad_banner);
        // The banner ad fills ad_banner; onDestroy calls adDestroy on this same instance before
        // emptying the container.
        adsUtils = new AdsUtils(this);
        adsUtils.setupAds(vg);
	}

	private void loadImg(String url) {
		ImageView imgView = (ImageView) findViewById(R.id.img_preview);

		if (imgView != null && !StringUtil.isEmptyAndBlank(url)) {
			log.e("--> img url = " + url);
			// Relative paths are made absolute on the content server and requested at 480 px wide,
			// e.g. "img/a.jpg" becomes HTTP_BASE_URL + "/img/a.jpg?width=480"; http(s) and
			// drawable: URIs pass through unchanged.
			if (!(url.startsWith("http") || url.startsWith("drawable:"))) {
				url = Constants.HTTP_BASE_URL + "/" + url + "?width=480";
			}
			log.e("-1-> img url = " + url);
			if (!StringUtil.isEmptyAndBlank(url)) {
				ImageLoader.getInstance().displayImage(url, imgView, options,
						new ImageLoadingListener() {

							// Start, failure and cancel all fall back to the 4:3 placeholder from
							// initImage.
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								initImage((ImageView) view);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								initImage((ImageView) view);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {

								// The previous bitmap is recycled before the new one is shown, so
								// each image replaced by a slide change or reload releases its
								// memory.
								if (mBitmap != null && !mBitmap.isRecycled()) {
									try {
										mBitmap.recycle();
										mBitmap = null;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								// Height follows the image aspect at full screen width. On a 1080
								// px screen an 800x600 image gives rate 0.75 and height 810,
								// cropped to fill; a 600x900 image gives rate 1.5, so height is
								// capped at 1080/1.5 = 720 and the image is fitted inside.
								if (bitmap != null && !isPlaying) {
									ViewGroup.LayoutParams params = view
											.getLayoutParams();
									params.width = screenWidth;
									double rate = ((double) bitmap.getHeight())
											/ (double) bitmap.getWidth();
									log.e("rate = " + rate);
									if (rate > 1) {
										((ImageView) view)
												.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
										params.height = (int) (screenWidth / 1.5);
									} else {
										((ImageView) view)
												.setScaleType(ImageView.ScaleType.CENTER_CROP);
										params.height = (int) (screenWidth * rate);
									}
									view.setLayoutParams(params);

									view.setAnimation(imgEnterAnim);
									view.setVisibility(View.VISIBLE);

									((ImageView) view).setImageBitmap(bitmap);
									((ImageView) view).setBackgroundColor(0);
								}
								// Kept even while a video plays, so the bitmap is still recycled
								// on the next load or in onDestroy.
								if (bitmap != null) {
									mBitmap = bitmap;
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								initImage((ImageView) view);
							}
						});

			}
		}
	}

	private void initImage(ImageView view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = screenWidth;
		// Integer division happens first, so a 1082 px screen gives 1082/4 = 270, then 270 * 3.0 =
		// 810.
		params.height = (int) (screenWidth / 4 * 3.0);
		view.setLayoutParams(params);
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		view.setBackgroundColor(this.getResources()
				.getColor(R.color.default_img_bg));
		view.setImageResource(R.drawable.bg_logo);
	}

	private void initView() {
		setPageTitle(mArticlesItem.getContentTypeName());

		initRecommend();
		isPlaying = false;
		// Each type branch inflates its own layout into article_layout before getContent runs,
		// because the title and body views it fills are looked up afterwards; a type outside these
		// five cases adds no layout.
		switch (mArticlesItem.getContentTypeIndex()) {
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
		case ArticleTypeUtil.TYPE_ADVICE:
			initAdviceView();
			break;
		}
		getContent();
	}

	private void getContent() {
		if (mLocalArtifact == null) {
			// Without a LocalArtifact the body comes from the item: an article's own content goes
			// straight to the WebView, then initContent loads whatever content the type branch
			// stored, such as the video summary or the first slide caption.
			if (StringUtil.isNotEmptyAndBlank(mArticlesItem.getContent()) && mArticlesItem.getContentTypeIndex() == ArticleTypeUtil.TYPE_ARTICLE) {
				if (StringUtil.isNotEmptyAndBlank(mArticlesItem.getContent())) {
					initArticleContent(mArticlesItem.getContent());
				}
			}
			initContent();
		} else {
			// expert answers and advice get their body from the server
			if ((ArticleTypeUtil.TYPE_EXPERT_ANSWER == mArticlesItem.getContentTypeIndex())
					|| (ArticleTypeUtil.TYPE_ADVICE == mArticlesItem.getContentTypeIndex())) {
				mArticlesItem.setContent(null);
			}

			// slide shows carry their text in the slides
			if (ArticleTypeUtil.TYPE_SLIDE_SHOW != mArticlesItem.getContentTypeIndex()) {
				// The article id fills LOCAL_ARTIFACT_BODY_URL and the content type index goes
				// along as the request code; onSuccess branches on the item's type, not on that
				// code.
				String url = String.format(Constants.LOCAL_ARTIFACT_BODY_URL, mLocalArtifact.getArticleId());
				request(url, mArticlesItem.getContentTypeIndex());
			}
		}
		initTitle();
	}

	private void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_article_title);
		if (tvTitle != null) {
			tvTitle.setText(mArticlesItem.getTitle());
		}
	}

	private void initContent() {
		String content = mArticlesItem.getContent();
		if (StringUtil.isNotEmptyAndBlank(content)) {
			// replace("\\r", "") removes the two-character text backslash-r, not a real carriage
			// return, from the stored content.
			initArticleContent(content.replace("\\r", ""));
		}
	}

	private void initArticleView() {
		LinearLayout view = (LinearLayout) findViewById(R.id.article_layout);
		view.addView(getLayoutInflater().inflate(R.layout.article_detail_article, null));
		loadImg(mArticlesItem.getRichMediaUrl());
	}

	private void initAdviceView() {
		LinearLayout view = (LinearLayout) findViewById(R.id.article_layout);
		view.addView(getLayoutInflater().inflate(R.layout.article_detail_advice, null));
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
		// Toggling the box reports the new state straight away; nothing is stored on mArticlesItem
		// here.
		checkbox.setChecked(mArticlesItem.isChecked());
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setAdviceChecked(isChecked);
			}
		});
	}

	private void setAdviceChecked(boolean checked) {
		// Only items opened with a LocalArtifact broadcast the change; sendBroadcastSync runs the
		// local receivers before returning, carrying the "checked" flag and the Day extra, which
		// may be null.
		Day day = (Day) getIntent().getSerializableExtra(Day.class.getSimpleName());
		if (mLocalArtifact != null) {
			Intent intent = new Intent(Constants.ACTION_UPDATE_TIP_CHECKED);
			Bundle bundle = new Bundle();
			bundle.putBoolean("checked", checked);
			bundle.putSerializable(Day.class.getSimpleName(), day);
			intent.putExtras(bundle);
			LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
		}
	}

	private void initSlidShowView() {
		LinearLayout view = (LinearLayout) findViewById(R.id.article_layout);
		view.addView(getLayoutInflater().inflate(R.layout.article_detail_slid_show, null));
		findViewById(R.id.img_privious).setOnClickListener(this);
		findViewById(R.id.img_next).setOnClickListener(this);

		// The first slide's caption, bolded title plus body, is also stored as the item content; a
		// null or empty slide list leaves the content and image unset, and the arrows then do
		// nothing.
		slideItems = mArticlesItem.getSlides();
		if (slideItems != null && slideItems.size() >= 1) {
			String title = slideItems.get(0).getCaptionTitle();
			String content = "";
			if (StringUtil.isNotEmptyAndBlank(title)) {
				content = "<b>" + title + "</b><br/>";
			}
			content += slideItems.get(0).getCaptionBody();
			mArticlesItem.setContent(content);
			currentPos = 0;
			slidShow(slideItems.get(currentPos));
		}
	}

	private void initVideoView() {
		LinearLayout view = (LinearLayout) findViewById(R.id.article_layout);
		view.addView(getLayoutInflater().inflate(R.layout.article_detail_video, null));
		findViewById(R.id.img_play).setOnClickListener(this);

		mArticlesItem.setContent(mArticlesItem.getSummary());
		loadImg("" + mArticlesItem.getRichMediaUrl());
	}

	private void startPlay() {
		String videoUrl = "";
		// A video id that already starts with http is played as is; otherwise it is formatted into
		// the video_url string resource.
		if (mArticlesItem.getVideoId().trim().startsWith("http")) {
			videoUrl = mArticlesItem.getVideoId().trim();
		} else {
			videoUrl = String.format(getString(R.string.video_url),
					mArticlesItem.getVideoId().trim());
		}
		// isPlaying is set before the preview is hidden, so image loads still in flight do not
		// show it again over the video.
		isPlaying = true;
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		findViewById(R.id.img_preview).setVisibility(View.GONE);
		findViewById(R.id.img_play).setVisibility(View.GONE);
		log.i("videoUrl = " + videoUrl);
		videoView.setVisibility(View.VISIBLE);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(videoUrl);
		videoView.requestFocus();
		videoView.start();
	}

	private void initExpectAnswerView() {
		LinearLayout view = (LinearLayout) findViewById(R.id.article_layout);
		String expertise = mArticlesItem.getExpertExpertise();
		String expertName = mArticlesItem.getExpertName();
		view.addView(getLayoutInflater().inflate(
				R.layout.article_detail_expert_answer, null));
		// Without an expert name the answer block is hidden; with one, the author line uses the
		// expertise format only when expertise is non-blank.
		if (!StringUtil.isEmptyAndBlank(expertName)) {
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
		} else {
			findViewById(R.id.layout_answer).setVisibility(View.GONE);
		}
		loadImg("" + mArticlesItem.getRichMediaUrl());
	}

	private void initRecommend() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.related_layout);
		List<RelatedItem> relatedItems = mArticlesItem.getRelatedItems();
		if (relatedItems != null && relatedItems.size() >= 1) {
			// Each related item becomes one inflated row whose title opens the item's URL in
			// WebContentActivity, with the item's name as the tracking page name; a null or empty
			// list hides the section.
			for (RelatedItem item : relatedItems) {
				View view = getLayoutInflater()
						.inflate(R.layout.related_item, null);
				TextView tv = (TextView) view.findViewById(R.id.tv_title);
				tv.setOnClickListener(new RecommendListener(item));
				tv.setText(item.getName());
				layout.addView(view);
			}
		} else {
			layout.setVisibility(View.GONE);
		}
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
		// Wraps forward: with 3 slides, position 2 becomes 3 % 3 = 0.
		currentPos++;
		currentPos = currentPos % slideItems.size();
		SlideItem item = slideItems.get(currentPos);
		slidShow(item);
	}

	private void slidShowPrivious() {
		if (slideItems == null || slideItems.isEmpty()) {
			return;
		}
		// Wraps backward: position 0 becomes -1 and is reset to size - 1, e.g. 2 for 3 slides; the
		// modulo then leaves the index unchanged.
		currentPos--;
		if (currentPos < 0) {
			currentPos = slideItems.size() - 1;
		}
		currentPos = currentPos % slideItems.size();
		SlideItem item = slideItems.get(currentPos);
		slidShow(item);
	}

	private class RecommendListener implements View.OnClickListener {
		private RelatedItem relatedItem;

		public RecommendListener(RelatedItem relatedItem) {
			this.relatedItem = relatedItem;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ArticleDetailActivity.this,
					WebContentActivity.class);
			intent.putExtra(WebContentActivity.EXTRA_URL, relatedItem.getUrl());
			intent.putExtra(WebContentActivity.EXTRA_TRACKING_PAGE_NAME, relatedItem.getName());
			nextPage(intent);
		}

	}

	@Override
	public void onClick(View v) {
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

	/**
	 * Span that opens its URL through showWeb when clicked in a TextView.
	 */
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

	private void initArticleContent(String content) {
		WebView wv = (WebView) findViewById(R.id.wv_article_content);
		if (wv != null) {
			// The WebView is configured on every call, so showing another slide or a fetched body
			// replaces the clients along with the content; blank content leaves the previous page
			// in place.
			wv.getSettings().setJavaScriptEnabled(true);
			wv.setWebChromeClient(new WebChromeClient());
			wv.setWebViewClient(new WebViewClient() {
				// Every navigation is consumed; http(s) links open WebContentActivity and others
				// are ignored.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("http")) {
						Intent intent = new Intent(ArticleDetailActivity.this,
								WebContentActivity.class);
						intent.putExtra(WebContentActivity.EXTRA_URL, url);
						nextPage(intent);
					}
					return true;
				}

			});

			if (StringUtil.isNotEmptyAndBlank(content)) {
				wv.loadDataWithBaseURL(null, content.replace("\\r", ""),
						"text/html", "UTF-8", null);
			}
		}
	}
	
	@Override
	public void onSuccess(HttpResult httpResult) {
		// A blank response counts as a network error and only toasts; it does not show the retry
		// view.
		if (StringUtil.isEmptyAndBlank(httpResult.getResult())) {
			toast.show(R.string.net_error);
		} else {
			try {
				JSONObject json = new JSONObject(httpResult.getResult());
				// The body sits in the response's "payload" object, which Gson maps onto a
				// LocalArtifact. Articles load the body directly, while expert answers and advice
				// store it on the item first so initContent shows it; other types ignore it.
				String result = json.getJSONObject("payload").toString();
				LocalArtifact la = new Gson().fromJson(result, LocalArtifact.class);
				if (mArticlesItem.getContentTypeIndex() == ArticleTypeUtil.TYPE_ARTICLE) {
					initArticleContent(la.getBody());
				} else if ((ArticleTypeUtil.TYPE_EXPERT_ANSWER == mArticlesItem.getContentTypeIndex())
						|| (ArticleTypeUtil.TYPE_ADVICE == mArticlesItem.getContentTypeIndex())) {
					mArticlesItem.setContent(la.getBody());
					initContent();
				}
				
			} catch (JsonSyntaxException e) {
				// Malformed JSON or a missing payload object shows the error view, whose retry
				// calls reload.
				e.printStackTrace();
				showErrorView();
			} catch (JSONException e) {
				e.printStackTrace();
				showErrorView();
			}
		}
	}

	@Override
	public void onFailed() {
		showErrorView();
	}

	@Override
	protected void reload() {
		// Repeats the body request only for LocalArtifact items; for others the error view is
		// hidden and nothing is fetched.
		hideErrorView();
		if (mLocalArtifact != null) {
			String url = String.format(Constants.LOCAL_ARTIFACT_BODY_URL, mLocalArtifact.getArticleId());
			request(url, mArticlesItem.getContentTypeIndex() );
		}
	}

	private void request(String url, int what) {
		// GET with no parameters; the result or the failure comes back to this activity's
		// onSuccess or onFailed.
		HttpReqClient client = new HttpReqClient(this);
		client.request(url, null, HttpReqClient.HTTP_METHOD_GET, what, this);
	}
}
