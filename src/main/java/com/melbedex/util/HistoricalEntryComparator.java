package com.melbedex.util;

import java.util.Comparator;

/**
 * Orders history entries (String[] rows) by the time stamp index in column 0, compared as a
 * number, then by column 1 (application name or address) as a string.
 */
public class HistoricalEntryComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		String[] a = (String[]) o1;
		String[] b = (String[]) o2;
		// Column 0 is compared as a number, so "10" sorts after "9". Text that is not a number
		// throws NumberFormatException.
		int diff = Integer.compare(Integer.parseInt(a[0]), Integer.parseInt(b[0]));
		if (diff != 0)
			return diff;
		return a[1].compareTo(b[1]);
	}
}
