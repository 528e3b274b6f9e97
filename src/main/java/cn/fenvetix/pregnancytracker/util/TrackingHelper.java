/*
 * Sends analytics to three libraries (Adobe Mobile's Analytics/Config, Flurry and comScore)
 * through one shared instance. initializeTracking must run on that instance before any tracking
 * call, because it stores the application that later supplies the member id, current day and due
 * date. Each page view or event builds a fresh map: getDefaultContextData supplies the member
 * keys, the Omniture path adds platform, app, stage and due-date keys, and the caller's values are
 * merged on top. The member id and due-date string are cached until reset. trackEvent reports one
 * event to both Flurry and Omniture, while the lifecycle and session methods pass straight to the
 * libraries.
 */
package cn.fenvetix.pregnancytracker.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.bean.Member;
import cn.fenvetix.pregnancytracker.bean.preg.Day;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class TrackingHelper {

    /**
     * Context-data keys sent with Omniture calls. toString returns the key text, so BC_MEMBER_ID
     * concatenates as "bcMemberId".
     */
    public enum OmnitureContextDataKeys {
        BC_MEMBER_ID("bcMemberId"),
        BC_USER_STATE("bcUserState"),
        APP_NAME("appName"),
        APP_VERSION("appVersion"),
        APP_LOCALE("appLocale"),
        BABY_DATE("babyDate"),
        BABY_STAGE("babyStage"),
        PLATFORM("platform"),
        PAGENAME("pageName"),
        EVENTNAME("eventName"),
        SEARCH_TERM("searchTerm"),
        ARTIFACT_CATEGORY("artifactCategory"),
        ARTIFACT_TITLE("artifactTitle"),
        APP_CONTENT_VERSION("appContentVersion"), ;

        private final String value;

        OmnitureContextDataKeys(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value();
        }

        public String value() {
            return value;
        }
    }
	
	
	
	
	/**
	 * Starts Omniture, then Flurry, then comScore. It then replaces the static "MPT" default name
	 * with the channel resource, which every later page name is prefixed with.
	 */
	public void initializeTracking(Application app) {
		mMPTApplication = (MPTApplication)app;
		initializeOmniture(app);
		initializeFlurry(app);
		initializeComScore(app);
		mAppName = mMPTApplication.getResources().getString(R.string.omniture_channel);
		mAppversion = mMPTApplication.getPackageInfo().versionName;
		
		mDefaultContextData = new Hashtable<String, Object>();
	}
	
	/*
	 * Omniture and Flurry
	 */
	
	private static final String FLURRY_EVENT_PREFIX = "Event | ";
	private static final String FLURRY_PAGEVIEW_PREFIX = "PageView | ";
	/**
	 * Created eagerly when the class loads. getInstance hands out this one object, so its caches
	 * and Flurry key are shared by all callers.
	 */
	private static final TrackingHelper OMNITURE_INSTANCE = new TrackingHelper();

	private MPTApplication mMPTApplication;
	public static String mAppName = "MPT";
	private String mAppversion;

	private String mRefDateStr;
	private Hashtable<String, Object> mDefaultContextData;


	public static TrackingHelper getInstance() {
		return OMNITURE_INSTANCE;
	}
	
	private String mBcMemberUid = "";
	/**
	 * Caches the id only once it is non-blank. While there is no member, or the member's id is
	 * blank, each call asks the application again.
	 */
	private String getMemberUid() {
		if(StringUtil.isEmptyAndBlank(mBcMemberUid)) {
			Member m = mMPTApplication.getMember();
			if(m!=null)
				mBcMemberUid = m.getBcMemberId();
		}
		return mBcMemberUid;
	}
	
	private Day getDay() {
		return mMPTApplication.getCurrentDay();
	}
	
	private DateTime getRefDate() {
		return mMPTApplication.getDueDate();
	}
	
	/**
	 * Formats the due date as eight digits (year, month, day) and caches it once it is non-null.
	 * An unknown due date returns null and is retried on the next call.
	 */
	private String getRefDateStr() {
        if (mRefDateStr == null) {
            DateTime refDate = getRefDate();
            if (refDate != null) {
                mRefDateStr = DateTimeFormat.forPattern("yyyyMMdd").print(refDate);
            }
        }
        return mRefDateStr;
    }
	
	/**
	 * Clears both caches so the next tracked call re-reads the member and due date, for example
	 * after a different member signs in.
	 */
	public void reset() {
		mBcMemberUid = "";
		mRefDateStr = null;
	}
	
	void initializeComScore(Application app) {
		comScore.setAppContext(app.getApplicationContext());
		comScore.setAppName(app.getString(R.string.comscore_app_name));
		comScore.setPublisherSecret(app.getResources().getString(R.string.comscore_publisher_secret));
		comScore.setCustomerC2(app.getResources().getString(R.string.comscore_account_id));		
	}
	
	void initializeOmniture(Application app) {
		Config.setContext(app);
	}
	
	public void trackOmnitureResume() {
		Config.collectLifecycleData();
	}
	
	public void trackOmniturePause() {
		Config.pauseCollectingLifecycleData();
	}
	
	public void trackOmniturePageView(String pageName) {
		trackOmniturePageView(pageName, null);
    }
	
	/**
	 * A null or empty name sends nothing. Defaults are added first, caller values override them,
	 * and pageName is written last so callers cannot change it. With mAppName "MPT" and page
	 * "Home", the state and pageName become "MPT | Home".
	 */
	public void trackOmniturePageView(String pageName, Hashtable<String, Object> ctxtData) {
		if (pageName == null || pageName.length() <= 0) {
            return;
        }
		Hashtable<String, Object> allContextData = getDefaultOmnitureContextData();
        if (ctxtData != null) {
            for (Map.Entry<String, Object> e : ctxtData.entrySet()) {
                allContextData.put(e.getKey(), e.getValue());
            }
        }
        String omniturePageName = mAppName + " | " + pageName;
        allContextData.put(OmnitureContextDataKeys.PAGENAME.value(), omniturePageName);   
        Analytics.trackState(omniturePageName, allContextData);		
	}
	
	public void trackOmnitureEvent(String eventName) {
		trackOmnitureEvent(eventName, null);
    }
	
	/**
	 * Unlike page views, eventName is put before the caller's data, so a caller entry with key
	 * "eventName" replaces it in the context. trackAction still receives the eventName argument.
	 */
	public void trackOmnitureEvent(String eventName, Hashtable<String, Object> ctxtData) {
		if (eventName == null || eventName.length() <= 0) {
            return;
        }
		
		Hashtable<String, Object> allContextData = getDefaultOmnitureContextData();
		allContextData.put(OmnitureContextDataKeys.EVENTNAME.value(), eventName);
        if (ctxtData != null) {
            for (Map.Entry<String, Object> e : ctxtData.entrySet()) {
                allContextData.put(e.getKey(), e.getValue());
            }
        }
        Analytics.trackAction(eventName, allContextData);
	}
	
	/**
     * @return creates the default context data that should be used for all tracking
     */
    private Map<String, String> getDefaultContextData() {
        // Used by both Omniture and Flurry. A blank or missing member id still produces a
        // bcMemberId entry and marks the user "unrecognized".
        Map<String, String> defaultCtxtData = new HashMap<String, String>();
        
        String memberUid = getMemberUid(); 
        defaultCtxtData.put(OmnitureContextDataKeys.BC_MEMBER_ID.value(), memberUid);
        if (StringUtil.isNotEmptyAndBlank(memberUid)) {
            defaultCtxtData.put(OmnitureContextDataKeys.BC_USER_STATE.value(), "recognized");
        } else {
            defaultCtxtData.put(OmnitureContextDataKeys.BC_USER_STATE.value(), "unrecognized");
        }
        
        return defaultCtxtData;
    }
    

	/**
	 * Hashtable rejects null values, so null member values are stored as "". The fixed platform,
	 * app and stage keys come after the member keys. babyDate is left out entirely when no due
	 * date is known.
	 */
	private Hashtable<String, Object> getDefaultOmnitureContextData() {
        Hashtable<String, Object> defaultCtxtData = new Hashtable<String, Object>();
        Map<String, String> tempData = getDefaultContextData();
        if (tempData != null) {
            for (Map.Entry<String, String> entry : tempData.entrySet()) {
                String value = entry.getValue();
                if (value == null) {
                    value = "";
                }
                defaultCtxtData.put(entry.getKey(), value);
            }
        }
        defaultCtxtData.put(OmnitureContextDataKeys.PLATFORM.value(), "Android");
        defaultCtxtData.put(OmnitureContextDataKeys.APP_NAME.value(), "My Pregnancy Today");
        defaultCtxtData.put(OmnitureContextDataKeys.APP_VERSION.value(), mAppversion);
        defaultCtxtData.put(OmnitureContextDataKeys.APP_CONTENT_VERSION.value(), "China");
        defaultCtxtData.put(OmnitureContextDataKeys.BABY_STAGE.value(), StageLabel.getInstance().get(getDay()));
        String dueDateStr = getRefDateStr();
        if (dueDateStr != null) {
        	defaultCtxtData.put(OmnitureContextDataKeys.BABY_DATE.value(), dueDateStr);
        } 
        return defaultCtxtData;
    }
	
	/*
	 * FLURRY
	 */
	private String flurryApiKey;
	
	/**
	 * Picks the test or production key once per instance, based on Constants.isTest. Later calls
	 * reuse it but still repeat the Flurry init.
	 */
	void initializeFlurry(Application app) {		
		if(flurryApiKey==null) {
			Resources res = app.getResources();
			if (Constants.isTest)
				flurryApiKey = res.getString(R.string.flurry_apikey_test);
			else
				flurryApiKey = res.getString(R.string.flurry_apikey_prod);
		}
		
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(app, flurryApiKey);
	}
	
	/**
	 * Uses the key stored by initializeFlurry.
	 */
	public void trackStartSession(Context context) {
		FlurryAgent.onStartSession(context, flurryApiKey);
	}
	
	public void trackStopSession(Context context) {
		FlurryAgent.onEndSession(context);
	}	
	
	/**
	 * Sends the event to Flurry first and then to Omniture. The parameters are copied into a
	 * Hashtable, or an empty one if null, and copied again before the Omniture call. Flurry sees
	 * "Event | " plus eventId, while Omniture gets the bare eventId.
	 */
	public void trackEvent(String eventId, Map<String, String> parameters) {
		trackFlurryEvent(eventId, false/*not a page view*/, parameters);
		Hashtable<String, Object> omniturePrarams = parameters == null ? new Hashtable<String, Object>() : new Hashtable<String, Object>(parameters);
		trackOmnitureEvent(eventId, new Hashtable<String, Object>(omniturePrarams));
	}
	
	public void trackEvent(String eventId) {
		trackEvent(eventId, new HashMap<String, String>());
	}	
	
	/**
	 * Only null is screened here. An empty name is dropped by trackFlurryEvent.
	 */
	public void trackFlurryPageView(String pageName, Map<String, String> parameters) {
		if (pageName != null) {
			trackFlurryEvent(pageName, true /*page view*/, parameters);
		}
	}
	
	/**
	 * Caller parameters override the default member keys. A page view also calls onPageView before
	 * logging, so page "Week 12" is sent as "PageView | Week 12" and event "Share" as "Event |
	 * Share".
	 */
	public void trackFlurryEvent(String eventId, boolean isPageView, Map<String, String> parameters) {
		if (eventId == null || eventId.length() <= 0) {
            return;
        }
		Map<String, String> allContextData = getDefaultFlurryContextData();
		if (parameters != null) {
            for (Map.Entry<String, String> e : parameters.entrySet()) {
            	allContextData.put(e.getKey(), e.getValue());
            }
        }	
		if(isPageView) {
			FlurryAgent.onPageView();
			eventId = FLURRY_PAGEVIEW_PREFIX + eventId;
		} else {
			eventId = FLURRY_EVENT_PREFIX + eventId;
		}
		FlurryAgent.onEvent(eventId, allContextData);
	}
	
	private Map<String, String> getDefaultFlurryContextData() {
		return getDefaultContextData();
	}
	
	/*
	 * Utils
	 */
	
	public static String configureReferral(Context context, String url){
		//If SCID is not present and it is a Fenvetix URL, add the SCID
		if(url != null) {
			Uri uri = Uri.parse(url);
			// Adds scid only when the host contains "fenvetix" in any case and scid is missing
			// or empty. A non-empty scid and a null url come back unchanged.
			if (uri.getHost() != null && uri.getHost().toLowerCase().contains("fenvetix")) {
				String scid = uri.getQueryParameter("scid");
				if (scid == null || "".equals(scid)) {
					// appendQueryParameter adds to the existing query without removing anything.
					// An empty "scid=" therefore stays in place, and a second scid carrying the
					// resource value follows it.
					url = uri.buildUpon()
							.appendQueryParameter("scid", context.getString(R.string.omniture_scid)).toString();
					
				}
			}
		}
		return url;
	}
	
	/**
	 * Passes straight to comScore. Pair it with comscoreExitForeground.
	 */
	public void comscoreEnterForeground() {
		comScore.onEnterForeground();
	}
	public void comscoreExitForeground() {
		comScore.onExitForeground();
	}
}
