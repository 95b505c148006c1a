package com.melbedex.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet will call the designated options html page
 */

public class CallOptions extends HttpServlet
{
	/**
	 * POST carries the same parameters as GET, so both methods produce the same page.
	 */
	public void doPost( HttpServletRequest req,
                    HttpServletResponse res )
	        throws ServletException, IOException
	{
		doGet( req, res );
	}

	public void doGet( HttpServletRequest req,
                   HttpServletResponse res )
	        throws ServletException, IOException
	{
		// A missing OptionsHtml reaches the script as the text null, because jsEscape returns null
		// and string concatenation prints it.
		String OptionsHtml = req.getParameter( "OptionsHtml" );
		// The page is opened below "/", so leading slashes, backslashes and blanks are dropped: with
		// them the address would name another server instead of a path on this one.
		if (OptionsHtml != null)
			OptionsHtml = OptionsHtml.replaceFirst( "^[/\\\\\\s]+", "" );
		String heightIn = req.getParameter( "height" );
		if (heightIn == null)
			heightIn = "500";
		String widthIn = req.getParameter( "width" );
		if (widthIn == null)
			widthIn = "420";

// set the content type
// get an output stream to write the response

		res.setContentType( "text/html" );
		ServletOutputStream out = res.getOutputStream();

// write html page to screen

		out.println( "<script language=\"JavaScript\">" );
		// The script steps the browser back one entry before opening the window, so the opener is
		// left on the previous page.
		out.println( "history.go(-1)" );
		out.println( "OptionsWin=window.open(\"/" + jsEscape( OptionsHtml ) + "\", \"OptionsWin\"," +
					 "\"toolbar=yes,menubar=no,status=yes," +
					 "scrollbars=yes,resizable,height=" + jsEscape( heightIn ) + ",width=" + jsEscape( widthIn ) + "\");" );
		out.println( "OptionsWin.focus()" );
		out.println( "</script>" );
		out.println( "</body></html>" );
		out.close();
	}

	// escape a value for use inside a double-quoted JavaScript string in a script block
	private static String jsEscape( String value )
	{
		if (value == null)
			return null;
		// The backslash is doubled first; doing it after the quote step would double the escape
		// added to each quote. Encoding "<" as \x3c keeps a "</script>" in the value from closing
		// the block early.
		return value.replace( "\\", "\\\\" ).replace( "\"", "\\\"" )
		            .replace( "<", "\\x3c" ).replace( "\r", "\\r" ).replace( "\n", "\\n" );
	}
}
