/*
 * Routes content URIs for the BookFavoriteInfo table to per-route handlers. createUriMatcher gives
 * code 0 to the table URI and code 1 to a numeric row URI. The same codes index the MIME types
 * from createContentTypes and pick the action object in createActions. The database comes from
 * MainDBOpenHelper.
 */
package com.selravex.core;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.selravex.core.actions.DefaultBookFavoriteInfoActions;
import com.selravex.core.actions.DefaultBookFavoriteInfoByIdActions;
import com.renvalio.mickeydb.ContentProviderActions;
import com.renvalio.mickeydb.MickeyContentProvider;
import com.renvalio.mickeydb.MickeyOpenHelper;

import java.util.Set;

public abstract class AbstractMainDBContentProvider extends MickeyContentProvider {
	/**
	 * Must equal the number of route codes because it sizes the content-type array; adding a code
	 * 2 without raising it would throw ArrayIndexOutOfBoundsException.
	 */
	public static final int NUM_URI_MATCHERS = 2;
	
	public static final int DEFAULT_BOOK_FAVORITE_INFO = 0;
	public static final int DEFAULT_BOOK_FAVORITE_INFO_ID = 1;
	
	public AbstractMainDBContentProvider(boolean debug) {
		super(debug);
	}
	
	public AbstractMainDBContentProvider() {
		super(false);
	}
	
	@Override 
	protected UriMatcher createUriMatcher() {
		final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(MainDBContract.CONTENT_AUTHORITY, AbstractMainDBOpenHelper.Sources.BOOK_FAVORITE_INFO, DEFAULT_BOOK_FAVORITE_INFO);
		// The # wildcard matches one numeric segment, so .../BookFavoriteInfo/7 gets code 1 while
		// .../BookFavoriteInfo/abc matches nothing.
		uriMatcher.addURI(MainDBContract.CONTENT_AUTHORITY, AbstractMainDBOpenHelper.Sources.BOOK_FAVORITE_INFO + "/#", DEFAULT_BOOK_FAVORITE_INFO_ID);
		return uriMatcher;
	}
	
	@Override
	protected String[] createContentTypes() {
		String[] contentTypes = new String[NUM_URI_MATCHERS];
		contentTypes[DEFAULT_BOOK_FAVORITE_INFO] = MainDBContract.BookFavoriteInfo.CONTENT_TYPE;
		contentTypes[DEFAULT_BOOK_FAVORITE_INFO_ID] = MainDBContract.BookFavoriteInfo.ITEM_CONTENT_TYPE;
		return contentTypes;
	}

	@Override
	protected MickeyOpenHelper createOpenHelper(Context context) {
		return new MainDBOpenHelper(context);
	}
		
	@Override
	protected Set<Uri> getRelatedUris(Uri uri) {
		// The map holds only the table's collection URI, so a row URI such as
		// .../BookFavoriteInfo/7 yields null here rather than a set.
		return MainDBContract.REFERENCING_VIEWS.get(uri);
	}
	
	@Override
	protected ContentProviderActions createActions(int id) {
		switch(id) {
		case DEFAULT_BOOK_FAVORITE_INFO:
			return createDefaultBookFavoriteInfoActions();
		case DEFAULT_BOOK_FAVORITE_INFO_ID:
			return createDefaultBookFavoriteInfoByIdActions();
		default:
			throw new UnsupportedOperationException("Unknown id: " + id);
		}
	}
	
	/**
	 * Being protected, these factories let a subclass supply its own action object per route
	 * without changing the switch.
	 */
	protected ContentProviderActions createDefaultBookFavoriteInfoActions() {
		return new DefaultBookFavoriteInfoActions();
	}
	
	protected ContentProviderActions createDefaultBookFavoriteInfoByIdActions() {
		return new DefaultBookFavoriteInfoByIdActions();
	}
}
