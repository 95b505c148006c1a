/*
 * Sends request 61 with a day/hour window and one 8-character application name. It then decodes
 * hourly entries that each carry an hour, a dotted IPv4 client address and two values converted by
 * IbmToJava.convertHex. The exchange matches the command-60 one except for the request's trailing
 * field and each entry's second slot. The caller's arrays and Vector receive the data, the int
 * result reports the outcome, and debug prints what was stored.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.HistoricalEntryComparator;
import com.melbedex.util.IbmToJava;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Vector;

public class Command_3d {

	// constants for command_3d
	static final int PCODE1 = 0xfe;	
	static final int PCODE2 = 0xfe;
	static final int PCODE3 = 0x3;		
	static final int PCODE4 = 0x11;
    /**
     * 60 fixed bytes (8 prefix + 4 pcodes + 2 command + 16 user/password + 14 for seven shorts +
     * 16 reserved) plus the 8-byte name give 68.
     */
    static final int DATALEN = 68;
    static final short COMMANDCODE = 61;   // 61
	static final String USERID = "12345678";	
	static final String PASSWORD = "12345678";
	static final String RESERVED = "1234567890123456";

	
	/**
	 * Outcomes: Integer.MAX_VALUE after a decoded reply, 0 for return code 0x14, -2 for an unknown
	 * host, -4 for other I/O failures, and Integer.MIN_VALUE + 1 otherwise. shortData needs four
	 * slots and intData one. A null applicationName throws inside the try and is reported as
	 * Integer.MIN_VALUE + 1.
	 */
	public static int getHistoricalSessionDetailForClientData(String host, short hostPort, 
		short requestType, short startYear, short startJulDay, short endYear, short endJulDay,
		short startHour, short endHour, String applicationName, int[] intData, short[] shortData,
		Vector detailEntryVector) {

		// Only the 0x14 branch, the error branch and the catches overwrite this start value.
		int commandResult = Integer.MAX_VALUE;
		short numOfEntries = 0;
		
		// command 3d variables
		Socket socket = null;
		InetAddress inetAddr = null;
		DataInputStream input = null;
		DataOutputStream output = null;
	
		try {
			// CONNECT
			
			// get server address
			inetAddr = InetAddress.getByName(host);
			// connect
			socket = new Socket(inetAddr, hostPort & 0xFFFF);
			// get streams
			output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));	
			
			// SEND COMMAND_3d REQUEST
			
			// network order
			output.writeInt(0);				// ipaddr
			output.writeShort(hostPort);	// port
			output.writeShort(DATALEN);		// datalen
			output.write(PCODE1);			// pcode1
			output.write(PCODE2);			// pcode2
			output.write(PCODE3);			// pcode3
			output.write(PCODE4);			// pcode4
			output.writeShort(COMMANDCODE);	// command (61)
			output.writeBytes(USERID);	    // userid
			output.writeBytes(PASSWORD);	// password
			// Window values are sent as given, with no range check here.
			output.writeShort(requestType);	// request type
			output.writeShort(startYear);
			output.writeShort(startJulDay);	// 1,...,366
			output.writeShort(endYear);
			output.writeShort(endJulDay);	// 1,...,366
			output.writeShort(startHour);	// 0,...,23
			output.writeShort(endHour);		// 0,...,23
			output.writeBytes(RESERVED);	// reserved
						// Exactly eight name bytes follow, matching the 8 counted in DATALEN.
						int s, CmdOut;
							// One character at a time; the name is fixed at 8 EBCDIC bytes, blank-padded
							// or truncated.
							for (s = 0 ; s < 8 ; s++) {
								if (s < applicationName.length()) {
									CmdOut = Decode.createEBCDIC(applicationName.substring(s, s+1));
								} else {
									CmdOut = Decode.createEBCDIC(" ");
								}
								output.write(CmdOut);
							}	
				
			// Flushing pushes the buffered request out before the blocking read of the reply.
			output.flush();
			
			// RECEIVE COMMAND_3d REPLY
			
			// get stream
			input = new DataInputStream(socket.getInputStream());
			
			// header
			short returnCode = input.readShort();
			// The codes are kept even for a failing reply, so callers can inspect why no entries
			// arrived.
			shortData[0] = returnCode;
			short reason = input.readShort();
			shortData[1] = reason;
			
			// if there were no errors
			if (returnCode == 0) {
				// historical session detail data	
				shortData[2] = input.readShort(); 			// length of reply buffer
				intData[0] = input.readInt();               // product id code
				numOfEntries = input.readShort();           // number of the entries
				shortData[3] = numOfEntries;
				// A count above 32767 reads as negative, and this allocation then throws into the
				// general catch. A count of 0 still publishes an empty array.
				Object[] detailEntryArray = new Object[numOfEntries];

				
				// Each entry is 17 bytes: hour, four address bytes and two 4-byte values, read in
				// exactly this order.
				for (short i = 0; i < numOfEntries; i++) {
					String[] detailedEntryStringArr = new String[4];
					
					detailedEntryStringArr[0] = Integer.toString(input.readUnsignedByte());	 // hour
					int AIn1 = input.readUnsignedByte();
					int AIn2 = input.readUnsignedByte();
					int AIn3 = input.readUnsignedByte();
					int AIn4 = input.readUnsignedByte();

					detailedEntryStringArr[1] = AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4;
					detailedEntryStringArr[2] = Float.toString(IbmToJava.convertHex(input.readInt()));
					detailedEntryStringArr[3] = Float.toString(IbmToJava.convertHex(input.readInt()));
					
					detailEntryArray[i] = detailedEntryStringArr;
				}

				// sort the entries
				Arrays.sort(detailEntryArray, new HistoricalEntryComparator());
				
				// Stored as one Vector element, which debug reads back from index 0.
				detailEntryVector.addElement(detailEntryArray);						
			} // end if (returnCode == 0)
			
			else if (returnCode == 0x14) {
				commandResult = 0;  // indicate no error
			}                   				
			else {
                commandResult = Integer.MIN_VALUE + 1;  // return error					
			}					
			
		} 

		catch (UnknownHostException e) {
            commandResult = -2;  // return error 
		} 
		catch (IOException e) {
            commandResult = -4;  // return error		
		} 
		catch (Exception e) {
			commandResult = Integer.MIN_VALUE + 1;  // return error				
		} 

		// close socket
		com.melbedex.util.CFunctions.closeStream(input, output, socket);
		
		return commandResult;
			
	}
	
	// DEBUG
	
	public static void debug(int[] intData, short[] shortData, Vector detailEntryVector) {
        // Tolerates an empty Vector by printing the header fields and a no-entries message.
        // Printing errors are caught and dumped rather than thrown.
        Object[] detailEntryArray = null;
        if (detailEntryVector.size() > 0) {
			detailEntryArray = (Object[]) detailEntryVector.elementAt(0);
        }
	
        try {
			System.err.println("==========RESULT OF COMMAND_3d==========");
			System.err.println("");
			System.err.println("return code:");
			System.err.println("**********"+shortData[0]);
			System.err.println("reason code:");
		    System.err.println("**********"+ shortData[1]);
			System.err.println("length of reply buffer:");
			System.err.println("**********"+shortData[2]);
			System.err.println("product id code:");
			System.err.println("**********"+intData[0]);
			System.err.println("number of  historical session detail for client entries:");
			System.err.println("**********"+shortData[3]);
			System.err.println("");
			System.err.println("DETAILED DATA FOR EACH ENTRY");
			System.err.println("########################");
		        int length = 0;
            			if (detailEntryArray != null) {
				      length = detailEntryArray.length;
			        }
                if (length == 0) {
                    System.err.println("There are no entries for this report.");
                }
				for (int i = 0; i < length; i++) {
					// Slot 1 holds the dotted client address built by the fetch.
					String[] detailedEntryStringArr = (String[])detailEntryArray[i];
				    System.err.println("");
					System.err.println("***Details for entry number:  " + i);
					System.err.println("time stamp index");
					System.err.println("**********"+detailedEntryStringArr[0]);
					System.err.println("client ip address:");
					System.err.println("**********"+detailedEntryStringArr[1]);
					System.err.println("workload bytes in:");
					System.err.println("**********"+detailedEntryStringArr[2]);
					System.err.println("workload bytes out:");
					System.err.println("**********"+detailedEntryStringArr[3]);
				}		
		
        } catch (Exception e) {
        	System.err.println("Error in printing RESULTS OF COMMAND_3d:\n");
            e.printStackTrace();
        } 
       
		
	}
}
