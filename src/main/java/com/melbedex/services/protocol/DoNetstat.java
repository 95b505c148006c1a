/*
 * Sends command 281 carrying a caller-supplied command string. It appends the host's reply lines
 * to the caller's StringBuffer as HTML-escaped text and records problems in the caller's errors
 * array through CErrors. getFromHost returns true when any error was recorded. A nonzero return
 * code is recorded, but the entries that follow are still read and appended.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class DoNetstat {

	// constants for netstat command (281)
	static final int PCODE1 = 0xfe;	
	static final int PCODE2 = 0xfe;
	static final int PCODE3 = 0x3;		
	static final int PCODE4 = 0x11;
	
	static final short COMMANDCODE = 281;

	static final String USERID = "12345678";	
	static final String PASSWORD = "12345678";
	static final String RESERVED = "1234567890123456";	

	/*
	 * Getting text from command 281 - netstat command
	 */

	public static boolean getFromHost(String hostToDo, short PortIn, String inCmd, StringBuffer page, String[] errors) {	
		// page is only appended to, so reusing one buffer across calls accumulates text.
		DataInputStream input = null;
		DataOutputStream output = null;
		Socket socket = null;
		InetAddress iAddr = null;

		boolean gotError = false;

		try {		
			iAddr = InetAddress.getByName(hostToDo);
			socket = new Socket(iAddr, PortIn & 0xFFFF);
			OutputStream rawOut = socket.getOutputStream();
			BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
			output= new DataOutputStream(buffOut);
			// 48 covers the fixed fields through the length short: 8 prefix + 4 pcodes + 2 command
			// + 16 user/password + 16 reserved + 2 length. A 10-character command gives 58.
			short DataLength = (short)(48 + inCmd.length());

			// SEND COMMAND REQUEST
			output.write(0);
			output.write(0);
			output.write(0);
			output.write(0);
			output.writeShort(PortIn);
			output.writeShort(DataLength);
			output.write(PCODE1);
			output.write(PCODE2);
			output.write(PCODE3);
			output.write(PCODE4);
			output.writeShort(COMMANDCODE);
			output.writeBytes(USERID);
			output.writeBytes(PASSWORD);
			output.writeBytes(RESERVED);
			// The same length feeds both this field and Decode.writeToHost.
			short CmdLength = (short)inCmd.length();
			output.writeShort(CmdLength);			
			Decode.writeToHost(output, inCmd, CmdLength);
			output.flush();
			input= new DataInputStream( socket.getInputStream());

			// process return values
			short RC = input.readShort();
			short Reason = input.readShort();
			input.readInt();
			int NoEntriesIn = input.readInt();
			// Caps the number of entries read at 20000 to bound the loop.
			if (NoEntriesIn > 20000) {
				NoEntriesIn = 20000;
			}                                    
			// Records the failure without stopping, so the loop below still consumes the announced
			// entries.
			if (RC != 0) {
				CErrors.commandError(errors, inCmd, RC, Reason);
				gotError = true;				
			}
			for (int t = 0 ; t < NoEntriesIn ; t++) {
				short CmdLength2 = input.readShort();
				int s = 0;
				// Lines longer than 18 bytes start a new <BR> line and are shown whole. Shorter
				// lines get no <BR> and drop their first nine bytes, so a 15-byte line contributes
				// only bytes 9 to 14.
				if (CmdLength2 > 18) {
					page.append("<BR>");
					s = 0;
				} else {
					s = 0;
				}
				for (; s < CmdLength2 ; s++) {
					// Every byte is read even when it is not shown, keeping the stream aligned for
					// the next length.
					int CmdByte1 = input.readUnsignedByte();
					String Str1;  
					if ((CmdLength2 > 18)) {
						Str1 = Decode.NewEBCDIC(CmdByte1);
						if (Str1.compareTo("&") == 0) { Str1 = "&amp;"; };
						if (Str1.compareTo(">") == 0) { Str1 = "&gt;"; };
						if (Str1.compareTo("<") == 0) { Str1 = "&lt;"; };
						page.append(Str1);
					} else {
						if (s > 8) {
							Str1 = Decode.NewEBCDIC(CmdByte1);
							if (Str1.compareTo("&") == 0) { Str1 = "&amp;"; };
							if (Str1.compareTo(">") == 0) { Str1 = "&gt;"; };
							if (Str1.compareTo("<") == 0) { Str1 = "&lt;"; };
							page.append(Str1);
						}
					}
				}
			}					
			// The normal path closes and returns here; each catch below closes as well.
			CFunctions.closeStream(input, output, socket);
			return(gotError);
		} catch (UnknownHostException e) {
			// Each caught failure kind records its own message through CErrors, and the method
			// then returns true.
			CErrors.unknownHostError(errors, hostToDo, PortIn);
			gotError = true;
			CFunctions.closeStream(input, output, socket);
		} catch (IOException e) {
			CErrors.IOError(errors, hostToDo, PortIn);
			gotError = true;
			CFunctions.closeStream(input, output, socket);
		} catch (Exception e) {	
			CErrors.unknownError(errors);
			gotError = true;
			CFunctions.closeStream(input, output, socket);			
		}
      
		return(gotError);
	}

}
