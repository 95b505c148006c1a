package com.melbedex.servlets;

import com.melbedex.services.protocol.GetHosts;
import com.melbedex.util.CErrors;
import com.melbedex.util.UtilityLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Logs on to a host server: asks it for the hosts it is configured with and sets up the session
 * that the history reports read, then shows the history report form.
 */
public class Logon extends HttpServlet
{
	/**
	 * Filled by the UtilityLocaleBundle constructor on the next line, so that line must stay after
	 * this one.
	 */
	private static Hashtable resourceTable = new Hashtable();
	private static UtilityLocaleBundle utilityLocaleBundle =
			new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.servlets.Logon");

	public void doGet( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
	{
		showForm( req, res, new StringBuffer() );
	}

	public void doPost( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
	{
		// The context path stands in for the company: it is stored as "Company" and prefixes the
		// redirect and the error page.
		String company = req.getContextPath();
		String hostToDo = req.getParameter( "HostAddress" );
		String userId = req.getParameter( "UserId" );
		// A port that is not a number is left at 0, which the connection then refuses. A port above
		// 32767 is kept as its 16 bits, as the requests send it.
		short PortIn = 0;
		try {
			PortIn = (short) Integer.parseInt( req.getParameter( "Port" ) );
		} catch(NumberFormatException nfe) {
		}

		// GetHosts fills slots 0 to HowMany - 1, the host asked for in slot 0.
		String[] Addresses = new String[ 1200 ];
		String[] HostNames = new String[ 1200 ];
		short[] Ports = new short[ 1200 ];
		// HowMany is the number of slots filled, at most 1200, or a negative error code.
		int HowMany = GetHosts.getHostList( hostToDo, PortIn, Addresses, HostNames, Ports );

		String[] Errors = new String[ 2 ];
		// Only a positive count sets up a session; 0 falls to the no-data error below.
		if (HowMany > 0) {
			// true creates the session when the request has none.
			HttpSession session = req.getSession( true );
			String[] hostList = new String[ HowMany ];
			for (int i = 0; i < HowMany; i++) {
				hostList[ i ] = HostNames[ i ];
				// The history reports read these keys. A host name listed twice keeps the later
				// entry.
				session.setAttribute( HostNames[ i ] + "-HostAddress", Addresses[ i ] );
				// Stored as 0 to 65535; for example, a short of -15536 is stored as 50000. The
				// reports cast it back to a short.
				session.setAttribute( HostNames[ i ] + "-Port", Integer.toString( Ports[ i ] & 0xFFFF ) );
				session.setAttribute( HostNames[ i ] + "-Access", "Yes" );
			}
			session.setAttribute( "HostNames", hostList );
			session.setAttribute( "Company", company );
			session.setAttribute( "UserId", userId );
			session.setAttribute( "Locale", req.getLocale() );
			// encodeRedirectURL adds the session id when it is needed, so the new session reaches
			// the next page.
			res.sendRedirect( res.encodeRedirectURL( company + "/jsp/history.jsp" ) );
			// Returns so that the form is not also written after the redirect.
			return;
		}
		if (HowMany == -2)
			CErrors.unknownHostError( Errors, hostToDo, PortIn );
		else if (HowMany == -4)
			CErrors.IOError( Errors, hostToDo, PortIn );
		else
			CErrors.noHistoryData( Errors, (String) resourceTable.get( "hosts" ) );
		showForm( req, res, CErrors.formatError( Errors[ 0 ], Errors[ 1 ], "592", company ) );
	}

	// the logon form, under an error block when there is one
	private void showForm( HttpServletRequest req, HttpServletResponse res, StringBuffer error )
        throws IOException
	{
		// This must come before getWriter for the UTF-8 charset to apply to the writer.
		res.setContentType( "text/html; charset=UTF-8" );
		PrintWriter out = res.getWriter();
		StringBuffer page = new StringBuffer();
		page.append( "<HTML><HEAD><TITLE>" + resourceTable.get( "title" ) + "</TITLE></HEAD><BODY>" );
		page.append( error );
		page.append( "<center><h3>" + resourceTable.get( "title" ) + "</h3>" );
		page.append( "<form action=\"" + res.encodeURL( req.getContextPath() + "/servlet/Logon" ) + "\" method=POST>" );
		page.append( "<table>" );
		page.append( "<tr><td>" + resourceTable.get( "hostAddress" ) + "</td><td><input type=text name=HostAddress value=127.0.0.1></td></tr>" );
		// 5050 is the port BaseRoute falls back to.
		page.append( "<tr><td>" + resourceTable.get( "port" ) + "</td><td><input type=text name=Port value=5050 size=6></td></tr>" );
		page.append( "<tr><td>" + resourceTable.get( "userId" ) + "</td><td><input type=text name=UserId size=8></td></tr>" );
		page.append( "<tr><td colspan=2><input type=submit value=\"" + resourceTable.get( "logon" ) + "\"></td></tr>" );
		page.append( "</table></form></center></BODY></HTML>" );
		out.println( page );
		out.close();
	}
}
