package com.melbedex.history.ftp;

import com.melbedex.services.protocol.GetDns;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.IbmToJava;
import com.melbedex.util.Localizer;
import com.melbedex.util.UtilityLocaleBundle;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpSession;

/**
 * Builds the Top FTP Users report page by sending one request to the selected host and turning the
 * reply into a table or graph.
 */
public class TotalFtpUsersInfo{

private static Hashtable resourceTable = new Hashtable();
private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.history.ftp.Ftp");
private static Locale locale = utilityLocaleBundle.getLocale();
// shared by all requests and not thread-safe, so each use holds its lock
private static NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);


/*
Arguments --------------
String hostName			Host Name selected
int startDay			Starting day (for calender display)
short startJulDay		Starting julian day
int startMonth			Starting month (for calender display)
short startYear			Starting year
short startHour			Starting hour
short endHour			Ending hour
String clientOrServer  "Client" or "Server"	
short numberIn			Number of Users to be displayed
short ReportType		0 = Lists, 1=Graph
short ReportSpan		1=One hour, 2=Hours of a day, 3=Days of a week
String ReportName		Includes the names of all reports in this section
HttpSession session		Session attributes
String DNS				"Name" to resolve addresses to host names

Returns StringBuffer that will be the full HTML page that is returned to the browser
*/
	////////////Get Top Users and Sessions////////////////////////
