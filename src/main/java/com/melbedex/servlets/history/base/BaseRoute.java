/*
 * Handles a history report request. It loads localized strings and the session through
 * ServletLocaleBundle. It then finds the monitored host's address, port and access in session
 * attributes keyed by the HostName parameter, and checks the user with CFunctions.gotUserIdNew.
 * Next it reads the report parameters and validates the date, hour range and entry count. On an
 * error it formats an error page with CErrors; otherwise it has the report class chosen by
 * ReportName build the page body. The body is wrapped in an HTML page with the history menu,
 * stored in the session and written to the client.
 */
package com.melbedex.servlets.history.base;

import com.melbedex.history.base.ApplicationUsageDetails;
import com.melbedex.history.base.BytesByApplication;
import com.melbedex.history.base.ClientUsageDetails;
import com.melbedex.history.base.ResponseTimeForNetwork;
import com.melbedex.history.base.ResponseTimeForResource;
import com.melbedex.history.base.SessionsByApplication;
import com.melbedex.history.base.TopClients;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet is for routing the request to the next action
 */

public class BaseRoute extends HttpServlet
	implements SingleThreadModel
{
	/**
	 * Options key handed to Menu.setupHistory by the byte, client, session, network response time
	 * and service level branches; the other branches leave the key null.
	 */
	public static final String BASE_OPTION = "3.0.";

   /**
    * doGet reassigns these fields on each request, and the class implements SingleThreadModel, so
    * the container does not run two requests through one instance at the same time.
    */
   private ServletLocaleBundle servletLocaleBundle;
   private Hashtable resourceTable;
	private HttpSession 		session;
	private PrintWriter 		out;
   private StringBuffer 		outBuffer;
	private boolean			abort;

	public void doPost( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
	{
  		doGet( req, res );
  	}

	/**
	 * Control passes three gates held in abort: bundle setup, the session host entry and the user
	 * check. Only when all three pass are the parameters read, and gotError then chooses between
	 * the error page and a report page.
	 */
	public void doGet( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
	{

		String company = null;
		String title = null;
		String hostName = null;
      String hostToDo = null;
      String portToDo = null;
      String Access = null;
      // Default port, kept only if the session has no port for this host. A port above 32767 is
      // kept as its 16 bits, as the requests send it.
      short PortIn = 5050;
		// A fresh buffer each request, since the finished page is later stored in the session
		// under htmlBuffer.
		outBuffer = new StringBuffer();
		

		Locale locale = null;
		GregorianCalendar calendar;	   
	   Date startDate = null; 
		String datePattern = null;
		
		// Create a ServletLocaleBundle class
		try {       
      	resourceTable = new Hashtable();         	
			// Setup reads localized strings into resourceTable and supplies the session, writer
			// and locale. A NullPointerException anywhere in this block sets abort, and the
			// request is sent to Logon.
			servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, 
			                  "resources.com.melbedex.servlets.history.base.BaseRoute");
      	session = servletLocaleBundle.getSession();
      	out = servletLocaleBundle.getPrintWriter();
      	locale = servletLocaleBundle.getLocale();
		
			company = req.getContextPath();
			calendar = new GregorianCalendar();	            	       
	   	// startDate starts at the current time and is also passed into Localizer.parseLocalDate
	   	// below.
	   	startDate = calendar.getTime(); 
			// The pattern is only used to show the expected format in the invalid start date
			// message.
			datePattern = Localizer.getShortDatePattern(locale, true);
			abort = false;
			
		} catch(NullPointerException npe) {
			abort = true;
		} 
		
		if (!abort) {
			// This generic title stays for error pages and for report names that match none of the
			// branches below.
			title = (String) resourceTable.get("title");
			// A missing HostName parameter finds no session entry below, and takes the error
			// redirect.
			hostName = req.getParameter( "HostName" );			
			try{
				// Each lookup calls toString on the session attribute, so a missing HostAddress,
				// Port or Access entry throws NullPointerException. That sets abort and leads to
				// the error redirect rather than the Logon redirect.
				hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
	         portToDo = session.getAttribute( hostName + "-Port" ).toString();
	         PortIn = (short) Integer.parseInt( portToDo );
	         Access = session.getAttribute( hostName + "-Access" ).toString();				
				
			} catch(NullPointerException npe) {
				abort = true;
			} 				
			
			if (!abort) {
				// A true result from gotUserIdNew is handled like a missing host entry: abort is
				// set and the error redirect follows.
				abort = CFunctions.gotUserIdNew( hostToDo, PortIn, session, req );
			}

      	if (!abort) {
         	String startDateToDo = "";
         	int startDay = 0;
         	int startMonth = 0;       		
         	short startYear = 0;
         	short startJulDay = 0;
         	String startHourToDo = "";
         	short startHour = 0;
         	String endHourToDo = "";
         	// endHour starts at 23, so a request without an EndHour field runs to the last hour of
         	// the day. An empty EndHour field instead sets the marker 99, handled after the span
         	// rules.
         	short endHour = 23;         	
					         	
         	int endMonth = 0;   
         	int endYear = 0;
         	int endJulDay = 0;  
                     	
					String numberToDo = "";
					short NumberIn = 0;   
     	          		
					// Number of points passed to the report classes; the span rules below set 7,
					// 24 or 60, and 1 stays for an unknown span.
					int numDataPoints = 1;	          		

         	String reportSpanToDo = "";
         	String reportTypeToDo = "";
         	String reportNameToDo = "";	
         	String applicationToDo = "";
            String addressToDo = "";
            String dnsToDo = "";
            String optionsKey = null;

         	StringBuffer page = new StringBuffer();

         	boolean gotError = false;
         	String[] Errors = new String[ 2 ]; // Will be used for error processing
         	String name = null;

         	// Get the values off of the html page
         	for( Enumeration e = req.getParameterNames(); e.hasMoreElements(); )
         	{
            	name = (String) e.nextElement();
            
            	if(servletLocaleBundle.compareTo(name, "NumberToDo") == 0) {
               	numberToDo = req.getParameterValues( name )[ 0 ];
               	try{
						// A non-numeric count is ignored and NumberIn stays 0, which the later
						// checks treat as no entry count.
						NumberIn = Short.parseShort( numberToDo );
                                 } catch(NumberFormatException e1){
                                 };

                                 }else if(servletLocaleBundle.compareTo(name, "StartDate") == 0){

               	startDateToDo = req.getParameterValues( name )[ 0 ];
               	// An empty StartDate leaves startDay, startMonth, startYear and startJulDay at 0,
               	// which the check after the loop reports as an invalid date. A parse failure
               	// records the start date error, and that zero check then records the general date
               	// error as well.
               	if(startDateToDo.length() > 0){

							try {
								startDate = Localizer.parseLocalDate(startDateToDo, startDate, DateFormat.SHORT, locale); 								
						      startDay = CFunctions.getDateFromDate( startDate );
					         startMonth = CFunctions.getMonthFromDate( startDate );
					         startYear = (short) CFunctions.getYearFromDate( startDate );
					         startJulDay =  (short) CFunctions.getDayOfYearFromDate( startDate );
							} catch(ParseException pe) {
								CErrors.invalidStartDate(Errors, datePattern);
								gotError = true;
							}
						}
               	

					}else if(servletLocaleBundle.compareTo(name, "StartHour") == 0) {
               	startHourToDo = req.getParameterValues( name )[ 0 ];
               	// An empty StartHour means hour 0; text that is not a number records an error and
               	// leaves startHour at 0.
               	if(startHourToDo.length() == 0){
               	   startHour = 0;
               	}else{
						try{
                     startHour = Short.parseShort( startHourToDo );
                	} catch(NumberFormatException nfe){
                     CErrors.invalidStartHour( Errors );
                     gotError = true;
                  }
               }
					}else if(servletLocaleBundle.compareTo(name, "EndHour") == 0) {
               	endHourToDo = req.getParameterValues( name )[ 0 ];
               	if(endHourToDo.length() == 0){
               	   // 99 marks a blank EndHour: it passes the range checks below and is then turned
               	   // into startHour + 23.
               	   endHour = 99;
               	}else{
						try{
                     endHour = Short.parseShort( endHourToDo );
                	} catch(NumberFormatException nfe){
                     CErrors.invalidEndHour( Errors );
                     gotError = true;
                  }
               }
					}else if(servletLocaleBundle.compareTo(name, "ReportType") == 0) {
               	reportTypeToDo = req.getParameterValues( name )[ 0 ];


					}else if(servletLocaleBundle.compareTo(name, "ReportName") == 0) {
               	reportNameToDo = req.getParameterValues( name )[ 0 ];
               	
				
					}else if(servletLocaleBundle.compareTo(name, "ReportSpan") == 0) {
               	reportSpanToDo = req.getParameterValues( name )[ 0 ];
               	
					}else if(servletLocaleBundle.compareTo(name, "DNS") == 0) {
               	dnsToDo = req.getParameterValues( name )[ 0 ];
               	
					}else if(servletLocaleBundle.compareTo(name, "Application") == 0) {
               	applicationToDo = req.getParameterValues( name )[ 0 ];
               	
					}else if(servletLocaleBundle.compareTo(name, "Address") == 0) {
               	addressToDo = req.getParameterValues( name )[ 0 ];
               	
            	}
         	}  // for( Enumeration e
         	
         	short ReportType = 0;
         	short ReportSpan = 0;         	

       		/**** Input Validations ****/

         	if( startJulDay == 0
				|| startMonth == 0
            || startYear == 0
			 ){
            	gotError = true;
            	CErrors.invalidDate( Errors );
         	}


          	// Could be a daily, weekly or hourly report

        	if (reportTypeToDo.compareTo("Graph") == 0) {
        		ReportType = 1;          
        	}
        	
      		// Span rules run before the hour checks and can override the entered hours. Weekly
      		// forces hours 0 to 23 with 7 points, and Daily keeps the entered hours with 24
      		// points. Hourly sets endHour to startHour with 60 points, so StartHour 14 covers hour
      		// 14 only. An unknown span keeps ReportSpan 0 and one point.
      		if(reportSpanToDo.compareTo("Weekly") == 0){
				ReportSpan = 3;
            startHour = 0;
            endHour = 23;
				numDataPoints = 7;
         }
         
        	if(reportSpanToDo.compareTo("Daily") == 0) {
				ReportSpan = 2;
				numDataPoints = 24;
			}
			
        	if(reportSpanToDo.compareTo("Hourly") == 0) {            
				ReportSpan = 1;
				endHour = startHour;
				numDataPoints = 60;
			}
			

         	// Example: Daily with StartHour 5 and a blank EndHour gives endHour 99. That passes
         	// these checks, since 5 < 99 and 99 is exempt from the 23 limit, and then becomes 28.
         	if(startHour > endHour){
            	gotError = true;
            	CErrors.startHourGreaterThanEndHour( Errors );
         	}
         	if(startHour > 23){
            	gotError = true;
            	CErrors.startHourGreaterThan23( Errors );
         	}
         	if(endHour > 23 && endHour != 99 ){
            	gotError = true;
            	CErrors.endHourGreaterThan23( Errors );
         	}
         	if(endHour == 99){
            	endHour = (short) (startHour + 23);
         	}         	
			
				// Entry count limits: at most 250 in general. For graphs the limit is 1 on an
				// hourly span and 10 on any other; each case passes its own index to CErrors.
				if(NumberIn > 250){
            	gotError = true;
            	CErrors.invalidSelectionParameterTopEntries(Errors, 0);       	
         	}
       	
         	if(ReportType == 1){
         		if(ReportSpan == 1){
        	     	if(NumberIn > 1){
                  gotError = true;
               	CErrors.invalidSelectionParameterTopEntries(Errors, 1);       	
            	}
        		}else{
        	    	if(NumberIn > 10){
               	gotError = true;
               	CErrors.invalidSelectionParameterTopEntries(Errors, 2);       	
            	}
         		}
         	}
         	// A zero count, from a missing or non-numeric NumberToDo, is refused only for the
         	// byte, client and session reports named here.
         	if(NumberIn == 0){
         		if((servletLocaleBundle.compareTo(reportNameToDo, "BytesbyApplication") == 0) ||
		            	(servletLocaleBundle.compareTo(reportNameToDo, "TopClients(Bytes)") == 0) ||
		            	(servletLocaleBundle.compareTo(reportNameToDo, "SessionsbyApplication") == 0)){
                	CErrors.invalidSelectionParameterTopEntries(Errors, 3);       	
             	gotError = true;
              }       
         	}
         	         	       	
         	// A graph request is refused for the two details reports.
         	if(((servletLocaleBundle.compareTo(reportNameToDo, "ApplicationUsageDetails") == 0) ||
		         (servletLocaleBundle.compareTo(reportNameToDo, "ClientUsageDetails") == 0)) &&
		         (ReportType == 1)){
				CErrors.graphOptionNotAvailable(Errors);
				gotError = true;
			}
			
         	// The application name is upper-cased before it reaches ApplicationUsageDetails and
         	// the title.
         	if(reportNameToDo.compareTo("ApplicationUsageDetails") == 0){
         		if(applicationToDo.length() == 0){
			      	CErrors.applicationNameNotEntered(Errors);
			      	gotError = true;
         		}else{
         			applicationToDo = applicationToDo.toUpperCase();
         		}
         	}

         	if(reportNameToDo.compareTo("ClientUsageDetails") == 0){
         		if(addressToDo.length() == 0){
			      	CErrors.ipAddressNotEntered(Errors);
			      	gotError = true;
         		}
         	}

        	if(reportNameToDo.length() == 0){
            	CErrors.invalidReportName(Errors);
            	gotError = true;
         	}
         	
         	
      		// Error format the page if needed
         	if( gotError )
         	{
            	// formatError reads only the two slots of Errors. The error page replaces the
            	// report body, but the page frame and menu below are still added.
            	page = CErrors.formatError( Errors[ 0 ], Errors[ 1 ], "592", company );
         	}


			
         	if( !gotError)
         	{         		
            // Report names are tested one after another in separate if statements. A name that
            // matches none leaves page empty, optionsKey null and the generic title.
            if(reportNameToDo.compareTo("BytesbyApplication") == 0){
					page = BytesByApplication.getTopApplsBytes( hostName
               										  ,startDay,startJulDay,startMonth
	               										  ,startYear,startHour,endHour
	               										  ,NumberIn, ReportType, ReportSpan,  session, numDataPoints );
               
                     title = (String) resourceTable.get("bytesByApplication");
                     optionsKey = BASE_OPTION;
				} 
				
            if(reportNameToDo.compareTo("TopClients(Bytes)") == 0){

               page  = TopClients.getTopClientsBytes(	hostName,
                    										startDay, startJulDay, startMonth,
                    										startYear, startHour, endHour,
                    										NumberIn,
                    										ReportType,
															ReportSpan, session, dnsToDo, numDataPoints );

                     title = (String) resourceTable.get("topClients");
                     optionsKey = BASE_OPTION;                     										
				}
				
            if(reportNameToDo.compareTo("SessionsbyApplication") == 0){

               page  = SessionsByApplication.getTopApplsSessions(	hostName,
																	startDay, startJulDay, startMonth,
                    												startYear, startHour, endHour,
                    												NumberIn,
                    												ReportType, ReportSpan, session, numDataPoints );

                    title = (String) resourceTable.get("sessionsByApplication");
                    optionsKey = BASE_OPTION;
				}
				
            if(reportNameToDo.compareTo("ResponseTimeforNetwork") == 0){

               page  = ResponseTimeForNetwork.getNetworkRT(	hostName,startDay,startJulDay,startMonth
													,startYear,startHour,endHour
													,NumberIn
													,ReportType,ReportSpan, session, numDataPoints);

                     title = (String) resourceTable.get("responseTimeForNetwork");
                     optionsKey = BASE_OPTION;                     
				
				}
				
         	if(reportNameToDo.compareTo("ResponseTimeforResource") == 0){
				
               // This branch sets no options key, so the menu receives null for it.
               page = ResponseTimeForResource.SelectResource( hostName
                                      ,startDay, startJulDay, startMonth
                                      ,startYear, startHour, endHour
                                      ,NumberIn
                                      ,ReportType,ReportSpan, session, numDataPoints
                                      );

               title = (String) resourceTable.get("responseTimeForResource");
				}
				
              	
            if(reportNameToDo.compareTo("ApplicationUsageDetails") == 0){
					page = ApplicationUsageDetails.getApplUsageDetails(
				                			hostName,startDay, startJulDay, startMonth,
				                			startYear, startHour, endHour, NumberIn,
				                			ReportType, ReportSpan, applicationToDo,dnsToDo, session );
				       // The user's text is HTML-escaped before going into the title, which is
				       // written into the TITLE element and passed to the menu.
				       Object titleArg[] = { htmlEscape( applicationToDo ) };
                   title = MessageFormat.format((String) resourceTable.get("applicationUsageDetailsTitle"), titleArg);
				}
            
				if(reportNameToDo.compareTo("ClientUsageDetails") == 0){
               page = ClientUsageDetails.getClientUsageDetails(hostName,startDay, startJulDay,
                                       startMonth, startYear, startHour, endHour,
                                       NumberIn,
                                       ReportType, ReportSpan, addressToDo, session);
                                       
                   Object msgArg[] = { htmlEscape( addressToDo ) };
               	title = MessageFormat.format((String) resourceTable.get("clientUsageDetails"), msgArg);
               	
				}

				if(reportNameToDo.compareTo("ServiceLevelforResponseTime") == 0){

               // Instead of calling a report class, this branch builds a form. It passes the
               // chosen period and type as hidden fields to ServiceLevelForResponseTime and adds
               // threshold inputs: compare to minimum, average or maximum (average checked),
               // packet size all or 256 to 2048 bytes (all checked), and a threshold of 250 by
               // default.
               page.append("<form action=" + res.encodeURL( company + "/servlet/ServiceLevelForResponseTime" ) + " method=GET>");
						// hostName is escaped because it goes into a quoted attribute; the numeric
						// fields are written unquoted.
						page.append("<input type=hidden name=HostName value=\"" + htmlEscape( hostName ) + "\">");
						page.append("<input type=hidden name=StartDay value=" + startDay + ">");
						page.append("<input type=hidden name=StartJulDay value=" + startJulDay + ">");
						page.append("<input type=hidden name=StartMonth value=" + startMonth + ">");
						page.append("<input type=hidden name=StartYear value=" + startYear + ">");
						page.append("<input type=hidden name=StartHour value=" + startHour + ">");
						page.append("<input type=hidden name=EndJulDay value=" + endJulDay + ">");
						page.append("<input type=hidden name=EndMonth value=" + endMonth + ">");
						page.append("<input type=hidden name=EndYear value=" + endYear + ">");
						page.append("<input type=hidden name=EndHour value=" + endHour + ">");
						page.append("<input type=hidden name=ReportType value=" + ReportType + ">");
						page.append("<input type=hidden name=ReportSpan value=" + ReportSpan + ">");
						


				page.append("<center>" +
							"<br><table cellspacing=0 cellpadding=0 border=0>" );

				page.append("<tr><td><small><b>" +
							resourceTable.get("compareThresholdTo") +
							"</b></small></td></tr>");
							
					page.append("<tr><td>" +
								"<table>" +
									"<tr>" +
										"<td><INPUT Type=radio name=CompareTo value=Minimum><small>" + resourceTable.get("minimumResponseTime"));
					page.append("</td>");			
					page.append("<td width=50>" + "&nbsp;" + "</td>");
					page.append("<td><INPUT Type=radio name=CompareTo value=Average checked><small>" + resourceTable.get("averageResponseTime") + "</td>");
					page.append("<td width=50>" + "&nbsp;" + "</td>");
					page.append("<td><INPUT Type=radio name=CompareTo value=Maximum><small>" + resourceTable.get("maximumResponseTime") + "</td>");
					page.append("</tr>" + "</table>" + "</td></tr>");
							
				page.append("<tr><td><br><b><small>" +
							resourceTable.get("selectPacketSizes") +
							"</b></small></td></tr>");

					page.append("<tr><td>" +
								"<table>" +
									"<tr>" +
										"<td><INPUT Type=radio name=PacketSizes value=All checked><small>" + resourceTable.get("allPackets")  + "</td>");
					page.append("<td width=50>" + "&nbsp;" + "</td>");
					page.append("<td><INPUT Type=radio name=PacketSizes value=256><small>" + resourceTable.get("256BytePackets")  + "</td>");
					page.append("<td width=50>" + "&nbsp;" + "</td>");
					page.append("<td><INPUT Type=radio name=PacketSizes value=512><small>" + resourceTable.get("512BytePackets")  + "</td>");
					page.append("<td width=50>" + "&nbsp;" + "</td>");
					page.append("<td><INPUT Type=radio name=PacketSizes value=1024><small>" + resourceTable.get("1024BytePackets")  + "</td>");
					page.append("<td width=50>" + "&nbsp;" + "</td>");
					page.append("<td><INPUT Type=radio name=PacketSizes value=2048><small>" + resourceTable.get("2048BytePackets")  + "</td>");													
					page.append("</tr>" + "</table>" + "</td></tr>");
							
				page.append("<tr><td><br><table><tr><td><small><b>" + resourceTable.get("responseTimeThreshold")  + "</b></small></td>");
					page.append("<td width=10>" + "&nbsp;" + "</td>");
					page.append("<td><input type=text size=5 name=\"Threshold\" value=250></td></tr></table></td></tr>");						
							
				page.append("<tr><td><br><INPUT TYPE=\"submit\" Value=\"" +
							resourceTable.get("submit") +
							"\"></td></tr></table></center>");

						page.append("</form>");
                    optionsKey = BASE_OPTION;
				}

			}

			// The page is built in outBuffer first, so the same text can be stored in the session
			// before it is written.
			outBuffer.append("<HTML><HEAD><TITLE>" + title + "</TITLE></HEAD><BODY>");

			/*************	Formatting & Adding the Menu Area ******************/
			StringBuffer menu = new StringBuffer(500);
			Menu.setupHistory( res, session, hostName, title, true, "History", optionsKey, menu );
			outBuffer.append( menu );
			// The menu text has already been appended, so the buffer is emptied and dropped.
			menu.setLength( 0 );
			menu = null;

			/*************	Formatting & Printing the Search Area *******************/
			outBuffer.append( page );
			outBuffer.append("</BODY></HTML>");
			// The session holds the same buffer object that is printed next, under the name
			// htmlBuffer.
			session.setAttribute("htmlBuffer",outBuffer);
			out.println( outBuffer );
         	out.close();

			}else{
				// Reached when the host entry is missing from the session or the user check fails;
				// filterURL receives the path with error code -5 and the context path.
				res.sendRedirect( CFunctions.filterURL( "/jsp/reporterror.jsp?" + "HostName=" +
											hostName + "&ErrCode=" + -5, company ));
			}

		}else{
			// Reached only when setup threw a NullPointerException.
			res.sendRedirect( "Logon" );
		}

	}

	// escape plain text for use in HTML content and quoted attribute values
	private static String htmlEscape( String value )
	{
		// Null is passed through. The ampersand is replaced first so the entities added by the
		// later replacements are not escaped again; for example a<b becomes a&lt;b, not
		// a&amp;lt;b.
		if (value == null)
			return null;
		return value.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" )
		            .replace( "\"", "&quot;" ).replace( "'", "&#39;" );
	}
}
