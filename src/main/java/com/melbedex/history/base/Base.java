package com.melbedex.history.base;

import com.melbedex.services.protocol.Command_52;
import com.melbedex.services.protocol.GetDns;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.UtilityLocaleBundle;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * What the history reports of this package share: the span of a request, the report titles, the
 * list and graph forms of a set of series, and the error page for a failed read.
 */
public class Base {

	/**
	 * Filled by the UtilityLocaleBundle constructor on the next line, so that line must stay after
	 * this one; the static initializers run top to bottom.
	 */
	static Hashtable resourceTable = new Hashtable();
	static private UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.history.base.Base");
	/**
	 * Read from the bundle, so this line must stay after the bundle is built; the number formatter
	 * below depends on it in turn.
	 */
	static Locale locale = utilityLocaleBundle.getLocale();
	// shared by all requests and not thread-safe, so each use holds its lock
	static private NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

	/**
	 * Returns the end year and end julian day of a span: the start day, or six days after it when
	 * the span is weekly (3), carried into the next year through the calendar.
	 */
	public static short[] getEndDay(short ReportSpan, short startYear, short startJulDay) {
		// For any span but weekly, the end is the start day itself. For example, a daily span
		// starting on day 45 of 2003 also ends on day 45 of 2003.
		short[] end = { startYear, startJulDay };
		if (ReportSpan == 3) {
			// The calendar carries the day into the next year. For example, day 362 of 2003 plus 6
			// gives day 3 of 2004, since 2003 has 365 days.
			GregorianCalendar date = new GregorianCalendar();
			date.set(GregorianCalendar.YEAR, startYear);
			date.set(GregorianCalendar.DAY_OF_YEAR, startJulDay);
			date.add(GregorianCalendar.DAY_OF_YEAR, 6);
			end[0] = (short)date.get(GregorianCalendar.YEAR);
			end[1] = (short)date.get(GregorianCalendar.DAY_OF_YEAR);
		}
		return end;
	}

	/**
	 * The title of a report over the span: by minute for an hour, by hour for a day, by day for a
	 * week.
	 */
	static String getReportTitle(short ReportSpan, short startJulDay, short startYear, short startHour) {
		// Span 3 with index 0 formats the start date in the by-day form, whatever span the report
		// covers.
		String startDateForTitle = Localizer.formatTimeStampIndex((short)3, 0, startJulDay, startYear, startHour, locale);
		if (ReportSpan == 1) {
			Object[] msgArgs = {startDateForTitle, Short.toString(startHour)};
			return MessageFormat.format((String)resourceTable.get("hourlyByMinuteReportTitle"), msgArgs);
		} else if (ReportSpan == 2) {
			Object[] msgArgs = {startDateForTitle};
			return MessageFormat.format((String)resourceTable.get("dailyByHourReportTitle"), msgArgs);
		}
		// Any span other than 1 or 2 gets the weekly title; index 6 is the last of its seven days.
		String endDateForTitle = Localizer.formatTimeStampIndex((short)3, 6, startJulDay, startYear, startHour, locale);
		Object[] msgArgs = {startDateForTitle, endDateForTitle};
		return MessageFormat.format((String)resourceTable.get("weeklyByDayReportTitle"), msgArgs);
	}

	/**
	 * Reads the top NumberIn entries of a data type (see Command_52) over the span and shows them;
	 * client addresses are shown by name when DNS is "Name".
	 */
	static StringBuffer getTopReport(short dataType, String key, String nameHeader, String valueHeader,
		String hostName, short startJulDay, short startYear, short startHour, short endHour,
		short NumberIn, short ReportType, short ReportSpan, HttpSession session, String DNS,
		int numDataPoints) {

		// Throws NullPointerException if the session has no address or port stored under this
		// host name.
		String hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
		// The session holds the port as 0 to 65535, so a port above 32767 turns negative here. The
		// & 0xFFFF at the socket restores it.
		short PortIn = (short) Integer.parseInt(session.getAttribute(hostName + "-Port").toString());
		String company = session.getAttribute("Company").toString();
		short[] end = getEndDay(ReportSpan, startYear, startJulDay);

		// Command_52 reads at most names.length entries, so no more than 250 come back, whatever
		// NumberIn asks for.
		String[] names = new String[250];
		Vector valuesVector = new Vector();
		int count = Command_52.getTopData(hostToDo, PortIn, dataType, ReportSpan, startYear,
			startJulDay, end[0], end[1], startHour, endHour, NumberIn, names, valuesVector);
		// 0 (no data) and every negative code go to the error page.
		if (count <= 0)
			return formatReadError(count, hostToDo, PortIn, company);

		if (utilityLocaleBundle.compareTo(DNS, "Name") == 0) {
			// The four octets of each dotted address, one array per octet, in the form GetDns
			// takes them.
			int[][] fields = new int[4][count];
			for (int i = 0; i < count; i++) {
				fields[0][i] = CFunctions.parseAddressField1(names[i]);
				fields[1][i] = CFunctions.parseAddressField2(names[i]);
				fields[2][i] = CFunctions.parseAddressField3(names[i]);
				fields[3][i] = CFunctions.parseAddressField4(names[i]);
			}
			// Its result is not checked: on any error GetDns leaves each name as its dotted
			// address.
			GetDns.getName(hostToDo, PortIn, (short)count, fields[0], fields[1], fields[2], fields[3], names);
		}
		return formatSeries(key, nameHeader, valueHeader, names, count, valuesVector, startJulDay,
			startYear, startHour, ReportType, ReportSpan, numDataPoints, session);
	}

