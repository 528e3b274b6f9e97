package com.tencent.android.tpush;

/** Stand-in for Tencent XG push: a notification the user clicked. */
public class XGPushClickedResult {
	long msgId;
	/**
	 * Always 0 for clicks from addLocalNotification, which sends no action type.
	 */
	long actionType;
	String title;
	String content;
	String customContent;

	public long getMsgId() {
		return msgId;
	}

	public long getActionType() {
		return actionType;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}
}
