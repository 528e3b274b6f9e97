/*
 * Maps one row of the "slide" table through ORMLite, each annotated field to its named column. The
 * row is tied to its article through article_id.
 */
package cn.fenvetix.pregnancytracker.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One slide of a slideshow artifact, a row of the content database.
 */
@DatabaseTable(tableName = "slide")
public class LocalSlideItem implements Serializable {

	/**
	 * Kept fixed so that serialized slides still read back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns this when the row is created, so a new item leaves it at zero.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	private int id;
	/**
	 * The id of the article this slide belongs to. No constraint is declared, so several slides
	 * can share it.
	 */
	@DatabaseField(columnName = "article_id")
	private int articleId;
	@DatabaseField(columnName = "title")
	private String title;
	@DatabaseField(columnName = "content")
	private String content;
	@DatabaseField(columnName = "image_url")
	private String imageUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getArticleId() {
		return articleId;
	}

	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}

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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
