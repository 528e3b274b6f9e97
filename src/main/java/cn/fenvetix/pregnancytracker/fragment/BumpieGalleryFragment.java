/*
 * Drives the bumpie calendar grid. It reads the current week from its arguments, capped at
 * END_WEEK, loads saved bumpies off the main thread from SharedPreferencesUtil and keys them by
 * week in a TreeMap ordered from highest week to lowest. After loading, it fills the grid and
 * checks whether the current week already has a photo: if so, it hides the camera promo and
 * restyles the action bar; if not, it shows the promo for that week. It then reveals the grid and
 * asks a native ad broker for an ad to place inside it. A separate header sponsor ad loads on
 * resume until one succeeds. Tile clicks open the detail screen or the create screen, and the host
 * can push added or removed bumpies through showNewBumpie and removeBumpie.
 */
package cn.fenvetix.pregnancytracker.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.activity.BumpieCreateActivity;
import cn.fenvetix.pregnancytracker.activity.BumpieDetailActivity;
import cn.fenvetix.pregnancytracker.intrface.NativeAdBrokerListener;
import cn.fenvetix.pregnancytracker.util.AdsUtils;
import cn.fenvetix.pregnancytracker.util.Bumpie;
import cn.fenvetix.pregnancytracker.util.SharedPreferencesUtil;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;
import cn.fenvetix.pregnancytracker.view.BumpieCalendarGrid;
import cn.fenvetix.pregnancytracker.widget.BumpieNativeAdBroker;
import cn.fenvetix.pregnancytracker.widget.NativeAdBroker;
import cn.fenvetix.pregnancytracker.widget.RPatch;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class BumpieGalleryFragment extends BaseFragment implements
		BumpieCalendarGrid.TileClickListener {
	private BumpieCalendarGrid mCalendarGrid;
	private BumpieCalendarGrid.TileClickListener mTileClickListener;
	private ViewGroup mCalendarLayout;
	private ViewGroup mCameraPromo;
	private TextView mCameraPromoWeekLabel;
	private int mCurrWeek;
	private AsyncTask<Void, Void, List<Bumpie>> mDataFetchTask;
	private boolean mHeaderAdLoaded = false;
	private Activity mActivity;
	private SharedPreferencesUtil mDataStore;

	public static final String CURR_WEEK_ARG = "curr_week_arg";
	/**
	 * Negating the natural order makes values() run from the highest week down, e.g. 20, 12, 5.
	 */
	private final Comparator<Integer> mReverseIntComparator = new Comparator<Integer>() {
		@Override
		public int compare(Integer lhs, Integer rhs) {
			return lhs.compareTo(rhs) * -1;
		}
	};
	private TreeMap<Integer, Bumpie> mBumpies = new TreeMap<Integer, Bumpie>(
			mReverseIntComparator);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// Set in onAttach, before onCreate, so the background fetch and the ad code can use them.
		mDataStore = SharedPreferencesUtil.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must be non-null; a missing week defaults to 2 and a week past END_WEEK
		// is stored as END_WEEK, with no lower bound applied.
		int w = getArguments().getInt(CURR_WEEK_ARG, 2);
		w = w > Bumpie.END_WEEK ? Bumpie.END_WEEK : w;
		mCurrWeek = w;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle bundle) {
		mCalendarLayout = (ViewGroup) inflater.inflate(
				R.layout.bumpie_calendar, null);
		// A new layout has no header ad yet.
		mHeaderAdLoaded = false;

		RPatch drawable = new RPatch(getActivity(),
				R.drawable.gallery_bottomcloud_repeat_u);
		// The cloud strip repeats horizontally and is scaled for screen density.
		drawable.setRepeatFlags(RPatch.REPEAT_X | RPatch.DENSITY_SCALED);

		mCameraPromo = (ViewGroup) mCalendarLayout
				.findViewById(R.id.bumpie_camerapromo);
		mCameraPromo.setBackgroundDrawable(drawable);
		// The promo and the grid both start GONE and are revealed only after the data has loaded.
		mCameraPromo.setVisibility(View.GONE);
		mCameraPromo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				acquireImage(mCurrWeek, false);
			}
		});

		mCameraPromoWeekLabel = (TextView) mCameraPromo
				.findViewById(R.id.bumpie_camerapromo_week_label);

		mCalendarGrid = (BumpieCalendarGrid) mCalendarLayout
				.findViewById(R.id.bumpie_calendar_grid);
		mCalendarGrid.setVisibility(View.GONE);
		mCalendarGrid.initialize(Bumpie.START_WEEK, Bumpie.END_WEEK);

		// A listener given through setTileClickListener before the view exists takes precedence
		// over the fragment's own handler.
		BumpieCalendarGrid.TileClickListener tileListener = mTileClickListener != null ? mTileClickListener
				: this;
		mCalendarGrid.setTileClickListener(tileListener);

		// Below week 4 nothing is loaded, so the grid stays GONE and no native ad is requested.
		if (mCurrWeek >= 4) {
			showBumpies();
		}
		return mCalendarLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Tracking sessions start here and stop in onStop, so they cover the time the fragment is
		// visible.
		TrackingHelper.getInstance().comscoreEnterForeground();
		TrackingHelper.getInstance().trackStartSession(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		TrackingHelper.getInstance().comscoreExitForeground();
		TrackingHelper.getInstance().trackStopSession(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume but does nothing once a header ad has loaded; the flag resets only
		// when a new layout is inflated.
		showHeaderAd();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops listening to the broker; a new native ad is requested only when bumpie data loads
		// again in onDataReady.
		cancelCcmAd();
	}

	private NativeAdBrokerListener mCcmAdListener;

	private void showCcmAd() {

		// Any earlier listener is removed first, so the broker never holds two listeners from this
		// fragment.
		if (mCcmAdListener != null) {
			cancelCcmAd();
		}

		// The broker singleton is obtained with the application context, not the activity.
		Application app = this.getActivity().getApplication();
		Context appCtxt = app.getApplicationContext();

		mCcmAdListener = new NativeAdBrokerListener() {
			@Override
			public void adFailed() {
				Log.d("BumpieNativeAd", "failed");
			}

			@Override
			public void adSucceededWithData(NativeAdBroker.NativeAdData data) {
				handleNewCcmData(data);
			}
		};

		BumpieNativeAdBroker adBroker = BumpieNativeAdBroker
				.getInstance(appCtxt);
		adBroker.getAd(mCcmAdListener);
	}

	private void cancelCcmAd() {
		if (mCcmAdListener != null) {

			Application app = this.getActivity().getApplication();
			Context appCtxt = app.getApplicationContext();

			BumpieNativeAdBroker adBroker = BumpieNativeAdBroker
					.getInstance(appCtxt);
			adBroker.stopListening(mCcmAdListener);
			mCcmAdListener = null;
		}
	}

	private void showHeaderAd() {
		if (!mHeaderAdLoaded) {
			final PublisherAdView adView = new PublisherAdView(getActivity());
			adView.setAdUnitId(AdsUtils.getBumpieNativeAdUnitId(mActivity));
			// A fixed 88x31 ad size for the sponsor slot.
			adView.setAdSizes(new AdSize(88, 31));

			final PublisherAdRequest adRequest = AdsUtils
					.getAdRequest(AdsUtils.getDefaultAdTags(getActivity()));
			final ViewGroup sponsorImageContainer = (ViewGroup) mCalendarLayout
					.findViewById(R.id.bumpie_sponsor_image);
			final View sponsorHeader = mCalendarLayout
					.findViewById(R.id.bumpie_sponsor_header);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					if (sponsorImageContainer != null) {
						sponsorImageContainer.addView(adView);
					}
					// Set the sponsor header explicitly to VISIBLE, because an
					// earlier failure may have set it to GONE
					if (sponsorHeader != null) {
						sponsorHeader.setVisibility(View.VISIBLE);
					}
					// Set only on success, so after a failure a later onResume builds a fresh
					// PublisherAdView and tries again.
					mHeaderAdLoaded = true;
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {

					// Any failure hides the sponsor header; no retry is made
					if (sponsorHeader != null) {
						sponsorHeader.setVisibility(View.GONE);
					}
				}
			});

			adView.loadAd(adRequest);
		}
	}

	private void handleNewCcmData(final NativeAdBroker.NativeAdData data) {

		// Each delivered native ad creates a new request queue, stopping the previous one, and image
		// cache. LruCache with the default sizeOf counts entries, so the cache holds at most 10
		// bitmaps.
		initializeVolley(mActivity);

		View adView = mActivity.getLayoutInflater().inflate(
				R.layout.bumpie_ccm_native_ad, null);

		TextView categoryLabel = (TextView) adView
				.findViewById(R.id.bumpie_ccm_category_label);
		categoryLabel.setText(data.getCategory());
		categoryLabel.setVisibility(View.VISIBLE);

		TextView titleLabel = (TextView) adView
				.findViewById(R.id.bumpie_ccm_title_label);
		titleLabel.setText(data.getTitle());
		titleLabel.setVisibility(View.VISIBLE);

		NetworkImageView sponsorImage = (NetworkImageView) adView
				.findViewById(R.id.bumpie_ccm_sponsor_image);
		// The image is fetched through mImageLoader, which initializeVolley has just rebuilt.
		sponsorImage.setImageUrl(data.getSponsorImageUrl(), mImageLoader);

		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking opens the ad's detail URL in whatever activity handles ACTION_VIEW for
				// it.
				String url = data.getAdDetailDfpUrl();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		setCcmAd(adView);
	}

	private ImageLoader mImageLoader;
	private RequestQueue mRequestQueue;

	private void setCcmAd(View adView) {

		// The grid decides where the ad view is placed among the tiles.
		mCalendarGrid.setAdView(adView);
	}

	private void initializeVolley(Activity activity) {

		if (mRequestQueue != null) {
			// The old queue is stopped before it is replaced, so its pending requests are not
			// processed.
			mRequestQueue.stop();
		}
		mRequestQueue = Volley.newRequestQueue(activity);

		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
					10);

			@Override
			public void putBitmap(String key, Bitmap bitmap) {
				mCache.put(key, bitmap);
			}

			@Override
			public Bitmap getBitmap(String key) {
				return mCache.get(key);
			}
		});
	}

	public void setTileClickListener(BumpieCalendarGrid.TileClickListener tileClickListener) {
		mTileClickListener = tileClickListener;
		if (mCalendarGrid != null) {
			mCalendarGrid.setTileClickListener(mTileClickListener);
		}
	}

	public void showNewBumpie(final Bumpie bumpie) {
		// A bumpie for a week that is already present goes through removeBumpie first. For
		// example, when the current week 12 already has a photo, the old entry is removed, the
		// promo is shown and a grid removal is posted; then the new entry is stored, the promo is
		// hidden and a grid show is posted. Both run after 300 ms, in posting order.
		if (mBumpies.containsKey(bumpie.getWeek())) {
			removeBumpie(bumpie);
		}

		mBumpies.put(bumpie.getWeek(), bumpie);

		if (bumpie.getWeek() == mCurrWeek) {
			hideCameraPromo();
		}

		// new Handler() binds to the calling thread's Looper, so this method and removeBumpie must
		// be called on a thread that has one, normally the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mCalendarGrid.showNewBumpie(bumpie);
			}
		}, 300);
	}

	public void removeBumpie(final Bumpie bumpie) {
		mBumpies.remove(bumpie.getWeek());

		boolean isCurrWeek = false;
		if (bumpie.getWeek() == mCurrWeek) {
			isCurrWeek = true;
			showCameraPromo(bumpie.getWeek());
		}

		// Copied into a final local so the delayed runnable can read it.
		final boolean isCurrentWeek = isCurrWeek;

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mCalendarGrid.removeBumpie(bumpie, isCurrentWeek);
			}
		}, 300);
	}

	private void setBumpies(Collection<Bumpie> bumpies) {
		for (Bumpie bumpie : bumpies) {
			mCalendarGrid.setBumpie(bumpie);
		}
	}

	private void showBumpies() {
		mDataFetchTask = new AsyncTask<Void, Void, List<Bumpie>>() {
			@Override
			protected List<Bumpie> doInBackground(Void... params) {
				return mDataStore.getBumpies();
			}

			@Override
			protected void onPostExecute(List<Bumpie> bumpies) {
				// Results are dropped when the task was cancelled in onDestroyView or the fragment
				// is detached.
				if (isCancelled() || isDetached())
					return;

				onDataReady(bumpies);
			}
		}.execute();
	}

	private void onDataReady(List<Bumpie> bumpies) {
		for (Bumpie bumpie : bumpies) {
			// Stored entries overwrite entries with the same week; bumpies added earlier through
			// showNewBumpie stay if the store lacks their week.
			mBumpies.put(bumpie.getWeek(), bumpie);
		}

		setBumpies(mBumpies.values());
		// Must follow setBumpies, because it sets the last shown week on a grid that already holds
		// the tiles.
		handleLastShownWeek(mBumpies);

		// The grid is hidden by default until it has been populated
		mCalendarGrid.setVisibility(View.VISIBLE);
		mCalendarGrid.updateTileBorders();
		showCcmAd();
	}

	private void handleLastShownWeek(TreeMap<Integer, Bumpie> bumpieMap) {
		if (bumpieMap != null) {
			// For example, with current week 12: if week 12 has a bumpie, tiles up to 12 are shown
			// and the promo is hidden; otherwise the last shown week is 11 and the promo offers
			// week 12.
			if (bumpieMap.containsKey(mCurrWeek) && mCurrWeek <= Bumpie.END_WEEK) {
				mCalendarGrid.setLastShownWeek(mCurrWeek);
				hideCameraPromo();
			} else {
				mCalendarGrid.setLastShownWeek(mCurrWeek - 1);
				showCameraPromo(mCurrWeek);

				if (mCurrWeek > Bumpie.END_WEEK) {
					mCameraPromo.setVisibility(View.GONE);
				}
			}
		}
	}

	private void showCameraPromo(int week) {
		try {
			// The host must be a SherlockFragmentActivity; only a NullPointerException is caught,
			// so the promo below is still shown when the action bar cannot be reached.
			ActionBar abar = ((SherlockFragmentActivity) getActivity())
					.getSupportActionBar();
			RPatch patch = new RPatch(getActivity(),
					R.drawable.gallery_topcloud_repeat_u);
			patch.setRepeatFlags(RPatch.REPEAT_X | RPatch.DENSITY_SCALED);
			if (abar != null) {
				abar.setBackgroundDrawable(patch);
				abar.setDisplayShowTitleEnabled(false);
				abar.setDisplayShowTitleEnabled(true);
			}
		} catch (NullPointerException np) {
			np.printStackTrace();
		}
		mCameraPromo.setVisibility(View.VISIBLE);
		mCameraPromoWeekLabel.setText(String.valueOf(week));
	}

	private void hideCameraPromo() {
		// Unlike showCameraPromo, nothing is caught here, so the host must be a
		// SherlockFragmentActivity with a reachable support action bar.
		ActionBar abar = ((SherlockFragmentActivity) getActivity())
				.getSupportActionBar();
		if (abar != null) {
			abar.setBackgroundDrawable(null);
			abar.setSplitBackgroundDrawable(getResources().getDrawable(
					R.drawable.bumpie_gallery_actionbar_bg));
			abar.setStackedBackgroundDrawable(getResources().getDrawable(
					R.drawable.bumpie_gallery_actionbar_bg));
			abar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bumpie_gallery_actionbar_bg));

			abar.setDisplayShowTitleEnabled(false);
			abar.setDisplayShowTitleEnabled(true);
		}

		mCameraPromo.setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// A fetch that is still pending or running is cancelled so its result never reaches the
		// destroyed view.
		if (mDataFetchTask != null
				&& (mDataFetchTask.getStatus() == AsyncTask.Status.PENDING || mDataFetchTask
						.getStatus() == AsyncTask.Status.RUNNING)) {
			mDataFetchTask.cancel(true);
		}

		// Recycles the bitmaps of every bumpie in the map; the entries themselves are kept.
		cleanupBumpies();
	}

	private void cleanupBumpies() {
		if (mBumpies == null)
			return;

		for (Bumpie b : mBumpies.values()) {
			b.recycleBitmaps();
		}

		System.gc();
	}

	@Override
	public void onGalleryTileClick(int week) {
		// A filled tile opens the detail screen; an empty tile opens the create screen with
		// isPrior true, whereas the promo passes false.
		if (mBumpies.containsKey(week)) {
			showBumpieDetail(mBumpies.get(week));
		} else {
			acquireImage(week, true);
		}
	}

	private void acquireImage(int week, boolean isPrior) {
		Intent intent = new Intent(mActivity, BumpieCreateActivity.class);
		intent.putExtra(BumpieCreateActivity.BUMPIE_WEEK_EXTRA, week);
		intent.putExtra(BumpieCreateActivity.BUMPIE_IS_PRIOR, isPrior);
		intent.putExtra(BumpieCreateActivity.EXTRA_REFERER, "Gallery");

		this.startActivity(intent);
	}

	private void showBumpieDetail(Bumpie bumpie) {
		Intent intent = new Intent(getActivity(), BumpieDetailActivity.class);
		// Only the week is passed; the bumpie object itself is not sent.
		intent.putExtra(BumpieDetailActivity.EXTRA_WEEK, bumpie.getWeek());
		this.startActivity(intent);
	}

	public void setCurrentWeek(int week) {
		// The cap is applied after the equality check, so, for example, with mCurrWeek at
		// END_WEEK, a call with END_WEEK + 1 stores END_WEEK again and reruns handleLastShownWeek.
		if (week == mCurrWeek)
			return;

		week = week > Bumpie.END_WEEK ? Bumpie.END_WEEK : week;
		mCurrWeek = week;

		handleLastShownWeek(mBumpies);
	}

	public void updateTileBorders() {
		// Null until onCreateView runs, so calls made before the view exists are ignored.
		if (mCalendarGrid != null) {
			mCalendarGrid.updateTileBorders();
		}
	}

	@Override
	protected void reload() {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
