/*
 * Builds one command-277 request layout in two ways. getPage sends any number of 8-character
 * application names and returns every reply line. getConnectIDPage sends a single name, then cuts
 * out the one block of the reply whose connection id matches. Outgoing text goes one character at
 * a time through Decode.createEBCDIC, and reply bytes come back through Decode.NewEBCDIC. Each
 * reply line is prefixed with <BR>, and the connection-id search depends on that prefix.
 */
package com.melbedex.services.protocol;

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

/**
 * Each method opens one socket, sends one fixed-layout request and turns the reply into
 * HTML-escaped text. Any I/O or lookup failure is swallowed, so callers get whatever text was read
 * before the failure; the socket is closed either way.
 */
public class AllParse {
	
	/**
	 * Applications must hold at least ApplCount names. An index error there is not one of the
	 * caught exceptions, so it propagates after the finally block closes the socket.
	 */
	public static StringBuffer getPage(String hostToDo, short PortIn, String Address, String Applications[], int ApplCount) {
		Socket echoSocket = null;
		InetAddress iAddr = null;
	
		int BackNo = 0;
		int CmdByte1;

		StringBuffer page = new StringBuffer();
		 
		try {

			iAddr = InetAddress.getByName(hostToDo);
			// Masking turns the signed short into its unsigned port: port 50000 arrives as -15536
			// and & 0xFFFF restores 50000. The raw short is also echoed in the header below.
			echoSocket = new Socket(iAddr, PortIn & 0xFFFF);
			OutputStream rawOut = echoSocket.getOutputStream();
			BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
			DataOutputStream dOut = new DataOutputStream(buffOut);
			
			int PCode1 = 0xfe;	
			int PCode2 = 0xfe;
			int PCode3 = 0x3;		
			int PCode4 = 0x11;
			short CommandCode = 277;
			String UserID = "12345678";
			String Password = "12345678";
			String Reserved = "1234567890123456";
			
			// Counts the whole request, including its first eight bytes: 8 prefix + 4 pcodes + 2
			// command + 16 user/password + 14 for seven shorts + 16 reserved + 16 address + 2
			// count = 78. Each name adds 8, so two names give 94.
			int DataLength = 78 + (8 * ApplCount);
			
			// network order
			dOut.write(0);
			dOut.write(0);
			dOut.write(0);
			dOut.write(0);
			dOut.writeShort(PortIn);  
			dOut.writeShort(DataLength);
			dOut.write(PCode1);
			dOut.write(PCode2);
			dOut.write(PCode3);
			dOut.write(PCode4);
			dOut.writeShort(CommandCode);
			// writeBytes sends only the low byte of each character, so these strings take exactly
			// 8, 8 and later 16 bytes.
			dOut.writeBytes(UserID);
			dOut.writeBytes(Password);
			short Unused = 0;
			dOut.writeShort(1); // P0 - for real ip address
			dOut.writeShort(Unused);  
			dOut.writeShort(Unused);  
			dOut.writeShort(Unused);  
			dOut.writeShort(Unused);  
			dOut.writeShort(Unused);  
			dOut.writeShort(Unused);  
			dOut.writeBytes(Reserved);
			int t, CmdOut;
			// The address field is fixed at 16 bytes: longer input is cut at 16 and shorter input
			// is blank-padded, keeping the byte count in step with DataLength.
			for (t = 0 ; t < 16 ; t++) {
				if (t < Address.length()) {
					CmdOut = Decode.createEBCDIC(Address.substring(t, t+1));
				} else {
					CmdOut = Decode.createEBCDIC(" ");
				} 
				dOut.write(CmdOut);  
			}	
			dOut.writeShort(ApplCount);  			
			// Each name contributes exactly 8 bytes, blank-padded or truncated, matching the 8 *
			// ApplCount in DataLength.
			for (int k = 0 ; k < ApplCount ; k++) {				
				for (t = 0 ; t < 8 ; t++) {
					if (t < Applications[k].length()) {
						CmdOut = Decode.createEBCDIC(Applications[k].substring(t, t+1));
					} else {
						CmdOut = Decode.createEBCDIC(" ");
					} 
					dOut.write(CmdOut);  
				}	
			}
			
			// Without the flush, the buffered request could stay unsent while the read below
			// blocks waiting for a reply.
			dOut.flush();

			DataInputStream input = new DataInputStream( echoSocket.getInputStream());
			short RC = input.readShort();
			short Reason = input.readShort();
			// Only a zero return code is followed by a short, an int and the line count. On any
			// other code BackNo stays 0 and an empty page is returned.
			if (RC == 0) {
				input.readShort();
				input.readInt();
				BackNo = input.readShort();
			}
			for (t = 0 ; t < BackNo ; t++) {
				// Each line is a signed length followed by that many bytes. A length above 32767
				// reads as negative and the inner loop skips it.
				short CmdLength2 = input.readShort();
				page.append("<BR>");
				for (int s = 0 ; s < CmdLength2 ; s++) {
					CmdByte1 = input.readUnsignedByte();
					String Str1 = Decode.NewEBCDIC(CmdByte1);

					// Only &, > and < are escaped for HTML. Every other character is appended as
					// Decode.NewEBCDIC returns it.
					if (Str1.compareTo("&") == 0) { Str1 = "&amp;"; };
					if (Str1.compareTo(">") == 0) { Str1 = "&gt;"; };
					if (Str1.compareTo("<") == 0) { Str1 = "&lt;"; };
					page.append(Str1);
				}
			}					
			input.close();
			echoSocket.close();

			// end normal
			
		} catch (UnknownHostException e) {
		} catch (IOException e) {
		} finally {
			// Runs on every path, so the socket is still closed when an exception skipped the
			// explicit closes above.
			CFunctions.closeStream(null, null, echoSocket);
		}	
		
		return(page);
	}
	
