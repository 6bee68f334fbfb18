/*
 * Pairs the "EbookDownloading" source name with the EbookDownloadingRecord factory for the whole
 * collection, with no filter taken from the URI path.
 */
package com.selravex.ebooksearch.actions;

import android.net.Uri;

import com.selravex.ebooksearch.EbookDownloadingRecord;
import com.renvalio.mickeydb.ActiveRecordFactory;
import com.renvalio.mickeydb.CustomActions;
import com.renvalio.mickeydb.MickeyContentProvider;

import java.util.List;

public class DefaultEbookDownloadingActions
		extends CustomActions
{

	@Override
	public String getSourceName()
	{
		return "EbookDownloading";
	}

	@Override
	public ActiveRecordFactory<?> getActiveRecordFactory()
	{
		return EbookDownloadingRecord.getFactory();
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
