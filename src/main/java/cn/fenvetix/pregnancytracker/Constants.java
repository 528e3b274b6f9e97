/*
 * Holds app-wide constants: broadcast action and extra names, web service endpoints, and the
 * shared image display options. The endpoint URLs are built by joining a host to HTTP or HTTPS
 * prefixes and paths. Some of them are format templates that callers fill with String.format.
 */
package cn.fenvetix.pregnancytracker;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class Constants {
	/**
	 * Senders and receivers must use exactly these strings for intents to match; EXTRA_REF_DATE is
	 * an extra key rather than an action.
	 */
	public static final String ACTION_REF_DATE_CHANGED = "com.fenvetix.calendarapp.app.REF_DATE_CHANGED";
	public static final String ACTION_REF_DATE_RESET = "com.fenvetix.calendarapp.app.REF_DATE_RESET";
	public static final String ACTION_BABY_PHOTO_ADDED = "com.fenvetix.calendarapp.app.EXTRA_BABY_PHOTO_ADDED";
	public static final String ACTION_LOGOUT = "com.fenvetix.calendarapp.app.LOGOUT";
	public static final String ACTION_UPDATE_TIP_CHECKED = "com.fenvetix.calendarapp.app.ACTION_UPDATE_TIP_CHECKED";
	public static final String EXTRA_REF_DATE = "com.fenvetix.calendarapp.app.EXTRA_REF_DATE";

	public Constants(Context context) {
		init(context);
	}

	private void init(Context context) {
	}

	public static boolean isTest = false;

	public static String OMNITURE = "YOUR_OMNITURE_REPORT_SUITE_ID";

	/**
	 * Static fields initialize in textual order, so BASE_URL must stay above every URL built from
	 * it. These fields are not final, so assigning BASE_URL at runtime leaves every derived URL
	 * pointing at the old host.
	 */
	public static String BASE_URL = "www.pregnancytracker.example";

	public static String HTTPS_BASE_URL = "https://" + BASE_URL;
	public static String HTTP_BASE_URL = "http://" + BASE_URL;

	public static String BABY_CENTER_PRIVACY_URL = HTTP_BASE_URL + "/e200031";
	public static String BABY_CENTER_TERM_URL = HTTP_BASE_URL + "/e200037";

	public static String FORGET_PWD_URL = HTTPS_BASE_URL + "/secure/forgotPassword";
	public static String LOGIN_URL = HTTPS_BASE_URL + "/ws/external/login/v1";
	public static String REGISTER_URL = HTTPS_BASE_URL + "/ws/external/mobileApp/registration/v1";
	public static String UPDATE_BABY_INFO_URL = HTTPS_BASE_URL + "/ws/external/mobileApp/baby/v1";
	public static String GET_TAGS_URL = HTTP_BASE_URL + "/ws/external/mobileApp/noNeedLogin/fetchHotTag";
	public static String GET_TAG_DETAIL = HTTPS_BASE_URL + "/ws/external/mobileApp/noNeedLogin/fetchItemsOfHotTag";
	public static String BODY_BASE_URL = HTTP_BASE_URL + "/ws/external/dailyStageBlurbs/item/v1/";
	public static String VERIFY_STATION_URL = "https://www.healthonnet.org/HONcode/Chinese/?HONConduct359861";
	/**
	 * Template with two %d slots for year and month and one %s slot for the auth token; the
	 * unlogged variant takes only year and month.
	 */
	public static String GROUP_PAGE_LOGINED_URL = HTTPS_BASE_URL + "/ws/external/mobileApp/birthClub/v1?year=%d&month=%d&authToken=%s";
	public static String GROUP_PAGE_UNLOGINED_URL = HTTP_BASE_URL + "/internal/community/birthclub?year=%d&month=%d";

	public static String SHE_QU_URL = HTTP_BASE_URL + "/shequ";
	/**
	 * The %d slot takes the numeric item id that is spliced into the path.
	 */
	public static String LOCAL_ARTIFACT_BODY_URL = HTTP_BASE_URL + "/ws/external/dailyStageBlurbs/item/%d/body";

	public static String FETCH_CONTENT_BY_ID_URL = HTTP_BASE_URL + "/ws/external/mobileApp/noNeedLogin/fetchContentByLogicalId";

	/**
	 * Images are cached on disk but not in memory, and the logo drawable shows while loading and
	 * on failure. RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which
	 * halves bitmap memory but drops alpha.
	 */
	public static final DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
			.cacheOnDisc(true).considerExifParams(true).showImageOnLoading(R.drawable.bg_logo)
			.showImageOnFail(R.drawable.bg_logo).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
}
