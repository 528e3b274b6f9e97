/*
 * Shows the content of one pregnancy day. getData queries the local artifacts stored for the Day's
 * week and day of week through ORMLite. initContentView then fills a LinearLayout with pooled item
 * views, one per category, and sends the large-image item to the header through the handler. It
 * also appends a bumpie entry on the first day of a week. Clicks open detail activities with the
 * artifact found by index in localArtifactList. Local broadcasts, registered in onCreate and
 * unregistered in onDestroy, post a rebuild on the handler, as does updateView when the day
 * changes, while mDay survives recreation through the saved-instance bundle.
 */
package cn.fenvetix.pregnancytracker.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.activity.ArticleDetailActivity;
import cn.fenvetix.pregnancytracker.activity.BumpieCreateActivity;
import cn.fenvetix.pregnancytracker.activity.BumpieDetailActivity;
import cn.fenvetix.pregnancytracker.activity.ImageArtifactDetailActivity;
import cn.fenvetix.pregnancytracker.activity.SettingsActivity;
import cn.fenvetix.pregnancytracker.activity.WebContentActivity;
import cn.fenvetix.pregnancytracker.bean.ArticlesItem;
import cn.fenvetix.pregnancytracker.bean.LocalSlideItem;
import cn.fenvetix.pregnancytracker.bean.SlideItem;
import cn.fenvetix.pregnancytracker.bean.preg.Day;
import cn.fenvetix.pregnancytracker.bean.preg.LocalArtifact;
import cn.fenvetix.pregnancytracker.db.BaseSqliterHelper;
import cn.fenvetix.pregnancytracker.util.AdsUtils;
import cn.fenvetix.pregnancytracker.util.ArticleTypeUtil;
import cn.fenvetix.pregnancytracker.util.Bumpie;
import cn.fenvetix.pregnancytracker.util.DeviceInfo;
import cn.fenvetix.pregnancytracker.util.SharedPreferencesUtil;
import cn.fenvetix.pregnancytracker.util.StringUtil;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;
import cn.fenvetix.pregnancytracker.view.BumpieListItem;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Besides the day content, the fragment is the click listener for the three footer links handled
 * in onClick.
 */
