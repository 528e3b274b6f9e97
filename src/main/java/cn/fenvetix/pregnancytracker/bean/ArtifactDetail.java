package cn.fenvetix.pregnancytracker.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ArtifactDetail")
public class ArtifactDetail {

	/**
	 * ORMLite fills this in on insert; it has no getter or setter, so it is read and written
	 * directly on the field, unlike the other columns.
	 */
	@DatabaseField(generatedId = true) 
	private int id;

	/**
	 * Public column-name constants let query code refer to the same names the annotations use.
	 */
	public static final String ARTIFACTID = "artifactId";
	@DatabaseField(columnName=ARTIFACTID, useGetSet = true) 
	private long artifactId;
	
	public static final String MILLISECONDS = "milliseconds";
	@DatabaseField(columnName=MILLISECONDS, useGetSet = true) 
	private long milliseconds;
	
	public static final String ARTIFACTDETAIL = "artifactDetail";
	@DatabaseField(columnName=ARTIFACTDETAIL, useGetSet = true) 
	private String artifactDetail;
	
	/**
	 * ORMLite needs a no-argument constructor to build objects from query results.
	 */
	public ArtifactDetail() {
		// empty
	}
	
	/**
	 * Argument order differs from field order: the detail string comes before the milliseconds.
	 */
	public ArtifactDetail(long artifactId, String artifactDetail, long milliseconds) {
		this.artifactId = artifactId;
		this.milliseconds = milliseconds;
		this.artifactDetail = artifactDetail;
	}

	public long getMilliseconds() {
		return milliseconds;
	}

	public void setMilliseconds(long milliseconds) {
		this.milliseconds = milliseconds;
	}

	public String getArtifactDetail() {
		return artifactDetail;
	}

	public void setArtifactDetail(String artifactDetail) {
		this.artifactDetail = artifactDetail;
	}

	public long getArtifactId() {
		return artifactId;
	}

	public void setArtifactId(long artifactId) {
		this.artifactId = artifactId;
	}
}
