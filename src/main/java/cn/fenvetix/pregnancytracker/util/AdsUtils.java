package cn.fenvetix.pregnancytracker.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvetix.pregnancytracker.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds and loads DFP banner views and derives ad unit ids from string resources. Views created
 * here are released by adDestroy.
 */
public class AdsUtils {

    /*----------------------------------------------------------------*\
	|*						For Show Ads
	\*----------------------------------------------------------------*/
	
	public static final String HEADER_AD_POS = "1";
	public static final String FOOTER_AD_POS = "2";

	private Context mContext;
	private PublisherAdView headerAd;
	private PublisherAdView footerAd;

	public AdsUtils(Context context) {
		mContext = context;
	}

	/**
	 * Call this from the owner's teardown. Either view may still be null if setupAds has not run.
	 */
	public void adDestroy() {
		if (headerAd != null)
			headerAd.destroy();

		if (footerAd != null)
			footerAd.destroy();
	}

	/**
	 * Each tag becomes a string extra. An empty map gives empty extras, and a null map throws.
	 */
	public AdMobExtras getAdExtras(Map<String, String> adTags) {
		// Construct AdMobExtras of all custom params.
		Bundle extras = new Bundle();
		for (Map.Entry<String, String> entry : adTags.entrySet()) {
			extras.putString(entry.getKey(), entry.getValue());
		}

		// Attach the extras to the request.
		return new AdMobExtras(extras);
	}

	/**
	 * Both containers are cleared first so repeated calls do not stack old ad views. Each
	 * container is shown when its ad loads and hidden when loading fails.
	 */
	public void setupAds(ViewGroup headerAdViewGroup, ViewGroup footerAdViewGroup) {
		headerAdViewGroup.removeAllViews();
		footerAdViewGroup.removeAllViews();
		adDestroy();
		
		// Setup header ads.
		headerAd = getAdView(HEADER_AD_POS);
		addListenerToAd(headerAd, headerAdViewGroup);
		headerAdViewGroup.addView(headerAd);
		Map<String, String> adTags = getAdTags(HEADER_AD_POS);
		PublisherAdRequest headerAdRequest = getAdRequest(adTags);
		headerAd.loadAd(headerAdRequest);

		// Setup footer ads.
		footerAd = getAdView(FOOTER_AD_POS);
		footerAdViewGroup.addView(footerAd);
		addListenerToAd(footerAd, footerAdViewGroup);
		adTags = getAdTags(FOOTER_AD_POS);
		PublisherAdRequest footerAdRequest = getAdRequest(adTags);
		footerAd.loadAd(footerAdRequest);
	}

	public void setupAds(ViewGroup footerAdViewGroup) {
		// Setup footer ads.
		footerAdViewGroup.removeAllViews();
		adDestroy();
		footerAd = getAdView(FOOTER_AD_POS);
		footerAdViewGroup.addView(footerAd);
		addListenerToAd(footerAd, footerAdViewGroup);
		Map<String, String> adTags = getAdTags(FOOTER_AD_POS);
		PublisherAdRequest footerAdRequest = getAdRequest(adTags);
		footerAd.loadAd(footerAdRequest);
	}
	
	
	private PublisherAdView getAdView(String pos) {
		AdSize[] adSizes = null;
		// Header slots accept only 50-high banners. Other positions also accept the 300x250
		// rectangle.
		adSizes = pos.equals(HEADER_AD_POS) ? new AdSize[] { new AdSize(320, 50),  
				new AdSize(300, 50) } : new AdSize[] { new AdSize(320, 50), new AdSize(300, 250),new AdSize(300, 50) };
		
		PublisherAdView adView = new PublisherAdView(mContext);
		adView.setAdUnitId("/536/China-mobile-app-preg");
		
		adView.setAdSizes(adSizes);
		return adView;
	}

	/**
	 * Fixed targeting values. Only pos differs between header and footer.
	 */
	private Map<String, String> getAdTags(String pos) {
		Map<String, String> adTags = new HashMap<String, String>();
		adTags.put("env", "prod");
		adTags.put("app", "preg");
		adTags.put("ord", "1411374125000");
		adTags.put("pos", pos);
		adTags.put("tile", "2");
		adTags.put("tem", "app");
		adTags.put("dcove", "d");
		adTags.put("sz","320x50" );
		return adTags;
	}

