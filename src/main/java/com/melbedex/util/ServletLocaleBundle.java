package com.melbedex.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.Collator;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Loads a resource bundle in the locale stored in the session at logon (attribute "Locale") and
 * copies every entry into the caller's table. With no session, or no locale in it, the
 * constructor throws NullPointerException; the servlets catch it and send the user to Logon.
 */
public class ServletLocaleBundle {

	private HttpServletResponse res;
	private HttpSession session;
	private Locale locale;
	private Collator collator;

	public ServletLocaleBundle(HttpServletResponse res, HttpServletRequest req, Hashtable table,
								String bundleName) {
		this.res = res;
		// Passing false creates no session. With none, the next line throws NullPointerException,
		// which the servlets turn into a redirect to Logon.
		session = req.getSession(false);
		locale = (Locale) session.getAttribute("Locale");
		// a null locale makes getBundle throw NullPointerException
		UtilityLocaleBundle.fillTable(table, ResourceBundle.getBundle(bundleName, locale));
		// The collator follows the session locale and backs compareTo.
		collator = Collator.getInstance(locale);
	}

	public HttpSession getSession() {
		return session;
	}

	/**
	 * Sets the content type of the response and returns its writer.
	 */
	public PrintWriter getPrintWriter() throws IOException {
		// The content type must be set before getWriter, or the writer does not use UTF-8.
		res.setContentType("text/html; charset=UTF-8");
		return res.getWriter();
	}

	public Locale getLocale() {
		return locale;
	}

	public int compareTo(String a, String b) {
		return collator.compare(a, b);
	}
}
