package com.melbedex.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Locale-dependent date and time formatting. Report times are computed and formatted in UTC, so
 * the host's wall-clock hours are shown as they are, with no daylight-saving shifts.
 */
public class Localizer {

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/**
	 * The pattern of the locale's SHORT date format; with fullYear a two-letter year ("yy")
	 * becomes four letters.
	 */
	public static String getShortDatePattern(Locale locale, boolean fullYear) {
		// The cast holds for the JDK's own date formats of the locale.
		String pattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern();
		if (fullYear)
			pattern = pattern.replaceAll("(?<!y)yy(?!y)", "yyyy");
		return pattern;
	}

	/**
	 * Parses a date in the locale's format of the given style, strictly. A two-digit year falls in
	 * the 100 years that start 80 years before base.
	 */
	public static Date parseLocalDate(String text, Date base, int style, Locale locale)
		throws ParseException
	{
		SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance(style, locale);
		// Strict parsing makes 31 February throw ParseException instead of rolling over into
		// March.
		format.setLenient(false);
		Calendar start = Calendar.getInstance();
		start.setTime(base);
		// Two-digit years fall from 80 years before base to 20 years after it.
		start.add(Calendar.YEAR, -80);
		format.set2DigitYearStart(start.getTime());
		return format.parse(text);
	}

	/**
	 * Formats a time stamp index of a history reply: span 1 minutes within the start hour (time),
	 * span 2 hours from the start hour (date and time), otherwise days from the start day (date).
	 * The count runs on past midnight and past the end of the year.
	 */
	public static String formatTimeStampIndex(short span, int index, short startJulDay,
			short startYear, short startHour, Locale locale)
	{
		Calendar time = new GregorianCalendar(UTC);
		// Clearing drops the current time's minutes, seconds and milliseconds.
		time.clear();
		time.set(startYear, Calendar.JANUARY, 1);
		// Day 1 is 1 January; a later day or index rolls into the next year.
		time.add(Calendar.DAY_OF_YEAR, startJulDay - 1);
		time.add(Calendar.HOUR_OF_DAY, startHour);
		DateFormat format;
		if (span == 1) {
			time.add(Calendar.MINUTE, index);
			format = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
		} else if (span == 2) {
			time.add(Calendar.HOUR_OF_DAY, index);
			format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
		} else {
			time.add(Calendar.DAY_OF_YEAR, index);
			format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		}
		// Without UTC here, the default time zone would shift the shown hour.
		format.setTimeZone(UTC);
		return format.format(time.getTime());
	}

	/**
	 * The SHORT date of the locale for a month (1-12), day and year given as text.
	 */
	public static String getCustomLocalShortDate(String month, String day, String year, Locale locale) {
		return getCustomLocalShortDate(Integer.parseInt(month.trim()), Integer.parseInt(day.trim()),
				Short.parseShort(year.trim()), locale);
	}

	public static String getCustomLocalShortDate(int month, int day, short year, Locale locale) {
		Calendar date = new GregorianCalendar(UTC);
		date.clear();
		// Calendar months start at 0.
		date.set(year, month - 1, day);
		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		format.setTimeZone(UTC);
		return format.format(date.getTime());
	}

	/**
	 * Stores the default locale in the table under "Locale" and returns the table.
	 */
	public static Hashtable setTableLocale(Hashtable table) {
		// This is the server's default locale, not the session's.
		table.put("Locale", Locale.getDefault());
		return table;
	}

	public static Locale getTableLocale(Hashtable table) {
		return (Locale) table.get("Locale");
	}
}
