/*
 * Lists the reading apps as constants. Each constant pairs the string that toString returns with
 * an Android package name, which getPackageName exposes.
 */
package com.selravex.core.enums;

import java.util.Arrays;
import java.util.List;

public enum BookAppType
{
	/**
	 * The only constant whose package name is empty.
	 */
	ibooks_installed( "ibooks_installed", "" ),
	kindle_installed( "kindle_installed", "com.amazon.kindle" ),
	kobo_installed( "kobo_installed", "com.kobobooks.android" ),
	nook_installed( "nook_installed", "bn.ereader" ),
	google_play_books_installed( "google_play_books_installed", "com.google.android.apps.books" ),
	audible_installed( "audible_installed", "com.audible.application" ),
	overdrive_installed( "overdrive_installed", "com.overdrive.mobile.android.mediaconsole" ),
	audiobooks_com_installed( "audiobooks_com_installed", "com.audiobooks.androidapp" );
	
	private final String name;
	private final String packageName;
	
	private BookAppType( String name, String packageName )
	{
		this.name = name;
		this.packageName = packageName;
	}
	
	public String toString()
	{
		return this.name;
	}
	
	/**
	 * An instance method that returns every constant, whichever constant it is called on.
	 */
	public List< BookAppType > getEnums()
	{
		return Arrays.asList( BookAppType.values() );
	}
	
	public String getPackageName()
	{
		return packageName;
	}
}
