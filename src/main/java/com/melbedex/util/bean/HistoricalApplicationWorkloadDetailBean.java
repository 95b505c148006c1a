/*
 * Wraps one Command_3c request for historical application workload detail, filtered by a client IP
 * address. getData passes the query and three output holders to Command_3c, and the getters read
 * what that call leaves in them. Header values are read by position from shortData and intData.
 * Entries are rows of strings inside element 0 of detailEntryVector, parsed on every read. Call
 * getData before any getter, and call cleanUpResources only after the last read.
 */
package com.melbedex.util.bean;

import com.melbedex.services.protocol.Command_3c;
import com.melbedex.util.CFunctions;

import java.util.Vector;

public class HistoricalApplicationWorkloadDetailBean {
	public static final int TIME_STAMP_INDEX = 0 ;
	public static final int APPLICATION_NAME = 1;
	public static final int WORKLOAD_BYTES_IN = 2;
	public static final int WORKLOAD_BYTES_OUT = 3;

	private int[] intData = null;
	private short[] shortData = null;
	private Vector detailEntryVector = null;
	private int commandResult;

	public HistoricalApplicationWorkloadDetailBean() {
		intData = new int[1];
		shortData = new short[4];
		detailEntryVector = new Vector();
		// -999 marks that getData has not run yet; debug prints this value as the result code.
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
						String clientIPAddress)
	{
		commandResult = Command_3c.getHistoricalApplicationWorkloadDetailData(host,
																				hostPort,
																				requestType,
																				startYear,
																				startJulDay,
																				endYear,
																				endJulDay,
																				startHour,
																				endHour,
																				clientIPAddress,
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
		return shortData[3];
	}

	public int getProductIDCode(){
		return intData[0];
	}

	public int getTimeStampIndexForEntry(int entryNum){
		// Row entryNum of the Object[] stored at vector element 0 is a String[] indexed by the
		// constants above. With an empty vector, elementAt throws ArrayIndexOutOfBoundsException.
		return Integer.parseInt((((String[])((Object[])detailEntryVector.elementAt(0))[entryNum])[TIME_STAMP_INDEX]));
	}

	public String getApplicationName(int entryNum){
		return ((String[])((Object[])detailEntryVector.elementAt(0))[entryNum])[APPLICATION_NAME];
	}

	public float getWorkloadBytesIn(int entryNum){
		// Parsed on each call: a row value of 1.5E3 returns 1500.0f, and non-numeric text throws
		// NumberFormatException.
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
		System.err.println("Command_3c Result Code:  " + commandResult);
		Command_3c.debug(intData, shortData,  detailEntryVector);
	}
}
