/*
 * Deploys src/main/webapp at /melbedex in an embedded Jetty on a free loopback port, after
 * starting the HostServer stub, and drives the servlets and JSPs over HTTP. request folds the
 * status, the Location header and the body into one string, so tests check replies with startsWith
 * and contains. BaseRoute reports go through report, whose defaults follow the fields each test
 * gives.
 */
package com.melbedex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web jobs through the container: src/main/webapp at /melbedex in an embedded Jetty, against
 * the stand-in host server (host HQ served, BRANCH refusing connections).
 */
public class WebTest {

	static Server server;
	static String base;
	String cookie;

	@BeforeClass
	public static void startWebApp() throws Exception {
		LibraryTest.startHostServer();
		// Port 0 lets the system pick a free port, which is read back from the connector after
		// start to build base.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		// the annotation step runs the JSP engine's initializer
		Configuration.ClassList.setServerDefault(server).addBefore(
			JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
		WebAppContext context = new WebAppContext("src/main/webapp", "/melbedex");
		// The webapp class loader asks the test class path first, so the servlets run the same
		// classes as the tests.
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/melbedex";
	}

	@AfterClass
	public static void stopWebApp() throws Exception {
		server.stop();
	}

	// a GET when form is null, else a POST of form; returns the status, the Location and the body
	String request(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are left unfollowed so the tests can see the 302 and its Location.
		connection.setInstanceFollowRedirects(false);
		// English is asked for so the localized messages and the M/d/yyyy date form match the
		// strings checked.
		connection.setRequestProperty("Accept-Language", "en-US");
		if (cookie != null)
			connection.setRequestProperty("Cookie", cookie);
		if (form != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		// Only the name=value part before the first ";" is kept, and the cookie changes only when
		// the server sends a new one.
		String setCookie = connection.getHeaderField("Set-Cookie");
		if (setCookie != null)
			cookie = setCookie.split(";")[0];
		// HttpURLConnection throws on getInputStream for codes of 400 and above, so the body then
		// comes from the error stream.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		return connection.getResponseCode() + " " + connection.getHeaderField("Location") + "\n"
			+ new String(in.readAllBytes(), "UTF-8");
	}

	// a BaseRoute report on HQ, 2026-12-12, from the fields given; BaseRoute takes the first value
	// of a field, so these come before the defaults
	String report(String fields) throws Exception {
		return request("/servlet/BaseRoute", fields + "&HostName=HQ&StartDate=12/12/2026&StartHour=20"
			+ "&EndHour=&ReportType=List&ReportSpan=Daily&NumberToDo=5&DNS=Address");
	}

	@Before
	public void logon() throws Exception {
		String reply = request("/servlet/Logon", "HostAddress=127.0.0.1&Port=5050&UserId=tester");
		assertTrue(reply, reply.startsWith("302 " + base + "/jsp/history.jsp"));
	}

	@Test
	public void logonLeadsToTheHistoryFormWithTheConfiguredHosts() throws Exception {
		// Dropping the cookie shows the root page as seen without a session, which is the logon
		// form, before logging on again.
		cookie = null;
		assertTrue(request("/", null).contains("name=HostAddress"));
		logon();
		String form = request("/jsp/history.jsp", null);
		assertTrue(form, form.contains("<option>HQ</option>"));
		assertTrue(form.contains("<option>BRANCH</option>"));
		assertTrue(form.contains("Start date (M/d/yyyy)"));
		assertTrue(form.contains("<option>ServiceLevelforResponseTime</option>"));
	}

	@Test
	public void logonToAPortThatRefusesShowsTheError() throws Exception {
		cookie = null;
		// Nothing listens on 5051, so logon stays on its own page with status 200 and shows the
		// error.
		String reply = request("/servlet/Logon", "HostAddress=127.0.0.1&Port=5051&UserId=tester");
		assertTrue(reply, reply.startsWith("200"));
		assertTrue(reply.contains("The communication with the host 127.0.0.1 on port 5051 failed."));
		assertTrue(reply.contains("name=HostAddress"));
	}

	@Test
	public void eachReportThroughBaseRoute() throws Exception {
		// Each pair holds the fields put before the defaults and a text the page must contain;
		// DNS=Name there wins over the default DNS=Address.
		String[][] reports = {
			{ "ReportName=BytesbyApplication", "HTTP" },
			{ "ReportName=TopClients(Bytes)&DNS=Name", "ftp01.hq.example" },
			{ "ReportName=SessionsbyApplication", "TELNET" },
			{ "ReportName=ResponseTimeforNetwork", "Maximum" },
			{ "ReportName=ResponseTimeforResource", "WEBSRV02" },
			{ "ReportName=ApplicationUsageDetails&Application=ftp&DNS=Name", "web02.hq.example" },
			{ "ReportName=ClientUsageDetails&Address=10.1.1.12", "TELNET" },
			{ "ReportName=ServiceLevelforResponseTime", "name=\"Threshold\"" } };
		for (int i = 0; i < reports.length; i++) {
			String page = report(reports[i][0]);
			assertTrue(reports[i][0] + page, page.startsWith("200") && page.contains(reports[i][1]));
			assertFalse(reports[i][0] + page, page.contains("Error</b>"));
		}
	}

	@Test
	public void aTopReportAsAListAndAsAGraph() throws Exception {
		// Hourly from hour 22 with only two entries, so the third application, TELNET, is cut.
		String list = report("ReportName=BytesbyApplication&ReportSpan=Hourly&StartHour=22&NumberToDo=2");
		// hour 22: HTTP 30,000 + 150,000 at 22:05, then FTP; TELNET is third
		assertTrue(list, list.contains("180,000"));
		assertFalse(list.contains("TELNET"));
		assertTrue(list.contains("OptionsHtml value=\"melbedex/jsp/history.jsp\""));

		String graph = report("ReportName=BytesbyApplication&ReportType=Graph&NumberToDo=3");
		assertTrue(graph, graph.contains("HTTP") && graph.contains("TELNET"));
		assertFalse(graph.contains("<table border=2>"));
	}

	@Test
	public void inputChecksShowTheirMessages() throws Exception {
		// A start date with dashes fails the M/d/yyyy form; "ReportName=" sends an empty name,
		// since the defaults carry no ReportName.
		String[][] checks = {
			{ "ReportName=BytesbyApplication&StartDate=12-12-2026", "Enter a valid start date." },
			{ "ReportName=BytesbyApplication&StartHour=10&EndHour=9", "The start hour is later than the end hour." },
			{ "ReportName=ApplicationUsageDetails", "Enter an application name." },
			{ "ReportName=ClientUsageDetails&Address=10.1.1.5&ReportType=Graph", "The graph option is not available" },
			{ "ReportName=TopClients(Bytes)&NumberToDo=0", "This report needs at least 1 entry." },
			{ "ReportName=", "Select a report." } };
		for (int i = 0; i < checks.length; i++) {
			String page = report(checks[i][0]);
			assertTrue(checks[i][0] + page, page.contains(checks[i][1]));
		}
	}

	@Test
	public void withoutASessionOrAHostOrAConnection() throws Exception {
		// HostName=NOWHERE comes first, so it wins over the default HQ and no configured host
		// matches.
		String unknown = report("ReportName=BytesbyApplication&HostName=NOWHERE");
		assertTrue(unknown, unknown.startsWith("302 " + base + "/jsp/reporterror.jsp?HostName=NOWHERE&ErrCode=-5"));
		assertTrue(request("/jsp/reporterror.jsp?HostName=NOWHERE&ErrCode=-5", null).contains("no host named \"NOWHERE\""));

		String refused = report("ReportName=BytesbyApplication&HostName=BRANCH");
		assertTrue(refused, refused.contains("The communication with the host 127.0.0.1 on port 5051 failed."));

		// Without the cookie there is no session, so BaseRoute redirects to Logon.
		cookie = null;
		assertTrue(report("ReportName=BytesbyApplication").startsWith("302 " + base + "/servlet/Logon"));
	}

	@Test
	public void aHostOnAPortAbove32767() throws Exception {
		// the stand-in once more, in its own process, with HQ on a free port, which Linux takes
		// from its ephemeral range above 32767
		int port;
		// The socket is closed at the end of the block, so the stub can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Such a port is above 32767, the largest value a Java short holds, and the library takes
		// ports as shorts.
		assertTrue("port " + port, port > 32767);
		Path data = Files.createTempFile("hostdata", ".txt");
		// The replace matches only this exact text of the HQ record; without a match the stub
		// tries 5050, which this JVM already holds, and the check on its first line fails.
		Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/hostdata.txt")), "UTF-8")
			.replace("host HQ 127.0.0.1 5050", "host HQ 127.0.0.1 " + port).getBytes("UTF-8"));
		// The stub runs as a single source file; errors are merged into its output, so a failed
		// start shows in the line read below.
		Process hostServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"stubs/HostServer.java", data.toString(), "HQ").redirectErrorStream(true).start();
		try {
			// its first line tells that it listens
			String listening = new BufferedReader(new InputStreamReader(hostServer.getInputStream())).readLine();
			// readLine blocks until the stub prints this line, which comes after its bind, so the
			// logon below never runs before the port is open.
			assertTrue(listening, listening.endsWith(":" + port));
			cookie = null;
			String reply = request("/servlet/Logon", "HostAddress=127.0.0.1&Port=" + port + "&UserId=tester");
			assertTrue(reply, reply.startsWith("302 " + base + "/jsp/history.jsp"));
			String page = report("ReportName=BytesbyApplication");
			assertTrue(page, page.startsWith("200") && page.contains("HTTP"));
		} finally {
			// Runs even when an assertion fails, so no process or temporary file is left behind.
			hostServer.destroy();
			Files.delete(data);
		}
	}

