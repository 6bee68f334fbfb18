package com.selravex.ebooksearch;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.selravex.ebooksearch.actions.DefaultEbookActions;
import com.selravex.ebooksearch.actions.DefaultEbookByIdActions;
import com.selravex.ebooksearch.actions.DefaultEbookDownloadingActions;
import com.selravex.ebooksearch.actions.DefaultEbookDownloadingByIdActions;
import com.selravex.ebooksearch.actions.DefaultEbookFileActions;
import com.selravex.ebooksearch.actions.DefaultEbookFileByIdActions;
import com.renvalio.mickeydb.ContentProviderActions;
import com.renvalio.mickeydb.MickeyContentProvider;
import com.renvalio.mickeydb.MickeyOpenHelper;

import java.util.Set;

/**
 * Each code below is used three ways: as the UriMatcher result, as an index into
 * createContentTypes, and as a createActions case. All three must stay in step.
 */
public abstract class AbstractEbookDBContentProvider extends MickeyContentProvider {
	public static final int DEFAULT_EBOOK = 0;
	public static final int DEFAULT_EBOOK_ID = 1;
	public static final int DEFAULT_EBOOK_FILE = 2;
	public static final int DEFAULT_EBOOK_FILE_ID = 3;
	public static final int DEFAULT_EBOOK_DOWNLOADING = 4;
	public static final int DEFAULT_EBOOK_DOWNLOADING_ID = 5;
	/**
	 * Sizes the content-type array, so it must be one more than the highest code. A new code left
	 * out of this count overflows that array.
	 */
	public static final int NUM_URI_MATCHERS = 6;

	public AbstractEbookDBContentProvider(boolean debug) {
		super(debug);
	}

	public AbstractEbookDBContentProvider() {
		super(false);
	}
	
	@Override
	protected UriMatcher createUriMatcher() {
		// Any URI not added below matches as NO_MATCH rather than any of these codes.
		final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(EbookDBContract.CONTENT_AUTHORITY, "Ebook",
				DEFAULT_EBOOK);
		// "#" accepts only a numeric segment. For example, Ebook/42 gives DEFAULT_EBOOK_ID, while
		// Ebook/abc matches nothing.
		uriMatcher.addURI(EbookDBContract.CONTENT_AUTHORITY, "Ebook"
				+ "/#", DEFAULT_EBOOK_ID);
		uriMatcher.addURI(EbookDBContract.CONTENT_AUTHORITY, "EbookFile",
				DEFAULT_EBOOK_FILE);
		uriMatcher.addURI(EbookDBContract.CONTENT_AUTHORITY, "EbookFile"
				+ "/#", DEFAULT_EBOOK_FILE_ID);
		uriMatcher.addURI(EbookDBContract.CONTENT_AUTHORITY,
				"EbookDownloading", DEFAULT_EBOOK_DOWNLOADING);
		uriMatcher.addURI(EbookDBContract.CONTENT_AUTHORITY,
				"EbookDownloading" + "/#", DEFAULT_EBOOK_DOWNLOADING_ID);
		return uriMatcher;
	}

	@Override
	protected String[] createContentTypes() {
		// Indexed by match code. Dir types describe collection URIs and item types describe
		// single-row "/#" URIs.
		String[] contentTypes = new String[NUM_URI_MATCHERS];
		contentTypes[DEFAULT_EBOOK] = "vnd.android.cursor.dir/vnd.ebookdb.Ebook";
		contentTypes[DEFAULT_EBOOK_ID] = "vnd.android.cursor.item/vnd.ebookdb.Ebook";
		contentTypes[DEFAULT_EBOOK_FILE] = "vnd.android.cursor.dir/vnd.ebookdb.EbookFile";
		contentTypes[DEFAULT_EBOOK_FILE_ID] = "vnd.android.cursor.item/vnd.ebookdb.EbookFile";
		contentTypes[DEFAULT_EBOOK_DOWNLOADING] = "vnd.android.cursor.dir/vnd.ebookdb.EbookDownloading";
		contentTypes[DEFAULT_EBOOK_DOWNLOADING_ID] = "vnd.android.cursor.item/vnd.ebookdb.EbookDownloading";
		return contentTypes;
	}

	@Override
	protected MickeyOpenHelper createOpenHelper(final Context context) {
		return new EbookDBOpenHelper(context);
	}

	@Override
	protected Set<Uri> getRelatedUris(Uri uri) {
		return EbookDBContract.ReferencingViews.REFERENCING_VIEWS.get(uri);
	}

	@Override
	protected ContentProviderActions createActions(int id) {
		final ContentProviderActions actions;
		switch (id) {
		case DEFAULT_EBOOK:
			actions = createDefaultEbookActions();
			break;

		case DEFAULT_EBOOK_ID:
			actions = createDefaultEbookByIdActions();
			break;

		case DEFAULT_EBOOK_FILE:
			actions = createDefaultEbookFileActions();
			break;

		case DEFAULT_EBOOK_FILE_ID:
			actions = createDefaultEbookFileByIdActions();
			break;

		case DEFAULT_EBOOK_DOWNLOADING:
			actions = createDefaultEbookDownloadingActions();
			break;

		case DEFAULT_EBOOK_DOWNLOADING_ID:
			actions = createDefaultEbookDownloadingByIdActions();
			break;

		default:
			// A code with no case here is refused instead of getting null actions.
			throw new UnsupportedOperationException("Unknown id: " + id);
		}
		return actions;
	}

	/**
	 * Each URI's actions come from a protected factory, so a subclass can replace one without
	 * rewriting the switch.
	 */
	protected ContentProviderActions createDefaultEbookActions() {
		return new DefaultEbookActions();
	}

	protected ContentProviderActions createDefaultEbookByIdActions() {
		return new DefaultEbookByIdActions();
	}

	protected ContentProviderActions createDefaultEbookFileActions() {
		return new DefaultEbookFileActions();
	}

	protected ContentProviderActions createDefaultEbookFileByIdActions() {
		return new DefaultEbookFileByIdActions();
	}
	
	protected ContentProviderActions createDefaultEbookDownloadingActions() {
		return new DefaultEbookDownloadingActions();
	}

	protected ContentProviderActions createDefaultEbookDownloadingByIdActions() {
		return new DefaultEbookDownloadingByIdActions();
	}
}
