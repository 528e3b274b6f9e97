package cn.fenvetix.pregnancytracker.util;

import cn.fenvetix.pregnancytracker.bean.preg.Day;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class StageLabel {

    private static final int DAYS_IN_PREG = 7 * 40;

    private static final int WEEKS_IN_PREG = 39;

    private static final StageLabel INSTANCE = new StageLabel();

    /**
     * Labels are memoized per Day, so lookups depend on Day's equals and hashCode. The map has no
     * size bound and no locking.
     */
    private Map<Day, String> cache = new HashMap<Day, String>();

    private StageLabel() {}

    public static StageLabel getInstance() {
        return INSTANCE;
    }

    public String get(Day date) {
        String label = "";
        // null input yields "" and is not cached.
        if(date != null) {
            if(cache.containsKey(date)) {
                label = cache.get(date);
            } else {
            	
                // Weeks above 41 are labeled as the baby's age, and the rest as a pregnancy week.
                if(date.getWeek() > 41) {
                    label = getBabyLabel( date );
                } else {
                    label = getPregLabel( date );
                }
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

        return date == null ? "" : String.format(pregFmt, date.getWeek(), date.getPosition() + 1 + DateTimeConstants.DAYS_PER_WEEK);
    }

    private String getBabyLabel(Day date) {
        String weekLabelFmt = "baby | %d weeks old";
        String monthLabelFmt = "baby | %d months old";
        String monthAndWeekLabelFmt = "baby | %d months old : Week %d";

        // Below week 49 the week count is shown directly, with weeks under 4 shown as "Newborn".
        // From week 49 on it switches to months of 4 weeks: week 52 gives "13 months old" and week
        // 50 gives "12 months old : Week 2".
        return
            date == null                ? "" :
            date.getWeek() < 49         ?
                (date.getWeek() / 4 < 1 ? "baby | Newborn" : String.format(weekLabelFmt, date.getWeek())) :
            date.getWeek() % 4 == 0     ? String.format(monthLabelFmt, date.getWeek() / 4) :
            date.getWeek() % 4 != 0     ? String.format(monthAndWeekLabelFmt, date.getWeek() / 4, date.getWeek() % 4) : "";
    }

}
