package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Sends a getmonitored request to the NPM Server.
 */
public class GetMonitored {

	/** Holds GetServerNames data */
	public GetServerNames myServerNames = new GetServerNames();	

/**
 * get data about monitored addresses, thresholds and availability status.
 *
 */
public static int getList(String hostToDo, 
						   short PortIn, 
						   String [] Names, 
						   String [] Addresses, 
						   String [] Thresholds, 
						   String [] Availability) {


	Socket echoSocket = null;
	InetAddress iAddr = null;
	int HowMany = 0;

	// Holds one "address+-+perf+-+avail" string per entry so that sorting orders entries by the
	// dotted address text.
	java.util.ArrayList aList1 = new java.util.ArrayList(1200);

	try 
	{

		iAddr = InetAddress.getByName(hostToDo);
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
		// Same 46-byte request layout as the other requests; only the command code differs.
		short CommandCode = 15; 
		String UserID = "12345678";
		String Password = "12345678";
		String Reserved = "1234567890123456";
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
			HowMany = NoEntries; //sign-extended
		}

        for(int t=0; t<HowMany; t++)
		{
			// Each entry is 8 bytes: 4 address bytes, a 2-byte performance alert value and a
			// 2-byte availability value.
			int A1 = input.readUnsignedByte();
			int A2 = input.readUnsignedByte();
			int A3 = input.readUnsignedByte();
			int A4 = input.readUnsignedByte();

			short PerfAlert = input.readShort();
			short AvailAlert = input.readShort();
	    String Resource = A1 + "." +
						A2 + "." +
						A3 + "." +
						A4 + "+-+" +
						PerfAlert + "+-+" + 
					    AvailAlert;

		    aList1.add(Resource);
		}
		
		input.close();
		echoSocket.close();
	} catch (UnknownHostException e) { 
	} catch (IOException e) {
	  // Any read failure discards the entries already collected. A lookup failure also leaves
	  // HowMany at 0, because it is set only after connecting.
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
			String AddrToShow = ResString.substring(0, m);
			n = ResString.indexOf("+-+", m+1);
			String PerfAlertToShow = ResString.substring(m+3, n);
			String AvailabilityToShow = ResString.substring(n+3, ResString.length());

	  	// Output arrays must hold at least HowMany entries; slots past HowMany are left untouched.
	  	Addresses[r] = AddrToShow;
		Thresholds[r] = PerfAlertToShow;
  		Availability[r] = AvailabilityToShow;
	}
	//************************************************************************//
	//	Now, look up the two arrays with a servers command and get nicknames. //
	//************************************************************************//

	if( HowMany > 0)
	{
		String [] ServerNames = new String[1200];
		String [] ServerAddresses = new String[1200];
		int Servers = 0;

		// This makes a second connection to the same server to fetch address-to-name pairs.
		Servers = GetServerNames.getNames(hostToDo, PortIn, ServerAddresses, ServerNames);

		int r=0; //first loop counter
		int s=0; //second loop counter
		boolean gotIt = false;

		for(r=0; r<HowMany; r++)
		{
			// The search stops at the first matching address. Names[r] is left unchanged when no
			// address matches.
			for(s=0, gotIt=false; s<Servers && gotIt==false; s++)
			{
				if(Addresses[r].compareTo(ServerAddresses[s])==0)
				{
					//got it!
					gotIt=true;
					Names[r] = ServerNames[s];
				}
			}
		}
		return(HowMany);  
	}
	else
	{
		return(HowMany);  
	}	
	

	
 }

} //end of GetMonitored class
