/*
 * Builds the service level report for one host. doGet checks the session and the host's stored
 * address, parses the span and report options, fetches one float[] per point (minimum, average,
 * maximum) through Command_53 and wraps either an error block or formatServiceLevel's page in the
 * history menu. formatServiceLevel compares the chosen column of each point with the threshold and
 * builds the table rows and both graph series in a single pass. It reads resourceTable, which
 * doGet refills at the start of each request, so it has to run after that setup.
 */
package com.melbedex.servlets.history.base;

import com.melbedex.history.base.Base;
import com.melbedex.services.protocol.Command_53;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The service level report that BaseRoute's ServiceLevelforResponseTime form posts to: the chosen
 * response time (minimum, average or maximum) at each point of the span against a threshold, and
 * the share of points within it.
 */

public class ServiceLevelForResponseTime extends HttpServlet
	implements SingleThreadModel
{
   private ServletLocaleBundle servletLocaleBundle;
   /**
    * Filled by ServletLocaleBundle's constructor with the bundle's entries (title, yes, no,
    * summary and the column and series labels).
    */
   private Hashtable resourceTable;

	public void doPost( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
	{
  		doGet( req, res );
  	}

	public void doGet( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
	{
		HttpSession session = null;
		PrintWriter out = null;
		Locale locale = null;
		String company = req.getContextPath();
		String hostName = null;
		String hostToDo = null;
		// Only a fallback; the port stored in the session for the host replaces it.
		short PortIn = 5050;

		// As in BaseRoute: no session set up at logon sends the request to Logon.
		try {
			resourceTable = new Hashtable();
			servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
			                  "resources.com.melbedex.servlets.history.base.ServiceLevelForResponseTime");
			session = servletLocaleBundle.getSession();
			out = servletLocaleBundle.getPrintWriter();
			locale = servletLocaleBundle.getLocale();
		} catch(NullPointerException npe) {
			res.sendRedirect( "Logon" );
			return;
		}

		boolean abort = false;
		hostName = req.getParameter( "HostName" );
		try {
			// A missing attribute makes toString throw NullPointerException, which sets abort. A
			// missing HostName parameter turns the key into "null-HostAddress".
			hostToDo = session.getAttribute( hostName + "-HostAddress" ).toString();
			// The cast keeps only the low 16 bits, so a stored 40000 becomes -25536; CErrors masks
			// it back with 0xFFFF when it shows the port.
			PortIn = (short) Integer.parseInt( session.getAttribute( hostName + "-Port" ).toString() );
		} catch(NullPointerException npe) {
			abort = true;
		}
		// A missing host entry and a session without a UserId both lead to the same error page,
		// with code -5.
		if (abort || CFunctions.gotUserIdNew( hostToDo, PortIn, session, req )) {
			res.sendRedirect( CFunctions.filterURL( "/jsp/reporterror.jsp?" + "HostName=" +
										hostName + "&ErrCode=" + -5, company ));
			return;
		}

		// The span fields come from BaseRoute's form, which has already checked them; the end day
		// fields it sends are 0, so the end day is worked out here as the reports do.
		short startYear = Short.parseShort( req.getParameter( "StartYear" ) );
		short startJulDay = Short.parseShort( req.getParameter( "StartJulDay" ) );
		short startHour = Short.parseShort( req.getParameter( "StartHour" ) );
		short endHour = Short.parseShort( req.getParameter( "EndHour" ) );
		short ReportType = Short.parseShort( req.getParameter( "ReportType" ) );
		short ReportSpan = Short.parseShort( req.getParameter( "ReportSpan" ) );
		short[] end = Base.getEndDay( ReportSpan, startYear, startJulDay );

		// CompareTo picks the column of the reply: 0 minimum, 1 average, 2 maximum.
		String compareTo = String.valueOf( req.getParameter( "CompareTo" ) );
		// Any other value, including a missing parameter (which String.valueOf turns into "null"),
		// keeps the average.
		int column = 1;
		if (compareTo.compareTo( "Minimum" ) == 0)
			column = 0;
		if (compareTo.compareTo( "Maximum" ) == 0)
			column = 2;
		// All asks for every packet size, sent as 0.
		String packetSizes = String.valueOf( req.getParameter( "PacketSizes" ) );
		short packetSize = 0;
		if (packetSizes.compareTo( "All" ) != 0)
			packetSize = Short.parseShort( packetSizes );
		String[] Errors = new String[ 2 ];
		StringBuffer page = null;
		float threshold = 0;
		try {
			// A missing Threshold becomes "null" and, like "abc", fails to parse, so the page
			// becomes the 592-wide error block instead of the report.
			threshold = Float.parseFloat( String.valueOf( req.getParameter( "Threshold" ) ) );
		} catch(NumberFormatException nfe) {
			CErrors.invalidThreshold( Errors );
			page = CErrors.formatError( Errors[ 0 ], Errors[ 1 ], "592", company );
		}

		// page is still null here only when the threshold parsed.
		if (page == null) {
			Vector timesVector = new Vector();
			int points = Command_53.getResponseTimes( hostToDo, PortIn, ReportSpan, startYear, startJulDay,
				end[ 0 ], end[ 1 ], startHour, endHour, "0.0.0.0", packetSize, timesVector );
			// Zero or a negative count is a read error code, which Base.formatReadError turns into
			// the error page.
			if (points <= 0)
				page = Base.formatReadError( points, hostToDo, PortIn, company );
			else
				page = formatServiceLevel( timesVector, column, threshold, startJulDay, startYear,
					startHour, ReportType, ReportSpan, session, locale );
		}

		String title = (String) resourceTable.get( "title" );
		StringBuffer outBuffer = new StringBuffer();
		outBuffer.append( "<HTML><HEAD><TITLE>" + title + "</TITLE></HEAD><BODY>" );
		// The menu goes in before the report body and gets the same title, inserted as it is.
		Menu.setupHistory( res, session, hostName, title, true, "History", BaseRoute.BASE_OPTION, outBuffer );
		outBuffer.append( page );
		outBuffer.append( "</BODY></HTML>" );
		out.println( outBuffer );
		out.close();
	}

	// the value of each point against the threshold, as a list or a graph, and the share of the
	// points with data that are within it
	private StringBuffer formatServiceLevel( Vector timesVector, int column, float threshold,
		short startJulDay, short startYear, short startHour, short ReportType, short ReportSpan,
		HttpSession session, Locale locale )
	{
		// Formats with the user's grouping and decimal marks, for both the values and the summary.
		NumberFormat numberFormatter = NumberFormat.getNumberInstance( locale );
		StringBuffer page = new StringBuffer();
		StringBuffer rows = new StringBuffer();
		StringBuffer legend = new StringBuffer();
		StringBuffer values = new StringBuffer();
		StringBuffer limits = new StringBuffer();
		// withData counts points whose maximum is above 0, and within counts those whose chosen
		// column is at or under the threshold.
		int withData = 0;
		int within = 0;
		for (int k = 0; k < timesVector.size(); k++) {
			float[] times = (float[]) timesVector.elementAt( k );
			// Stays empty for points without data, yet their rows and graph values are still
			// written.
			String mark = "";
			// A point without records has a maximum of 0 and is not counted.
			if (times[ 2 ] > 0) {
				withData++;
				if (times[ column ] <= threshold) {
					within++;
					mark = (String) resourceTable.get( "yes" );
				} else {
					mark = (String) resourceTable.get( "no" );
				}
			}
			rows.append( "<tr><td align=right><font size=2>" +
				Localizer.formatTimeStampIndex( ReportSpan, k, startJulDay, startYear, startHour, locale ) +
				"</td><td align=right><font size=2>" + numberFormatter.format( times[ column ] ) +
				"</td><td align=center><font size=2>" + mark + "</td></tr>" );
			// legend, values and limits grow in step, one entry per point, so the graph's labels
			// line up with both series.
			legend.append( (k == 0 ? "" : ",") + Base.getGraphLabel( ReportSpan, k, startJulDay, startYear, startHour ) );
			values.append( (k == 0 ? "" : ",") + Math.round( times[ column ] ) );
			// The threshold is repeated at every point so it draws as a second series; Math.round
			// turns 99.6 into 100.
			limits.append( (k == 0 ? "" : ",") + Math.round( threshold ) );
		}

		// Integer division truncates the share. Example: points with maximum 0, then averages 80,
		// 120 and 90 against a threshold of 100 give withData 3, within 2 and 100*2/3 = 66. The
		// guard gives 0 when no point has data.
		Object msgArgs[] = { Integer.toString( within ), Integer.toString( withData ),
			numberFormatter.format( withData == 0 ? 0 : 100 * within / withData ), numberFormatter.format( threshold ) };
		// The summary pattern gets {0} within, {1} withData, {2} the percent and {3} the
		// threshold.
		String summary = MessageFormat.format( (String) resourceTable.get( "summary" ), msgArgs );
		page.append( "<br><center><b><font size=3>" + summary + "</font></b></center><br>" );

		// Type 1 draws the graph; every other value gives the table.
		if (ReportType == 1) {
			String[] seriesNames = { (String) resourceTable.get( "responseTime" ), (String) resourceTable.get( "threshold" ) };
			String[] seriesValues = { values.toString(), limits.toString() };
			page.append( GFunctions.getLogo( "3.0.ServiceLevel", (String) resourceTable.get( "milliseconds" ), session ) );
			// count 2 matches the two series. "No" draws the bars side by side in a chart 300
			// pixels high and 700 wide.
			page.append( "<center>" + GFunctions.getMultSeriesFlip( "3.0.ServiceLevel", 2, legend.toString(), summary,
				(String) resourceTable.get( "milliseconds" ), seriesNames, seriesValues, session, "Bar", "300", "700", "No", 2 ) + "</center>" );
		} else {
			page.append( "<center><table border=2>" );
			page.append( "<th><font size=2>" + resourceTable.get( "time" ) + "</th>" );
			page.append( "<th><font size=2>" + resourceTable.get( "responseTime" ) + "</th>" );
			page.append( "<th><font size=2>" + resourceTable.get( "withinThreshold" ) + "</th>" );
			page.append( rows );
			page.append( "</table></center>" );
		}
		return page;
	}
}
