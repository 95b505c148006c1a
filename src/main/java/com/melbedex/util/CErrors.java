package com.melbedex.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Error messages of the reports. Each method puts a title in errors[0] and the message in
 * errors[1], both HTML; formatError turns them into the block a report shows instead of its page.
 */
public class CErrors {

	/**
	 * This is loaded once, in the server's default locale, not in the session's.
	 */
	private static ResourceBundle bundle =
			ResourceBundle.getBundle("resources.com.melbedex.util.CErrors", Locale.getDefault());

	public static void invalidStartDate(String[] errors, String datePattern) {
		set(errors, "inputErrorTitle", "invalidStartDate", new Object[] { datePattern });
	}

	public static void invalidStartHour(String[] errors) {
		set(errors, "inputErrorTitle", "invalidStartHour", new Object[0]);
	}

	public static void invalidEndHour(String[] errors) {
		set(errors, "inputErrorTitle", "invalidEndHour", new Object[0]);
	}

	public static void invalidDate(String[] errors) {
		set(errors, "inputErrorTitle", "invalidDate", new Object[0]);
	}

	public static void startHourGreaterThanEndHour(String[] errors) {
		set(errors, "inputErrorTitle", "startHourGreaterThanEndHour", new Object[0]);
	}

	public static void startHourGreaterThan23(String[] errors) {
		set(errors, "inputErrorTitle", "startHourGreaterThan23", new Object[0]);
	}

	public static void endHourGreaterThan23(String[] errors) {
		set(errors, "inputErrorTitle", "endHourGreaterThan23", new Object[0]);
	}

	/**
	 * which: 0 more than 250 entries, 1 more than 1 entry for an hourly graph, 2 more than 10
	 * entries for a graph, 3 no entries for a ranking report.
	 */
	public static void invalidSelectionParameterTopEntries(String[] errors, int which) {
		set(errors, "inputErrorTitle", "topEntries" + which, new Object[0]);
	}

	public static void invalidThreshold(String[] errors) {
		set(errors, "inputErrorTitle", "invalidThreshold", new Object[0]);
	}

	public static void graphOptionNotAvailable(String[] errors) {
		set(errors, "inputErrorTitle", "graphOptionNotAvailable", new Object[0]);
	}

	public static void applicationNameNotEntered(String[] errors) {
		set(errors, "inputErrorTitle", "applicationNameNotEntered", new Object[0]);
	}

	public static void ipAddressNotEntered(String[] errors) {
		set(errors, "inputErrorTitle", "ipAddressNotEntered", new Object[0]);
	}

	public static void invalidReportName(String[] errors) {
		set(errors, "inputErrorTitle", "invalidReportName", new Object[0]);
	}

	public static void noHistoryData(String[] errors, String section) {
		set(errors, "noDataTitle", "noHistoryData", new Object[] { section });
	}

	/**
	 * Masking shows a port stored as a negative short as its real value: -15536 gives 50000.
	 */
	public static void unknownHostError(String[] errors, String host, short port) {
		set(errors, "connectionErrorTitle", "unknownHostError", new Object[] { host, Integer.toString(port & 0xFFFF) });
	}

	public static void IOError(String[] errors, String host, short port) {
		set(errors, "connectionErrorTitle", "IOError", new Object[] { host, Integer.toString(port & 0xFFFF) });
	}

	public static void unknownError(String[] errors) {
		set(errors, "errorTitle", "unknownError", new Object[0]);
	}

	public static void commandError(String[] errors, String command, short rc, short reason) {
		set(errors, "commandErrorTitle", "commandError",
				new Object[] { command, Short.toString(rc), Short.toString(reason) });
	}

	/**
	 * The error block: a centered table of the given width with a title row and a text row.
	 * Title and text are HTML and go in as they are.
	 */
	public static StringBuffer formatError(String title, String text, String width, String company) {
		StringBuffer page = new StringBuffer();
		page.append("<br><center><table width=\"" + CFunctions.escapeHtml(width) + "\" border=1 cellpadding=4 cellspacing=0>");
		page.append("<tr><td bgcolor=#0033FF><font face=arial size=3 color=white><b>" + title + "</b></font></td></tr>");
		page.append("<tr><td><font face=arial size=2>" + text + "</font></td></tr>");
		page.append("</table></center>");
		return page;
	}

	// the message patterns are MessageFormat texts; the values in them come from outside
	private static void set(String[] errors, String titleKey, String textKey, Object[] args) {
		// Every argument must be a String. The array is escaped in place, so a value from outside
		// cannot add markup, and a null becomes "null".
		for (int i = 0; i < args.length; i++)
			args[i] = CFunctions.escapeHtml((String) args[i]);
		// Errors needs at least two slots.
		errors[0] = bundle.getString(titleKey);
		errors[1] = MessageFormat.format(bundle.getString(textKey), args);
	}
}
