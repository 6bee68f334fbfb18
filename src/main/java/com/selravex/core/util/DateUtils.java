package com.selravex.core.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	
	private static SimpleDateFormat SIMPLE_DATE_FORMAT_1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
	private static SimpleDateFormat SIMPLE_DATE_FORMAT_2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	// The literal 'Z' says UTC, so this form is written and read in UTC, not in the device's zone.
	static {
		SIMPLE_DATE_FORMAT_2.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * Returns null for null or unparseable input. A length of 20 means the literal-Z form;
	 * anything else needs a numeric zone, e.g. +0000.
	 */
	public static Date parseDate(String dateString) {
		Date pubDate = null;
		try {
			if (dateString != null) {
				// 20 characters: a date ending in a literal 'Z', e.g. 2000-01-01T00:00:00Z
				if (dateString.length() == 20) {
					pubDate = SIMPLE_DATE_FORMAT_2.parse(dateString);
				}else{
					pubDate = SIMPLE_DATE_FORMAT_1.parse(dateString);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pubDate;
	}
	
	/**
	 * Returns an empty string if formatting fails, e.g. for a null date.
	 */
	public static String formatRfc3339Date(Date date){
		String returnVal = "";
		try {
			returnVal = SIMPLE_DATE_FORMAT_2.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnVal;
	}
	
	/**
	 * Null gives null. Otherwise the medium date, a space, then the time, following the device
	 * settings.
	 */
	public static String formatTimestamp (Context context, Date timestamp) {
		if (timestamp == null) {
			return null;
		}

		java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat(context);
		java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);

		return dateFormat.format(timestamp) + " " + timeFormat.format(timestamp);
	}
}
