/*
 * Checks, with four sample days, that StageLabel's shared instance labels days 63 and 69 by week
 * and day of pregnancy, and days 280 and 308 by the baby's age.
 */
package cn.fenvetix.pregnancytracker.util;

import static org.junit.Assert.assertEquals;

import cn.fenvetix.pregnancytracker.bean.preg.Day;

import org.junit.Test;

public class StageLabelTest {

	/**
	 * Sets only the three fields the labels are checked against; every other field of the Day
	 * keeps its default.
	 */
	private static Day day(int position, int week, int dayOfWeek) {
		Day day = new Day();
		day.setPosition(position);
		day.setWeek(week);
		day.setDayOfWeek(dayOfWeek);
		return day;
	}

	@Test
	public void pregnancyDaysAreLabeledByWeekAndDayAndLaterDaysByTheBabysAge() {
		assertEquals("preg | week 11 | day 1", StageLabel.getInstance().get(day(63, 11, 1)));
		assertEquals("preg | week 11 | day 7", StageLabel.getInstance().get(day(69, 11, 7)));
		// Position 280 with week 42 gives Newborn, and position 308, 28 days later, gives 5 weeks
		// old.
		assertEquals("baby | Newborn", StageLabel.getInstance().get(day(280, 42, 1)));
		assertEquals("baby | 5 weeks old", StageLabel.getInstance().get(day(308, 46, 1)));
	}
}
