/*
 * Holds the authority string that MainDBContract reads by reflection at load.
 */
package com.selravex.core;

public class MainDBContentProviderAuthority {
	public static final String CONTENT_AUTHORITY = "com.selravex.ebooksearch.maindb";
}
