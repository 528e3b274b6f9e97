/*
 * Read-only: with no setters or constructor, both fields are filled only by code that sets fields
 * directly, and they stay null otherwise.
 */
package cn.fenvetix.pregnancytracker.bean;

/**
 * One group of hot tags as the server sends it: its label and its tags, joined by "-".
 */
public class Tags {
	private String label;
	private String tags;

	public String getLabel() {
		return label;
	}

	public String getTags() {
		return tags;
	}
}
