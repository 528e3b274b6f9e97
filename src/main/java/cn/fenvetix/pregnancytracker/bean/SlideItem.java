/*
 * A plain serializable holder for a slide's caption title, caption body, thumbnail link and full
 * link, with no logic.
 */
package cn.fenvetix.pregnancytracker.bean;

import java.io.Serializable;

/**
 * One slide of a slideshow, as the article screens show it.
 */
public class SlideItem implements Serializable {

	/**
	 * Kept fixed so that serialized slides still read back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String captionTitle;
	private String captionBody;
	private String thumbnailUrl;
	private String url;

	public String getCaptionTitle() {
		return captionTitle;
	}

	public void setCaptionTitle(String captionTitle) {
		this.captionTitle = captionTitle;
	}

	public String getCaptionBody() {
		return captionBody;
	}

	public void setCaptionBody(String captionBody) {
		this.captionBody = captionBody;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
