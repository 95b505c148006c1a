package com.melbedex.history.base;

import com.melbedex.services.protocol.Command_52;

import javax.servlet.http.HttpSession;

/**
 * Builds the HTML report of the applications with the most sessions over an hourly, daily or
 * weekly span, as a list or a graph, or an error page when the history read fails.
 */
public class SessionsByApplication {

	public static StringBuffer getTopApplsSessions(String hostName, int startDay, short startJulDay,
		int startMonth, short startYear, short startHour, short endHour, short NumberIn,
		short ReportType, short ReportSpan, HttpSession session, int numDataPoints) {

		// DNS is empty, so it never equals "Name" and the application names are shown as read,
		// never looked up as addresses.
		return Base.getTopReport(Command_52.SESSIONS_BY_APPLICATION, "3.0.SessionsByApplication",
			(String)Base.resourceTable.get("application"), (String)Base.resourceTable.get("sessions"),
			hostName, startJulDay, startYear, startHour, endHour, NumberIn, ReportType, ReportSpan,
			session, "", numDataPoints);
	}
}
