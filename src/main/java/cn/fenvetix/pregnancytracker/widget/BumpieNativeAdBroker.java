/*
 * Supplies the bumpie-screen settings for the shared native ad loader. These are a single
 * process-wide instance, the bumpie ad unit, the default ad tags, a 300 by 125 ad slot, and a
 * cache key that changes once per calendar day.
 */
package cn.fenvetix.pregnancytracker.widget;

import android.content.Context;

import cn.fenvetix.pregnancytracker.util.AdsUtils;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.joda.time.DateTime;

public class BumpieNativeAdBroker extends NativeAdBroker {

    private static BumpieNativeAdBroker instance;

    private BumpieNativeAdBroker(Context context) {
        super(context);
    }

    /**
     * Creates the instance only on the first call. The context passed on later calls is ignored,
     * so the first caller's context is the one kept.
     */
    public static BumpieNativeAdBroker getInstance(Context context) {
        if (null == instance) {
            synchronized (NativeAdBroker.class) {
                if (null == instance) {
                    instance = new BumpieNativeAdBroker(context);
                }
            }
        }

        return instance;
    }

    @Override
    protected String getAdUnitId() {
        return AdsUtils.getBumpieNativeAdUnitId(getContext());
    }

    @Override
    protected Map<String, String> getAdTags() {

        Map<String, String> adTags = new HashMap<String, String>(getDefaultAdTags());

        return adTags;
    }

    @Override
    protected void setAdSizeOnView(PublisherAdView adView) {
        adView.setAdSizes(new AdSize(300, 125));
    }

    @Override
    protected String getCacheKey() {

        // Midnight of today in the default time zone, so every call on the same day yields the
        // same string and one ad is cached per day.
        String dt = DateTime.now().withMillisOfDay(0).toString();

        return getMD5("bumpie_" + dt);
    }

    /**
     * Returns the lowercase hex form of the MD5 digest of the UTF-8 bytes, 32 characters long, or
     * returns without hashing if MD5 is unavailable.
     */
    private String getMD5(String source) {

        String result = "";

        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");

        } catch (NoSuchAlgorithmException e) {
            return result;
        }


        messageDigest.reset();
        messageDigest.update(source.getBytes(Charset.forName("UTF8")));
        final byte[] resultByte = messageDigest.digest();
        result = new String(Hex.encodeHex(resultByte));


        return result;
    }

}
