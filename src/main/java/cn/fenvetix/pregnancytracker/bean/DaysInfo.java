/*
 * Serializable holder that bundles a list of Day objects, a stored position for today and a
 * current Day so they travel together; it does no checking and keeps the list by reference.
 */
package cn.fenvetix.pregnancytracker.bean;

import cn.fenvetix.pregnancytracker.bean.preg.Day;

import java.io.Serializable;
import java.util.List;

public class DaysInfo implements Serializable {

	private static final long serialVersionUID = -4081169153968812846L;

	private int todayPos;

	private List<Day> days;
	
	private Day currDay;

	public int getTodayPos() {
		return todayPos;
	}

	public void setTodayPos(int todayPos) {
		this.todayPos = todayPos;
	}

	public List<Day> getDays() {
		return days;
	}

	public void setDays(List<Day> days) {
		this.days = days;
	}

	public Day getCurrDay() {
		return currDay;
	}

	public void setCurrDay(Day currDay) {
		this.currDay = currDay;
	}
	
}
