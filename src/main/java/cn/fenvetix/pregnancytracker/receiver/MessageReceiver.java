/*
 * Handles push events from the XG push service. A pass-through text message whose custom content
 * is JSON with a recognised contentType and a nonzero id is reposted as a local notification
 * carrying the same custom content. When a clicked notification reports action type 0,
 * startActivity parses that JSON again and opens ArticleDetailNotifcation with the id, title and
 * type label. Each shown notification is announced with a broadcast of the shared intent field,
 * and the remaining callbacks do no outward work.
 */
package cn.fenvetix.pregnancytracker.receiver;

import android.content.Context;
import android.content.Intent;

import cn.fenvetix.pregnancytracker.activity.ArticleDetailNotifcation;
import cn.fenvetix.pregnancytracker.util.ArticleTypeUtil;
import cn.fenvetix.pregnancytracker.util.LogUtil;
import cn.fenvetix.pregnancytracker.util.StringUtil;

import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * XGPushBaseReceiver Demo
 * 
 */
public class MessageReceiver extends XGPushBaseReceiver {

	/**
	 * One action Intent is created per receiver instance and re-sent for every shown notification;
	 * it carries no extras.
	 */
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}

		// 如果还需要往Activity发消息
		context.sendBroadcast(intent);
	}

	// 反注册
	@Override
	public void onUnregisterResult(Context context, int errorCode) {

	}

	// 设置tag
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}

	}

	// 删除tag
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {}

	// 通知点击回调
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		LogUtil.getInstance().e("message.getMsgId() = " + message.getMsgId());
		// Only action type 0 leads to opening the detail screen; any other value takes no action.
		if (message.getActionType() == 0L) {
			startActivity(context, message);
		} else {
			message.getActionType();
		}
		// APP自己处理点击的相关动作
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		// 在这里拿token
		if (context == null || message == null) {
			return;
		}
		if (errorCode == 0) {
			message.getToken();
		}
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// The custom content is expected to be a JSON object such as
		// {"contentType":"video","id":42}; that input yields contentType VIDEO and id 42, so a
		// local notification is posted.
		String customContent = message.getCustomContent();
		// contentType可以为：ARTICLE、VIDEO、EXPERT_ANSWER、SLIDE_SHOW
		String contentType = "";
		long id = 0;
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				contentType = fliterContentType(obj.optString("contentType"));
				id = obj.optLong("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		show(context, message.toString());
		// Both conditions are needed: an unrecognised type is filtered to the empty string, and
		// optLong gives 0 when id is absent.
		if (!StringUtil.isEmptyAndBlank(contentType) && 0 != id) {
			XGLocalMessage localMsg = new XGLocalMessage();
			localMsg.setTitle(message.getTitle());
			localMsg.setContent(message.getContent());
			localMsg.setCustomContent(customContent);
			localMsg.setType(1);
			XGPushManager.addLocalNotification(context, localMsg);
			LogUtil.getInstance().e("localMsg.getBuilderId() = " + localMsg.getBuilderId());
		}
	}

	private void startActivity(Context context, XGPushClickedResult message) {
		String customContent = message.getCustomContent();
		// contentType可以为：ARTICLE、VIDEO、EXPERT_ANSWER、SLIDE_SHOW
		long id = 0;
		String contentType = "";
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				contentType = fliterContentType(obj.optString("contentType"));
				id = obj.optLong("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Unlike onTextMessage, this path does not require a type; an empty contentType makes
		// getType return null, so the contentType extra is null.
		if (0 != id) {
			Intent intent = new Intent(context, ArticleDetailNotifcation.class);
			intent.putExtra("id", id);
			intent.putExtra("title", message.getTitle());
			intent.putExtra("contentType", new ArticleTypeUtil().getType(contentType));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Matches the four accepted types without regard to case and returns the canonical upper-case
	 * constant, so "article" gives "ARTICLE"; anything else, including null, gives the empty
	 * string.
	 */
	private String fliterContentType(String type) {
		String[] fliter = { ArticleTypeUtil.ARTICLE, ArticleTypeUtil.VIDEO, ArticleTypeUtil.EXPERT_ANSWER, ArticleTypeUtil.SLIDE_SHOW };
		for (String src : fliter) {
			if (src.equalsIgnoreCase(type)) return src;
		}
		return "";
	}

	private void show(Context context, String text) {

	}
}
