/*
 * Formats call durations and message timestamps for display. formatTimestamp compares the date
 * with now and picks one of three patterns: time only for today, a localized same-year pattern, or
 * a localized other-year pattern, each of the last two followed by hour and minute. The two
 * localized formats are built lazily from string resources and cached in static fields along with
 * the language they were built for, so a change of default language rebuilds them.
 */
package com.selmerix.util;

import android.content.Context;
import android.text.format.Time;

import com.selmerix.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeFormatter {    
 
	private static SimpleDateFormat timeOnlyFormat = null;
	private static SimpleDateFormat sameYearFormat = null; 
	private static SimpleDateFormat otherYearFormat = null;
    private static String language = null;
    
	static {
		
		// Fixed pattern created once, so the default locale at class load applies for the life of
		// the process.
		timeOnlyFormat = new SimpleDateFormat("H:mm");
		
		sameYearFormat = null; 
		otherYearFormat = null;
		
        language = Locale.getDefault().getLanguage();
	}
	        
    /**
     * 3725 seconds gives hour 1, minute 2 and second 5, so the hour format is used with 1 and 2;
     * 65 seconds uses the minute format with 1 and 5.
     */
    public static String formatDuration(Context context, int seconds) {
    	
    	int hour = seconds / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		
		String result = null;
		
		if (hour > 0) {
			result = String.format(context.getString(R.string.net_time_hour), 
				hour, minute);
		}
		else if(minute > 0) {
			result = String.format(context.getString(R.string.net_time_min), 
				minute, second);
		}
		else {
			result = String.format(context.getString(R.string.net_time_sec), 
				second);
		}

    	return result;
    }

	public static String formatDate(Context context, Date date)
    {
        return formatTimestamp(context, date);
    }
	
	/**
	 * Milliseconds since the epoch are wrapped in a java.sql.Timestamp, which is a Date subclass.
	 */
	public static Date toDate(long timestamp) {
		return new Timestamp(timestamp);
	}
	
	public static String formatTimestamp(Context context, Date date)
    {
    	String text = null;
        Time t1 = new Time();
        t1.set(date.getTime());
        Time t2 = new Time();
        t2.setToNow();

        if (t1.year == t2.year)
        {
            // "Today" means the same year, month and day of the month in the device's default time
            // zone.
            if (t1.month == t2.month && t1.monthDay == t2.monthDay)
            {
            	text = timeOnlyFormat.format(date);
            }
            else {
            	// The format is rebuilt when missing or when the default language differs from the
            	// cached one; language is updated last so the inner check still sees the old
            	// value.
            	if (sameYearFormat == null || 
    					!language.equals(Locale.getDefault().getLanguage())) {
    				sameYearFormat = new SimpleDateFormat(
    						context.getString(R.string.date_format_1) 
    						+ " H:mm"); 
    				if (!language.equals(Locale.getDefault().getLanguage()))
    					otherYearFormat = null;
    				language = Locale.getDefault().getLanguage();
    			}
    			text = sameYearFormat.format(date);
            }
        }
        else
        {
        	if (otherYearFormat == null || 
					!language.equals(Locale.getDefault().getLanguage())) {
				otherYearFormat = new SimpleDateFormat(
						context.getString(R.string.date_format_2) 
						+ " H:mm"); 
				// Both caches share one language field, so on a language change the other format is
				// cleared here and rebuilt for the new language when next used.
				if (!language.equals(Locale.getDefault().getLanguage()))
					sameYearFormat = null;
				language = Locale.getDefault().getLanguage();
			}
			text = otherYearFormat.format(date);
        }
        return text;
    }
    
}
