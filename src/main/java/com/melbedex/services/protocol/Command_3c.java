/*
 * Sends request 60 with a day/hour window and a client IPv4 address. It then decodes the reply's
 * hourly entries, each holding an hour, an 8-character application name and two values converted
 * by IbmToJava.convertHex. Decoded data goes back through caller-supplied arrays and a Vector,
 * while the int result only reports the outcome. debug prints what the fetch stored, reading the
 * same arrays and Vector.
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

public class Command_3c {

	// constants for command_3c
	static final int PCODE1 = 0xfe;	
	static final int PCODE2 = 0xfe;
	static final int PCODE3 = 0x3;		
	static final int PCODE4 = 0x11;
    /**
     * Covers the whole request: 8 prefix + 4 pcodes + 2 command + 16 user/password + 14 for seven
     * shorts + 16 reserved + 4 address bytes = 64.
     */
    static final int DATALEN = 64;
    static final short COMMANDCODE = 60;   // 60
	static final String USERID = "12345678";	
	static final String PASSWORD = "12345678";
	static final String RESERVED = "1234567890123456";

	
	/**
	 * Returns -2 for an unknown host, -4 for other I/O failures, 0 for return code 0x14, and
	 * Integer.MIN_VALUE + 1 for any other code or exception. shortData needs at least four slots
	 * and intData at least one. After an exception they hold whatever was read before it.
	 */
	public static int getHistoricalApplicationWorkloadDetailData(String host, short hostPort, 
		short requestType, short startYear, short startJulDay, short endYear, short endJulDay,
		short startHour, short endHour, String clientIPAddress, int[] intData, short[] shortData,
		Vector detailEntryVector) {

		// The success branch never overwrites this, so a fully decoded reply returns
		// Integer.MAX_VALUE.
		int commandResult = Integer.MAX_VALUE;
		short numOfEntries = 0;
		
		// command 3c variables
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
			
			// SEND COMMAND_3c REQUEST
			
			// network order
			output.writeInt(0);				// ipaddr
			output.writeShort(hostPort);	// port
			output.writeShort(DATALEN);		// datalen
			output.write(PCODE1);			// pcode1
			output.write(PCODE2);			// pcode2
			output.write(PCODE3);			// pcode3
			output.write(PCODE4);			// pcode4
			output.writeShort(COMMANDCODE);	// command (60)
			output.writeBytes(USERID);	    // userid
			output.writeBytes(PASSWORD);	// password
			// Callers must supply values in the noted ranges; nothing here checks them.
			output.writeShort(requestType);	// request type
			output.writeShort(startYear);
			output.writeShort(startJulDay);	// 1,...,366
			output.writeShort(endYear);
			output.writeShort(endJulDay);	// 1,...,366
			output.writeShort(startHour);	// 0,...,23
			output.writeShort(endHour);		// 0,...,23
			output.writeBytes(RESERVED);	// reserved
			// Each parsed field goes out through write, which sends only its low 8 bits, giving
			// exactly the four address bytes counted in DATALEN.
			int A1 = com.melbedex.util.CFunctions.parseAddressField1(clientIPAddress);
			int A2 = com.melbedex.util.CFunctions.parseAddressField2(clientIPAddress);
			int A3 = com.melbedex.util.CFunctions.parseAddressField3(clientIPAddress);
			int A4 = com.melbedex.util.CFunctions.parseAddressField4(clientIPAddress);

			output.write(A1);                 // IP Address
			output.write(A2);                 // IP Address	
			output.write(A3);                 // IP Address	
			output.write(A4);                 // IP Address
				
			// The reply read below would block while the buffered request stayed unsent without
			// this flush.
			output.flush();
			
			// RECEIVE COMMAND_3c REPLY
			
			// get stream
			input = new DataInputStream(socket.getInputStream());
			
			// header
			short returnCode = input.readShort();
			// The return and reason codes are stored before the branch, so the caller sees them
			// even when the reply reports an error.
			shortData[0] = returnCode;
			short reason = input.readShort();
			shortData[1] = reason;
			
			// if there were no errors
			if (returnCode == 0) {
				// application workload detail data	
				shortData[2] = input.readShort(); 			// length of reply buffer
				intData[0] = input.readInt();               // product id code
				numOfEntries = input.readShort();           // number of the entries
				shortData[3] = numOfEntries;
				// A count above 32767 arrives negative and makes this allocation throw, which
				// lands in the general catch as Integer.MIN_VALUE + 1. A count of 0 yields an
				// empty array that is still added to the Vector.
				Object[] detailEntryArray = new Object[numOfEntries];

				
				// Each entry is 17 bytes: one hour byte, eight name bytes, then two 4-byte values.
				// Reading them in this order keeps the stream aligned for the next entry.
				for (short i = 0; i < numOfEntries; i++) {
					String[] detailedEntryStringArr = new String[4];
					
					detailedEntryStringArr[0] = Integer.toString(input.readUnsignedByte());	 // hour
					String appName = new String();
					int currentByte = 0;
					for (int j = 0; j < 8; j++) {
						currentByte = input.readUnsignedByte();
						// Builds the name one decoded byte at a time via Decode.BackEBCDIC and
						// keeps all eight results with no trimming.
						appName = appName + Decode.BackEBCDIC(currentByte);
					}
					detailedEntryStringArr[1] = appName;
					detailedEntryStringArr[2] = Float.toString(IbmToJava.convertHex(input.readInt()));
					detailedEntryStringArr[3] = Float.toString(IbmToJava.convertHex(input.readInt()));
					
					detailEntryArray[i] = detailedEntryStringArr;
				}

				// sort the entries
				Arrays.sort(detailEntryArray, new HistoricalEntryComparator());
				
				// The whole array becomes a single Vector element. debug reads index 0, so a
				// Vector reused across calls makes debug show the first result.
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
        // An empty Vector still prints the header fields plus a no-entries line. Any failure while
        // printing, such as too-short arrays, is reported with a stack trace instead of being
        // thrown.
        Object[] detailEntryArray = null;
        if (detailEntryVector.size() > 0) {
			detailEntryArray = (Object[]) detailEntryVector.elementAt(0);
        }
	
        try {
			System.err.println("==========RESULT OF COMMAND_3c==========");
			System.err.println("");
			System.err.println("return code:");
			System.err.println("**********"+shortData[0]);
			System.err.println("reason code:");
		    System.err.println("**********"+ shortData[1]);
			System.err.println("length of reply buffer:");
			System.err.println("**********"+shortData[2]);
			System.err.println("product id code:");
			System.err.println("**********"+intData[0]);
			System.err.println("number of application workload detail entries:");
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
					// Each element is the String[4] built by the fetch, printed in its slot order.
					String[] detailedEntryStringArr = (String[])detailEntryArray[i];
				    System.err.println("");
					System.err.println("***Details for entry number:  " + i);
					System.err.println("time stamp index");
					System.err.println("**********"+detailedEntryStringArr[0]);
					System.err.println("application name:");
					System.err.println("**********"+detailedEntryStringArr[1]);
					System.err.println("workload bytes in:");
					System.err.println("**********"+detailedEntryStringArr[2]);
					System.err.println("workload bytes out:");
					System.err.println("**********"+detailedEntryStringArr[3]);
				}		
		
        } catch (Exception e) {
        	System.err.println("Error in printing RESULTS OF COMMAND_3c:\n");
            e.printStackTrace();
        } 
       
		
	}

}
