/*
 * Fills positional %N$s tokens in a format string with argument strings, each carrying its own
 * CharacterStyle span. The fixed-count overloads wrap their pairs in StringAndSpan and call the
 * varargs version. That version first attaches a span to each token and then replaces the token
 * text, working from the end.
 */
package com.selravex.core.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.util.Pair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpannableUtils
{
	public static CharSequence formatWithSpans(String format, String arg0, CharacterStyle span0)
	{
		return formatWithSpans(format, new StringAndSpan(arg0, span0));
	}

	public static CharSequence formatWithSpans(String format, String arg0, CharacterStyle span0, String arg1, CharacterStyle span1)
	{
		return formatWithSpans(format, new StringAndSpan(arg0, span0), new StringAndSpan(arg1, span1));
	}

	public static CharSequence formatWithSpans(String format, String arg0, CharacterStyle span0, String arg1, CharacterStyle span1, String arg2, CharacterStyle span2)
	{
		return formatWithSpans(format, new StringAndSpan(arg0, span0), new StringAndSpan(arg1, span1), new StringAndSpan(arg2, span2));
	}

	public static CharSequence formatWithSpans(String format, String arg0, CharacterStyle span0, String arg1, CharacterStyle span1, String arg2, CharacterStyle span2, String arg3, CharacterStyle span3)
	{
		return formatWithSpans(format, new StringAndSpan(arg0, span0), new StringAndSpan(arg1, span1), new StringAndSpan(arg2, span2), new StringAndSpan(arg3, span3));
	}

	public static CharSequence formatWithSpans(String format, StringAndSpan... args)
	{
		// A token takes at least four characters ("%1$s"), which bounds how many the format holds,
		// whatever the number of args: one arg may be used twice.
		TokenInfo[] tokenInfos = new TokenInfo[format.length() / 4];
		SpannableStringBuilder ssb = new SpannableStringBuilder(format);
		int index = 0;
		// tokens are stored in the order they appear, so they can be replaced from the end
		int count = 0;
		// Numbers start at 1, so %0$s is not matched. A token whose number is higher than the
		// argument count is left as literal, unstyled text.
		Pattern p = Pattern.compile("%([1-9][0-9]*?)\\$s");
		Matcher m = p.matcher(format);
		while (m.find())
		{
			index = Integer.parseInt(m.group(1)) - 1;

			if (index >= 0 && index < args.length)
			{
				// The span covers the token itself. The replacement below swaps exactly that
				// range, so the span ends up covering the inserted argument.
				tokenInfos[count] = new TokenInfo(index, m.start(), m.end());
				ssb.setSpan(args[tokenInfos[count].id].second, tokenInfos[count].start, tokenInfos[count].end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				count++;
			}
		}

		// Replacing back to front keeps the earlier offsets valid. In "%1$s and %2$s" the tokens
		// sit at 0–4 and 9–13; replacing the first one with a longer name first would shift the
		// second.
		for (int i = count - 1; i >= 0; --i)
			if (tokenInfos[i] != null)
				ssb.replace(tokenInfos[i].start, tokenInfos[i].end, args[tokenInfos[i].id].first);

		return ssb;
	}

	private static class TokenInfo
	{
		int id;
		int start;
		int end;

		public TokenInfo(int id, int start, int end)
		{
			this.id = id;
			this.start = start;
			this.end = end;
		}
	}

	public static class StringAndSpan extends Pair<String, CharacterStyle>
	{
		public StringAndSpan(String arg0, CharacterStyle arg1)
		{
			super(arg0, arg1);
		}
	}
}
