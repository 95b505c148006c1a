package com.melbedex.util;

import java.text.Collator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Loads a resource bundle in the default locale of the JVM and copies every entry into the
 * caller's table; compareTo orders strings by that locale's collator.
 */
public class UtilityLocaleBundle {

	private Locale locale;
	private Collator collator;

	public UtilityLocaleBundle(Hashtable table, String bundleName) {
		// The locale is read once here, so a later Locale.setDefault changes neither the bundle
		// nor the collator.
		locale = Locale.getDefault();
		// A missing bundle throws MissingResourceException before any entry is copied, leaving the
		// table unchanged.
		fillTable(table, ResourceBundle.getBundle(bundleName, locale));
		collator = Collator.getInstance(locale);
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * Returns 0 when the two strings are equal for the collator (negative or positive as for
	 * String.compareTo otherwise).
	 */
	public int compareTo(String a, String b) {
		return collator.compare(a, b);
	}

	// copy every key of the bundle into the table (ServletLocaleBundle shares this)
	static void fillTable(Hashtable table, ResourceBundle bundle) {
		for (Enumeration e = bundle.getKeys(); e.hasMoreElements(); ) {
			String key = (String) e.nextElement();
			table.put(key, bundle.getObject(key));
		}
	}
}
