package com.selravex.ebooksearch.activity;

import android.net.Uri;
import android.text.TextUtils;

import com.selravex.core.activity.BrowserActivity;
import com.selravex.core.model.OPDSEntry;
import com.selravex.core.util.DownloadFileTask;
import com.selravex.ebooksearch.EbookRecordHelper;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Customized BrowserActivity.
 * 
 */
public class EbookBrowserActivity extends BrowserActivity
{
	// regular expression strings for parsing Munseys site
	
	/**
	 * Parses book ID number format like this: appname.cgi?op=bk&arg=185&pc=1308777195703
	 */
	private static final String MUNSEYS_REGEXP_BOOK_DETAILS_URL = "op=bk.*?arg=([0-9]+)";
	
	/**
	 * Parses an block like this:
	 * <div class='book'><h1>Book Title</h1><h2>Author Name</h2>
	 */
	private static final String MUNSEYS_REGEXP_BOOK_DETAILS = "<div class=['\"]book['\"]><h1>(.*?)</h1><h2>(.*?)</h2>";
	
	/**
	 * Parses a catalog list item into book id, title and author name.
	 * %1$s is replaced with the link of the book that is being downloaded, quoted so that it
	 * matches as plain text.
	 */
	private static final String MUNSEYS_REGEXP_CATALOG = "<div class=['\"]list-item['\"]>[\\r\\n]*<p><a href=['\"].*?arg=([0-9]+).*?['\"]>(.*?)</a> by <a href=['\"].*?['\"]>(.*?)</a></p>[\\r\\n]*.*?<a href=['\"]%1$s['\"]>.*?</div>";

	/**
	 * On a munseys.com page, build the book record from the page so the download gets an id, title
	 * and author. Any other page, or a page that does not parse, goes to the base implementation.
	 */
	@Override
	protected void startDownloadBookInBackground(String bookLink, String bookLinkExtension, String openedUrl, String openedUrlBody) 
	{
		OPDSEntry book = null;
		if (openedUrl != null && openedUrlBody != null)
		{
			// make sure it's munseys url
			Uri uri = Uri.parse(openedUrl);
			if (uri != null)
			{
				String host = uri.getHost();
				if (!TextUtils.isEmpty(host) && host.contains("munseys.com")) 
				{
					// it is munseys, use different regexp to parse content page
					if (openedUrl.contains("?op=bk")) 
					{
						// url like this: ?op=bk&arg=187&pc=1308862973882
						Matcher bookIdMatcher = Pattern.compile(MUNSEYS_REGEXP_BOOK_DETAILS_URL).matcher(openedUrl);
						Matcher bookDetailsMatcher = Pattern.compile(String.format(MUNSEYS_REGEXP_BOOK_DETAILS, bookLink)).matcher(openedUrlBody);
						// Both matchers must find a match, or book stays null and the base
						// download runs instead.
						if (bookIdMatcher.find() && bookIdMatcher.groupCount() >= 1
							&& bookDetailsMatcher.find() && bookDetailsMatcher.groupCount() >= 2) 
						{
							// create dummy book object
							book = new OPDSEntry();
							book.uniqueId = bookIdMatcher.group(1);
							book.title = bookDetailsMatcher.group(1);
							book.subText = bookDetailsMatcher.group(2);
						}
					}
					else 
					{
						// looks like list of books, parse
						// try to get matches
						Matcher matcher = Pattern.compile(String.format(MUNSEYS_REGEXP_CATALOG, Pattern.quote(bookLink))).matcher(openedUrlBody);
						// Only the list item that has an anchor whose href is bookLink matches.
						// The groups are book id, title and author.
						if (matcher.find() && matcher.groupCount() >= 3) 
						{
							// we have results
							// create dummy book object
							book = new OPDSEntry();
							book.uniqueId = matcher.group(1);
							book.title = matcher.group(2);
							book.subText = matcher.group(3);
						}
					}
				
					// if we have it, download the book
					if (book != null) {
						// add catalog url
						book.catalogUrl = "http://www.munseys.com/mobi/";
						// The single author is the text captured after "by" or in the h2.
						book.authors = new ArrayList<String>();
						book.authors.add(book.subText);						
						EbookRecordHelper.downloadEbook(this, book, "http://www.munseys.com/mobi/", bookLink, bookLinkExtension, DownloadFileTask.getMimeTypeForExtension(bookLinkExtension));
						// Returning here keeps the base download from starting as well.
						return;
					}
				}
			}
		}
		// not munseys or didn't manage to parse content, call default startDownloadBookInBackground
		super.startDownloadBookInBackground(bookLink, bookLinkExtension, openedUrl, openedUrlBody);
	}
	
}
