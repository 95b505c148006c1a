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
import java.util.Hashtable;
import java.util.Locale;

/**
 * Sends a gethosts request to the NPM Server.
 */
public class GetHosts {
/**
 * 
 * Sends gethosts request to server.  Returns information about the servers
 * configured in NPM Server
 *
 */
public static int getHostList(String hostToDo, short PortIn, String [] Addresses, String [] HostNames, short [] Ports) {

	// The locale is taken from the table the localizer fills; only that locale is used, to build
	// the collator that compares addresses below.
	java.util.Hashtable localeTable = new Hashtable();
	localeTable = com.melbedex.util.Localizer.setTableLocale(localeTable);
	Locale locale = com.melbedex.util.Localizer.getTableLocale(localeTable);
	java.text.Collator comparator =
		java.text.Collator.getInstance(locale);

	Socket echoSocket = null;
	InetAddress iAddr = null;
	int HowMany = 0;

	// Holds one "name+-+address+-+port" string per entry so that a single string sort orders
	// entries by host name first.
	java.util.ArrayList aList1 = new java.util.ArrayList(1200);
	
	
	try 
	{
		
		iAddr = InetAddress.getByName(hostToDo);
		echoSocket = new Socket(iAddr, PortIn & 0xFFFF);
		
		OutputStream rawOut = echoSocket.getOutputStream();
        BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
		DataOutputStream dOut = new DataOutputStream(buffOut);

		// Request layout: 4 zero bytes, port (2), data length (2), four code bytes, command (2),
		// then 8+8+16 ASCII bytes; 4+2+2+4+2+32 = 46, which matches DataLength.
		int Host1 = 0000;
		int Host2 = 0000;
		int Host3 = 0000;
		int Host4 = 0000;
		int PCode1 = 0xFE;
		int PCode2 = 0xFE;
		int PCode3 = 0x03;
		int PCode4 = 0x11;
		short CommandCode = 3; 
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

		// A nonzero return code leaves HowMany at 0, so no entries are read and the method returns
		// 0.
		if (RC == 0)
		{
			//Read the data length
			short DataLen = input.readShort();

			//skip the next four bytes of the response header
			input.readInt();

			short NoEntries = input.readShort();
			// A count that arrives negative stays negative here, so both loops below are skipped.
			HowMany = NoEntries; //sign-extended
		}

        for(int t=0; t<HowMany; t++)
		{
			// Each entry is 22 bytes: 4 address bytes, a 2-byte port and a 16-byte name.
			int A1 = input.readUnsignedByte();
			int A2 = input.readUnsignedByte();
			int A3 = input.readUnsignedByte();
			int A4 = input.readUnsignedByte();
			String AddressToDo = "" + A1 + "." + A2 + "." + A3 + "." + A4;

			short PortOut = input.readShort();
			String PortToDo = java.lang.Short.toString(PortOut);
			String HostName = "";
			for(int s=0; s<16; s++)
			{
				int CmdByte1 = input.readUnsignedByte();

				String Str1 = Decode.BackEBCDIC(CmdByte1);

				// Every blank decoded character is dropped, including blanks inside the name, not
				// just padding.
				if(Str1.compareTo(" ") != 0)
				{
					HostName = HostName + Str1;
				}
			}
			HostName = HostName.trim();	
	    String Resource = HostName + "+-+" + AddressToDo + "+-+" + PortToDo; 

		  aList1.add(Resource);

		}
		input.close();

		echoSocket.close();

	} catch (UnknownHostException e) {
	  // Lookup failure returns -2 and any other I/O failure returns -4, before any output array is
	  // touched.
	  return -2;
	} catch (IOException e) {
	  return -4;
	} finally {
	  CFunctions.closeStream(null, null, echoSocket);
	}
	aList1.trimToSize();
  // String order sorts by name, then address, then port, because the name leads each string.
  java.util.Collections.sort(aList1);
	int m=0;
	int n=0;
  String NameToShow = null;
  String AddrToShow = null;
  String Port = null;
	short PortOut = 5050;

	int Count = 0;

	for(int r=0; r<HowMany; r++)
	{
		String ResString = (String) aList1.get(r);
		m = ResString.indexOf("+-+");
    NameToShow = ResString.substring(0, m);
		n = ResString.indexOf("+-+", m+1);
    AddrToShow = ResString.substring(m+3, n);
		Port = ResString.substring(n+3, ResString.length());
		try
		{
			PortOut = java.lang.Short.parseShort(Port);
		}
		catch(java.lang.NumberFormatException e)
		{
			PortOut = 0;
		}
		// Only an entry whose port and address both equal the request goes to slot 0; all others
		// fill slots 1 upward.
		if(PortOut == PortIn)
		{
			//matching port number; could be a match

			if(comparator.compare(AddrToShow, hostToDo) == 0)
			{
				//this entry matches the passed host address and port;
				//therefore, it goes into slot 0

  			Addresses[0] = AddrToShow;
  			HostNames[0] = NameToShow;
  			Ports[0] = PortOut;
			}
			else
			{
			  // Count is pre-incremented, so the output arrays need at least HowMany + 1 slots.
			  ++Count;
  			Addresses[Count] = AddrToShow;
  			HostNames[Count] = NameToShow;
  			Ports[Count] = PortOut;
			}
		}
		else
		{
			  ++Count;
  			Addresses[Count] = AddrToShow;
  			HostNames[Count] = NameToShow;
  			Ports[Count] = PortOut;
		}
	}
	// When no entry matched, the last one filled moves to slot 0 and its old slot is cleared. With
	// HowMany 0, Count is 0 and slot 0 is copied onto itself.
	if(Addresses[0] == null)
	{
		//must have not found; use last entry as the current entry
		Addresses[0] = Addresses[Count];
		Addresses[Count] = null;

		HostNames[0] = HostNames[Count];
		HostNames[Count] = null;

		Ports[0] = Ports[Count];
		Ports[Count] = 0;
	}
  
  
  // Returns the number of entries the server reported, not the number of filled slots.
  return(HowMany);
  
  
  }

} //end of GetHosts class