	/**
	 * One column (0 minimum, 1 average, 2 maximum) of the float[3] points that Command_53 reads.
	 */
	static float[] getColumn(Vector timesVector, int column) {
		float[] values = new float[timesVector.size()];
		for (int k = 0; k < values.length; k++) {
			values[k] = ((float[])timesVector.elementAt(k))[column];
		}
		return values;
	}

	/**
	 * Shows count series, names[i] with the float[] of its point values at valuesVector element
	 * i, for at most numDataPoints points: as a list of name, time and value rows of the points
	 * with data when ReportType is 0, as a bar graph when it is 1.
	 */
	static StringBuffer formatSeries(String key, String nameHeader, String valueHeader,
		String[] names, int count, Vector valuesVector, short startJulDay, short startYear,
		short startHour, short ReportType, short ReportSpan, int numDataPoints, HttpSession session) {

		StringBuffer page = new StringBuffer();
		String reportTitle = getReportTitle(ReportSpan, startJulDay, startYear, startHour);

		// The shortest series bounds the points shown, so no series is read past its end. For
		// example, numDataPoints 60 with series of 60 and 24 points shows 24.
		int points = numDataPoints;
		for (int i = 0; i < count; i++) {
			points = Math.min(points, ((float[])valuesVector.elementAt(i)).length);
		}

		if (ReportType == 0) {
			page.append("<br><center><b><font size=3>" + reportTitle + "</font></b></center><br>");
			page.append("<center><table border=2>");
			page.append("<th><font size=2>" + nameHeader + "</th>");
			page.append("<th><font size=2>" + (String)resourceTable.get("time") + "</th>");
			page.append("<th><font size=2>" + valueHeader + "</th>");
			for (int i = 0; i < count; i++) {
				float[] values = (float[])valuesVector.elementAt(i);
				for (int k = 0; k < points; k++) {
					// points without data are left out of the list
					if (values[k] == 0)
						continue;
					// Names come from the host server or DNS, so they are encoded before they go
					// into the page.
					page.append("<tr><td><font size=2>" + ApplicationUsageDetails.htmlEncode(names[i]) + "</td>");
					page.append("<td align=right><font size=2>" +
						Localizer.formatTimeStampIndex(ReportSpan, k, startJulDay, startYear, startHour, locale) + "</td>");
					synchronized (numberFormatter) {
						page.append("<td align=right><font size=2>" + numberFormatter.format(values[k]) + "</td></tr>");
					}
				}
			}
			page.append("</table></center>");
			return page;
		}

		// One comma-separated list of whole values per series, and the time labels as the legend.
		String[] seriesValues = new String[count];
		for (int i = 0; i < count; i++) {
			float[] values = (float[])valuesVector.elementAt(i);
			StringBuffer list = new StringBuffer();
			for (int k = 0; k < points; k++) {
				// Whole values only; for example, 12.5 becomes 13.
				list.append((k == 0 ? "" : ",") + Math.round(values[k]));
			}
			seriesValues[i] = list.toString();
		}
		StringBuffer legend = new StringBuffer();
		for (int k = 0; k < points; k++) {
			// The labels are joined with commas, which is why getGraphLabel must never return one.
			legend.append((k == 0 ? "" : ",") + getGraphLabel(ReportSpan, k, startJulDay, startYear, startHour));
		}
		String DefaultHeight = "300";
		String DefaultBarFormat = "No";
		// More than four series switch on the bar format and take a taller graph, taller still for
		// a daily span.
		if (count > 4) {
			DefaultBarFormat = "yes";
			DefaultHeight = "340";
			if (ReportSpan == 2)
				DefaultHeight = "500";
		}
		page.append(GFunctions.getLogo(key, valueHeader, session));
		page.append("<center>" + GFunctions.getMultSeriesFlip(key, count, legend.toString(), reportTitle,
			valueHeader, names, seriesValues, session, "Bar", DefaultHeight, "700",
			DefaultBarFormat, count) + "</center>");
		return page;
	}

	/**
	 * A short label of point k, with no comma: the minute of the hour, the hour of the day, or
	 * the date of the day.
	 */
	public static String getGraphLabel(short ReportSpan, int k, short startJulDay, short startYear, short startHour) {
		if (ReportSpan == 1)
			return startHour + ":" + (k < 10 ? "0" : "") + k;
		if (ReportSpan == 2)
			return Integer.toString((startHour + k) % 24);
		String[] Dates = new String[3];
		CFunctions.getReverseJulian(startJulDay + k, startYear, Dates);
		return Localizer.getCustomLocalShortDate(Dates[1], Dates[0], Dates[2], locale);
	}

	/**
	 * The error page for a failed read: no data (0), an unknown host (-2), an I/O failure (-4),
	 * or any other error.
	 */
	public static StringBuffer formatReadError(int commandResult, String hostToDo, short PortIn, String company) {
		// Both parts are filled by one CErrors call below and then passed to formatError.
		String[] Errors = new String[2];
		if (commandResult == 0)
			CErrors.noHistoryData(Errors, "History");
		else if (commandResult == -2)
			CErrors.unknownHostError(Errors, hostToDo, PortIn);
		else if (commandResult == -4)
			CErrors.IOError(Errors, hostToDo, PortIn);
		else
			CErrors.unknownError(Errors);
		return CErrors.formatError(Errors[0], Errors[1], "592", company);
	}
}
