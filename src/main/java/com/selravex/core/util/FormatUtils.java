/*
 * Formats word counts, minute durations, clock-style second durations and megabyte sizes with two
 * decimals, sharing two DecimalFormat instances that the static block sets up once when the class
 * loads.
 */
package com.selravex.core.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.selravex.core.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class FormatUtils
{
	/**
	 * Uses the US locale so the grouping separator is always a comma: 12345 words print as 12,345
	 * whatever the device language.
	 */
	private static final DecimalFormat WORDS_DECIMAL_FORMAT = (DecimalFormat) NumberFormat.getInstance(Locale.US);
	/**
	 * Uses the default locale, so 1.5 may print as 1.50 or 1,50. The static block fixes exactly
	 * two fraction digits and at least one integer digit, so 0.25 prints as 0.25 rather than .25.
	 */
	private static final DecimalFormat DECIMAL_TWO_FORMAT = new DecimalFormat();
	static {
		DECIMAL_TWO_FORMAT.setMinimumIntegerDigits(1);
		DECIMAL_TWO_FORMAT.setMinimumFractionDigits(2);
		DECIMAL_TWO_FORMAT.setMaximumFractionDigits(2);
	}

	public static String formatWords(Context context, int words) {
		// Zero returns an empty string instead of a plural phrase. The raw count picks the plural
		// form, and the grouped text fills it in.
		return words == 0 ? "" : context.getResources().getQuantityString(R.plurals.generic_words, words, WORDS_DECIMAL_FORMAT.format(words));
	}

	/**
	 * The input is in minutes. 135 gives the hours phrase for 2 and the minutes phrase for 15,
	 * joined by a comma; 60 gives only the hours phrase, and 0 gives an empty string.
	 */
	public static String formatDuration(Context context, int duration) {
		String finalDuration = "";

		int durationH = duration / 60;
		int durationM = duration % 60;

		if (durationH > 0) {
			finalDuration += context.getResources().getQuantityString(R.plurals.time_hours, durationH, durationH);
		}
		if (durationM > 0) {
			if (finalDuration.length() > 0) finalDuration += ", ";
			finalDuration += context.getResources().getQuantityString(R.plurals.time_minutes, durationM, durationM);
		}
		return finalDuration;
	}

	/**
	 * @return HH:MM:SS
	 */
	public static String formatTimeDurationHHMMSS(Context context, int durationSeconds) {
		return formatTimeDurationHHMMSS(context, durationSeconds, false);
	}

	/**
	 * @param omitHoursIfZero If true and durationSeconds is less than an hour, it will return a MM:SS format
	 * @return HH:MM:SS or MM:SS
	 */
	public static String formatTimeDurationHHMMSS(Context context, int durationSeconds, boolean omitHoursIfZero) {
		if (durationSeconds < 0) durationSeconds = 0;
		String result = "";
		if (omitHoursIfZero && durationSeconds < 3600) {
			result = formatTimeDurationMMSS(context, durationSeconds);
		}
		else {
			int hours = durationSeconds / 3600;
			// Example: 3725 seconds is 1 hour, 2 minutes and 5 seconds, printed as 01:02:05. Hours
			// are not capped, so 360000 seconds prints as 100:00:00.
			int minutes = (durationSeconds - (hours * 3600)) / 60;
			int seconds = durationSeconds % 60;
			result = String.format("%1$s:%2$s:%3$s", formatTwoDigitString(hours), formatTwoDigitString(minutes), formatTwoDigitString(seconds));
		}
		return result;
	}

	private static String formatTwoDigitString(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	public static String formatTimeDurationMMSS(Context context, int durationSeconds) {
		int minutes = durationSeconds / 60;
		int seconds = durationSeconds % 60;
		return String.format("%1$s:%2$s", formatTwoDigitString(minutes), formatTwoDigitString(seconds));
	}

	public static String formatDecimalTwo(double value) {
		return DECIMAL_TWO_FORMAT.format(value);
	}

	/**
	 * @return format of ** or *,** MB
	 * */
	public static String formatSizeMB(long sizeBytes)
	{
		// Divides by 1024 squared, so 1572864 bytes becomes 1.50 MB.
		return formatDecimalTwo(sizeBytes / (1024d * 1024d)) + " MB";
	}
}
