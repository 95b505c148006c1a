/*
 * Builds the HTML header strip for a page: black rules around a blue bar that shows the address on
 * the left and the date/time on the right. Only when DoGraphs is true does it add a yellow bar
 * holding the MIB name and two image buttons. The options button posts a target URL through
 * HelpServ, with query parameters chosen by whether MibType is exactly Interface, and the help
 * button names a page under help/. Every caller-supplied value goes through escapeHtml first.
 */
package com.melbedex.util;

public class SnmpPage {

	 /**
	 * Description:
	 *    - This really repeatable code is at the top of the web page:
	 *     the address/date bar and, when DoGraphs is set, the MIB
	 *     options and help buttons.
	 */
    public static StringBuffer doTop(String MibType,
							String Address,
							String DateTime,
							boolean DoGraphs,
							String ReportPrefix, 
							String ReportType,
							String HelpHTML) {
        StringBuffer page = new StringBuffer();
        page.append("<table width=100%><tr>");
		page.append("<td width=100% bgcolor=\"black\" height=2></td></tr></table>");
	    page.append("<table width=100% cellpadding=no cellspacing=no  border=0><tr>");
		page.append("<td bgcolor=#0033FF align=left width=50%>");
		page.append("<font face=arial size=2 color=white>");
		page.append("<b>Address:"+escapeHtml(Address)+"</b></font></td>");
		page.append("<td bgcolor=#0033FF align=right width=50%>");
		page.append("<font face=arial size=2 color=white>");
		page.append("<b>"+escapeHtml(DateTime)+"</b></font></td>");
		page.append("</tr></table>");
		page.append("<table width=100%><tr>");
		page.append("<td width=100% bgcolor=\"black\" height=2></td></tr></table>");
		if(DoGraphs){
			page.append("<table cellpadding=no cellspacing=no border=0 bgcolor=#FFF09E width=100%>");
			page.append("<tr><td colspan=4 bgcolor=\"black\" height=2></td></tr>");
			page.append("<tr><td><font face=arial size=2 color=black>");
			page.append("<b>MIB:"+escapeHtml(MibType)+"</b></td>");
			page.append("<!-- BUTTONS START HERE (you'll see a tiny blue line under the yellow buttons, that can be taken");
			page.append(" care of by changing the <table bgcolor=XXXXXX>) -->");
			page.append("<td width=56><form action=/melbedex/servlet/HelpServ method=get>");
			// compareTo is exact and case-sensitive. MibType must not be null here: escapeHtml
			// above tolerates null, but this call would throw NullPointerException.
			if(MibType.compareTo("Interface")==0){
				// The Interface variant adds base=yes and servlet=showinteroptions and sends
				// Company=melbedex, while the other branch sends Company=npmip. The browser
				// decodes the entities when it reads the attribute, so the submitted value holds
				// the original characters of ReportType and ReportPrefix.
				page.append("<INPUT TYPE=Hidden Name=servlet  VALUE=\"/melbedex/servlet/Options?&report="+escapeHtml(ReportType)+"&base=yes&reportPrefix="+escapeHtml(ReportPrefix)+"&hide=yes&change=yes&servlet=showinteroptions&Company=melbedex\">");
				page.append("<INPUT TYPE=Hidden Name=window VALUE=\"1\">");
				page.append("<input type=\"image\"" + " SRC=/images/options(yellow).gif border=\"0\"></td></form>");
			} else {
				page.append("<INPUT TYPE=Hidden Name=servlet  VALUE=\"/melbedex/servlet/Options?&report="+escapeHtml(ReportType)+"&reportPrefix="+escapeHtml(ReportPrefix)+"&hide=yes&change=yes&Company=npmip\">");
				page.append("<INPUT TYPE=Hidden Name=window VALUE=\"1\">");
				page.append("<input type=\"image\"" + " SRC=/images/options(yellow).gif border=\"0\"></td></form>");
			}
			// HelpHTML is prefixed with help/, so a value of x.html is submitted as
			// helpHtml=help/x.html.
			page.append("<td width=39><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=\"help/"+escapeHtml(HelpHTML)+"\">"+"<INPUT TYPE=\"image\" SRC=/images/help(yellow).gif border=0>"+"</td></form>");
			page.append("<!-- the widths keep the images together without spaces in between them -->");
			page.append("</tr><tr><td colspan=4 bgcolor=\"black\" height=2></td></tr></table>");
	    }
		return page;
    }

	/**
	 * Escapes & < > " and ' to entities so values fit inside quoted attributes and text.
	 * String.valueOf turns a null argument into the text null instead of throwing.
	 */
	private static String escapeHtml(String value) {
		String text = String.valueOf(value);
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