public static StringBuffer getTopFTPUsers(String hostName, int startDay, short startJulDay, 
    int startMonth, short startYear, 
    short startHour, short endHour, String clientOrServer, short numberIn, short ReportType, short ReportSpan,
    String ReportName,HttpSession session, String DNS){

	
	

    // These session attributes must be set; toString on a missing one throws a
    // NullPointerException.
    String hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
    String portToDo = session.getAttribute(hostName + "-Port").toString();
    // The stored port must be numeric, or parseInt throws a NumberFormatException.
    short PortIn = (short) Integer.parseInt(portToDo);
    String company = session.getAttribute("Company").toString();
    String FTPCount[] = new String[250];
    String Addresses[] = new String[250];
    int NoEntries =0;
    int printCtr=0;
    String TimeToGraph = " ";
    String title =  (String)resourceTable.get("totalFtpUsersInfoTitle");
    String ReportPage="";
    String AddressLegend = "";
    StringBuffer page = new StringBuffer();
	int k =0;
	int NumAddresses = 0;
	String[] Errors = new String[2];
	Socket echoSocket = null;
	InetAddress iAddr = null;
	boolean GotData = false;
	
    //	try to get the IP given the host name
	try {
		iAddr = InetAddress.getByName(hostToDo);  //Connect to the user given address and port
		// The port was narrowed to a short, so ports above 32767 come out negative; the mask
		// restores 0..65535, e.g. 50000 is stored as -15536 and masked back to 50000.
		echoSocket = new Socket(iAddr, PortIn & 0xFFFF);
		OutputStream rawOut = echoSocket.getOutputStream();
		BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
		DataOutputStream dOut = new DataOutputStream(buffOut);

		/*	Setting up values for header	*/
		int PCode1 = 254;
		int PCode2 = 254;
		int PCode3 = 3;
		int PCode4 = 17;
		short CommandCode = 81;
	// Command code 97 requests client data; any other value sends 81.
	if (utilityLocaleBundle.compareTo(clientOrServer, "Client") == 0)
		CommandCode = 97;
	
		String UserID = "12345678";
		String Password = "12345678";
		String Reserved = "1234567890123456";
		short DataLength = 64;
	
		// The header fields are written in a fixed order and at fixed sizes, so none may be
		// reordered or resized.
		dOut.write(0);		//Write out the eye catch (binary zero, 4 times)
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
		dOut.writeShort(ReportSpan);
		dOut.writeShort(startYear);
		dOut.writeShort(startJulDay);
	short endJulDay = startJulDay;
	if (ReportSpan == 3){
		// A week report covers seven days, so the end day is six days after the start.
		int endTmp = startJulDay + 6;			
		// past the last day of the year the week ends in the next one
		int yearDays = new GregorianCalendar().isLeapYear(startYear) ? 366 : 365;
		if (endTmp > yearDays) endTmp -= yearDays;
		endJulDay = (short)endTmp;
	}
	short endYear = startYear;
	// An end day smaller than the start day means the week wrapped; e.g. day 363 of a 365-day year
	// gives 369 - 365 = 4, and the end year becomes the next year.
	if(endJulDay < startJulDay) endYear++;  
		dOut.writeShort(endYear);
		dOut.writeShort(endJulDay);
		dOut.writeShort(startHour);
		dOut.writeShort(endHour);
		dOut.writeBytes(Reserved);
		dOut.writeShort(numberIn);
	short DataType = 1;
	// Any other report name, such as all sessions, keeps data type 1.
	if (utilityLocaleBundle.compareTo(ReportName, "Top FTP Users - Bytes") == 0) DataType = 2;
	if (utilityLocaleBundle.compareTo(ReportName, "Top FTP Users - Data Sessions") == 0) DataType = 3;
		dOut.writeShort(DataType);

		dOut.flush();


		DataInputStream input = new DataInputStream(echoSocket.getInputStream());

	
//				   link error    Return code
		//CHeck for error codes back
		short RC = input.readShort();
		// The reply fields must be read in exactly this order, even those whose values are
		// dropped, or every later read is misaligned.
		input.readShort();
		int BackNo = 0;
		if (RC == 0){		//If command is valid then get records number
			input.readShort();
			input.readInt();
			int BackNoIn = input.readShort();
			// Capped at the array size (250) so that indexing Addresses and FTPCount by address
			// count stays in range.
			BackNo = Math.min(BackNoIn, Addresses.length);		//Number of records
			NoEntries = input.readShort();
			}
			
		//LOOP for each entry

		int Entries = 0;
		String AddressToDo = "";
		// BackNo is also 0 when RC is not 0, so a rejected command gets the no-data error and
		// GotData stays false.
		if (BackNo == 0){
			CErrors.noHistoryData(Errors, "FTP");
			}
		if (BackNo > 0){
			GotData = true;
			if (ReportType == 0){		//Get column headers for report lists
				ReportPage = ReportPage + "<br><center><table border=2>";
				ReportPage = ReportPage + "<th><font size=2>" + (String)resourceTable.get("nameAddress") + "</th><th><font size=2>"+(String)resourceTable.get("time")+"</th>";
				if (utilityLocaleBundle.compareTo(ReportName, "Top FTP Users - Bytes") == 0)
					ReportPage = ReportPage + "<th><font size=2>"+(String)resourceTable.get("bytes")+"</th>";
				if (utilityLocaleBundle.compareTo(ReportName, "Top FTP Users - Data Sessions") == 0)  
					ReportPage = ReportPage + "<th><font size=2>"+(String)resourceTable.get("dataSessions")+"</th>";
				if (utilityLocaleBundle.compareTo(ReportName, "Top FTP Users - All Sessions") == 0)
					ReportPage = ReportPage + "<th><font size=2>"+(String)resourceTable.get("allSessions")+"</th>";
				}
			int AField1[] = new int[1];
			int AField2[] = new int[1];
			int AField3[] = new int[1];
			int AField4[] = new int[1];
			String[] HostNames = new String[1];	
			// GetDns resolves one address per call, so the arrays passed to it hold one element.
			short numAddresses = 1;		//Only lets do one address per pass
		while (BackNo > 0){
			Entries = NoEntries;
			k =0;
			printCtr = 0;
			AddressToDo = "";
				int AIn1 = input.readUnsignedByte();	//Get address bytes
				int AIn2 = input.readUnsignedByte();
				int AIn3 = input.readUnsignedByte();
				int AIn4 = input.readUnsignedByte();
				AddressToDo = AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4;
				if (utilityLocaleBundle.compareTo(DNS, "Name") == 0){
					AField1[0] = AIn1; AField2[0] = AIn2;
					AField3[0] = AIn3; AField4[0] = AIn4;
					GetDns.getName(hostToDo,PortIn,numAddresses,AField1,AField2,AField3,AField4,HostNames);
					AddressToDo = HostNames[0];
				}
				Addresses[NumAddresses] = AddressToDo;
				boolean useEntry = true;
			// Each address is followed by NoEntries records, each a sessions int and then a bytes
			// int.
			while (Entries > 0){
				useEntry = true;
				int InSessions = input.readInt();
				int InBytes = input.readInt();
			
				// Only the bytes count goes through IbmToJava; the sessions count is used as a
				// plain int.
				float TotInBytes = IbmToJava.convertHex(InBytes);
			    double dblBytes = TotInBytes;
				String TimeToPrint = " ";
				if (ReportSpan == 3){
					String[] Dates = new String[3];
					CFunctions.getReverseJulian(startJulDay+k, startYear, Dates);
					String DayOut = Dates[0];
					String MonthOut = Dates[1];
					String YearOut = Dates[2];
					TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale);
					TimeToPrint = TimeToGraph;
				}
				if (ReportSpan == 2){
					int GraphHour = startHour + k;
					// Hours run past midnight into the next day, e.g. start hour 20 plus k = 5
					// gives 25, which is hour 1.
					if (GraphHour > 23) GraphHour = GraphHour - 24;
					TimeToGraph = Integer.toString(GraphHour);
					TimeToPrint =  (String)resourceTable.get("hour") + " " + TimeToGraph;

				}
				Entries--;
				k++;
				// No grouping separators here, because FTPCount joins the values with commas for
				// the graph; 1234567 stays "1234567".
				DecimalFormat NoCommas = new DecimalFormat("###########0");
				if (useEntry){
					printCtr ++;
					if (printCtr == 1){
						if (utilityLocaleBundle.compareTo(ReportName, "Top FTP Users - Bytes") == 0)
							FTPCount[NumAddresses] = NoCommas.format(dblBytes);
						else
							FTPCount[NumAddresses] = Integer.toString(InSessions);
					} else {
						if (utilityLocaleBundle.compareTo(ReportName, "Top FTP Users - Bytes") == 0)
							FTPCount[NumAddresses] = FTPCount[NumAddresses] + ","+ NoCommas.format(dblBytes);
						else 
							FTPCount[NumAddresses] = FTPCount[NumAddresses] + "," + Integer.toString(InSessions);
					}
		
					// The time legend comes only from the first address, so every address is
					// expected to report the same time slots.
					if (NumAddresses == 0){
							if (printCtr == 1) AddressLegend = TimeToGraph;
							else AddressLegend = AddressLegend + "," + TimeToGraph;
					}
					if (ReportType == 0){
						ReportPage = ReportPage + "<tr><td><font size=2>" + AddressToDo;
						ReportPage = ReportPage + "</td><td align=right><font size=2>" + TimeToPrint;
						synchronized (numberFormatter) {
							if (utilityLocaleBundle.compareTo(ReportName, "Top FTP Users - Bytes") == 0)
								ReportPage = ReportPage + "</td><td align=right><font size=2>" + numberFormatter.format(dblBytes)  + "</td></tr>";
							else
								ReportPage = ReportPage + "</td><td align=right><font size=2>" + numberFormatter.format(InSessions)  + "</td></tr>";
						}
					}
				}//End of if useEntry
			}//End of while loop for NoEntries
				BackNo --;
				NumAddresses ++;
				ReportPage = ReportPage + "</tr>";
		}
		}
		ReportPage = ReportPage + "</table>";
		input.close(); 
		echoSocket.close();
	} catch (java.net.UnknownHostException e)
	{
        CErrors.unknownHostError(Errors, hostToDo, PortIn);
	} catch (java.io.IOException e)
	{
        CErrors.IOError(Errors, hostToDo, PortIn);
	} finally {
		// Closes the socket on the exception paths too, where the close after the table is
		// skipped.
		CFunctions.closeStream(null, null, echoSocket);
	}

	String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);
    //Set up the title with the appropriate date information for the report span.
	Object msgArgs[] = { title, hostName, hostToDo };
	title = MessageFormat.format((String)resourceTable.get("customTitle1"), msgArgs);
	// TimeToGraph still holds the label of the last entry read, which for a week report is the
	// last day shown.
	if (ReportSpan == 3) title += " " + startDate + " - " + TimeToGraph;
	if (ReportSpan == 2){
      	String endString = CFunctions.formatEndHour(startHour,startJulDay,startYear); 
      	Object msgArgs2[] = { title,startDate, Integer.toString(startHour), endString };
   		title = MessageFormat.format((String)resourceTable.get("customTitle2"), msgArgs2);
	}
	if (ReportSpan == 1)
		synchronized (numberFormatter) {
			title += " " + startDate + " - " + (String)resourceTable.get("hour") + " " + numberFormatter.format(startHour);
		}
	//	Output the data to the HTML page
    if (GotData && ReportType == 0)
     	page.append(ReportPage);
     if (GotData && ReportType == 1){
		String YLabel = (String)resourceTable.get("sessions");
		if (utilityLocaleBundle.compareTo(ReportName, "Top FTP Users - Bytes") == 0)
			YLabel = (String)resourceTable.get("bytes");
		
		String Logo = GFunctions.getLogo("3.1.TopUsers", (String)resourceTable.get("topUsers")+
										 " / "+ YLabel, session);
		page.append(Logo);
		 String DefaultHeight = "300";String DefaultWidth = "700";String DefaultType = "Bar";String DefaultBarFormat = "No";
		// More than four addresses get a taller chart, taller still for a report covering the
		// hours of a day.
		if (NumAddresses > 4) {	
			DefaultBarFormat = "yes";
			DefaultHeight = "340";
			if (ReportSpan == 2)
				DefaultHeight = "500"; 			//Change the default box size when it's a 24 hour report
      	}
		StringBuffer Page1 = GFunctions.getMultSeriesFlip("3.1.TopUsers", NumAddresses, AddressLegend, title, YLabel,
											Addresses, FTPCount, session, DefaultType, DefaultHeight, DefaultWidth,DefaultBarFormat, NumAddresses);
      page.append("<center>" + Page1 + "</center>");
      }
      // Errors is filled by CErrors on no data, an unknown host or an I/O error, and the error
      // page replaces anything already built.
      if(!GotData){   // no data or a connection error
       	page = CErrors.formatError(Errors[0], Errors[1], "592", company);
      }
      return page;
} // end getTopFTPUsers method
} // end class TotalFtpUsersInfo
