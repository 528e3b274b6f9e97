/*
 * Holds a due date and a reference day, plus a starting day offset and a pregnancy length taken
 * either from integer resources or from arguments, and derives day and week counts from them.
 */
package cn.fenvetix.pregnancytracker.util;

import android.content.Context;

import cn.fenvetix.pregnancytracker.R;

import org.joda.time.DateTime;

public class PregnancyStageMapper {

	private final DateTime mDueDt;
	private DateTime mTodayDt;

	private final int mFirstDaysIn;
	private final int mFirstWeeksIn;
	private final int mLengthOfPregInDays;

	/**
	 * Changes the reference day that getDaysToGo reads; unlike the constructor, null is not
	 * replaced by today.
	 */
	public void setTodayDt(DateTime dt) {
		mTodayDt = dt;
	}

	public PregnancyStageMapper(Context ctx, DateTime dueDt) {
		this(ctx.getResources().getInteger(R.integer.stagemapper_first_days_in),
			 ctx.getResources().getInteger(R.integer.stagemapper_length_of_preg_in_days),
			 dueDt
		);
	}

	public PregnancyStageMapper(int firstDaysIn, int LengthOfPregInDays, DateTime dueDt) {
		this(firstDaysIn, LengthOfPregInDays, dueDt, null);
	}

	public PregnancyStageMapper(int firstDaysIn, int lengthOfPregInDays, DateTime dueDt, DateTime todayDt) {
		mDueDt = dueDt;
		mTodayDt = todayDt == null ? CalendarHelper.getTodayNoTime() : todayDt;
		mFirstDaysIn = firstDaysIn;
		// Integer division truncates, so 20 days gives 2 weeks; the value is computed once and
		// never updated.
		mFirstWeeksIn = mFirstDaysIn / 7;
		mLengthOfPregInDays = lengthOfPregInDays;
	}

	public DateTime getDueDate() {
		return mDueDt;
	}
	public DateTime getTodayDate() {
		return mTodayDt;
	}

	public long getDaysToGo() {
		return CalendarHelper.daysBetweenNoTime(getTodayDate(), getDueDate());
	}

	public int getLengthOfPregInDays() {
		return mLengthOfPregInDays;
	}

	public int getFirstDaysIn() {
		return mFirstDaysIn;
	}

	public int getFirstWeeksIn() {
		return mFirstWeeksIn;
	}

	public int getFirstDaysToGo() {
		// For example, a length of 280 days with 20 days in gives 260.
		return getLengthOfPregInDays() - mFirstDaysIn;
	}

}
