package com.melbedex.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Menu {

	/**
	 * This is loaded once, in the server's default locale.
	 */
	private static ResourceBundle bundle =
			ResourceBundle.getBundle("resources.com.melbedex.util.Menu", Locale.getDefault());

	/**
	 * Appends the menu area of a history report: a bar with the section and the title (HTML, put
	 * in as it is), the host name when showHost, and an Options button when optionsKey is set.
	 * The button posts to CallOptions, which opens "/" + OptionsHtml in its own window.
	 */
	public static void setupHistory(HttpServletResponse res, HttpSession session, String hostName,
			String title, boolean showHost, String section, String optionsKey, StringBuffer menu)
	{
		menu.append("<table width=100% cellpadding=4 cellspacing=0 border=0><tr>");
		menu.append("<td bgcolor=#0033FF align=left><font face=arial size=2 color=white><b>");
		menu.append(MessageFormat.format(bundle.getString("bar"),
				new Object[] { CFunctions.escapeHtml(section), title }));
		menu.append("</b></font></td>");
		if (showHost) {
			menu.append("<td bgcolor=#0033FF align=right><font face=arial size=2 color=white><b>");
			menu.append(MessageFormat.format(bundle.getString("host"),
					new Object[] { CFunctions.escapeHtml(hostName) }));
			menu.append("</b></font></td>");
		}
		if (optionsKey != null) {
			// When optionsKey is set, the session must hold a Company attribute, or this throws
			// NullPointerException.
			String company = session.getAttribute("Company").toString();
			menu.append("<td bgcolor=#FFF09E align=right width=1%>");
			menu.append("<form style=\"margin:0\" method=post action=\""
					+ CFunctions.escapeHtml(res.encodeURL(company + "/servlet/CallOptions")) + "\">");
			menu.append("<input type=hidden name=OptionsHtml value=\""
					+ CFunctions.escapeHtml((company + "/jsp/history.jsp").substring(1)) + "\">");
			menu.append("<input type=submit value=\"" + CFunctions.escapeHtml(bundle.getString("options")) + "\">");
			menu.append("</form></td>");
		}
		menu.append("</tr></table>");
	}
}
