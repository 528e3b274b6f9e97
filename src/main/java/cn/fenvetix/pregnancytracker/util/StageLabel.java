/*
 * Turns a Day into a display label, showing pregnancy week and day up to week 41 and the baby's
 * age after that. A single shared instance memoizes each label per Day.
 */
package cn.fenvetix.pregnancytracker.util;

import cn.fenvetix.pregnancytracker.bean.preg.Day;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class StageLabel {

    private static final int DAYS_IN_PREG = 7 * 40;

    private static final int WEEKS_IN_PREG = 39;

    private static final StageLabel INSTANCE = new StageLabel();

    /**
     * Grows with every distinct Day requested and is never cleared; lookups rely on Day's equals
     * and hashCode.
     */
    private Map<Day, String> cache = new HashMap<Day, String>();

    private StageLabel() {}

    public static StageLabel getInstance() {
        return INSTANCE;
    }

    public String get(Day date) {
        String label = "";
        // A null Day gives an empty label and is not cached.
        if(date != null) {
            if(cache.containsKey(date)) {
                label = cache.get(date);
            } else {
            	
                // Week 41 still gets a pregnancy label; week 42 is the first baby week.
                if(date.getWeek() > 41) {
                    label = getBabyLabel( date );
                } else {
                    label = getPregLabel( date );
                }
                // Later calls for an equal Day return this stored label.
                cache.put(date, label);
            }
        }
        return label;
    }

    private class DatePair {

        private DateTime mToday;
        private DateTime mBabyDate;

        public DatePair(DateTime today, DateTime babyDate) {
            mToday = today;
            mBabyDate = babyDate;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof DatePair &&
                    mToday.equals(((DatePair) other).mToday) &&
                    mBabyDate.equals(((DatePair) other).mBabyDate);
        }

        @Override
        public int hashCode() {
            return mToday.getMillisOfDay();
        }

    }

    private String getPregLabel(Day date) {
        String pregFmt = "preg | week %d | day %d"; // preg | week 12 | day 4

        return date == null ? "" : String.format(pregFmt, date.getWeek(), date.getDayOfWeek());
    }

    private String getBabyLabel(Day date) {
        String weekLabelFmt = "baby | %d weeks old";
        String monthLabelFmt = "baby | %d months old";
        String monthAndWeekLabelFmt = "baby | %d months old : Week %d";

        // The baby's age counts from week 41, as the confinement weeks do: week 42 is 1 week old.
        // Below 8 weeks old the week count is shown directly, with weeks under 4 shown as
        // "Newborn". From 8 weeks on it switches to months of 4 weeks: 12 weeks gives "3 months
        // old" and 10 weeks gives "2 months old : Week 2".
        int weeksOld = date == null ? 0 : date.getWeek() - 41;
        // For example, week 47 gives weeksOld 6, which is under 8, and 6 / 4 is 1, so the label is
        // baby | 6 weeks old; week 44 gives 3 and shows Newborn.
        return
            date == null                ? "" :
            weeksOld < 8                ?
                (weeksOld / 4 < 1 ? "baby | Newborn" : String.format(weekLabelFmt, weeksOld)) :
            weeksOld % 4 == 0           ? String.format(monthLabelFmt, weeksOld / 4) :
            weeksOld % 4 != 0           ? String.format(monthAndWeekLabelFmt, weeksOld / 4, weeksOld % 4) : "";
    }

}
