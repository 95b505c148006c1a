/*
 * Runs the library's protocol, page and bean classes against the HostServer stub, which is started
 * in this JVM with only host HQ listening. Each test calls one method with HOST and PORT and
 * checks values taken from stubs/hostdata.txt, so edits to that file change these expectations.
 * session() gives the report builders the attributes they read.
 */
package com.melbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melbedex.history.ftp.TotalFtpUsersInfo;
import com.melbedex.services.protocol.AllParse;
import com.melbedex.services.protocol.DoNetstat;
import com.melbedex.services.protocol.GetHosts;
import com.melbedex.services.protocol.GetMonitored;
import com.melbedex.services.protocol.GetServerNames;
import com.melbedex.util.SetupTabs;
import com.melbedex.util.SnmpPage;
import com.melbedex.util.bean.HistoricalApplicationWorkloadDetailBean;
import com.melbedex.util.bean.SysPoint;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The library jobs against the stand-in host server of stubs/, serving stubs/hostdata.txt: host
 * HQ on 127.0.0.1:5050. BRANCH (port 5051) is left unserved, so its port refuses connections.
 */
public class LibraryTest {

	/**
	 * The address and port of the HQ record; PORT is a short because the library methods take
	 * their ports as shorts.
	 */
	static final String HOST = "127.0.0.1";
	static final short PORT = 5050;

	@BeforeClass
	public static void startHostServer() throws Exception {
		// HostServer is in the unnamed package, which code in a named package cannot import, so
		// its main is found and invoked by reflection; main returns at once when already started,
		// so WebTest can call this too.
		Class.forName("HostServer").getMethod("main", String[].class)
			.invoke(null, (Object) new String[] { "stubs/hostdata.txt", "HQ" });
	}

	// a session holding the values the reports read, for HQ
	static HttpSession session() {
		final Hashtable values = new Hashtable();
		values.put("HQ-HostAddress", HOST);
		values.put("HQ-Port", "5050");
		values.put("Company", "/melbedex");
		// Only getAttribute answers from the table; every other method gets null, and a method
		// with a primitive return type turns that null into a NullPointerException.
		return (HttpSession) Proxy.newProxyInstance(LibraryTest.class.getClassLoader(),
			new Class[] { HttpSession.class },
			(proxy, method, args) -> method.getName().equals("getAttribute") ? values.get(args[0]) : null);
	}

	@Test
	public void hostListHasTheHostAskedForInSlotZero() {
		String[] addresses = new String[3];
		String[] names = new String[3];
		short[] ports = new short[3];
		// The stub's host list holds every host record, the unserved BRANCH included, so two hosts
		// come back.
		assertEquals(2, GetHosts.getHostList(HOST, PORT, addresses, names, ports));
		// sorted by name BRANCH comes first, but the host asked for takes slot 0
		assertEquals("HQ", names[0]);
		assertEquals(PORT, ports[0]);
		assertEquals("BRANCH", names[1]);
		assertEquals(HOST, addresses[1]);
		assertEquals(5051, ports[1]);
	}

	@Test
	public void serverNamesAndMonitoredAddressesJoinByAddress() {
		String[] addresses = new String[10];
		String[] names = new String[10];
		assertEquals(3, GetServerNames.getNames(HOST, PORT, addresses, names));
		assertEquals("FTPSRV01", names[0]);
		assertEquals("10.1.1.5", addresses[0]);

		String[] monitoredNames = new String[10];
		String[] thresholds = new String[10];
		String[] availability = new String[10];
		// The addresses from getNames go back in, and each monitored address comes out with the
		// server name of the same address, or null when no server has it.
		assertEquals(3, GetMonitored.getList(HOST, PORT, monitoredNames, addresses, thresholds, availability));
		// sorted as text: 10.1.1.12, 10.1.1.33, 10.1.1.5; 10.1.1.33 has no server name
		assertEquals("WEBSRV02", monitoredNames[0]);
		assertNull(monitoredNames[1]);
		assertEquals("FTPSRV01", monitoredNames[2]);
		assertEquals("250", thresholds[2]);
	}

	@Test
	public void connectionsOfAnAddressAndOneByItsId() {
		String page = AllParse.getPage(HOST, PORT, "10.1.1.5", new String[] { "FTP" }, 1).toString();
		assertTrue(page.contains("00001201"));
		assertTrue(page.contains("00001202"));
		assertFalse(page.contains("00001203"));

		String one = AllParse.getConnectIDPage(HOST, PORT, "10.1.1.5", "FTP", "1202");
		assertTrue(one, one.startsWith("Id: 00001202"));
		assertFalse(one.contains("00001201"));
	}

