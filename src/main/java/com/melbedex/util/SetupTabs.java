/*
 * Builds an HTML row of five image buttons, each its own GET form aimed at a servlet under the
 * company path: GraphBase, GraphBackground, GraphForeground, GraphLegend and GraphCoords. Every
 * form repeats the height, the width and all report names as hidden fields, so whichever button is
 * clicked submits the same set. Image paths are read by key from a static table, and each value
 * inserted into the markup passes through escapeHtml first.
 */
package com.melbedex.util;

import java.util.Hashtable;
import java.util.Locale;

public class SetupTabs {

	/**
	 * Looked up by the keys graphTypeImg, backgroundImg, foregroundImg, titlesImg and intervalImg.
	 * A missing key gives null, which the string concatenation in doButtons renders as the text
	 * null after the company prefix.
	 */
	private static Hashtable resourceTable = new Hashtable();
	/**
	 * Static fields initialise in textual order, so resourceTable must stay declared above this
	 * line; otherwise the bundle would be built with a null table.
	 */
	private static UtilityLocaleBundle utilityLocaleBundle = 
			new UtilityLocaleBundle(resourceTable, "Images");
	private static Locale locale = utilityLocaleBundle.getLocale();

	/**
	 * Description:
	 *      Display navigation buttons.
	 *
	 * Parameters:
	 *    - String[] Reports :      String array
	 *    - int   numReports :      Number of Reports contained in Reports.
	 *    - String Type      :      Type of window the report is shown in.
	 *    - String BaseHeight:      Height of report.
	 *    - String BaseWidth :      Width of report.
	 *
	 * Return:
	 *    - StringBuffer.
	 */
	public static StringBuffer doButtons(String[] Reports,
											int numReports,
											String Type,
											String BaseHeight,
											String BaseWidth,
											String company)
	{
		StringBuffer page =new StringBuffer();
		page.append("<table cellpadding=no cellspacing=no><tr><td>");
		// The forms are siblings, not nested, so each one carries its own hidden fields. A browser
		// submits only the inputs inside the form whose image was clicked.
		page.append("<form action=\""+escapeHtml(company)+"/servlet/GraphBase\" method=get>");
		page.append("<input type=hidden name=BaseHeight value=\"" + escapeHtml(BaseHeight) + "\">");
		page.append("<input type=hidden name=BaseWidth value=\"" + escapeHtml(BaseWidth) + "\">");
		int t;
		// Reads Reports[0] through Reports[numReports-1]. A count above the array length throws
		// ArrayIndexOutOfBoundsException, and a count of zero emits no ReportName fields.
		for (t=0; t < numReports; t++) {
			page.append("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");
		}
		// company and the table path are joined before escaping, so /app with /img/a.gif gives
		// SRC="/app/img/a.gif".
		page.append("<a name=top><input type=\"image\"" + " SRC=\"" + escapeHtml(company + (String)resourceTable.get("graphTypeImg")) + "\" border=\"0\"></a>");
		page.append("</form>");
		page.append("</td><td>");
		page.append("<form action=\""+escapeHtml(company)+"/servlet/GraphBackground\" method=get>");
		page.append("<input type=hidden name=BaseHeight value=\"" + escapeHtml(BaseHeight) + "\">");
		page.append("<input type=hidden name=BaseWidth value=\"" + escapeHtml(BaseWidth) + "\">");
		for (t=0; t < numReports; t++) {
			page.append("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");
		}
		page.append("<input type=\"image\"" + " SRC=\"" + escapeHtml(company + (String)resourceTable.get("backgroundImg")) + "\" border=\"0\">");
		page.append("</form>");
		page.append("</td><td>");
		page.append("<form action=\""+escapeHtml(company)+"/servlet/GraphForeground\" method=get>");
		page.append("<input type=hidden name=BaseHeight value=\"" + escapeHtml(BaseHeight) + "\">");
		page.append("<input type=hidden name=BaseWidth value=\"" + escapeHtml(BaseWidth) + "\">");
		for (t=0; t < numReports; t++) {
			page.append("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");
		}
		page.append("<input type=\"image\"" + " SRC=\"" + escapeHtml(company + (String)resourceTable.get("foregroundImg")) + "\" border=\"0\">");
	    page.append("</form>");
		page.append("</td><td>");
		page.append("<form action=\""+escapeHtml(company)+"/servlet/GraphLegend\" method=get>");
		page.append("<input type=hidden name=BaseHeight value=\"" + escapeHtml(BaseHeight) + "\">");
		page.append("<input type=hidden name=BaseWidth value=\"" + escapeHtml(BaseWidth) + "\">");
        page.append("<input type=\"image\"" + " SRC=\"" + escapeHtml(company + (String)resourceTable.get("titlesImg")) + "\" border=\"0\">");
		for (t=0; t < numReports; t++){
			page.append("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");
		}
        page.append("</form>");
		page.append("</td><td>");

		page.append("<form action=\""+escapeHtml(company)+"/servlet/GraphCoords\" method=get>");
		page.append("<input type=hidden name=BaseHeight value=\"" + escapeHtml(BaseHeight) + "\">");
		page.append("<input type=hidden name=BaseWidth value=\"" + escapeHtml(BaseWidth) + "\">");
		for (t=0; t < numReports; t++) {
			page.append("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");
		}
		page.append("<input type=\"image\"" + " SRC=\"" + escapeHtml(company + (String)resourceTable.get("intervalImg")) + "\" border=\"0\">");
		page.append("</form>");
		page.append("</td></tr></table>");
		return page;
	}

	/**
	 * Turns & < > " and ' into entities so that values stay inside double-quoted attributes; for
	 * example, a"b<c becomes a&quot;b&lt;c. String.valueOf renders null as the text null rather
	 * than throwing.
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
