package com.melbedex.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Common functions of the reports and the host commands.
 */
public class CFunctions {

	// day of month, month (1-12), year and day of year of a date, in the default time zone
	public static int getDateFromDate(Date date) {
		return field(date, Calendar.DAY_OF_MONTH);
	}

	public static int getMonthFromDate(Date date) {
		// Calendar months start at 0.
		return field(date, Calendar.MONTH) + 1;
	}

	public static int getYearFromDate(Date date) {
		return field(date, Calendar.YEAR);
	}

	public static int getDayOfYearFromDate(Date date) {
		return field(date, Calendar.DAY_OF_YEAR);
	}

	private static int field(Date date, int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(field);
	}

	// the octets of a dotted address; a malformed address throws a RuntimeException
	public static int parseAddressField1(String address) {
		return octet(address, 0);
	}

	public static int parseAddressField2(String address) {
		return octet(address, 1);
	}

	public static int parseAddressField3(String address) {
		return octet(address, 2);
	}

	public static int parseAddressField4(String address) {
		return octet(address, 3);
	}

	private static int octet(String address, int n) {
		// A field that is out of range throws ArrayIndexOutOfBoundsException, and a non-number
		// throws NumberFormatException. The value is not range-checked, so "300" gives 300.
		return Integer.parseInt(address.trim().split("\\.")[n].trim());
	}

	/**
	 * Fills dayMonthYear with the day of month, month (1-12) and year of a day number of the
	 * year; a day past the end of the year falls in the next year.
	 */
	public static void getReverseJulian(int julDay, short year, String[] dayMonthYear) {
		// Day 0 gives the last day of the year before; day 366 of a non-leap year gives 1 January
		// of the next.
		LocalDate date = LocalDate.ofYearDay(year, 1).plusDays(julDay - 1);
		dayMonthYear[0] = Integer.toString(date.getDayOfMonth());
		dayMonthYear[1] = Integer.toString(date.getMonthValue());
		dayMonthYear[2] = Integer.toString(date.getYear());
	}

	/**
	 * The last hour of the 24-hour window that starts at startHour of the start day, as
	 * "<short date> <hour>:59".
	 */
	public static String formatEndHour(short startHour, short startJulDay, short startYear) {
		// Start hour 5 gives an end hour of 4 on the next day, shown as "4:59". The hour is not
		// zero-padded, and the date uses the default locale.
		LocalDateTime end = LocalDate.ofYearDay(startYear, 1).plusDays(startJulDay - 1)
				.atStartOfDay().plusHours(startHour + 23);
		return Localizer.getCustomLocalShortDate(end.getMonthValue(), end.getDayOfMonth(),
				(short) end.getYear(), Locale.getDefault()) + " " + end.getHour() + ":59";
	}

	public static String filterURL(String url, String company) {
		return company + url;
	}

	/**
	 * Closes whichever of the three is not null; close errors are ignored.
	 */
	public static void closeStream(DataInputStream input, DataOutputStream output, Socket socket) {
		// Each close has its own try, so a failing close does not skip the ones after it.
		try {
			if (input != null)
				input.close();
		} catch (IOException e) {
		}
		try {
			if (output != null)
				output.close();
		} catch (IOException e) {
		}
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}

	public static void cleanUpIntArr(int[] array) {
		Arrays.fill(array, 0);
	}

	public static void cleanUpShortArr(short[] array) {
		Arrays.fill(array, (short) 0);
	}

	public static void cleanUpVec(Vector vector) {
		vector.removeAllElements();
	}

	/**
	 * True (the request must stop) when the session holds no user id stored at logon.
	 */
	public static boolean gotUserIdNew(String hostAddress, short port, HttpSession session,
										HttpServletRequest req) {
		// Only the session is checked.
		return session.getAttribute("UserId") == null;
	}

	/**
	 * Escapes the five HTML-special characters; null becomes "null".
	 */
	static String escapeHtml(String value) {
		// The ampersand goes first so that the entities added after it are not escaped again.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
