/*
 * Serves one EbookFile row by id, using the EbookFileRecord factory and giving no notify URIs.
 */
package com.selravex.ebooksearch.actions;

import android.net.Uri;

import com.selravex.ebooksearch.EbookFileRecord;
import com.renvalio.mickeydb.ActiveRecordFactory;
import com.renvalio.mickeydb.CustomActions;
import com.renvalio.mickeydb.MickeyContentProvider;
import com.renvalio.mickeydb.Query;

import java.util.List;

public class DefaultEbookFileByIdActions
		extends CustomActions
{

	/**
	 * Parses the second path segment as the row id, so segments [files, 15] give _id = 15; a
	 * missing or non-numeric segment throws an unchecked exception.
	 */
	@Override
	public void addQueryExpressionsFromUriSegmentParams(Uri uri, Query query)
	{
		query.expr("_id", " = ", Long.parseLong(uri.getPathSegments().get(1)));
	}

	@Override
	public String getSourceName()
	{
		return "EbookFile";
	}

	@Override
	public ActiveRecordFactory<?> getActiveRecordFactory()
	{
		return EbookFileRecord.getFactory();
	}

	@Override
	public List<Uri> getNotifyUris(MickeyContentProvider mickeyProvider, Uri uri)
	{
		return null;
	}

}
