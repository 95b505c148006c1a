package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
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
 * Sends command 82 (0x52) and reads back the top entries of a history span, one series of values
 * per entry.
 *
 * Request (64 bytes): four zero bytes, port, data length, FE FE 03 11, command (82), user id (8),
 * password (8), request type (1 hourly, 2 daily, 3 weekly), start year, start julian day, end
 * year, end julian day, start hour, end hour, reserved (16), number of entries wanted, data type.
 * Data type 1: bytes by application, 2: sessions by application, 3: bytes by client address.
 * Reply: return code (2), reason (2); when the return code is 0, reply length (2), product id (4),
 * number of entries (2), number of points (2), then per entry an 8-byte key (the EBCDIC
 * application name for types 1 and 2; the 4 address bytes and 4 zero bytes for type 3) and one
 * 32-bit IBM hexadecimal float per point, ranked by the total over the span. A point is a minute
 * of the start hour, an hour from the start hour or a day from the start day, as the time stamp
 * index counts it. Return code 0x14: no history data.
 */
public class Command_52 {

	// constants for command_52
	static final int PCODE1 = 0xfe;	
	static final int PCODE2 = 0xfe;
	static final int PCODE3 = 0x3;		
	static final int PCODE4 = 0x11;
	/**
	 * 30 header + 14 span + 16 reserved + 2 entry count + 2 data type = 64.
	 */
	static final int DATALEN = 64;
	static final short COMMANDCODE = 0x52;   // 82
	/**
	 * Eight bytes each, the length the header fixes. writeBytes sends the low byte of each char.
	 */
	static final String USERID = "12345678";	
	static final String PASSWORD = "12345678";
	/**
	 * The 16-byte reserved field of every request.
	 */
	static final String RESERVED = "1234567890123456";

	public static final short BYTES_BY_APPLICATION = 1;
	public static final short SESSIONS_BY_APPLICATION = 2;
	public static final short BYTES_BY_CLIENT = 3;

	/**
	 * Fills names[0..n-1] with the entry names and adds one float[] of the point values per entry
	 * to valuesVector. Returns n, 0 for return code 0x14, -2 for an unknown host, -4 for I/O
	 * failure and Integer.MIN_VALUE + 1 for other errors.
	 */
	public static int getTopData(String host, short hostPort, short dataType, short requestType,
		short startYear, short startJulDay, short endYear, short endJulDay, short startHour,
		short endHour, short numberIn, String[] names, Vector valuesVector) {

		int commandResult = 0;
		Socket socket = null;
		DataInputStream input = null;
		DataOutputStream output = null;

		try {
			socket = new Socket(InetAddress.getByName(host), hostPort & 0xFFFF);
			output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			writeHistoryHeader(output, hostPort, DATALEN, COMMANDCODE, requestType, startYear,
				startJulDay, endYear, endJulDay, startHour, endHour);
			// These follow the reserved field written by writeHistoryHeader, in this order.
			output.writeShort(numberIn);
			output.writeShort(dataType);
			output.flush();

			input = new DataInputStream(socket.getInputStream());
			short returnCode = input.readShort();
			input.readShort();				// reason
			if (returnCode == 0) {
				input.readShort();			// length of reply buffer
				input.readInt();			// product id code
				// At most names.length entries are read, and any further entries are left unread.
				// A negative count reads none.
				int numOfEntries = Math.min(input.readShort(), names.length);
				// Every entry carries the same number of points.
				int numOfPoints = input.readShort();
				for (int i = 0; i < numOfEntries; i++) {
					String name = "";
					// A type 3 key is four address octets; the readInt below skips its four zero
					// bytes.
					if (dataType == BYTES_BY_CLIENT) {
						name = input.readUnsignedByte() + "." + input.readUnsignedByte() + "." +
							input.readUnsignedByte() + "." + input.readUnsignedByte();
						input.readInt();
					} else {
						for (int j = 0; j < 8; j++) {
							name = name + Decode.BackEBCDIC(input.readUnsignedByte());
						}
					}
					// Trims the blanks that pad a short EBCDIC name to 8 bytes.
					names[i] = name.trim();
					float[] values = new float[numOfPoints];
					for (int j = 0; j < numOfPoints; j++) {
						values[j] = IbmToJava.convertHex(input.readInt());
					}
					valuesVector.addElement(values);
				}
				// The number of entries read, which callers use to index names and valuesVector.
				commandResult = numOfEntries;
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

		CFunctions.closeStream(input, output, socket);
		return commandResult;
	}

	/**
	 * Writes the 30-byte request header: four zero bytes, port, data length (of the whole
	 * request), FE FE 03 11, command code, user id and password.
	 */
	static void writeHeader(DataOutputStream output, short hostPort, int dataLength,
		short commandCode) throws IOException {

		output.writeInt(0);				// ipaddr
		// hostPort is sent as its 16 bits, whatever its sign.
		output.writeShort(hostPort);	// port
		output.writeShort(dataLength);	// datalen
		output.write(PCODE1);
		output.write(PCODE2);
		output.write(PCODE3);
		output.write(PCODE4);
		output.writeShort(commandCode);
		output.writeBytes(USERID);
		output.writeBytes(PASSWORD);
	}

	/**
	 * Writes the request header and the span fields that the history commands share.
	 */
	static void writeHistoryHeader(DataOutputStream output, short hostPort, int dataLength,
		short commandCode, short requestType, short startYear, short startJulDay, short endYear,
		short endJulDay, short startHour, short endHour) throws IOException {

		writeHeader(output, hostPort, dataLength, commandCode);
		output.writeShort(requestType);
		output.writeShort(startYear);
		output.writeShort(startJulDay);	// 1,...,366
		output.writeShort(endYear);
		output.writeShort(endJulDay);
		output.writeShort(startHour);	// 0,...,23
		output.writeShort(endHour);
		// Header 30 + span 14 + reserved 16 = 60 bytes. Callers write their own fields after this
		// and count them in dataLength.
		output.writeBytes(RESERVED);
	}
}
