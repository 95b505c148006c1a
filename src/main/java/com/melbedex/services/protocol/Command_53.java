package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;
import com.melbedex.util.IbmToJava;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * Sends command 83 (0x53) and reads back the minimum, average and maximum response time at each
 * point of a history span.
 *
 * Request (66 bytes): the header and span fields of command 82 (see Command_52), then the 4 bytes
 * of the client address (0.0.0.0 for the whole network) and the packet size (0 for all sizes).
 * Reply: return code (2), reason (2); when the return code is 0, reply length (2), product id (4),
 * number of points (2), then per point the minimum, average and maximum response time in
 * milliseconds, each a 32-bit IBM hexadecimal float (all 0 for a point without data). Return code
 * 0x14: no history data.
 */
public class Command_53 {

	/**
	 * The 60 bytes of the shared history header + 4 address bytes + 2 packet size = 66.
	 */
	static final int DATALEN = 66;
	static final short COMMANDCODE = 0x53;   // 83

	/**
	 * Adds one float[3] (minimum, average, maximum) per point to timesVector. Returns the number
	 * of points, 0 for return code 0x14, -2 for an unknown host, -4 for I/O failure and
	 * Integer.MIN_VALUE + 1 for other errors.
	 */
	public static int getResponseTimes(String host, short hostPort, short requestType,
		short startYear, short startJulDay, short endYear, short endJulDay, short startHour,
		short endHour, String address, short packetSize, Vector timesVector) {

		int commandResult = 0;
		Socket socket = null;
		DataInputStream input = null;
		DataOutputStream output = null;

		try {
			socket = new Socket(InetAddress.getByName(host), hostPort & 0xFFFF);
			output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			Command_52.writeHistoryHeader(output, hostPort, DATALEN, COMMANDCODE, requestType,
				startYear, startJulDay, endYear, endJulDay, startHour, endHour);
			// write sends the low 8 bits of each octet, so each octet takes one byte.
			output.write(CFunctions.parseAddressField1(address));
			output.write(CFunctions.parseAddressField2(address));
			output.write(CFunctions.parseAddressField3(address));
			output.write(CFunctions.parseAddressField4(address));
			output.writeShort(packetSize);
			output.flush();

			input = new DataInputStream(socket.getInputStream());
			short returnCode = input.readShort();
			input.readShort();				// reason
			if (returnCode == 0) {
				input.readShort();			// length of reply buffer
				input.readInt();			// product id code
				// There is no cap here: every point the reply counts is added to timesVector. A
				// negative count reads none.
				int numOfPoints = input.readShort();
				for (int i = 0; i < numOfPoints; i++) {
					// Index 0 is the minimum, 1 the average and 2 the maximum, the order
					// Base.getColumn reads.
					float[] times = new float[3];
					for (int j = 0; j < 3; j++) {
						times[j] = IbmToJava.convertHex(input.readInt());
					}
					timesVector.addElement(times);
				}
				commandResult = numOfPoints;
			}
			else if (returnCode != 0x14) {
				// Far from -2 and -4, so it cannot be taken for either; return code 0x14 keeps the
				// 0 set above.
				commandResult = Integer.MIN_VALUE + 1;
			}
		}
		catch (UnknownHostException e) {
			commandResult = -2;
		}
		catch (IOException e) {
			commandResult = -4;
		}

		// Reached on every path, since each catch falls through to here.
		CFunctions.closeStream(input, output, socket);
		return commandResult;
	}
}
