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

/**
 * Sends command 0x122 and reads back the system point values of one host.
 *
 * Request (46 bytes): four zero bytes, port, data length, FE FE 03 11, command (0x122), user id
 * (8), password (8), reserved (16).
 * Reply: return code (2), reason (2); when the return code is 0, reply length (2), product id (4),
 * count (2), then count values, each a 32-bit IBM hexadecimal float.
 */
public class Command_122 {

	static final int DATALEN = 46;
	static final short COMMANDCODE = 0x122;

	/**
	 * Fills dataStringArr with the values, at most dataStringArr.length of them, and returns how
	 * many it filled: 0 for a host error, -2 for an unknown host, -4 for an I/O failure.
	 */
	public static int getSysPointData(String host, short hostPort, String[] dataStringArr) {

		int noEntries = 0;
		Socket socket = null;
		DataInputStream input = null;
		DataOutputStream output = null;

		try {
			// The & 0xFFFF undoes the sign of a short port above 32767; for example, -15536
			// becomes 50000.
			socket = new Socket(InetAddress.getByName(host), hostPort & 0xFFFF);
			output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

			// The 30-byte header plus the 16 reserved bytes make the 46 of DATALEN.
			Command_52.writeHeader(output, hostPort, DATALEN, COMMANDCODE);
			output.writeBytes(Command_52.RESERVED);
			output.flush();

			input = new DataInputStream(socket.getInputStream());
			short returnCode = input.readShort();
			input.readShort();				// reason
			if (returnCode == 0) {
				input.readShort();			// length of reply buffer
				input.readInt();			// product id code
				// Values past the array are left unread. A negative count reads none.
				int count = Math.min(input.readShort(), dataStringArr.length);
				for (; noEntries < count; noEntries++) {
					dataStringArr[noEntries] = Float.toString(IbmToJava.convertHex(input.readInt()));
				}
			}
		}
		catch (UnknownHostException e) {
			// A host error code leaves 0, the same result as no values.
			noEntries = -2;
		}
		catch (IOException e) {
			noEntries = -4;
		}

		// Reached on every path, since each catch falls through to here.
		CFunctions.closeStream(input, output, socket);
		return noEntries;
	}
}
