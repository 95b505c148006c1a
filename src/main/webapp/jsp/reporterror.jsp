<%@ page session="false" contentType="text/html; charset=UTF-8" %><%--
	Where BaseRoute sends a request whose host has no entry in the session (ErrCode -5).
--%><%!
	// escape plain text for use in HTML content
	private static String escape( String value ) {
		return String.valueOf( value ).replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
	}
%><HTML><HEAD><TITLE>Report error</TITLE></HEAD><BODY>
<center><h3>Report error <%= escape( request.getParameter( "ErrCode" ) ) %></h3>
<p>The session holds no host named "<%= escape( request.getParameter( "HostName" ) ) %>", or no user id.
Log on to the host server again.</p>
<p><a href="<%= request.getContextPath() %>/servlet/Logon">Log on</a></p>
</center></BODY></HTML>
