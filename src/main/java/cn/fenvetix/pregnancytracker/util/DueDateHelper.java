/*
 * Static helpers for the due date: one computes it from the period start, the other gives today as
 * the lower bound.
 */
package cn.fenvetix.pregnancytracker.util;

import org.joda.time.DateTime;

/**
 * Due-date arithmetic. The callers check the result against the R.integer limits they read.
 */
public class DueDateHelper {
	/** A pregnancy lasts 280 days from the first day of the last period. */
	public static final int DAYS_FROM_PERIOD_TO_DUE_DATE = 280;

	/**
	 * For example, a period that started on 1 March 2015 gives 6 December 2015.
	 */
	public static DateTime calculateDueDate(DateTime lastPeriodStart) {
		// 280 days is 40 weeks, and plusDays keeps the time of day of its input.
		return lastPeriodStart.plusDays(DAYS_FROM_PERIOD_TO_DUE_DATE);
	}

	/** A due date can't lie before today. */
	public static DateTime getEarliestDueDate() {
		// Returns today as CalendarHelper computes it, so a due date of today is allowed.
		return CalendarHelper.getTodayNoTime();
	}
}
