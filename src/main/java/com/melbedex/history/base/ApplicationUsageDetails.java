/*
 * Builds an HTML table of per-client network usage for one application over an hourly, daily or
 * weekly span, for a host whose address and port are kept in the HTTP session. getApplUsageDetails
 * reads the host and port from the session, works out the end day and asks the history bean for
 * rows. It then either renders a titled table or turns the bean's result code into an error page
 * through CErrors. Labels and title patterns come from a static resource table, and each client
 * address and optional DNS name passes through htmlEncode before it reaches the page.
 */
package com.melbedex.history.base;

import com.melbedex.services.protocol.GetDns;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.UtilityLocaleBundle;
import com.melbedex.util.bean.HistoricalSessionDetailForClientBean;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpSession;

public class ApplicationUsageDetails{

  /**
   * Static fields start in order: this table must exist before the bundle is built with it, and
   * the locale is read from the bundle before the number formatter uses it.
   */
  static private Hashtable resourceTable = new Hashtable();
  static private UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.history.base.Base");
  static private Locale locale = utilityLocaleBundle.getLocale();
  /**
   * Formats byte counts with the grouping separators of the bundle's locale. All requests share
   * it and a NumberFormat is not thread-safe, so each use holds its lock.
   */
  static private NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

  /**
   * The session must hold hostName-HostAddress, hostName-Port and Company; a missing one throws
   * NullPointerException at its toString.
   */
  public static StringBuffer getApplUsageDetails(String hostName, int startDay, short startJulDay,
           int startMonth, short startYear, short startHour, short endHour, short numberIn, short ReportType,
           short ReportSpan, String ApplName, String DNS, HttpSession session){

    String hostToDo = (session.getAttribute(hostName+"-HostAddress")).toString();
    String portToDo = (session.getAttribute(hostName+"-Port")).toString();
    short PortIn;

    // Throws NumberFormatException if the stored port is not a whole number; a port above 32767
    // is kept as its 16 bits, as the requests send it.
    PortIn = (short) Integer.parseInt(portToDo);

    short endYear = startYear;
    short endJulDay = startJulDay;
    // Report span 3 is weekly: the range ends six days after the start day
    if (ReportSpan == 3){

      // Starts from the current time, replaces year and day of year, then adds six days so the
      // calendar rolls into the next year when needed: day 362 of a 365-day year gives end day 3
      // of the following year.
      GregorianCalendar date = new GregorianCalendar();
      date.set(GregorianCalendar.YEAR, startYear);
      date.set(GregorianCalendar.DAY_OF_YEAR, startJulDay);
      date.add(GregorianCalendar.DAY_OF_YEAR, 6);
      endJulDay = (short)date.get(GregorianCalendar.DAY_OF_YEAR);
      endYear = (short)date.get(GregorianCalendar.YEAR);

    }

    // Try and read the data. If successful, step through each record and display what comes back.
    // If a problem arises (remoted covered) then write a specific or general message to the screen.
    HistoricalSessionDetailForClientBean dataBean = new HistoricalSessionDetailForClientBean();
    int commandResult = dataBean.getData(hostToDo, PortIn, ReportSpan, startYear, startJulDay, endYear, endJulDay, startHour, endHour, ApplName );

    StringBuffer page = new StringBuffer();
    StringBuffer ReportPage = new StringBuffer();

    String company = session.getAttribute("Company").toString();

    String[] Errors = new String[2];

    // Integer.MAX_VALUE signals that the history data was read successfully
    if (commandResult == Integer.MAX_VALUE) {
      int numOfEntries = dataBean.getNumOfApplicationWorkloadEntries();
      String reportTitle = "";
      String timeStampHeader = "";

      // Both title dates are formatted as span-3 indexes 0 and 6 from the start day, whatever the
      // report span.
      String startDateForTitle = Localizer.formatTimeStampIndex((short)3, 0, startJulDay, startYear, startHour, locale);
      String endDateForTitle = Localizer.formatTimeStampIndex((short)3, 6, startJulDay, startYear, startHour, locale);

      // Span 1 titles by date and start hour, span 2 by date only; any other span, including 3,
      // gets the weekly title with both dates.
      if (ReportSpan == 1) {

        Object[] msgArgs = {startDateForTitle, Short.toString(startHour)};
        reportTitle = MessageFormat.format((String)resourceTable.get("hourlyByMinuteReportTitle"), msgArgs);
        timeStampHeader = (String)resourceTable.get("time");
      }  else if (ReportSpan == 2) {

        Object[] msgArgs = {startDateForTitle};
        reportTitle = MessageFormat.format((String)resourceTable.get("dailyByHourReportTitle"), msgArgs);
        timeStampHeader = (String)resourceTable.get("hour");
      } else {

        Object[] msgArgs = {startDateForTitle, endDateForTitle};
        reportTitle = MessageFormat.format((String)resourceTable.get("weeklyByDayReportTitle"), msgArgs);
        timeStampHeader = (String)resourceTable.get("date");
      }

      ReportPage.append("<br>");
      ReportPage.append("<center><b><font size=3>" + reportTitle + "</font></b></center>");
      ReportPage.append("<br>");
      ReportPage.append("<center><table border=2>");
      ReportPage.append("<th><font size=2>" + (String)resourceTable.get("address") + "</th>");
      // The header adds the name column under the same test each row uses below, so header and row
      // cells stay aligned.
      if (utilityLocaleBundle.compareTo(DNS,"Name") == 0){
       ReportPage.append("<th><font size=2>" + (String)resourceTable.get("name") + "</th>");
      }
      ReportPage.append("<th><font size=2>" + (String)resourceTable.get("bytesIn") + "</th>");
      ReportPage.append("<th><font size=2>" + (String)resourceTable.get("bytesOut") + "</th>");
      ReportPage.append("<th><font size=2>" + timeStampHeader + "</th>");

      for (int i = 0; i < numOfEntries; i++) {
        String clientIPAddress = dataBean.getClientIPAddress(i);
        ReportPage.append("<tr>");
        ReportPage.append("<td align=right><font size=2>" + htmlEncode(clientIPAddress) +"</td>");
       if (utilityLocaleBundle.compareTo(DNS,"Name") == 0){
        String dnsName = "";
        // GetDns.getName takes one-element arrays holding the four address fields and leaves the
        // looked-up name in HostNames[0]; it runs once per row against the report's own host and
        // port.
        String[] HostNames = new String[1];
        int[] addrField1 = new int[1];
        int[] addrField2 = new int[1];
        int[] addrField3 = new int[1];
        int[] addrField4 = new int[1];

        addrField1[0] = CFunctions.parseAddressField1(clientIPAddress);
        addrField2[0] = CFunctions.parseAddressField2(clientIPAddress);
        addrField3[0] = CFunctions.parseAddressField3(clientIPAddress);
        addrField4[0] = CFunctions.parseAddressField4(clientIPAddress);

        GetDns.getName(hostToDo, PortIn, (short)1, addrField1, addrField2, addrField3, addrField4, HostNames);

        dnsName = HostNames[0];

        ReportPage.append("<td align=right><font size=2>" + htmlEncode(dnsName) + "</td>");
       }
        synchronized (numberFormatter) {
          ReportPage.append("<td align=right><font size=2>" + numberFormatter.format(dataBean.getWorkloadBytesIn(i)) + "</td>");
          ReportPage.append("<td align=right><font size=2>" + numberFormatter.format(dataBean.getWorkloadBytesOut(i)) + "</td>");
        }
        // The bean's stamp index is formatted with the same span, start day, year and hour as the
        // title.
        ReportPage.append("<td align=right><font size=2>"
	    + Localizer.formatTimeStampIndex(ReportSpan, dataBean.getTimeStampIndexForEntry(i), startJulDay, startYear, startHour, locale) + "</td>");
        ReportPage.append("</tr>");
      }

      ReportPage.append("</table>");

      page.append(ReportPage);

      return page;
    }
    else if ( commandResult == 0 )
      CErrors.noHistoryData(Errors, "History");
    else if (commandResult == -2 )
      CErrors.unknownHostError(Errors, hostToDo, PortIn);
    else if ( commandResult == -4 )
      CErrors.IOError(Errors, hostToDo, PortIn);
    else
        CErrors.unknownError(Errors);

    // Reached for any result but Integer.MAX_VALUE: 0 means no history data, -2 an unknown host,
    // -4 an I/O error, anything else an unknown error; the chosen CErrors call gets the two-slot
    // Errors array, whose entries then build the error page.
    page = CErrors.formatError(Errors[0], Errors[1], "592", company);

    return page;

  }

  /**
   * Escapes &, <, >, double and single quotes so addresses and names show as text and cannot open
   * tags or attributes: a<b&c becomes a&lt;b&amp;c. Null comes back as null, which the caller's
   * concatenation prints as the text null.
   */
  static String htmlEncode(String text) {
    if (text == null) {
      return text;
    }
    StringBuffer out = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }
}
