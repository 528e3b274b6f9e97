/*
 * Serializable value holder describing one related piece of content: a name, a link, a video id, a
 * teaser image with alt text and a sponsored flag. It has no logic beyond getters and setters, and
 * no field is checked or defaulted apart from Java's own defaults of false and null.
 */
package cn.fenvetix.pregnancytracker.bean;

import java.io.Serializable;

public class RelatedItem implements Serializable {

	private static final long serialVersionUID = 7425672261734456433L;

	/**
	 * Defaults to false until setSponsored is called.
	 */
	private boolean sponsored;
	private String videoId;
	private String teaserImage;
	private String teaserImageAltText;
	private String url;
	private String name;

	public boolean isSponsored() {
		return sponsored;
	}

	public void setSponsored(boolean sponsored) {
		this.sponsored = sponsored;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getTeaserImage() {
		return teaserImage;
	}

	public void setTeaserImage(String teaserImage) {
		this.teaserImage = teaserImage;
	}

	public String getTeaserImageAltText() {
		return teaserImageAltText;
	}

	public void setTeaserImageAltText(String teaserImageAltText) {
		this.teaserImageAltText = teaserImageAltText;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
