<%@ page session="false" contentType="text/html; charset=UTF-8"
	import="java.util.Date,java.util.Locale,java.text.SimpleDateFormat,com.melbedex.util.Localizer" %><%--
	The history report form: the fields BaseRoute reads, posted to servlet/BaseRoute. It needs the
	session that Logon sets up, and sends the browser to Logon without one.
--%><%
	HttpSession session = request.getSession( false );
	if (session == null || session.getAttribute( "HostNames" ) == null) {
		response.sendRedirect( request.getContextPath() + "/servlet/Logon" );
		return;
	}
	String[] hostNames = (String[]) session.getAttribute( "HostNames" );
	String datePattern = Localizer.getShortDatePattern( (Locale) session.getAttribute( "Locale" ), true );
	String[] reportNames = { "BytesbyApplication", "TopClients(Bytes)", "SessionsbyApplication",
		"ResponseTimeforNetwork", "ResponseTimeforResource", "ApplicationUsageDetails",
		"ClientUsageDetails", "ServiceLevelforResponseTime" };
%><HTML><HEAD><TITLE>History Reports</TITLE></HEAD><BODY>
<center><h3>History Reports</h3>
<form action="<%= response.encodeURL( request.getContextPath() + "/servlet/BaseRoute" ) %>" method=POST>
<table>
<tr><td>Host</td><td><select name=HostName>
<% for (int i = 0; i < hostNames.length; i++) { %>	<option><%= hostNames[ i ].replace( "&", "&amp;" ).replace( "<", "&lt;" ) %></option>
<% } %></select></td></tr>
<tr><td>Report</td><td><select name=ReportName>
<% for (int i = 0; i < reportNames.length; i++) { %>	<option><%= reportNames[ i ] %></option>
<% } %></select></td></tr>
<tr><td>Type</td><td><input type=radio name=ReportType value=List checked>List
	<input type=radio name=ReportType value=Graph>Graph</td></tr>
<tr><td>Span</td><td><input type=radio name=ReportSpan value=Hourly>Hourly
	<input type=radio name=ReportSpan value=Daily checked>Daily
	<input type=radio name=ReportSpan value=Weekly>Weekly</td></tr>
<tr><td>Start date (<%= datePattern %>)</td><td><input type=text name=StartDate
	value="<%= new SimpleDateFormat( datePattern ).format( new Date() ) %>"></td></tr>
<tr><td>Start hour (0-23)</td><td><input type=text name=StartHour value=0 size=3></td></tr>
<tr><td>End hour (0-23, empty for 24 hours from the start hour)</td><td><input type=text name=EndHour size=3></td></tr>
<tr><td>Number of entries</td><td><input type=text name=NumberToDo value=10 size=4></td></tr>
<tr><td>Clients shown by</td><td><input type=radio name=DNS value=Address checked>Address
	<input type=radio name=DNS value=Name>Name</td></tr>
<tr><td>Application (Application Usage Details)</td><td><input type=text name=Application size=8></td></tr>
<tr><td>Client address (Client Usage Details)</td><td><input type=text name=Address size=15></td></tr>
<tr><td colspan=2><input type=submit value="Show report"></td></tr>
</table></form></center>
</BODY></HTML>
