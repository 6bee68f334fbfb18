/*
 * Turns an OPDSEntry's category strings and its contributor list into single display strings. Both
 * go through ArrayToStringWithCommaConverter, whose getStringFromItem override supplies one item's
 * text: the string itself, or the contributor's name.
 */
package com.selravex.core.util;

import com.selravex.core.model.Contributor;
import com.selravex.core.model.OPDSEntry;

import java.util.List;

public class OPDSUtils
{

	public static String getCategoriesString(OPDSEntry entry)
	{
		return getStringFromArray(entry.categories);
	}

	public static String getContributorsString(OPDSEntry entry)
	{
		return new ArrayToStringWithCommaConverter<Contributor>()
		{
			@Override
			public String getStringFromItem(Contributor contributor)
			{
				return contributor.name;
			}
		}.convert(entry.contributors);
	}

	public static String getStringFromArray(List<String> array)
	{
		return new ArrayToStringWithCommaConverter<String>()
		{
			@Override
			public String getStringFromItem(String string)
			{
				return string;
			}
		}.convert(array);
	}
}