public class DayFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Message codes for the handler: MSG_LOAD_IMG carries an image URL string, MSG_SET_CHECKED
	 * carries a CheckBox whose tag is a LocalArtifact.
	 */
	private final int MSG_LOAD_IMG = 1;
	private final int MSG_SET_CHECKED = 2;
	/**
	 * Pool of inflated item views; the index of a view matches the index of the artifact it shows.
	 * The field is null between onDestroyView and the next onCreateView, which
	 * initContentViewRunnable checks.
	 */
	private List<View> contentViewList;
	private LinearLayout layoutChildeView;
	/**
	 * Last bitmap delivered to the header image; kept only so onDestroy can recycle it.
	 */
	private Bitmap imgBitmap;
	/**
	 * Only the code of TYPE_BUMPIE_ITEM is used in this class, passed to BumpieListItem.
	 */
	protected enum CalendarItemType {
		TYPE_DAY_ITEM(0),
		TYPE_CALENDAR_CONTAINER_ITEM(1),
		TYPE_BUMPIE_ITEM(2),
		TYPE_UPSELL_ITEM(3);
		
		private int code;
		CalendarItemType(int code) { this.code = code; }
		
		public int getCode() { return code; }
	}
	/**
	 * Bumpies keyed by week number, reloaded from shared preferences on every getData call.
	 */
	private Map<Integer, Bumpie> bumpieMap;
	private Dao<LocalArtifact, Integer> localArtifactDao;
	/**
	 * Created lazily on the first slideshow click in getSlideData.
	 */
	private Dao<LocalSlideItem, Integer> localSlidesDao;
	
	/**
	 * Initial size of the pool; initContentView grows it past this when a day has more artifacts.
	 */
	private final int MAX_CONTENT_VIEWS = 4;
	/**
	 * updateView and getData dereference this, so it must be set by the constructor or restored
	 * from the bundle before they run.
	 */
	private Day mDay;
	private LayoutInflater inflater;
	/**
	 * Result of the last successful query. Click listeners read it by index when clicked, so it
	 * must stay aligned with the list the views were built from.
	 */
	private List<LocalArtifact> localArtifactList;

	private View rootView;
	private AdsUtils adsUtils;

	public DayFragment() {
		super();
	}

	public DayFragment(Day day) {
		super();
		// A null day leaves mDay unset, as with the no-argument constructor.
		if (day != null) {
			mDay = day;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under "day", the key read back in onInflate and onCreateView.
		outState.putSerializable("day", mDay);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			mDay = (Day) savedInstanceState.getSerializable("day");
		}
		
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The DAO must exist before onCreateView, because init calls getData, which queries it.
		localArtifactDao = new BaseSqliterHelper<LocalArtifact>(getActivity()
				, "data", LocalArtifact.class).getLocalDao();
		
		// Receivers live from onCreate to onDestroy, longer than the view, so a broadcast can
		// arrive while no view exists.
		regeisterReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregeisterReceiver();
		
		if (imgBitmap != null) {
			// Recycling is skipped for an already recycled bitmap. The reference is dropped and
			// application.gc is called only after recycle succeeds.
			if (!imgBitmap.isRecycled()) {
				try {
					imgBitmap.recycle();
					imgBitmap = null;
					application.gc();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		application = null;
		localSlidesDao = null;
		localArtifactDao = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			// A bundle without a "day" value keeps the Day passed to the constructor.
			if (savedInstanceState.getSerializable("day") != null) {
				mDay = (Day) savedInstanceState.getSerializable("day");
			}
		}
		rootView = inflater.inflate(R.layout.day_content, null);
		// The views must be inflated before init, since init looks everything up in rootView.
		init();
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pooled views are detached from their parent and lose their icons so the pool can be
		// rebuilt on the next onCreateView.
		if (contentViewList.size() > 0) {
			for (View view : contentViewList) {
				ImageView imgIcon = (ImageView) view.findViewById(R.id.img_icon);
				if (imgIcon != null) {
					imgIcon.setImageDrawable(null);
					imgIcon.setImageBitmap(null);
				}
				if (view.getParent() != null) {
					((ViewGroup)view.getParent()).removeView(view);
				}
			}
		}
		if (layoutChildeView != null) {
			for (int i = 0; i < layoutChildeView.getChildCount(); i++) {
				CheckBox checkbox = (CheckBox) layoutChildeView.getChildAt(i).findViewById(
						R.id.checkbox);
				if (checkbox != null) 
					checkbox.setOnCheckedChangeListener(null);
			}
			layoutChildeView.removeAllViews();
		}
		// The ad is destroyed with the view; initFooterListener creates a new AdsUtils for the
		// next view.
		ViewGroup vg = (ViewGroup) rootView.findViewById(R.id.ad_banner);
		if (vg != null) {
			adsUtils.adDestroy();
			vg.removeAllViews();
			adsUtils = null;
		}
		
		contentViewList.clear();
		inflater = null;
		// A null pool marks the view as gone for initContentViewRunnable.
		contentViewList = null;
	}

	private void init() {
		// The pool must exist before initContentView. getData also refreshes localArtifactList and
		// bumpieMap as a side effect.
		initContentViews();
		// Alpha 50 out of 255 makes the tip background mostly transparent.
		rootView.findViewById(R.id.layout_tip).getBackground().setAlpha(50);
		initContentView(getData());
        initFooterListener();
	}

	private void regeisterReceiver() {
		// Four of the five receivers post a full rebuild; the tip-checked receiver only updates a
		// checkbox.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mUpdateGalleryReceiver, new IntentFilter(
						BumpiePageFragment.UPDATE_GALLERY));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mPregSettingsUpdateDueDate, new IntentFilter(
						SettingsActivity.EXTRA_UPDATE_DUE_DATE));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mBumpieCreateReceiver, new IntentFilter(
						BumpieCreateActivity.BUMPIE_CREATE_BROADCAST));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mBumpieDeleteReceiver, new IntentFilter(
						BumpieDetailActivity.BUMPIE_DELETE_BROADCAST));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mUpdateTipCheckedReceiver, new IntentFilter(
						Constants.ACTION_UPDATE_TIP_CHECKED));
	}

	private void unregeisterReceiver() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mUpdateGalleryReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mPregSettingsUpdateDueDate);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mBumpieCreateReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mBumpieDeleteReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mUpdateTipCheckedReceiver);
	}

	@Override
	protected void reload() {

	}

	@Override
	public boolean onBackPressed() {

		// Returning false leaves back handling to the caller.
		return false;
	}

	public void updateView(Day day) {

		updateView(day, false);

	}

	public void updateView(Day day, boolean force) {

		// Rebuilds only when the day differs or force is set. Posting defers the work to the
		// handler, which is bound to the looper of the thread that created the fragment.
		if (!mDay.equals(day) || force) {
			mDay = day;
			handler.post(initContentViewRunnable);
		}

	}

	private Runnable initContentViewRunnable = new Runnable() {

		@Override
		public void run() {
			// A refresh that arrives after onDestroyView waits for the next onCreateView instead.
			if (contentViewList != null) {
				initContentView(getData());
			}
		}
	};

	public Day getDay() {

		return mDay;
	}

	private void initContentViews() {
		// The inflater is reused when set; onDestroyView clears it.
		if (inflater == null)
			inflater = getActivity().getLayoutInflater();
		contentViewList = new ArrayList<View>();

		if (contentViewList.size() < 1) {
			// Each view is inflated without a parent; initContentView attaches it and sets its
			// layout params.
			for (int i = 0; i < MAX_CONTENT_VIEWS; i++) {
				contentViewList.add(inflater.inflate(R.layout.day_content_item,
						null));
			}
		}
	}

	private void initContentView(List<LocalArtifact> list) {
		
		// An empty or failed query returns before the layout is cleared, so the previous content
		// stays on screen.
		if (list == null || list.size() < 1) {
			return;
		}
		layoutChildeView = (LinearLayout) rootView
				.findViewById(R.id.content_layout);
		layoutChildeView.removeAllViews();
		
		for (int i = 0; i < list.size(); i++) {
			final LocalArtifact item = list.get(i);
			// The trimmed category decides below which section and icon the artifact gets.
			final String TYPE = item.getCategory().trim();
			final int location = i;
			if (mDay.getWeek() == item.getWeek() && mDay.getDayOfWeek() == item.getDayOfWeek()) {
				layoutChildeView.setVisibility(View.VISIBLE);
			} else {
				layoutChildeView.setVisibility(View.GONE);
				continue;
			}
			// Items of this category go to the header area (layout_day_img) instead of the pooled
			// list.
			if (TYPE.contains("当日大图")) {
				ImageView imgViewIcon = (ImageView) rootView.findViewById(R.id.img_icon);
				imgViewIcon.setVisibility(View.GONE);
				
				// The root's img_icon is shown only when the artifact type contains "video".
				if (item.getArtifactType().contains("video")) {
					rootView.findViewById(R.id.img_icon).setVisibility(View.VISIBLE);
				}else {
					rootView.findViewById(R.id.img_icon).setVisibility(View.GONE);
				}
				
				TextView tv = (TextView) rootView.findViewById(R.id.tv_img_summary);
				tv.setText(item.getTitle());
				// Pending header loads are dropped, so only the last header item in the list is
				// loaded, 100 ms later.
				handler.removeMessages(MSG_LOAD_IMG);
				Message msg = handler.obtainMessage();
				// getImageUrl maps the article id to a bundled drawable URI, not a network URL.
				msg.obj = getImageUrl(item.getArticleId());
				msg.what = MSG_LOAD_IMG;
				handler.sendMessageDelayed(msg, 100);
				
				// TYPE_IMG opens the image detail page, the others the article detail page
				if (item.getArtifactType().contains("image")) {
					registerItemClickListener(rootView.findViewById(R.id.layout_day_img), location, ArticleTypeUtil.TYPE_IMG);
				} else if (item.getArtifactType().contains("video")) {
					registerItemClickListener(rootView.findViewById(R.id.layout_day_img), location, ArticleTypeUtil.TYPE_VIDEO);
				} else if (item.getArtifactType().contains("text")) {
					registerItemClickListener(rootView.findViewById(R.id.layout_day_img), location, ArticleTypeUtil.TYPE_ARTICLE);
				} else if (item.getArtifactType().contains("slideshow")) {
					registerItemClickListener(rootView.findViewById(R.id.layout_day_img), location, ArticleTypeUtil.TYPE_SLIDE_SHOW);
				}
				
				
			} else 	{
				// The same index i picks the pooled view and becomes the location the click
				// listener looks up in localArtifactList. A day with more artifacts grows the pool.
				if (i >= contentViewList.size()) {
					contentViewList.add(inflater.inflate(R.layout.day_content_item, null));
				}
				final View view = contentViewList.get(i);
				
				TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
				TextView tvContent = (TextView) view.findViewById(R.id.tv_text);
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
				ImageView imgIcon = (ImageView) view.findViewById(R.id.img_icon);
				checkbox.setVisibility(View.GONE);
				
				// The category text itself becomes the item title.
				tvTitle.setText(TYPE);
				if (TYPE.contains("轻松一刻")) {
					tvContent.setText(item.getTeaser());
					imgIcon.setImageResource(R.drawable.icon_relax);
					imgIcon.setVisibility(View.VISIBLE);
					registerItemClickListener(view, location, ArticleTypeUtil.TYPE_ARTICLE);
				} else if (TYPE.contains("营养与饮食")) {
					tvContent.setText(item.getTeaser());
					imgIcon.setImageResource(R.drawable.icon_cook);
					imgIcon.setVisibility(View.VISIBLE);
					registerItemClickListener(view, location, ArticleTypeUtil.TYPE_ARTICLE);
				} else if (TYPE.contains("健康护理")) {
					tvContent.setText(item.getTeaser());
					imgIcon.setImageResource(R.drawable.icon_care);
					imgIcon.setVisibility(View.VISIBLE);
					registerItemClickListener(view, location, ArticleTypeUtil.TYPE_ARTICLE);
				} else if (TYPE.contains("小提示")) {
					tvContent.setText(item.getTitle());
					imgIcon.setImageResource(R.drawable.icon_tip);
					imgIcon.setVisibility(View.VISIBLE);
					registerItemClickListener(view, location, ArticleTypeUtil.TYPE_ARTICLE);
				} else if (TYPE.contains("本周孕动建议")) {
					checkbox.setVisibility(View.VISIBLE);
					// The checked state is applied 1000 ms later through the handler, from the item
					// the box is tagged with, so a tap in between stays.
					handler.removeMessages(MSG_SET_CHECKED);
					Message msg = handler.obtainMessage();
					checkbox.setTag(item);
					msg.obj = checkbox;
					msg.what = MSG_SET_CHECKED;
					handler.sendMessageDelayed(msg, 1000);
					tvContent.setText(item.getTitle());
					imgIcon.setImageResource(R.drawable.icon_exercise);
					imgIcon.setVisibility(View.VISIBLE);
					checkbox.setOnCheckedChangeListener(
							new CompoundButton.OnCheckedChangeListener() {
		
								@Override
								public void onCheckedChanged(CompoundButton buttonView,
										boolean isChecked) {
									// The delayed state from the handler matches the item and is no click.
									if (isChecked == item.isChecked()) {
										return;
									}
									Map<String, String> params = new Hashtable<String, String>();
									params.put(TrackingHelper.OmnitureContextDataKeys.EVENTNAME.value(), "Checklist item checked");
									TrackingHelper.getInstance().trackEvent(
											"click", params);
									
									try {
										item.setChecked(isChecked);
										// The artifact is changed in memory and persisted through
										// the DAO; a failed update is only printed, with the
										// in-memory value already changed.
										localArtifactDao.update(item);
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}
							});
					registerItemClickListener(view, location, ArticleTypeUtil.TYPE_ADVICE);
				} else if (TYPE.contains("专家问答")) {
					// answer_format receives the title and the trimmed teaser, and the result is
					// rendered as HTML.
					String content = String.format(getString(R.string.answer_format)
							, item.getTitle(), item.getTeaser().trim());
					tvContent.setText(Html.fromHtml(content));
					imgIcon.setImageResource(R.drawable.icon_qa);
					imgIcon.setVisibility(View.VISIBLE);
					registerItemClickListener(view, location, ArticleTypeUtil.TYPE_EXPERT_ANSWER);
				} else if (TYPE.contains("宝宝发育过程")) {
					imgIcon.setVisibility(View.GONE);
					tvContent.setText(Html.fromHtml(item.getTeaser()));
					registerItemClickListener(view, location, ArticleTypeUtil.TYPE_ARTICLE);
				} else if (TYPE.contains("你的身体变化")) {
					tvContent.setText(item.getTeaser());
					imgIcon.setImageResource(R.drawable.icon_change);
					imgIcon.setVisibility(View.VISIBLE);
					registerItemClickListener(view, location, ArticleTypeUtil.TYPE_ARTICLE);
				}
				// The bottom margin of 15 is in pixels, not dp.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 15);
				view.setLayoutParams(params);
				layoutChildeView.addView(view);
				
			}
			
		}
		// The bumpie entry always comes after the artifacts and is added only when the list was
		// not empty.
		addBumpie(layoutChildeView);
	}
	
	private void addBumpie(ViewGroup view) {
		// The bumpie is offered only for weeks from START_WEEK to END_WEEK that the current date
		// has reached, and only on day 1. For example, viewing week 12 day 1 while the current
		// week is 14 adds it; day 2 or week 15 does not.
		Day day = application.getCurrentDay();
		int week = mDay.getWeek();
		if (week >= Bumpie.START_WEEK && week <= Bumpie.END_WEEK && week <= day.getWeek() ) {
			if (mDay.getDayOfWeek() == 1) {
				Bumpie bumpie = bumpieMap.get(week);
				BumpieListItem bli = null;
				// A stored bumpie for the week is shown if present, otherwise an entry built from
				// the week number alone.
				if (bumpie != null) {
					bli = new BumpieListItem(bumpie, CalendarItemType.TYPE_BUMPIE_ITEM.getCode());
				} else {
					bli = new BumpieListItem(week, CalendarItemType.TYPE_BUMPIE_ITEM.getCode());
				}
				view.addView(bli.getView(getActivity(), null, view));
			}
		}
	}
	
	private void updateChecked(Intent intent) {
		// Takes the first view with the checkbox id in the root. setChecked fires the checkbox
		// listener, which persists the value when it differs from the artifact.
		CheckBox checkbox = (CheckBox) rootView.findViewById(R.id.checkbox);
		Day day = (Day) intent
				.getSerializableExtra("Day");
		// Expects a Day under "Day" and a boolean under "checked"; the box is only updated when
		// the dates match.
		if (day.getDate().equals(mDay.getDate())
				&& checkbox != null) {
			checkbox.setChecked(intent.getBooleanExtra(
					"checked", false));
			
			Map<String, String> params = new Hashtable<String, String>();
			params.put(TrackingHelper.OmnitureContextDataKeys.EVENTNAME.value(), "Checklist item checked");
			TrackingHelper.getInstance().trackEvent(
					"click", params);
		}
	}
	
	private void registerItemClickListener(View view, final int location, final int type) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The artifact is looked up at click time, so it comes from whatever list the last
				// getData stored.
				LocalArtifact item = localArtifactList
						.get(location);
				ArticlesItem ai = new ArticlesItem();
				// For the header category the label is replaced with the today_recommend string,
				// and the image URL is the bundled drawable URI instead of the thumbnail.
				ai.setContentTypeName(item.getCategory().replace("当日大图",getString(R.string.today_recommend)));
				ai.setContentTypeIndex(type);
				ai.setContent(item.getBody());
				ai.setChecked(item.isChecked());
				
				ai.setTitle(item.getTitle());
				if (item.getCategory().contains("当日大图"))
					ai.setRichMediaUrl(getImageUrl(item.getArticleId()));
				else
					ai.setRichMediaUrl(item.getThumbnailUrl());
				
				ai.setVideoId(item.getVideoId());
				
				// Only slideshow items load slides from the database.
				switch (type) {
				case ArticleTypeUtil.TYPE_SLIDE_SHOW:
					ai.setSlides(getSlideData(item));
					break;

				default:
					break;
				}
				Bundle bundle = new Bundle();
				Intent intent = null;
				// Image items open ImageArtifactDetailActivity with just the id and week; every
				// other type gets the full ArticlesItem, artifact and Day.
				if (ArticleTypeUtil.TYPE_IMG == type) {
					bundle.putLong("artifactId", item.getArticleId());
					bundle.putInt("weeksInPregnancy", mDay.getWeek());
					intent = new Intent(getActivity(), ImageArtifactDetailActivity.class);
				} else {
					bundle.putSerializable("ArticlesItem", ai);
					bundle.putSerializable("LocalArtifact", item);
					bundle.putSerializable("Day", mDay);
					intent = new Intent(getActivity(), ArticleDetailActivity.class);
				}
				intent.putExtras(bundle);
				nextPage(intent);
			}
		});
	}

	private List<SlideItem> getSlideData(LocalArtifact item) {
		List<SlideItem> slides = new ArrayList<SlideItem>();
		List<LocalSlideItem> localList = null;
		
		// Opens the slide DAO on the same "data" database as the artifact DAO.
		if (localSlidesDao == null) {
			localSlidesDao = new BaseSqliterHelper<LocalSlideItem>(getActivity()
					, "data", LocalSlideItem.class).getLocalDao();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("article_id", item.getArticleId());
		
		try {
			// Slides are matched by the article_id column. A query error is only printed and
			// yields an empty list.
			localList = localSlidesDao.queryForFieldValues(map);
			SlideItem si;
			for (LocalSlideItem li : localList) {
				si = new SlideItem();
				si.setCaptionTitle(li.getTitle());
				si.setCaptionBody(li.getContent());
				si.setThumbnailUrl(li.getImageUrl());
				// The slide's image URL serves as both the thumbnail and the full-size URL.
				si.setUrl(li.getImageUrl());
				slides.add(si);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return slides;
	}
	
	private List<LocalArtifact> getData() {
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<LocalArtifact> list = null;
		// Column names "week" and "day_of_week" are matched against the current Day.
		map.put("week", mDay.getWeek());
		map.put("day_of_week", mDay.getDayOfWeek());
		
		try {
			list = localArtifactDao.queryForFieldValues(map);
			localArtifactList = list;
		} catch (SQLException e) {
			// On failure the previous localArtifactList is returned unchanged, or null if no query
			// has succeeded yet.
			e.printStackTrace();
		}
		bumpieMap = SharedPreferencesUtil.getInstance().getBumpiesAsMap();
		
		return localArtifactList;
	}
	
	private void initFooterListener() {
		rootView.findViewById(R.id.tv_click_verify).setOnClickListener(this);
		rootView.findViewById(R.id.tv_privacy).setOnClickListener(this);
		rootView.findViewById(R.id.tv_terms).setOnClickListener(this);
		
		ViewGroup vg = (ViewGroup) rootView.findViewById(R.id.ad_banner);
		// A new AdsUtils is created on each view creation, matching the destroy in onDestroyView.
		adsUtils = new AdsUtils(getActivity());
		adsUtils.setupAds(vg);
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case MSG_LOAD_IMG:
				loadImg((String) msg.obj);
				break;
				
			case MSG_SET_CHECKED:
				CheckBox checkbox = (CheckBox) msg.obj;
				// The state comes from the artifact tagged on the box when the message runs, not
				// when it was sent.
				checkbox.setChecked(((LocalArtifact) checkbox.getTag()).isChecked());
				break;
			}
		};
	};
	
	private void loadImg(String imgUrl) {
		// The header takes one third of the screen height, for example 640 px on a 1920 px tall
		// screen.
		int imgHeight = DeviceInfo.getInstance().getScreenSize().getH() / 3;
		ImageView imgView = (ImageView) rootView
				.findViewById(R.id.img_current_day);
		
		ViewGroup.LayoutParams params = imgView.getLayoutParams();
		params.height = imgHeight;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		imgView.setLayoutParams(params);

		// A blank URL leaves the view resized but without an image.
		if (!StringUtil.isEmptyAndBlank(imgUrl)) {
			ImageLoader.getInstance().displayImage(imgUrl, imgView, Constants.displayImageOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							if (loadedImage != null) {
								// The bitmap is kept so onDestroy can recycle it.
								imgBitmap = loadedImage;
								try {
									((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);
									((ImageView)view).setImageBitmap(loadedImage);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}

					});
		}
	}

	private BroadcastReceiver mUpdateGalleryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Gallery updates rebuild the list, which also reloads bumpieMap through getData.
			handler.post(initContentViewRunnable);
		}
	};

	private BroadcastReceiver mBumpieCreateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			handler.post(initContentViewRunnable);
		}
	};

	private BroadcastReceiver mBumpieDeleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bumpie delBumpie = intent.getParcelableExtra(BumpieDetailActivity.EXTRA_BUMPIE);
			// A delete broadcast without a bumpie extra is ignored.
			if (delBumpie != null) {
				handler.post(initContentViewRunnable);
			}
		}
	};

	private BroadcastReceiver mPregSettingsUpdateDueDate = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A due-date change rebuilds using the same Day; addBumpie rereads the current day
			// from the application.
			handler.post(initContentViewRunnable);
		}
	};
	
	private BroadcastReceiver mUpdateTipCheckedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateChecked(intent);
		}
	};

	@Override
	public void onClick(View v) {
		
		// Each footer link opens its URL constant in WebContentActivity.
		switch (v.getId()) {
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
		Intent intent = new Intent(getActivity(), WebContentActivity.class);
		intent.putExtra(WebContentActivity.EXTRA_URL, url);
		nextPage(intent);
	}
	
	public String getImageUrl(int resId) {
		int drawableId = getImgId(resId);
		return "drawable://" + drawableId;
	}
	
	private int getImgId(int resId) {
		return getActivity().getResources().getIdentifier("img" + resId, "drawable", getActivity().getPackageName());
	}

}
