/*
 * Compares only the calendar year fields, returning -1 when either date is null.
 */
package cn.fenvetix.pregnancytracker.util;

import org.joda.time.DateTime;

public class CalendarUtil {

	public static int yearsBetween(DateTime startDate, DateTime endDate) {
		int years = -1;
		if (startDate != null && endDate != null) {
			years = Math.abs(startDate.getYear() - endDate.getYear());
		}
		
		return years;
	}
}
