package com.melbedex.util;

import java.text.NumberFormat;

import javax.servlet.http.HttpSession;

/**
 * Graph reports drawn in plain HTML: bars are div elements sized from the values.
 */
public class GFunctions {

	private static final String[] COLORS = { "#0033FF", "#FF3300", "#33CC33", "#FFCC00",
			"#9933CC", "#00CCCC", "#FF66CC", "#996633", "#666666", "#000000" };

	/**
	 * The heading of a graph report.
	 */
	public static String getLogo(String key, String label, HttpSession session) {
		return "<br><center><b>" + CFunctions.escapeHtml(label) + "</b></center><br>";
	}

	/**
	 * A bar chart of count series. seriesValues[s] is a comma-separated list of numbers of series
	 * s, legend the comma-separated time labels of the x axis, one per value. Each label gets one
	 * bar per series side by side, or one bar of the series stacked when barFormat is "yes".
	 * height and width are the size of the chart in pixels.
	 */
	public static StringBuffer getMultSeriesFlip(String key, int numSeries, String legend,
			String title, String yLabel, String[] seriesNames, String[] seriesValues,
			HttpSession session, String type, String height, String width, String barFormat,
			int count)
	{
		// The test ignores case: "Yes" also stacks.
		boolean stacked = "yes".equalsIgnoreCase(barFormat);
		String[] labels = legend.split(",");
		int points = labels.length;
		// Count, not numSeries, sets how many series are read, so seriesValues and seriesNames
		// need count entries.
		double[][] values = new double[count][];
		for (int s = 0; s < count; s++) {
			String[] texts = seriesValues[s] == null ? new String[0] : seriesValues[s].split(",");
			values[s] = new double[texts.length];
			for (int i = 0; i < texts.length; i++) {
				try {
					// An entry that does not parse stays 0.
					values[s][i] = Double.parseDouble(texts[i].trim());
				} catch (NumberFormatException e) {
				}
			}
			// Points is the longest of the labels and the series. A missing value is drawn as 0
			// and a missing label is left blank.
			points = Math.max(points, texts.length);
		}
		double max = 0;
		for (int i = 0; i < points; i++) {
			double sum = 0;
			for (int s = 0; s < count; s++) {
				double v = value(values[s], i);
				sum += v;
				max = Math.max(max, v);
			}
			// Stacked bars are scaled by the column sum so that the tallest stack fits.
			if (stacked)
				max = Math.max(max, sum);
		}
		// With every value at 0 the scale is 1, so no division by zero happens and every bar has
		// height 0.
		if (max <= 0)
			max = 1;
		// the bars take the chart's size less room for the title, the labels and the side column
		int plotHeight = Math.max(20, Integer.parseInt(height.trim()) - 60);
		int columnWidth = Math.max(1, (Integer.parseInt(width.trim()) - 80) / Math.max(1, points));
		int barWidth = Math.max(1, (columnWidth - 2) / (stacked ? 1 : Math.max(1, count)));
		NumberFormat numberFormat = NumberFormat.getNumberInstance();

		StringBuffer page = new StringBuffer();
		// With that example the table is 80 + 25 * 24 = 680 wide.
		page.append("<table width=" + (80 + columnWidth * points) + " cellpadding=0 cellspacing=0 border=0>");
		page.append("<tr><td colspan=" + (points + 1) + " align=center><font face=arial size=2><b>"
				+ CFunctions.escapeHtml(title) + "</b></font><br><br></td></tr>");
		page.append("<tr><td valign=top align=right width=80><font face=arial size=1>"
				+ numberFormat.format(max) + "<br><br>" + CFunctions.escapeHtml(yLabel) + "</font></td>");
		for (int i = 0; i < points; i++) {
			page.append("<td valign=bottom align=center height=" + plotHeight + " width=" + columnWidth + ">");
			if (stacked)
				page.append("<div style=\"display:inline-block;vertical-align:bottom;width:" + barWidth + "px\">");
			for (int n = 0; n < count; n++) {
				// stacked bars are drawn top down, so the last series comes first
				int s = stacked ? count - 1 - n : n;
				double v = value(values[s], i);
				page.append("<div style=\"" + (stacked ? "" : "display:inline-block;vertical-align:bottom;width:" + barWidth + "px;")
						+ "height:" + Math.round(v / max * plotHeight) + "px;background:" + COLORS[s % COLORS.length]
						+ "\" title=\"" + CFunctions.escapeHtml(seriesNames[s] + ": " + numberFormat.format(v)) + "\"></div>");
			}
			if (stacked)
				page.append("</div>");
			page.append("</td>");
		}
		page.append("</tr><tr><td align=right><font face=arial size=1>0</font></td>");
		for (int i = 0; i < points; i++) {
			page.append("<td align=center><font face=arial size=1>"
					+ (i < labels.length ? CFunctions.escapeHtml(labels[i]) : "") + "</font></td>");
		}
		page.append("</tr></table><br><table cellpadding=2 cellspacing=0 border=0><tr>");
		for (int s = 0; s < count; s++) {
			page.append("<td><div style=\"width:10px;height:10px;background:" + COLORS[s % COLORS.length]
					+ "\"></div></td><td><font face=arial size=1>" + CFunctions.escapeHtml(seriesNames[s]) + "</font></td>");
		}
		page.append("</tr></table>");
		return page;
	}

	private static double value(double[] values, int i) {
		return i < values.length ? values[i] : 0;
	}
}
