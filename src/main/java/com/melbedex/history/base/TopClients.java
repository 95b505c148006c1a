package com.melbedex.history.base;

import com.melbedex.services.protocol.Command_52;

import javax.servlet.http.HttpSession;

/**
 * Builds the HTML report of the client addresses with the most bytes over an hourly, daily or
 * weekly span, as a list or a graph, the clients shown by name when DNS is "Name".
 */
public class TopClients {

	public static StringBuffer getTopClientsBytes(String hostName, int startDay, short startJulDay,
		int startMonth, short startYear, short startHour, short endHour, short NumberIn,
		short ReportType, short ReportSpan, HttpSession session, String DNS, int numDataPoints) {

		// DNS is passed on, so with "Name" each client address is looked up by name; otherwise the
		// dotted addresses are shown.
		return Base.getTopReport(Command_52.BYTES_BY_CLIENT, "3.0.TopClients",
			(String)Base.resourceTable.get("client"), (String)Base.resourceTable.get("bytes"),
			hostName, startJulDay, startYear, startHour, endHour, NumberIn, ReportType, ReportSpan,
			session, DNS, numDataPoints);
	}
}
