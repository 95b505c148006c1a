/*
 * Wraps one Command_3d request for historical session detail, filtered by an application name.
 * getData hands the query plus intData, shortData and detailEntryVector to Command_3d, and the
 * getters read what that call leaves there. Header fields come from fixed slots, and each entry is
 * a String[] row whose second column is a client IP address. getData must run before any getter,
 * and cleanUpResources only after the last one.
 */
package com.melbedex.util.bean;

import com.melbedex.services.protocol.Command_3d;
import com.melbedex.util.CFunctions;

import java.util.Vector;

public class HistoricalSessionDetailForClientBean {
	public static final int TIME_STAMP_INDEX = 0 ;
	public static final int CLIENT_IP_ADDRESS = 1;
	public static final int WORKLOAD_BYTES_IN = 2;
	public static final int WORKLOAD_BYTES_OUT = 3;

	private int[] intData = null;
	private short[] shortData = null;
	private Vector detailEntryVector = null;
	private int commandResult;

	public HistoricalSessionDetailForClientBean() {
		intData = new int[1];
		shortData = new short[4];
		detailEntryVector = new Vector();
		// Stays -999 until getData stores the Command_3d result, so debug can show whether a
		// request was made.
		commandResult = -999;
	}

	public int getData(String host,
						short hostPort, 
						short requestType,
						short startYear,
						short startJulDay,
						short endYear,
						short endJulDay,
						short startHour,
						short endHour,
						String applicationName)
	{
		commandResult = Command_3d.getHistoricalSessionDetailForClientData(host,
																				hostPort,
																				requestType,
																				startYear,
																				startJulDay,
																				endYear,
																				endJulDay,
																				startHour,
																				endHour,
																				applicationName,
																				intData,
																				shortData,
																				detailEntryVector);
		return commandResult;
	}

	public short getReturnCode(){
		return shortData[0];
	}

	public short getReasonCode(){
		return shortData[1];
	}

	public short getReplyBufferLength(){
		return shortData[2];
	}

	public short getNumOfApplicationWorkloadEntries(){
		// Reads slot 3, the same slot the application workload bean uses for its entry count.
		// Before getData it holds 0 from array initialisation.
		return shortData[3];
	}

	public int getProductIDCode(){
		return intData[0];
	}

	public int getTimeStampIndexForEntry(int entryNum){
		// Integer.parseInt on column 0 throws NumberFormatException for non-numeric text, and an
		// entryNum beyond the row array throws ArrayIndexOutOfBoundsException.
		return Integer.parseInt((((String[])((Object[])detailEntryVector.elementAt(0))[entryNum])[TIME_STAMP_INDEX]));
	}

	public String getClientIPAddress(int entryNum){
		return ((String[])((Object[])detailEntryVector.elementAt(0))[entryNum])[CLIENT_IP_ADDRESS];
	}

	public float getWorkloadBytesIn(int entryNum){
		return Float.parseFloat((((String[])((Object[])detailEntryVector.elementAt(0))[entryNum])[WORKLOAD_BYTES_IN]));
	}

	public float getWorkloadBytesOut(int entryNum){
		return Float.parseFloat((((String[])((Object[])detailEntryVector.elementAt(0))[entryNum])[WORKLOAD_BYTES_OUT]));
	}

	public void cleanUpResources() {

		CFunctions.cleanUpIntArr(intData);
		CFunctions.cleanUpShortArr(shortData);
		CFunctions.cleanUpVec(detailEntryVector);
	}

	public void debug() {
		System.err.println("Command_3d Result Code:  " + commandResult);
		Command_3d.debug(intData, shortData,  detailEntryVector);
	}
}
