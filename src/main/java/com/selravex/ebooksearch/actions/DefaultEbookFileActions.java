/*
 * Pairs the "EbookFile" source name with the EbookFileRecord factory for the whole collection,
 * with no filter taken from the URI path.
 */
package com.selravex.ebooksearch.actions;

import android.net.Uri;

import com.selravex.ebooksearch.EbookFileRecord;
import com.renvalio.mickeydb.ActiveRecordFactory;
import com.renvalio.mickeydb.CustomActions;
import com.renvalio.mickeydb.MickeyContentProvider;

import java.util.List;

public class DefaultEbookFileActions
		extends CustomActions
{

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

	/**
	 * Returning null lists no extra URIs for change notification.
	 */
	@Override
	public List<Uri> getNotifyUris(MickeyContentProvider mickeyProvider, Uri uri)
	{
		return null;
	}

}
