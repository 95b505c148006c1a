package com.melbedex.history.base;

import com.melbedex.services.protocol.Command_53;
import com.melbedex.services.protocol.GetMonitored;

import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Builds the HTML report of the average response time of each monitored resource at each point of
 * an hourly, daily or weekly span, as a list or a graph.
 */
public class ResponseTimeForResource {

	/**
	 * Shows the first NumberIn resources that GetMonitored lists (all of them when NumberIn is 0),
	 * each by its server name where it has one; resources without data in the span are left out.
	 */
	public static StringBuffer SelectResource(String hostName, int startDay, short startJulDay,
		int startMonth, short startYear, short startHour, short endHour, short NumberIn,
		short ReportType, short ReportSpan, HttpSession session, int numDataPoints) {

		String hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
		short PortIn = (short) Integer.parseInt(session.getAttribute(hostName + "-Port").toString());
		String company = session.getAttribute("Company").toString();
		short[] end = Base.getEndDay(ReportSpan, startYear, startJulDay);

		// GetMonitored fills these from slot 0, and the 1200 slots bound how many resources can be
		// listed.
		String[] Names = new String[1200];
		String[] Addresses = new String[1200];
		String[] Thresholds = new String[1200];
		String[] Availability = new String[1200];
		int monitored = GetMonitored.getList(hostToDo, PortIn, Names, Addresses, Thresholds, Availability);
		// A NumberIn of 0 or less, or one at least the number listed, keeps every resource. For
		// example, 10 with 40 listed keeps the first 10.
		if (NumberIn > 0 && NumberIn < monitored)
			monitored = NumberIn;

		String[] names = new String[monitored];
		Vector valuesVector = new Vector();
		int count = 0;
		int result = 0;
		for (int r = 0; r < monitored; r++) {
			Vector timesVector = new Vector();
			result = Command_53.getResponseTimes(hostToDo, PortIn, ReportSpan, startYear, startJulDay,
				end[0], end[1], startHour, endHour, Addresses[r], (short)0, timesVector);
			// A failed read for any one resource ends the whole report with that error.
			if (result < 0)
				return Base.formatReadError(result, hostToDo, PortIn, company);
			// 0 means the resource has no data in the span. It is left out and count does not
			// grow, so names[0..count-1] stays aligned with valuesVector.
			if (result > 0) {
				names[count++] = (Names[r] == null) ? Addresses[r] : Names[r];
				// Only the average column (1) of each point is shown.
				valuesVector.addElement(Base.getColumn(timesVector, 1));
			}
		}
		// No listed resource had data, or none was listed.
		if (count == 0)
			return Base.formatReadError(0, hostToDo, PortIn, company);

		return Base.formatSeries("3.0.ResponseTimeForResource", (String)Base.resourceTable.get("resource"),
			(String)Base.resourceTable.get("averageMilliseconds"), names, count, valuesVector, startJulDay,
			startYear, startHour, ReportType, ReportSpan, numDataPoints, session);
	}
}
