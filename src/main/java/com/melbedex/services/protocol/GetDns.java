package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Sends command 22 and reads back the host names of a list of addresses.
 *
 * Request (48 + 4 per address): four zero bytes, port, data length, FE FE 03 11, command (22),
 * user id (8), password (8), reserved (16), count (2), then 4 address bytes per address.
 * Reply: return code (2), reason (2); when the return code is 0, reply length (2), product id (4),
 * count (2), then per address its 4 address bytes and a 32-byte EBCDIC name, all blanks when the
 * host server knows no name for it.
 */
public class GetDns {

	static final int NAMELEN = 32;
	static final short COMMANDCODE = 22;

	/**
	 * Fills Names[0..count-1] with the names of the addresses given by the four octet arrays; an
	 * address without a name gets its dotted form. Returns the number of names read, -2 for an
	 * unknown host, -4 for an I/O failure and Integer.MIN_VALUE + 1 for a host error; on an error
	 * every name is the dotted address.
	 */
	public static int getName(String host, short hostPort, short count, int[] A1, int[] A2,
		int[] A3, int[] A4, String[] Names) {

		int commandResult = 0;
		Socket socket = null;
		DataInputStream input = null;
		DataOutputStream output = null;

		// The dotted forms are written first, so a slot still holds its address when the read
		// fails or the name is blank.
		for (int i = 0; i < count; i++) {
			Names[i] = A1[i] + "." + A2[i] + "." + A3[i] + "." + A4[i];
		}

		try {
			socket = new Socket(InetAddress.getByName(host), hostPort & 0xFFFF);
			output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

			// 30 header + 16 reserved + 2 count + 4 per address; for example, 10 addresses give
			// 88.
			Command_52.writeHeader(output, hostPort, 48 + 4 * count, COMMANDCODE);
			output.writeBytes(Command_52.RESERVED);
			output.writeShort(count);
			for (int i = 0; i < count; i++) {
				output.write(A1[i]);
				output.write(A2[i]);
				output.write(A3[i]);
				output.write(A4[i]);
			}
			output.flush();

			input = new DataInputStream(socket.getInputStream());
			short returnCode = input.readShort();
			input.readShort();				// reason
			if (returnCode == 0) {
				input.readShort();			// length of reply buffer
				input.readInt();			// product id code
				short numOfEntries = input.readShort();
				// Stops at count even when the reply lists more, so no slot past those asked for
				// is written.
				for (int i = 0; i < numOfEntries && i < count; i++) {
					input.readInt();		// the address asked for
					String name = "";
					for (int j = 0; j < NAMELEN; j++) {
						name = name + Decode.BackEBCDIC(input.readUnsignedByte());
					}
					name = name.trim();
					// An all-blank name trims to empty, and the slot keeps its dotted address.
					if (name.length() > 0) {
						Names[i] = name;
					}
					// Counts every name read, whether it was found or blank.
					commandResult++;
				}
			} else {
				// Every nonzero return code is a host error here, 0x14 included.
				commandResult = Integer.MIN_VALUE + 1;
			}
		}
		catch (UnknownHostException e) {
			commandResult = -2;
		}
		catch (IOException e) {
			commandResult = -4;
		}

		CFunctions.closeStream(input, output, socket);
		return commandResult;
	}
}
