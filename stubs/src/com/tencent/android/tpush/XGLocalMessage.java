/*
 * Plain field holder; setBuilderId is package-private, so only this package sets it.
 */
package com.tencent.android.tpush;

/** Stand-in for Tencent XG push: a notification posted on the device. */
public class XGLocalMessage {
	private String title;
	private String content;
	private String customContent;
	private int type;
	private int builderId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCustomContent() {
		return customContent;
	}

	public void setCustomContent(String customContent) {
		this.customContent = customContent;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getBuilderId() {
		return builderId;
	}

	void setBuilderId(int builderId) {
		this.builderId = builderId;
	}
}