	/**
	 * Returns only the reply section for ConnectID, or an empty string if no section matches or
	 * the exchange failed. ConnectID must be at most eight characters, because it is zero-padded
	 * to eight.
	 */
	public static String getConnectIDPage(String hostToDo, short PortIn, String Address, String Application, String ConnectID) {
		Socket echoSocket = null;
		InetAddress iAddr = null;
	
		int BackNo = 0;
		int CmdByte1;

		StringBuffer page = new StringBuffer();
		 
		try {

			iAddr = InetAddress.getByName(hostToDo);
			echoSocket = new Socket(iAddr, PortIn & 0xFFFF);
			OutputStream rawOut = echoSocket.getOutputStream();
			BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
			DataOutputStream dOut = new DataOutputStream(buffOut);
			
			int PCode1 = 0xfe;	
			int PCode2 = 0xfe;
			int PCode3 = 0x3;		
			int PCode4 = 0x11;
			short CommandCode = 277;
			String UserID = "12345678";
			String Password = "12345678";
			String Reserved = "1234567890123456";
			
			// Same layout as getPage with exactly one name: 78 + 8 = 86.
			int DataLength = 78 + (8 * 1);
			
			// network order
			dOut.write(0);
			dOut.write(0);
			dOut.write(0);
			dOut.write(0);
			dOut.writeShort(PortIn);  
			dOut.writeShort(DataLength);
			dOut.write(PCode1);
			dOut.write(PCode2);
			dOut.write(PCode3);
			dOut.write(PCode4);
			dOut.writeShort(CommandCode);
			dOut.writeBytes(UserID);
			dOut.writeBytes(Password);
			short Unused = 0;
			dOut.writeShort(1); // P0 - for real ip address
			dOut.writeShort(Unused);  
			dOut.writeShort(Unused);  
			dOut.writeShort(Unused);  
			dOut.writeShort(Unused);  
			dOut.writeShort(Unused);  
			dOut.writeShort(Unused);  
			dOut.writeBytes(Reserved);
			int t, CmdOut;
			for (t = 0 ; t < 16 ; t++) {
				if (t < Address.length()) {
					CmdOut = Decode.createEBCDIC(Address.substring(t, t+1));
				} else {
					CmdOut = Decode.createEBCDIC(" ");
				} 
				dOut.write(CmdOut);  
			}	
			// The name count is fixed at 1, matching the single 8-byte name that follows.
			dOut.writeShort(1);  			
			for (t = 0 ; t < 8 ; t++) {
				if (t < Application.length()) {
					CmdOut = Decode.createEBCDIC(Application.substring(t, t+1));
				} else {
					CmdOut = Decode.createEBCDIC(" ");
				} 
				dOut.write(CmdOut);  
			}	
			
			dOut.flush();

			DataInputStream input = new DataInputStream( echoSocket.getInputStream());
			short RC = input.readShort();
			short Reason = input.readShort();
			if (RC == 0) {
				input.readShort();
				input.readInt();
				BackNo = input.readShort();
			}
			for (t = 0 ; t < BackNo ; t++) {
				short CmdLength2 = input.readShort();
				page.append("<BR>");
				for (int s = 0 ; s < CmdLength2 ; s++) {
					CmdByte1 = input.readUnsignedByte();
					String Str1 = Decode.NewEBCDIC(CmdByte1);

					if (Str1.compareTo("&") == 0) { Str1 = "&amp;"; };
					if (Str1.compareTo(">") == 0) { Str1 = "&gt;"; };
					if (Str1.compareTo("<") == 0) { Str1 = "&lt;"; };
					page.append(Str1);
				}
			}					
			input.close();
			echoSocket.close();

			// end normal
			
		} catch (UnknownHostException e) {
		} catch (IOException e) {
		} finally {
			CFunctions.closeStream(null, null, echoSocket);
		}	

		// pad the connection id with leading zeroes to eight digits
		String zeroes = "00000000";
		// Left-pads to eight digits, so "42" becomes "00000042"; reply ids are compared against
		// this exact form.
		String newConnId = zeroes.substring(0, 8 - ConnectID.length()) + ConnectID;
		String outPage = page.toString();
		String ReallyOut = "";
		boolean GotIt = false;
		int m = 0;
		while (!GotIt) {
			
			// Each reply line starts with <BR>, so a non-empty page never has "Id:" at index 0 and
			// the p > 0 test misses no match. A result of -1 ends the search with ReallyOut still
			// empty.
			int p = outPage.indexOf("Id:", m);
			if (p > 0) {
				// The eight id characters start four past the hit, skipping "Id:" and the one
				// character after it.
				String ConnID = outPage.substring(p + 4, p + 12);
				if (ConnID.compareTo(newConnId) == 0) {
					// The section runs from "Id:" to the next "Client Name:", or to the end of the
					// page when none follows.
					int n = outPage.indexOf("Client Name:", p);
					if (n < 0) {
						n = outPage.length();
					}
					ReallyOut = outPage.substring(p, n);
					GotIt = true;
				}
				else {
					// Resumes one past this hit so the next indexOf finds the following "Id:" and
					// the loop cannot stall.
					m = p + 1;
				}
			}
			else {
				break;
			}
		}	
		
		return(ReallyOut);
	}
	

}