	@Test
	public void netstatShowsTheOutputOrTheRefusal() {
		StringBuffer page = new StringBuffer();
		String[] errors = new String[2];
		// false means the host ran the command; the stub answers return code 8 to any command
		// other than NETSTAT CONN, ALLCONN or HOME, and errors[1] then names the command.
		assertFalse(DoNetstat.getFromHost(HOST, PORT, "NETSTAT CONN", page, errors));
		assertTrue(page.toString().contains("10.1.1.12"));

		assertTrue(DoNetstat.getFromHost(HOST, PORT, "REBOOT", new StringBuffer(), errors));
		assertTrue(errors[1], errors[1].contains("REBOOT"));
	}

	@Test
	public void systemPointsOfTheFirstHost() {
		SysPoint sysPoint = new SysPoint();
		// 12.5 and 3.25 are exact in the stub's IBM float encoding, so they come back as these
		// strings with no rounding.
		assertEquals(2, sysPoint.getNoHosts(HOST, "5050"));
		// a second call keeps the hosts of the first
		assertEquals(2, sysPoint.getNoHosts(HOST, "5050"));
		assertEquals(6, sysPoint.getNoEntriesAt(0));
		assertEquals("12.5", sysPoint.getCurrentValueAt(0));
		assertEquals("3.25", sysPoint.getCurrentValueAt(5));
	}

	@Test
	public void topFtpUsersAsAListByNameAndAsAGraph() {
		// 24 hours from 20:00 on 2026-12-12 (day 346): 10.1.1.5 moved 280,000 bytes at 20:30
		String list = TotalFtpUsersInfo.getTopFTPUsers("HQ", 12, (short) 346, 12, (short) 2026,
			(short) 20, (short) 43, "Server", (short) 5, (short) 0, (short) 2,
			"Top FTP Users - Bytes", session(), "Name").toString();
		assertTrue(list, list.contains("ftp01.hq.example"));
		assertTrue(list.contains("280,000"));
		assertFalse(list.contains("10.1.1.12"));

		String graph = TotalFtpUsersInfo.getTopFTPUsers("HQ", 12, (short) 346, 12, (short) 2026,
			(short) 20, (short) 43, "Client", (short) 5, (short) 1, (short) 2,
			"Top FTP Users - All Sessions", session(), "Address").toString();
		assertTrue(graph, graph.contains("10.1.1.20"));
		assertFalse(graph.contains("10.1.1.5<"));
	}

	@Test
	public void setupTabsAndSnmpPageBlocks() {
		String tabs = SetupTabs.doButtons(new String[] { "Bytes", "Sessions" }, 2, "Bar", "300", "700", "/melbedex").toString();
		assertTrue(tabs.contains("action=\"/melbedex/servlet/GraphCoords\""));
		assertTrue(tabs.contains("SRC=\"/melbedex/images/interval.gif\""));
		assertTrue(tabs.contains("name=ReportName value=\"Sessions\""));

		String top = SnmpPage.doTop("Interface", "10.1.1.5", "12/12/26", true, "if", "ifTable", "if.html").toString();
		assertTrue(top.contains("Address:10.1.1.5"));
		assertTrue(top.contains("base=yes"));
		assertFalse(SnmpPage.doTop("Interface", "10.1.1.5", "12/12/26", false, "if", "ifTable", "if.html").toString().contains("MIB:"));
	}

	@Test
	public void readErrorsMapToNoDataUnknownHostAndRefused() {
		// 0 stands for the stub's no-data return code, -2 for a name that cannot be resolved
		// (names under .invalid never resolve), and -4 for a refused connection, as on 5051, where
		// nothing listens.
		HistoricalApplicationWorkloadDetailBean bean = new HistoricalApplicationWorkloadDetailBean();
		// 10.1.1.99 has no traffic: return code 0x14
		assertEquals(0, bean.getData(HOST, PORT, (short) 2, (short) 2026, (short) 346, (short) 2026,
			(short) 346, (short) 0, (short) 23, "10.1.1.99"));
		assertEquals(-2, bean.getData("no-such-host.invalid", PORT, (short) 2, (short) 2026, (short) 346,
			(short) 2026, (short) 346, (short) 0, (short) 23, "10.1.1.5"));
		assertEquals(-4, bean.getData(HOST, (short) 5051, (short) 2, (short) 2026, (short) 346,
			(short) 2026, (short) 346, (short) 0, (short) 23, "10.1.1.5"));
	}
}
