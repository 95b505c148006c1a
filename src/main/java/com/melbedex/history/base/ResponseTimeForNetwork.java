package com.melbedex.history.base;

import com.melbedex.services.protocol.Command_53;

import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Builds the HTML report of the network's minimum, average and maximum response time at each
 * point of an hourly, daily or weekly span, as a list or a graph.
 */
public class ResponseTimeForNetwork {

	public static StringBuffer getNetworkRT(String hostName, int startDay, short startJulDay,
		int startMonth, short startYear, short startHour, short endHour, short NumberIn,
		short ReportType, short ReportSpan, HttpSession session, int numDataPoints) {

		// Throws NullPointerException when the session has no address or port stored under this
		// host name.
		String hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
		short PortIn = (short) Integer.parseInt(session.getAttribute(hostName + "-Port").toString());
		String company = session.getAttribute("Company").toString();
		short[] end = Base.getEndDay(ReportSpan, startYear, startJulDay);

		// Address 0.0.0.0 and packet size 0 ask for every record of the network.
		Vector timesVector = new Vector();
		int points = Command_53.getResponseTimes(hostToDo, PortIn, ReportSpan, startYear, startJulDay,
			end[0], end[1], startHour, endHour, "0.0.0.0", (short)0, timesVector);
		// 0 (no data) and every negative code go to the error page.
		if (points <= 0)
			return Base.formatReadError(points, hostToDo, PortIn, company);

		// One series per column, in the order of the float[3] points: 0 minimum, 1 average, 2
		// maximum.
		String[] names = { (String)Base.resourceTable.get("minimum"),
			(String)Base.resourceTable.get("average"), (String)Base.resourceTable.get("maximum") };
		Vector valuesVector = new Vector();
		for (int j = 0; j < 3; j++) {
			valuesVector.addElement(Base.getColumn(timesVector, j));
		}
		// The count of 3 must match the three names and columns above.
		return Base.formatSeries("3.0.ResponseTimeForNetwork", (String)Base.resourceTable.get("responseTime"),
			(String)Base.resourceTable.get("milliseconds"), names, 3, valuesVector, startJulDay, startYear,
			startHour, ReportType, ReportSpan, numDataPoints, session);
	}
}