	@Test
	public void callOptionsOpensTheOptionsPage() throws Exception {
		// A page given without a leading slash gets one before the window opens on it.
		String script = request("/servlet/CallOptions", "OptionsHtml=" + URLEncoder.encode("melbedex/jsp/history.jsp", "UTF-8"));
		assertTrue(script, script.contains("OptionsWin=window.open(\"/melbedex/jsp/history.jsp\", \"OptionsWin\","));
		assertTrue(script.contains("height=500,width=420"));
		// a page given from the root stays on this server
		script = request("/servlet/CallOptions", "OptionsHtml=" + URLEncoder.encode("/melbedex/jsp/history.jsp", "UTF-8"));
		assertTrue(script, script.contains("OptionsWin=window.open(\"/melbedex/jsp/history.jsp\""));
	}

	@Test
	public void serviceLevelFromBaseRoutesForm() throws Exception {
		String form = report("ReportName=ServiceLevelforResponseTime&StartHour=22&ReportSpan=Hourly");
		assertTrue(form, form.contains("<form action=/melbedex/servlet/ServiceLevelForResponseTime method=GET>"));
		// the hidden fields of BaseRoute's form, then the choices made in it
		StringBuffer query = new StringBuffer("?");
		// Captures each hidden field's name and value, where the quotes are optional and the value
		// stops at a quote or the closing ">".
		Matcher hidden = Pattern.compile("type=hidden name=(\\w+) value=\"?([^\">]*)").matcher(form);
		while (hidden.find())
			query.append(hidden.group(1) + "=" + hidden.group(2) + "&");
		String page = request("/servlet/ServiceLevelForResponseTime" + query + "CompareTo=Maximum&PacketSizes=1024&Threshold=40", null);
		// hour 22, packets of 1024 bytes: 35 ms at 22:40 and 30 ms at 22:50, both within 40 ms
		assertTrue(page, page.contains("2 of 2 points (100%) within 40 ms"));

		String invalid = request("/servlet/ServiceLevelForResponseTime" + query + "CompareTo=Average&PacketSizes=All&Threshold=fast", null);
		assertTrue(invalid, invalid.contains("The response time threshold is not a number."));
	}
}
