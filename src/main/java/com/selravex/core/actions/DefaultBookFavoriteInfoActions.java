/*
 * Binds the BookFavoriteInfo source to the record factory of BookFavoriteInfoRecord for the
 * mickeydb content provider, and lists no extra URIs to notify when that data changes.
 */
package com.selravex.core.actions;

import android.net.Uri;

import com.selravex.core.BookFavoriteInfoRecord;
import com.renvalio.mickeydb.ActiveRecordFactory;
import com.renvalio.mickeydb.CustomActions;
import com.renvalio.mickeydb.MickeyContentProvider;

import java.util.List;

public class DefaultBookFavoriteInfoActions extends CustomActions {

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

}
