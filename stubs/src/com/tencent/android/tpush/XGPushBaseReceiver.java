package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Tencent XG push's receiver base (not served): it turns the push broadcasts below
 * into its callbacks, so a push message is delivered by sending that broadcast to the app.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_CLICKED = "com.tencent.android.tpush.action.FEEDBACK";

	public static final String EXTRA_MSG_ID = "msgId";
	public static final String EXTRA_ACTION_TYPE = "actionType";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only these two actions reach callbacks; the register, unregister, tag and showed
		// callbacks are never called here, though XG push calls them as those results arrive.
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			XGPushTextMessage message = new XGPushTextMessage();
			message.title = intent.getStringExtra(EXTRA_TITLE);
			message.content = intent.getStringExtra(EXTRA_CONTENT);
			message.customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
			onTextMessage(context, message);
		} else if (ACTION_CLICKED.equals(intent.getAction())) {
			XGPushClickedResult result = new XGPushClickedResult();
			result.msgId = intent.getLongExtra(EXTRA_MSG_ID, 0);
			result.actionType = intent.getLongExtra(EXTRA_ACTION_TYPE, 0);
			result.title = intent.getStringExtra(EXTRA_TITLE);
			result.content = intent.getStringExtra(EXTRA_CONTENT);
			result.customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
			onNotifactionClickedResult(context, result);
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
