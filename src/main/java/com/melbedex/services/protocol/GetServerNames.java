/*
 * Asks the server at the given host and port for its server list and fills the caller's arrays
 * with each server's dotted address and name, ordered by name, returning how many were filled. The
 * request is one fixed 46-byte packet, and each response entry is parsed into a
 * "name+-+address+-+interval" string so that sorting the list sorts by name. GetMonitored calls
 * this to attach names to the addresses it receives.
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
 * Sends a getservernames request to the NPM Server.
 */
public class GetServerNames {
/**
 * get server names and addresses.
 *
 */
public static int getNames(String hostToDo, 
						    short PortIn, 
						    String [] Addresses, 
							String [] ServerNames) {


	

	Socket echoSocket = null;
	InetAddress iAddr = null;
	// HowMany stays 0 when the host is unknown or the return code is nonzero, so the copy loop
	// below writes nothing.
	int HowMany = 0;

	java.util.ArrayList aList1 = new java.util.ArrayList(1200);

	try 
	{

		iAddr = InetAddress.getByName(hostToDo);
		// The mask gives the unsigned port: a PortIn of -1 becomes 65535.
		echoSocket = new Socket(iAddr, PortIn & 0xFFFF);
		
		OutputStream rawOut = echoSocket.getOutputStream();
        BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
		DataOutputStream dOut = new DataOutputStream(buffOut);

		int Host1 = 0000;
		int Host2 = 0000;
		int Host3 = 0000;
		int Host4 = 0000;
		int PCode1 = 0xFE;
		int PCode2 = 0xFE;
		int PCode3 = 0x03;
		int PCode4 = 0x11;
		short CommandCode = 6; 
		String UserID = "12345678";
		String Password = "12345678";
		String Reserved = "1234567890123456";
		// 46 is the packet's full size: 4 + 2 + 2 + 4 + 2 + 8 + 8 + 16 bytes.
		short DataLength = 46;

		//now, write the request packet
		dOut.write(Host1);
		dOut.write(Host2);
		dOut.write(Host3);
		dOut.write(Host4);
		dOut.writeShort(PortIn);
		dOut.writeShort(DataLength);
		dOut.write(PCode1);
		dOut.write(PCode2);
		dOut.write(PCode3);
		dOut.write(PCode4);
		dOut.writeShort(CommandCode);
		dOut.writeBytes(UserID);
		dOut.writeBytes(Password);
		dOut.writeBytes(Reserved);
  
		//force packet to be sent to server
		dOut.flush();

		//Now, get the response
		DataInputStream input = new DataInputStream(echoSocket.getInputStream());

		//first read return code
		short RC = input.readShort();
		//then read reason code.
		short RsnC = input.readShort();

		if (RC == 0)
		{
			//Read the data length
			short DataLen = input.readShort();

			//skip the next four bytes of the response header
			input.readInt();

			short NoEntries = input.readShort();
			// A count with the high bit set becomes negative, for example 0xFFFF gives -1, and the
			// loop then reads no entries.
			HowMany = NoEntries; //sign-extended
		}

        for(int t=0; t<HowMany; t++)
		{
			int A1 = input.readUnsignedByte();
			int A2 = input.readUnsignedByte();
			int A3 = input.readUnsignedByte();
			int A4 = input.readUnsignedByte();

			String ServerName = "";

			// Each name is a fixed 16-byte EBCDIC field; every byte that decodes to a space is
			// dropped, including spaces inside the name.
			for(int s=0; s<16; s++)
			{
				int CmdByte1 = input.readUnsignedByte();
				String Str1 = Decode.BackEBCDIC(CmdByte1);
				if(Str1.compareTo(" ") != 0)
				{
					ServerName = ServerName + Str1;
				}
			}
			// These five shorts must be read to reach the next entry, even though only
			// PerfInterval is kept.
			short PerfInterval = input.readShort();
			short PerfFrequency = input.readShort();
			short PerfMAABanded = input.readShort();
			short AvailInterval = input.readShort();
			short AvailFrequency = input.readShort();
			
	    String Resource = ServerName + "+-+" +	
						          A1 + "." +
						          A2 + "." +
						          A3 + "." +
						          A4 + "+-+" +
					              PerfInterval;

		    aList1.add(Resource);
		}
		
		input.close();
		echoSocket.close();
	} catch (UnknownHostException e) { 
	} catch (IOException e) {
	  // If reading fails midway, the count is reset to zero, so the caller gets no entries.
	  HowMany = 0;
	} finally {
	  CFunctions.closeStream(null, null, echoSocket);
	}
	
	aList1.trimToSize();
  java.util.Collections.sort(aList1);
	int m=0;
	int n=0;

	for(int r=0; r<HowMany; r++) {
			String ResString = (String) aList1.get(r);
			m = ResString.indexOf("+-+");
			String NameToShow = ResString.substring(0, m);
			n = ResString.indexOf("+-+", m+1);
			String AddrToShow = ResString.substring(m+3, n);

	    	// The caller's arrays must hold at least HowMany slots; GetMonitored passes arrays of
	    	// 1200.
	    	Addresses[r] = AddrToShow;
			ServerNames[r] = NameToShow;
	}
	
	return(HowMany);  
  }

} //end of GetServerNames class
