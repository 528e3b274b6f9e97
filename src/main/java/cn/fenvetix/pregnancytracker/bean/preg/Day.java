/*
 * Holds one day's date, labels and flags for the day pager. equals and hashCode use only position,
 * week and dayOfWeek, so two Day objects with different dates or flags can still be equal.
 */
package cn.fenvetix.pregnancytracker.bean.preg;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One calendar day of the pregnancy. Days are equal when they stand at the same position, week
 * and day of week, the values a day's labels are made from.
 */
public class Day implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A Joda DateTime is serializable, so it can stay in a Serializable Day.
	 */
	private DateTime dateTime;
	private String date;
	private boolean selected;
	private int position;
	private boolean inPreg;
	private int week;
	private int dayOfWeek;

	public DateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isInPreg() {
		return inPreg;
	}

	public void setInPreg(boolean inPreg) {
		this.inPreg = inPreg;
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

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Day)) {
			return false;
		}
		Day other = (Day) o;
		// dateTime, date, selected and inPreg are left out of the comparison, so toggling selected
		// never changes equality.
		return position == other.position && week == other.week && dayOfWeek == other.dayOfWeek;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals. For example, position 2, week 5 and day 3 give
		// (2*31+5)*31+3 = 2080.
		return (position * 31 + week) * 31 + dayOfWeek;
	}
}
