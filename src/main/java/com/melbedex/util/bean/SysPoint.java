package com.melbedex.util.bean;

import com.melbedex.services.protocol.Command_122;
import com.melbedex.services.protocol.GetHosts;

/*
 * Used to get system point information
 * and the host addresses, names and port numbers of the hosts.
 */

public class SysPoint {

	public final static int		NOCOLUMN				= 34;

	String[]			dataStringArr;
	String				currentValueAt			= null;
	/**
	 * Works as a sentinel: after a failed parse sets -3, or once fetched, the list is not
	 * requested again until cleanUp releases it.
	 */
	int				noHosts = Integer.MAX_VALUE;				// MAX_VALUE until the host list has been fetched
	int					noEntriesAt		= 0;

	String[]			hostAddrArr;
	String[]			hostNameArr;
	short[]			portArr;


	/**
	 * getNoHosts must run first; row must be below the host count returned, or the arrays are null
	 * or the entry empty.
	 */
	public int fillTable(int row) {

		dataStringArr = new String[NOCOLUMN];
		noEntriesAt = Command_122.getSysPointData(hostAddrArr[row],
												portArr[row],
												dataStringArr);
		return noEntriesAt;

	}

	public int getNoHosts(String host, String port) {

		// Fixed capacity of 2000 hosts. The arrays are made only until the list is fetched, so a
		// later call keeps the hosts that its cached count describes.
		if (noHosts == Integer.MAX_VALUE) {
			hostAddrArr = new String[2000];
			hostNameArr = new String[2000];
			portArr = new short[2000];
		}

		short portNum = 0;
		try {
			portNum = Short.parseShort(port);
		} catch (NumberFormatException e) {
			// -3 reports a port that is not a valid short, for example "70000".
			noHosts = -3;
		}
		if (noHosts == Integer.MAX_VALUE)
			noHosts = GetHosts.getHostList(host, portNum, hostAddrArr,
												hostNameArr, portArr);
		return noHosts;
	}

	public String getCurrentValueAt(int column) {

		currentValueAt = dataStringArr[column];
		return currentValueAt;
	}

	public int getNoEntriesAt(int hostIndex) {

		noEntriesAt = fillTable(hostIndex);
		return noEntriesAt;
	}

	public String[] getHostAddrArr() {

		return hostAddrArr;
	}

	public String[] getHostNameArr() {

		return hostNameArr;
	}

	public short[] getPortArr() {
	    return portArr;
	}


	public void cleanUpDataStringArr(){

		for (int i=0; i<NOCOLUMN; i++)
			dataStringArr[i]=null;

		dataStringArr = null;
	}


	public void cleanUp(){

		// Bounded by noEntriesAt, the last system point count, not by the host count.
		for (int i=0; i<noEntriesAt; i++){
			hostAddrArr[i] = null;
			hostNameArr[i] = null;
		}

		hostAddrArr = null;
		hostNameArr = null;
		portArr = null;
		currentValueAt = null;
		// the count went with the arrays, so the next getNoHosts fetches the list again
		noHosts = Integer.MAX_VALUE;
	}
}
