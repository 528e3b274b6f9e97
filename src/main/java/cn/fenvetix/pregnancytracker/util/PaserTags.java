/*
 * Parses a JSON object string into a list of Tags from its payload field using Gson. It returns
 * null for blank input or malformed JSON.
 */
package cn.fenvetix.pregnancytracker.util;

import cn.fenvetix.pregnancytracker.bean.Tags;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaserTags {
	
	public List<Tags> paser(String strJSON) {
		List<Tags> listTags = null;
		try {
			if (StringUtil.isEmptyAndBlank(strJSON)) {
				return null;
			}
			JSONObject jsonObject = new JSONObject(strJSON);
			// A missing payload gives an empty string, which Gson turns into null.
			String strTags = jsonObject.optString("payload");
			listTags = new Gson().fromJson(strTags, new TypeToken<List<Tags>>(){}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listTags;
	}

}
