/*
 * Maps one row of the "artifact" table through ORMLite. week and day_of_week place the piece on a
 * day, article_id points to its article, and checked is written back with the row.
 */
package cn.fenvetix.pregnancytracker.bean.preg;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One piece of a day's content, a row of the content database; checked keeps a ticked checklist row.
 */
@DatabaseTable(tableName = "artifact")
public class LocalArtifact implements Serializable {

	/**
	 * Kept fixed so that serialized artifacts still read back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The database sets this when the row is created, so it is zero in a new object.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	private int id;
	@DatabaseField(columnName = "article_id")
	private int articleId;
	/**
	 * Together with dayOfWeek, this is the same pair that Day carries, so a day's artifacts can be
	 * matched on both values.
	 */
	@DatabaseField(columnName = "week")
	private int week;
	@DatabaseField(columnName = "day_of_week")
	private int dayOfWeek;
	/**
	 * category and artifactType are free text here, and no fixed set of values is enforced.
	 */
	@DatabaseField(columnName = "category")
	private String category;
	@DatabaseField(columnName = "artifact_type")
	private String artifactType;
	@DatabaseField(columnName = "title")
	private String title;
	@DatabaseField(columnName = "teaser")
	private String teaser;
	@DatabaseField(columnName = "body")
	private String body;
	@DatabaseField(columnName = "thumbnail_url")
	private String thumbnailUrl;
	@DatabaseField(columnName = "video_id")
	private String videoId;
	/**
	 * Stored as a column, so a tick survives restarts once the row has been updated in the
	 * database.
	 */
	@DatabaseField(columnName = "checked")
	private boolean checked;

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

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getArtifactType() {
		return artifactType;
	}

	public void setArtifactType(String artifactType) {
		this.artifactType = artifactType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTeaser() {
		return teaser;
	}

	public void setTeaser(String teaser) {
		this.teaser = teaser;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
