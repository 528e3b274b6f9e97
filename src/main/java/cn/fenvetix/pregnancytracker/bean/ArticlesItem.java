/*
 * Holds one article's data for the list and detail screens. Because it is Serializable, the whole
 * item, with its slide and related lists, can travel in an Intent or a Bundle.
 */
package cn.fenvetix.pregnancytracker.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One content item as the list and detail screens show it. The field names are those of the
 * server's JSON items; contentTypeName, contentTypeIndex and tag are filled in by the app.
 */
public class ArticlesItem implements Serializable {

	/**
	 * Kept fixed so that serialized items still read back after a rebuild, as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A long, unlike the int ids of the local database rows.
	 */
	private long id;
	/**
	 * The first line of an ArticlesAdapter row.
	 */
	private String title;
	private String summary;
	private String content;
	/**
	 * The raw type value, while contentTypeName is the text that ArticlesAdapter shows for it.
	 */
	private String contentType;
	private String contentTypeName;
	/**
	 * Zero until it is set.
	 */
	private int contentTypeIndex;
	private String tag;
	private String richMediaUrl;
	private String videoId;
	private String expertName;
	private String expertExpertise;
	/**
	 * False until it is set, and nothing here links it to LocalArtifact.checked.
	 */
	private boolean checked;
	/**
	 * Null until it is set. The getter returns this same list rather than a copy, so edits made
	 * through it change the item.
	 */
	private List<SlideItem> slides;
	/**
	 * Like slides, this is null until it is set and is returned as stored.
	 */
	private List<RelatedItem> relatedItems;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentTypeName() {
		return contentTypeName;
	}

	public void setContentTypeName(String contentTypeName) {
		this.contentTypeName = contentTypeName;
	}

	public int getContentTypeIndex() {
		return contentTypeIndex;
	}

	public void setContentTypeIndex(int contentTypeIndex) {
		this.contentTypeIndex = contentTypeIndex;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getRichMediaUrl() {
		return richMediaUrl;
	}

	public void setRichMediaUrl(String richMediaUrl) {
		this.richMediaUrl = richMediaUrl;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getExpertName() {
		return expertName;
	}

	public void setExpertName(String expertName) {
		this.expertName = expertName;
	}

	public String getExpertExpertise() {
		return expertExpertise;
	}

	public void setExpertExpertise(String expertExpertise) {
		this.expertExpertise = expertExpertise;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public List<SlideItem> getSlides() {
		return slides;
	}

	public void setSlides(List<SlideItem> slides) {
		this.slides = slides;
	}

	public List<RelatedItem> getRelatedItems() {
		return relatedItems;
	}

	public void setRelatedItems(List<RelatedItem> relatedItems) {
		this.relatedItems = relatedItems;
	}
}
