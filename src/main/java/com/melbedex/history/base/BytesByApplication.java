package com.melbedex.history.base;

import com.melbedex.services.protocol.Command_52;

import javax.servlet.http.HttpSession;

/**
 * Builds the HTML report of the applications with the most bytes over an hourly, daily or weekly
 * span, as a list or a graph, or an error page when the history read fails.
 */
public class BytesByApplication {

	public static StringBuffer getTopApplsBytes(String hostName, int startDay, short startJulDay,
		int startMonth, short startYear, short startHour, short endHour, short NumberIn,
		short ReportType, short ReportSpan, HttpSession session, int numDataPoints) {

		// DNS is empty, so it never equals "Name" and the application names are shown as read,
		// never looked up as addresses.
		return Base.getTopReport(Command_52.BYTES_BY_APPLICATION, "3.0.BytesByApplication",
			(String)Base.resourceTable.get("application"), (String)Base.resourceTable.get("bytes"),
			hostName, startJulDay, startYear, startHour, endHour, NumberIn, ReportType, ReportSpan,
			session, "", numDataPoints);
	}
}
