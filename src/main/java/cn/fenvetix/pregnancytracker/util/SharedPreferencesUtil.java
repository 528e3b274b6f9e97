/*
 * Wraps one private SharedPreferences file named DataStore in a process-wide instance, so init
 * must run before any read or write because it creates both the preferences and the single editor.
 * Every write stages a change on that shared editor and commits it at once. Members are stored as
 * JSON through a Gson that writes Date and DateTime as epoch milliseconds. Bumpies are kept as one
 * JSON map keyed by week and rewritten whole on each change, and cookies are copied into
 * LocalCookie objects before being stored as a JSON list.
 */
package cn.fenvetix.pregnancytracker.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.fenvetix.pregnancytracker.bean.LocalCookie;
import cn.fenvetix.pregnancytracker.bean.Member;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.joda.time.DateTime;

public class SharedPreferencesUtil {

	private Context context;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Volatile for the double-checked locking in getInstance.
	 */
	private static volatile SharedPreferencesUtil instance;

	public static final String KEY_SET_NOTIFICATION = "KEY_SET_NOTIFICATION";
	public static final String KEY_BUMPIE_MAP = "BUMPIE_MAP";

	public static final String KEY_MEMBER = "member";
	public static final String KEY_NOTIFICATION = "notification";

	public static final String KEY_HTTP_COOKIES = "KEY_HTTP_COOKIES";

	private Gson gson;

	public static SharedPreferencesUtil getInstance() {
		if (instance == null) {
			synchronized (SharedPreferencesUtil.class) {
				if (instance == null) {
					instance = new SharedPreferencesUtil();
				}
			}
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		sharedPreferences = this.context.getSharedPreferences("DataStore",
				Context.MODE_PRIVATE);
		// Calling init again replaces both the preferences and the editor.
		editor = sharedPreferences.edit();
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public void putInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key) {
		return sharedPreferences.getBoolean(key, false);
	}

	/**
	 * 
	 * @param key
	 * @return -1 means null.
	 */
	public int getInt(String key) {
		// A stored -1 cannot be told apart from a missing key.
		return sharedPreferences.getInt(key, -1);
	}

	public String getString(String key) {
		return sharedPreferences.getString(key, null);
	}

	public String getString(String key, String defaultValue) {
		return sharedPreferences.getString(key, defaultValue);
	}

	public void setHasNotification(boolean value) {
		putBoolean(KEY_SET_NOTIFICATION, value);
	}

	/**
	 * Clears all stored data.
	 */
	public void reset() {
		// Removes every key in the file, including the member, bumpies and cookies.
		editor.clear();
		editor.commit();
	};

	public void remove(String key) {
		editor.remove(key);
		editor.commit();
	}

	public Member getMember() {
		// With nothing stored, getString returns null and Gson returns null for it.
		return getGson().fromJson(getString(KEY_MEMBER), Member.class);
	}

	public void setMember(Member member) {
		if (getMember() != null) {
			remove(KEY_MEMBER);
		}
		String memberString = getGson().toJson(member);
		LogUtil.getInstance().d(memberString);
		putString(KEY_MEMBER, memberString);
	}

	/* Bumpies */

	public void addBumpie(Bumpie b) {
		Map<Integer, Bumpie> bumpieMap = getBumpiesImpl();
		// Keyed by week, so a second bumpie for the same week replaces the first; plain Gson is
		// used here, without the date adapters of getGson.
		bumpieMap.put(b.getWeek(), b);
		String mapAsJson = (new Gson()).toJson(bumpieMap);
		this.editor.putString(KEY_BUMPIE_MAP, mapAsJson).commit();
	}

	public void deleteBumpie(int pregWeek) {
		Map<Integer, Bumpie> bm = getBumpiesImpl();
		// Removing a week that is absent leaves the map unchanged but still rewrites it.
		bm.remove(pregWeek);
		String mapAsJson = (new Gson()).toJson(bm);
		this.editor.putString(KEY_BUMPIE_MAP, mapAsJson).commit();
	}

	public List<Bumpie> getBumpies() {
		// Order follows HashMap iteration, not week order.
		return new LinkedList<Bumpie>(getBumpiesImpl().values());
	}

	public Map<Integer, Bumpie> getBumpiesAsMap() {
		return getBumpiesImpl();
	}

	private Map<Integer, Bumpie> getBumpiesImpl() {
		// JSON object keys are strings, and the Integer key type lets Gson convert them back to
		// week numbers; the {} default yields an empty map when nothing is stored.
		java.lang.reflect.Type type = new TypeToken<HashMap<Integer, Bumpie>>() {
		}.getType();
		Map<Integer, Bumpie> bumpieMap = (new Gson()).fromJson(
				getString(KEY_BUMPIE_MAP, "{}"), type);
		return bumpieMap;
	}

	/* END BUMPIE SECTION */

	private static class DateTimeTypeAdapter implements
			JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
		public JsonElement serialize(DateTime src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src.getMillis());
		}

		public DateTime deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			// Builds the DateTime in the default time zone from the stored milliseconds.
			return new DateTime(json.getAsLong());
		}
	}

	private static class DateTypeAdapter implements JsonSerializer<Date>,
			JsonDeserializer<Date> {
		public JsonElement serialize(Date src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src.getTime());
		}

		public Date deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			return new Date(json.getAsLong());
		}
	}

	public Gson getGson() {
		if (gson == null) {
			// Built on first use and then reused.
			gson = new GsonBuilder()
					.registerTypeAdapter(Date.class, new DateTypeAdapter())
					.registerTypeAdapter(DateTime.class,
							new DateTimeTypeAdapter()).create();
		}
		return gson;
	}
		
	/**
	 * @param cookies
	 */
	public void setCookies(List<Cookie> cookies) {
		List<LocalCookie> lcList = new ArrayList<LocalCookie>();
		for(Cookie cokie: cookies){
			LocalCookie lc = new LocalCookie();
			// Only the name, domain, path, secure flag and value are copied; expiry and other
			// attributes are not kept.
			lc.setName( cokie.getName() );
			lc.setDomain( cokie.getDomain() );
			lc.setPath( cokie.getPath() );
			lc.setSecure( cokie.isSecure() );
			lc.setValue( cokie.getValue() );
			lcList.add(lc);
		}
		// Only the count is logged; cookie values are session secrets
		LogUtil.getInstance().e("Save Cookies => " + lcList.size());
		putString(KEY_HTTP_COOKIES, new Gson().toJson(lcList));
		
	}

    public List<LocalCookie> getCookies() {
        LogUtil.getInstance().e("Get Cookies");
        // Returns null when no cookies have been saved.
        return new Gson().fromJson(getString(KEY_HTTP_COOKIES),
                new TypeToken<List<LocalCookie>>(){}.getType());
    }
}
