/*
 * Holds the ebook database content authority string as one public constant.
 */
package com.selravex.ebooksearch;

public class EbookDBContentProviderAuthority {
	public static final String CONTENT_AUTHORITY = "com.selravex.ebooksearch.ebookdb";
}
