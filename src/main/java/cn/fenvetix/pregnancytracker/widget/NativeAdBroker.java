/*
 * Loads one native ad per cache key and shares the result across callers through process-wide
 * maps. getAd returns a finished ad from the cache at once, or records the caller as waiting when
 * a load for that key is already under way. Otherwise it creates a NativeAdData, registers it, and
 * starts a request on a new ad view. NativeAdData collects fields from app events and reports to
 * the broker once the complete event arrives, or reports a failure. The broker then hands the
 * result to the waiting listener and drops that listener, and a failure also removes the cache
 * entry so a later getAd starts over.
 */
package cn.fenvetix.pregnancytracker.widget;

import android.content.Context;
import android.util.Log;

import cn.fenvetix.pregnancytracker.intrface.NativeAdBrokerListener;
import cn.fenvetix.pregnancytracker.util.AdsUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NativeAdBroker implements NativeAdBrokerListener {

    /**
     * One lock guards both maps for every subclass, since the maps are static.
     */
    private static Object sync = new Object();
    private static Map<String, NativeAdData> adDataCache = new HashMap<String, NativeAdData>();
    /**
     * Holds at most one waiting listener per key.
     */
    private static Map<String, NativeAdBrokerListener> adBrokerListeners = new HashMap<String, NativeAdBrokerListener>();

    private Context mCtxt;

    public NativeAdBroker(Context context) {
        mCtxt = context;
    }

    public void getAd(NativeAdBrokerListener listener) {

        NativeAdData nativeAdData = null;

        // Lookup and insertion happen under one lock so that two callers cannot both start a
        // request for the same key.
        synchronized (sync) {

            String cacheKey = getCacheKey();

            NativeAdData cachedAdData = adDataCache.get(cacheKey);
            if (null != cachedAdData) {
                if (cachedAdData.isComplete()) {
                    if (null != listener) {
                        listener.adSucceededWithData(adDataCache.get(cacheKey));
                    }
                } else {
                    // The entry is not complete yet, so the listener waits, replacing any listener
                    // already waiting for this key.
                    adBrokerListeners.put(cacheKey, listener);
                }

                return;
            }

            nativeAdData = new NativeAdData(cacheKey);
            nativeAdData.setBrokerListener(this);

            adDataCache.put(cacheKey, nativeAdData);
            adBrokerListeners.put(cacheKey, listener);

        }

        // The ad view is built and the request sent outside the lock.
        PublisherAdView adView = getAdView();

        adView.setAdListener(nativeAdData);
        adView.setAppEventListener(nativeAdData);

        PublisherAdRequest adRequest = AdsUtils.getAdRequest(getAdTags());

        adView.loadAd(adRequest);

    }

    public void stopListening(NativeAdBrokerListener listener) {

        if (null != listener) {

            synchronized (sync) {

                // Listeners are matched by reference. Keys are gathered first and removed
                // afterwards, because removing entries while iterating keySet would throw
                // ConcurrentModificationException.
                ArrayList<String> keys = new ArrayList<String>();

                for (String key : adBrokerListeners.keySet()) {
                    if (adBrokerListeners.get(key) == listener) {
                        keys.add(key);
                    }
                }

                for (String key : keys) {
                    adBrokerListeners.remove(key);
                }

            }

        }
    }

    abstract protected String getCacheKey();
    abstract protected String getAdUnitId();
    abstract protected void setAdSizeOnView(PublisherAdView adView);
    abstract protected Map<String, String> getAdTags();

    protected Map<String, String> getDefaultAdTags() {
        return AdsUtils.getDefaultAdTags(mCtxt);
    }

    protected Context getContext() {
        return mCtxt;
    }

    private PublisherAdView getAdView() {

        PublisherAdView adView = new PublisherAdView(mCtxt);

        setAdSizeOnView(adView);
        adView.setAdUnitId(getAdUnitId());

        return adView;
    }

    protected String getString(int id) {
        return mCtxt != null ? mCtxt.getResources().getString(id) : null;
    }

    @Override
    public void adFailed() {

        synchronized (sync) {

            // The key is recomputed now rather than taken from the data, so it matches the pending
            // entry only if getCacheKey returns the same value as when the request began.
            String cacheKey = getCacheKey();

            adDataCache.remove(cacheKey);

            // Removing both entries lets the next getAd start a fresh request.
            NativeAdBrokerListener adBrokerListener = adBrokerListeners.remove(cacheKey);

            if (null != adBrokerListener) {
                adBrokerListener.adFailed();
            }

        }
    }

    @Override
    public void adSucceededWithData(NativeAdData data) {

        synchronized (sync) {

            // Only the listener is removed; the cache entry stays, so later getAd calls for this
            // key receive the data directly.
            NativeAdBrokerListener adBrokerListener = adBrokerListeners.remove(getCacheKey());

            if (null != adBrokerListener) {
                adBrokerListener.adSucceededWithData(data);
            }

        }
    }

    /**
     * Serves as both the ad listener and the app-event listener for one request, storing its cache
     * key and the fields sent as named app events.
     */
    public static class NativeAdData extends AdListener implements AppEventListener {

        private AtomicBoolean mIsComplete = new AtomicBoolean(false);
        private NativeAdBrokerListener mBrokerListener;

        private String mCacheKey;

        private String mTitle;
        private String mBody;
        private String mCategory;
        private String mSponsorImageUrl;
        private String mAdDetailDfplUrl;

        private NativeAdData(String cacheKey) {
            mCacheKey = cacheKey;
        }

        private void setBrokerListener(NativeAdBrokerListener listener) {
            mBrokerListener = listener;
        }

        @Override
        public void onAppEvent(String name, String info) {

            // Unknown event names are ignored. Field values are stored as they arrive, and
            // "complete" sets the flag.
            if (name.equals("ad_teaser")) {
                setTeaser(info);
            } else if (name.equals("ad_title")) {
                setTitle(info);
            } else if (name.equals("ad_category")) {
                setCategory(info);
            } else if (name.equals("ad_sponsor_image_url")) {
                setSponsorImageUrl(info);
            } else if (name.equals("ad_detail_dfp_url")) {
                setAdDetailDfpUrl(info);
            } else if (name.equals("complete")) {
                mIsComplete.set(true);
            }

            // Notifies the broker on the complete event and on every event after it. After the
            // first notification the broker no longer has a waiting listener, so repeats reach
            // nobody.
            if (null != mBrokerListener && isComplete()) {
                mBrokerListener.adSucceededWithData(NativeAdData.this);
            }

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {

            // A load failure is passed to the broker, which clears the cache entry.
            if (null != mBrokerListener) {
                mBrokerListener.adFailed();
            }

        }

        @Override
        public void onAdLoaded() {
            Log.d("OK", "received ad");
        }

        public String getTitle() {
            return mTitle;
        }

        private void setTitle(String title) {
            mTitle = title;
        }

        public String getTeaser() {
            return mBody;
        }

        private void setTeaser(String body) {
            mBody = body;
        }

        public String getCategory() {
            return mCategory;
        }

        private void setCategory(String category) {
            mCategory = category;
        }

        public String getSponsorImageUrl() {
            return mSponsorImageUrl;
        }

        private void setSponsorImageUrl(String sponsorImageUrl) {
            mSponsorImageUrl = sponsorImageUrl;
        }

        public String getAdDetailDfpUrl() {
            return mAdDetailDfplUrl;
        }

        public void setAdDetailDfpUrl(String adDetailDfpUrl) {
            mAdDetailDfplUrl = adDetailDfpUrl;
        }

        private boolean isComplete() {
            return mIsComplete.get();
        }

        public String getCacheKey() {
            return mCacheKey;
        }

    }

}
