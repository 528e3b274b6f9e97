package cn.fenvetix.pregnancytracker.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;

/**
 * Helpers around the Joda Time library.
 */
public class CalendarHelper 
{
    /**
     * Returns a Joda Time DateTime for right now with the
     * time set to be the very beginning of the current day.
     */
    public static DateTime getTodayNoTime()
    {
        DateTime today = DateTime.now();
        // Joda throws here if midnight falls in a daylight-saving gap in the default zone.
        today = today.withMillisOfDay( 0 );
        
        return today;
    }
    
    /**
     * Get the DateTime object representing now.
     * This method is an alias for DateTime.now().
     */
    public static DateTime getNow()
    {
        return DateTime.now();
    }
    
    /**
     * Milliseconds since the epoch at the moment of the call.
     */
    public static long getNowMillis()
    {
        DateTime now = getNow();
        return now.getMillis();
    }
    
    /**
     * Returns a Joda Time DateTime for the given components. Years below
     * 1900 get 1900 added, the month should start at
     * 0 for January like with JDK Calendar objects and the day
     * should be a standard month-day.
     * 
     * @param year
     * @param moy
     * @param dom
     * @param tz
     */
    public static DateTime getDateFromJDKCalendarComponents( int year, int moy, int dom, DateTimeZone tz )
    {
        // Lets two-digit-offset years work, e.g. 114 becomes 2014. Any year below 1900, e.g. 1850,
        // also gets 1900 added and becomes 3750.
        if ( year < 1900 )
        {   
            year += 1900;
        }
        
        // moy + 1 turns the zero-based month into Joda's 1 to 12. An impossible date such as month
        // 1 with day 30 makes Joda throw.
        DateTime dt = 
        	new DateTime( 
        		year, 
        		moy+1,
        		dom, 0, 0, 0, tz
        	);
    
        return dt;
    }
    
    /**
     * Returns a Joda Time DateTime for the given components. Years below
     * 1900 get 1900 added, the month should start at
     * 0 for January like with JDK Calendar objects and the day
     * should be a standard month-day.
     * 
     * @param year
     * @param moy
     * @param dom
     */
    public static DateTime getDateFromJDKCalendarComponents(int year, int moy, int dom )
    {
        if ( year < 1900 )
        {   
            year += 1900;
        }
        
        // Same conversion as above, but in the default time zone.
        DateTime dt = 
        	new DateTime( 
        		year, 
        		moy+1, 
        		dom, 0, 0, 0
        	);
    
        return dt;
    }
    
	public static DateTime getDateOneYearFromToday() {
		DateTime today = getTodayNoTime();
		return getYearsFromDate(today, 1);
	}
	
	public static DateTime getDateAtYearsFromDate(DateTime currDate, int years) {
		return getYearsFromDate(currDate, years);
	}


	/**
	 * plusYears clamps Feb 29 to Feb 28 when the target year is not a leap year.
	 */
	private static DateTime getYearsFromDate(DateTime currDate, int years) {
		return currDate.plusYears(years);
	}

	
    /**
     * Gets a DateTime for numDays from now.
     * @param numDays
     */
    public static DateTime getDateAtDaysFromToday( int numDays )
    {
        DateTime today = getTodayNoTime();
        return getDaysFromDate( today, numDays );
    }

    /**
     * The number of days from today to the endDate.
     * @param endDate
     */
    public static int getNumDaysFromToday( DateTime endDate )
    {
        // Both ends are truncated to midnight, so time of day cannot lower the count. Today 10:00
        // to tomorrow 09:00 gives 1, not 0. Past dates give negative values.
        int numDaysInFuture  = 
            Days.daysBetween( 
                getTodayNoTime(), 
                endDate.withMillisOfDay( 0 ) 
            ).getDays();
        
        return numDaysInFuture;
    }

    /**
     * The DateTime when you go from startDate by numDays.
     * @param startDate
     * @param numDays
     */
    private static DateTime getDaysFromDate( DateTime startDate, int numDays )
    {
        // Truncates first so the result is always the start of a day.
        DateTime newDate = startDate.withMillisOfDay( 0 );
        newDate = newDate.plusDays( numDays );

        return newDate;        
    }
    
    /**
     * The number of days between two DateTimes, ignoring the time.
     * Any time will be withMillisOfDay( 0 )'d to the
     * beginning of the day.
     * @param startTime
     * @param endTime
     */
    public static long daysBetweenNoTime( DateTime startTime, DateTime endTime )
    {  
        long numDays = daysBetween( 
            startTime.withMillisOfDay( 0 ), 
            endTime.withMillisOfDay( 0 ) 
        );

        return numDays; 
    }

    /**
     * Counts only whole days, so 23 hours gives 0. The result is negative when endDate is earlier.
     */
    public static long daysBetween( DateTime startDate, DateTime endDate )
    {        
        long numDays = Days.daysBetween( startDate, endDate ).getDays();

        return numDays; 
    }
    
    /**
     * A pass-through method to encapsulate the formatting logic.
     * @param dateTime
     * @param pattern
     */
    public static String formatWithPattern(DateTime dateTime, String pattern) {
    	// The pattern is built on every call. An invalid pattern throws IllegalArgumentException.
    	return DateTimeFormat.forPattern(pattern).print(dateTime);
    }
}