	/**
	 * Visibility follows the load result, so a failed slot takes no layout space.
	 */
	private void addListenerToAd(PublisherAdView adView, final ViewGroup adContainer) {
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				adContainer.setVisibility(View.GONE);
			}
		});
	}

    /*----------------------------------------------------------------*\
	|*						For Common Config
	\*----------------------------------------------------------------*/

	public static String getOrdValue() {
		// Decimal text of the current epoch milliseconds, so every call yields a new value.
		return String.valueOf(new Date().getTime());
	}

	/**
	 * Gets the DFP network code
	 * 
	 * @param context The application context
	 * @return The network code
	 */
	public static String getDfpNetworkCode(Context context) {
		return context.getResources().getString(R.string.dfp_network_code);
	}

    /**
     * Gets the platform specific first level ad unit Id.
     *
     * @param context The application context
     * @return The ad unit Id
     */
    public static String getPlatformSpecificAdUnitId(Context context) {
        // For example, network code 1234 and unit "app" give "/1234/app".
        String adId = String.format(
                "/%s/%s", getDfpNetworkCode(context), getPlatformSpecificDfpFirstLevelAdUnit(context));
        return adId;
    }

	/**
	 * Gets the platform specific DFP first level Ad unit.
	 * 
	 * @param context The application context
	 * @return The first level ad unit
	 */
	public static String getPlatformSpecificDfpFirstLevelAdUnit(Context context) {
		return context.getResources().getString(R.string.dfp_platform_specific_first_level_ad_unit);
	}

	/**
	 * Gets the first level ad unit Id.
	 * 
	 * @param context The application context
	 * @return The ad unit Id
	 */
	public static String getAdUnitId(Context context) {
		String adId = String.format(
				"/%s/%s", getDfpNetworkCode(context), getDfpFirstLevelAdUnit(context));
		return adId;
	}

	/**
	 * Gets the DFP first level Ad unit.
	 * 
	 * @param context The application context
	 * @return The first level ad unit
	 */
	public static String getDfpFirstLevelAdUnit(Context context) {
	    return context.getResources().getString(R.string.dfp_first_level_ad_unit);
	}

	/**
	 * The native ad unit id to pass to the Ad Loader
	 * 
	 * @param context The application context
	 * @return The native ad unit Id
	 */
	public static String getNativeAdAdUnitId(Context context) {
		return getAdUnitId(context);
	}
	
	/**
	 * The native ad unit id to pass to the Bumpie Ad Loader
	 * 
	 * @param context The application context
	 * @return The bumpie native ad unit Id
	 */
	public static String getBumpieNativeAdUnitId(Context context) {
		String bumpieUnit = null;
		// For example, "/1234/app" becomes "/1234/app/bumpie".
		bumpieUnit = getAdUnitId(context) + "/bumpie";
		
		// Return the ad id.
		return bumpieUnit;
	}


	/**
	 * Gets the ad unit Id of the interstitial ad.
	 * 
	 * @param context The application context.
	 * @return The interstitial ad unit Id.
	 */
	public static String getInterstitialAdUnitId(Context context) {
		// For example, "/1234/app" with second-level unit "inter" gives "/1234/app/inter".
		String adId = getAdUnitId(context);

		String secondLevelAdUnit = getDfpInterstitialSecondLevelAdUnit(context);

		if (secondLevelAdUnit != null) {
			adId += "/" + secondLevelAdUnit;
		}

		return adId;
	}

	/**
	 * Gets the DFP interstitial ad second level ad unit.
	 * 
	 * @param context The application context
	 * @return The second level ad unit
	 */
	public static String getDfpInterstitialSecondLevelAdUnit(Context context) {
		return context.getResources().getString(R.string.dfp_interstitial_ad_second_level_ad_unit);
	}

	/**
	 * Gets default ad tags that are general for all ad requests to DFP.
	 * 
	 * @param context The context
	 * @return The map of the ad tags
	 */
	public static Map<String, String> getDefaultAdTags(Context context) {
		// Holds the ad tags that we will pass to DFP as the ad request.
		Map<String, String> adTags = new HashMap<String, String>();
		if (!adTags.containsKey("ord")) {
			adTags.put("ord", getOrdValue());
		}
		// The map always holds exactly one entry, ord, set to the current time.
		return adTags;
	}

	/**
	 * Creates an ad request object. The ad tags are currently not attached.
	 * 
	 * @param adTags Ad tags
	 * @return The ad request object
	 */
	public static PublisherAdRequest getAdRequest(Map<String, String> adTags) {
		return new PublisherAdRequest.Builder().build();
	}

	/**
	 * Decode ad error.
	 * 
	 * @param errorCode The ad error code
	 * @return The decoded error string
	 */
	public static String decodeError(int errorCode) {
		String error = "";

		// Codes 0 to 3 map to text. Any other code returns an empty string.
		switch (errorCode) {
		case 0:
			error = "internal error";
			break;
		case 1:
			error = "invalid request";
			break;
		case 2:
			error = "network error";
			break;
		case 3:
			error = "no fill";
			break;
		}

		return error;
	}
}
