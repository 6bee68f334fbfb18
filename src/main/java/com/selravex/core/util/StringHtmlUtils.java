/*
 * Flattens text to one line by deleting newlines, collapsing whitespace runs to one space and
 * removing anything between angle brackets; null input returns null.
 */
package com.selravex.core.util;

public class StringHtmlUtils {
	public static String destroyAllHtmlTags(String string) {
		if (string == null) {
			return null;
		}
		
		String newString = string.replaceAll("\n", "");
		newString = newString.replaceAll("\\s\\s+", " ");
		newString = newString.replaceAll("<.*?>", "");
		return newString;
	}
}
