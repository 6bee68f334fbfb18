/*
 * Lists stored ebooks from the EbookDownloading content provider, sorted by the current display
 * mode. A tap opens the book's downloaded file, or offers a choice of formats when there are
 * several. A long press offers to toggle the read mark or delete the book. On a fresh start it
 * resumes pending downloads and opens the feed-source screen. When an item becomes read, the
 * finished-book counter goes up and a review prompt is shown.
 */
package com.selravex.ebooksearch.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.selravex.core.activity.OPDSFeedSourcesActivity;
import com.selravex.core.adapter.LibraryAdapter;
import com.selravex.core.fragment.LibraryFragment;
import com.selravex.core.messages.CustomUserReview;
import com.selravex.core.util.FormatUtils;
import com.selravex.ebooksearch.EbookDBContract;
import com.selravex.ebooksearch.EbookDownloadingRecord;
import com.selravex.ebooksearch.EbookFileRecord;
import com.selravex.ebooksearch.EbookRecordHelper;
import com.selravex.ebooksearch.R;
import com.renvalio.mickeydb.Mickey;

import java.util.List;

public class EbookLibraryFragment extends LibraryFragment 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// on startup, resume downloading pending records if none saved
		if (savedInstanceState == null)
		{
			// Only on a fresh start. Recreation with saved state does not resume downloads again,
			// nor open the catalog list, which is still over the library.
			onResumeDownloading();
			OPDSFeedSourcesActivity.startOPDSFeedSourcesActivity(getActivity());
		}
	}
	
	@Override
	protected void onResumeDownloading() 
	{
		// Pending downloads are resumed through EbookRecordHelper.
		EbookRecordHelper.resumeDownloading();
	}
	
	@Override
	protected LibraryAdapter createLibraryAdapter(Context context) 
	{
		// cursor column indexes used by the adapter
		return new LibraryAdapter(context, EbookDownloadingRecord.Indices.EXTENT, EbookDownloadingRecord.Indices.OVERALL_PROGRESS, EbookDownloadingRecord.Indices.THUMBNAIL_IMAGE_U_R_L, EbookDownloadingRecord.Indices.TITLE, EbookDownloadingRecord.Indices.SUB_TEXT, EbookDownloadingRecord.Indices.DOWNLOAD_DATE)
		{
			@Override
			protected String formatExtent(Context context, int extent) 
			{
				// Formats the extent column with FormatUtils.formatWords.
				return FormatUtils.formatWords(context, extent);
			}
		};
	}
	
	@Override
	protected void onLibraryItemClicked(Cursor cursor) 
	{
		// open the book
		
		if (cursor.getInt(EbookDownloadingRecord.Indices.DOWNLOADED_FILES_COUNT) > 0)
		{
			// The earlier count check only guards this query. The query itself fetches the
			// EbookFile rows with bookId equal to this row's _ID and downloaded set to true.
			final List<EbookFileRecord> files = Mickey.query().expr("bookId", " = ", cursor.getLong(EbookDownloadingRecord.Indices._ID))
					.and().expr("downloaded", " = ", true).select(EbookDBContract.EbookFile.CONTENT_URI);
			
			if (files != null && files.size() > 0)
			{
				// With one file it opens directly. With several, a dialog lists one open label per
				// file in query order, so the tapped index selects the matching file.
				if (files.size() == 1)
				{
					EbookRecordHelper.openEbookFile(getActivity(), files.get(0));
				}
				else
				{
					String[] list = new String[files.size()];
					for (int i = 0; i < list.length; i++)
					{
						list[i] = getString(EbookFragment.getOpenLabelResIdForExtension(files.get(i).getExtension()));
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setItems(list, new DialogInterface.OnClickListener() {
						       
						           @Override
						           public void onClick(DialogInterface dialog, int which) 
						           {
						        	   // open the file
							    	    EbookRecordHelper.openEbookFile(getActivity(), files.get(which));
						           }
						    });
					builder.show();
				}
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	{
		final long itemId = adapter.getItemId(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The array depends on the current read flag, and in both arrays index 0 is the read
		// toggle and index 1 is delete. Returning true marks the long click as consumed.
		builder.setItems(EbookRecordHelper.getReadFlag(itemId) ? R.array.unmark_remove : R.array.mark_remove, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				if (which == 0)
				{
					onMarkAsReadLibraryItem(itemId);
				}
				if (which == 1)
				{
					onDeleteLibraryItem(itemId);
				}
			}
		});
		builder.show();
		return true;
	}
	
	@Override
	protected void onDeleteLibraryItem(long itemId) 
	{
		EbookRecordHelper.deleteEbook(getActivity(), itemId);
	}
	
	@Override
	protected void onMarkAsReadLibraryItem(long itemId) 
	{
		// The flag is read back after the call, so the finished-book counter and the review prompt
		// run only when the item ends up marked as read.
		EbookRecordHelper.markAsRead(itemId);
		
		if (EbookRecordHelper.getReadFlag(itemId))
		{
			CustomUserReview.incrementNumberOfFinishedBooks(getActivity());
			CustomUserReview.promptUserToReviewAppAfterFinishedBookInView(getActivity(), EbookRecordHelper.getEbookName(itemId));
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) 
	{
		String sortBy = null;
		// Each display mode maps to a column and direction for the provider. Any other mode leaves
		// sortBy null, so no sort order is passed.
		switch (getDisplayMode())
		{
			case DISPLAY_MODE_AUTHOR:
				sortBy = "authors ASC";
				break;
			case DISPLAY_MODE_TITLE:
				sortBy = "title ASC";
				break;
			case DISPLAY_MODE_RECENT:
				sortBy = "downloadDate DESC";
				break;
		}
		return new CursorLoader(getActivity(), EbookDBContract.EbookDownloading.CONTENT_URI, EbookDownloadingRecord.PROJECTION, null, null, sortBy);
	}
	
}
