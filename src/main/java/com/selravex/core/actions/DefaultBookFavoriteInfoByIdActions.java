/*
 * Uses the same BookFavoriteInfo source and record factory as the plain actions, but serves URIs
 * that address one row by id and narrows each query to that row.
 */
package com.selravex.core.actions;

import android.net.Uri;

import com.selravex.core.BookFavoriteInfoRecord;
import com.renvalio.mickeydb.ActiveRecordFactory;
import com.renvalio.mickeydb.CustomActions;
import com.renvalio.mickeydb.MickeyContentProvider;
import com.renvalio.mickeydb.Query;

import java.util.List;

public class DefaultBookFavoriteInfoByIdActions extends CustomActions {

	@Override
	public String getSourceName() {
		return "BookFavoriteInfo";
	}

	@Override
	public ActiveRecordFactory<?> getActiveRecordFactory() {
		return BookFavoriteInfoRecord.getFactory();
	}

	@Override
	public List<Uri> getNotifyUris(MickeyContentProvider provider, Uri u) {
		return null;
	}
	
	@Override
	public void addQueryExpressionsFromUriSegmentParams(Uri uri, Query q) {
		// Path segment 1 holds the id, so a path with segments a/42 adds _id = 42. A non-numeric
		// segment throws NumberFormatException, and a path with fewer than two segments throws
		// IndexOutOfBoundsException.
		q.expr("_id", " = ", Long.parseLong(uri.getPathSegments().get(1)));
	}

}
