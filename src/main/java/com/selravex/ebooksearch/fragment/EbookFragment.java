/*
 * Shows one catalog entry and lets the user fetch or open its files in whichever formats the entry
 * offers. Links clicked in the description are either downloaded and opened straight away, or sent
 * to the in-app browser. The download helper builds a dialog of formats, each labelled "open" or
 * "download" depending on the stored download state. It keeps the chosen format in a field, and
 * the background download step reads that field later. The static label lookups are also used by
 * the library screen.
 */
package com.selravex.ebooksearch.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import com.selravex.core.activity.BrowserActivity;
import com.selravex.core.config.ConfigSettings;
import com.selravex.core.downloader.Downloader;
import com.selravex.core.enums.UsageType;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.fragment.AbsBookFragment;
import com.selravex.core.model.Link;
import com.selravex.core.model.OPDSEntry;
import com.selravex.core.util.AsyncTaskCompat;
import com.selravex.core.util.DownloadFileTask;
import com.selravex.ebooksearch.EbookDBContract;
import com.selravex.ebooksearch.EbookFileRecord;
import com.selravex.ebooksearch.EbookRecordHelper;
import com.selravex.ebooksearch.R;

import java.util.ArrayList;
import java.util.List;

public class EbookFragment extends AbsBookFragment
{
	@Override
	public boolean shouldOverrideDescriptionUrlLoading(WebView view, String url) 
	{
		// A non-null extension means the URL points at a book file the download task knows. Any
		// other link opens in the browser activity. Returning true in both cases stops the WebView
		// from loading the link itself.
		String extension = DownloadFileTask.getBookPathExtensionFromURL(url);
		if (extension != null)
		{
			downloadAndOpenBookFromUrl(url, book, extension, DownloadFileTask.getMimeTypeForExtension(extension));
		}
		else 
		{
			BrowserActivity.startBrowserActivity(getActivity(), url, null);
		}
		return true;
	}
	
	@Override
	protected void onRefreshDownloadMenuItem(MenuItem menuItem) 
	{
		super.onRefreshDownloadMenuItem(menuItem);
		
		if (menuItem != null)
		{
			// This runs after the base class, so it overrides any visibility set there: the item
			// shows only when a book is loaded and it has an acquisition URL.
			menuItem.setVisible(book != null && book.hasAcquisitionUrl());
		}
	}
	
	@Override
	protected DownloadProgressHelper createDownloadProgressHelper() 
	{
		// This helper finds its download record and state through EbookRecordHelper, using the
		// book and opdsCatalogUrl as the key. It tracks progress on the EbookDownloading row with
		// that id.
		return new DownloadProgressHelper(this, R.string.book_fragment_action_download) 
		{
			// Holds the format picked in the dialog. It stays null until downloadEbookFromLink
			// runs, and until then startDownloadBookInBackground returns 0.
			private LinkWithLabel downloadLinkWithLabel;

			@Override
			public long readDownloadRecordId() 
			{
				return EbookRecordHelper.getEbookId(book, opdsCatalogUrl);
			}

			@Override
			public int readDownloadRecordState() 
			{
				return EbookRecordHelper.getEbookState(book, opdsCatalogUrl);
			}

			@Override
			protected Uri getDownloadProgressLoaderUri(long id) 
			{
				return EbookDBContract.EbookDownloading.buildUriWithId(id);
			}

			@Override
			protected String getDownloadProgressLoaderColumn() 
			{
				// This is the progress column of the EbookDownloading table that the loader
				// watches.
				return "overallProgress";
			}
			
			@Override
			protected void onDownloadButtonPressedStateNotSaved() 
			{
				// Entries are added in a fixed order (epub, pdf, mobi, fb2, cbr, cbz), and only
				// for links that are not empty. The dialog rows are built from this same list, so
				// the clicked index maps straight back to its entry. If the book has no links, the
				// dialog has no rows.
				final List<LinkWithLabel> list = new ArrayList<LinkWithLabel>();
				// ePub
				addAcquisitionLinkIfExists(list, book.epubBookAcquisitionLink, "epub");
				// PDF
				addAcquisitionLinkIfExists(list, book.pdfBookAcquisitionLink, "pdf");
				// MOBI
				addAcquisitionLinkIfExists(list, book.mobiBookAcquisitionLink, "mobi");
				// FB2
				addAcquisitionLinkIfExists(list, book.fb2BookAcquisitionLink, "fb2");
				// CBR
				addAcquisitionLinkIfExists(list, book.cbrBookAcquisitionLink, "cbr");
				// CBZ
				addAcquisitionLinkIfExists(list, book.cbzBookAcquisitionLink, "cbz");
				
				// populate list for the dialog
				final String[] items = new String[list.size()];
				for (int i = 0; i < items.length; i++)
				{
					items[i] = getString(list.get(i).labelResId);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        builder.setTitle(getString(R.string.book_fragment_action_download) + ":");
		        builder.setItems(items, new DialogInterface.OnClickListener() 
		        {
		            @Override
		            public void onClick(DialogInterface dialog, int item) 
		            {
		            	// is this one we can open?
		            	if (list.get(item).isDownloaded)
		            	{
		            		// A book can have several stored files, one per format. If the lookup
		            		// returns null or an empty list, the click does nothing.
		            		List<EbookFileRecord> ebookFiles = EbookRecordHelper.getEbook(book, opdsCatalogUrl);
		            		if (ebookFiles != null && ebookFiles.size() > 0)
		            		{
		            			// multiple files can exist for one book
		            			if (ebookFiles.size() == 1)
		            			{
		            				EbookRecordHelper.openEbookFile(getActivity(), ebookFiles.get(0));
		            			}
		            			else
		            			{
		            				// more than one file, let's find record that matches extension
		            				for (int i = 0; i < ebookFiles.size(); i++)
		            				{
		            					// Every stored file whose extension equals the chosen
		            					// row's extension is opened. If none matches, nothing
		            					// opens.
		            					if (ebookFiles.get(i).getExtension().equals(list.get(item).extension))
		            					{
		            						EbookRecordHelper.openEbookFile(getActivity(), ebookFiles.get(i));
		            					}
		            				}
		            			}
		            		}
		            	}
		            	else
		            	{
		            		downloadEbookFromLink(list.get(item));
		            	}
		            }
		        });
		        
		        builder.show();
			}
			
			final void downloadEbookFromLink(LinkWithLabel link) 
			{
				// The field must be set before calling super, because
				// startDownloadBookInBackground reads it to know which link and format to fetch.
				this.downloadLinkWithLabel = link;
				super.onDownloadButtonPressedStateNotSaved();
			}

			@Override
			protected long startDownloadBookInBackground() 
			{
				if (downloadLinkWithLabel != null && downloadLinkWithLabel.link != null)
				{
					// A first startup time of -1 is treated as unset, so the elapsed-time event is
					// skipped.
					if (ConfigSettings.getFirstStartupTime(getActivity()) != -1)
					{
						// Converts milliseconds since first startup to whole seconds. For example,
						// a first start at 1,000,000 ms and a current time of 1,090,000 ms give
						// (90,000 / 1000) = 90.
						int firstUseTime = (int)(((System.currentTimeMillis() - ConfigSettings.getFirstStartupTime(getActivity())) / 1000));
						EventFirebaseUtils.sendFirstUsageTimeMessageLog(getActivity(), UsageType.conversion, firstUseTime);
					}
					EventFirebaseUtils.sendUserDownloadBookMessageLog(getActivity(), book, downloadLinkWithLabel.extension);

					// Starts the download with the chosen link's href, extension and MIME type.
					// The id it returns is the value this method returns.
					return EbookRecordHelper.downloadEbook(getActivity(), book, opdsCatalogUrl, downloadLinkWithLabel.link.href, downloadLinkWithLabel.extension, downloadLinkWithLabel.link.type);
				}
				else
				{
					return 0;
				}
			}

			@Override
			protected boolean onDownloadButtonPressedStateDownloading(long downloadingRecordId) 
			{
				return true;
			}
			
			@Override
			protected void onDownloadButtonPressedStateDownloaded(long downloadingRecordId) 
			{
				// For a book that is already downloaded, the same format dialog is shown again.
				// Stored formats appear as "open" rows, and the rest can still be downloaded.
				onDownloadButtonPressedStateNotSaved();
			}

			
			private void addAcquisitionLinkIfExists(List<LinkWithLabel> urlList, Link link, String extension)
			{
				// Formats stored with Downloader.STATE_DOWNLOADED get the open label and
				// isDownloaded = true. Any other state gets the download label.
				if (Link.isNotEmpty(link))
				{
					// state 2: file with this extension is already downloaded
					if (EbookRecordHelper.checkEbookExtension(book, opdsCatalogUrl, extension) == Downloader.STATE_DOWNLOADED)
					{
						Log.v("URL",opdsCatalogUrl);
						Log.v("LINK",link.href);
						urlList.add(new LinkWithLabel(getOpenLabelResIdForExtension(extension), link, extension, true));
					}
					else
					{
						urlList.add(new LinkWithLabel(getDownloadLabelResIdForExtension(extension), link, extension, false));
					}
				}
			}
		};
	}
	
	/**
	 * @param extension for which to get label id
	 * @return string resource id for the download label
	 */
	public static int getDownloadLabelResIdForExtension(String extension)
	{
		// The literal is on the left of each equals call, so a null extension falls through
		// without error. Any extension not listed maps to R.string.generic_view. For example,
		// "prc" gives book_fragment_download_prc, and "txt" gives generic_view.
		return "epub".equals(extension) ? R.string.book_fragment_download_epub :
				("pdf".equals(extension) ? R.string.book_fragment_download_pdf :
				("mobi".equals(extension) ? R.string.book_fragment_download_mobi : 
				("prc".equals(extension) ? R.string.book_fragment_download_prc :
				("azw".equals(extension) ? R.string.book_fragment_download_azw :
				("cbr".equals(extension) ? R.string.book_fragment_download_cbr :
				("cbz".equals(extension) ? R.string.book_fragment_download_cbz :
				("fb2".equals(extension) ? R.string.book_fragment_download_fb2 :
				("lit".equals(extension) ? R.string.book_fragment_download_lit :
					R.string.generic_view))))))));
	}
	
	/**
	 * @param extension for which to get label id
	 * @return string resource id for the open label
	 */
	public static int getOpenLabelResIdForExtension(String extension)
	{
		return "epub".equals(extension) ? R.string.book_fragment_open_epub :
				("pdf".equals(extension) ? R.string.book_fragment_open_pdf :
				("mobi".equals(extension) ? R.string.book_fragment_open_mobi : 
				("prc".equals(extension) ? R.string.book_fragment_open_prc :
				("azw".equals(extension) ? R.string.book_fragment_open_azw :
				("cbr".equals(extension) ? R.string.book_fragment_open_cbr :
				("cbz".equals(extension) ? R.string.book_fragment_open_cbz :
				("fb2".equals(extension) ? R.string.book_fragment_open_fb2 :
				("lit".equals(extension) ? R.string.book_fragment_open_lit :
					R.string.generic_view))))))));
	}
	
	private void downloadAndOpenBookFromUrl(String url, final OPDSEntry book, final String extension, final String mime) 
	{
		// URLs containing gutenberg.org get "?session_id=1" appended before the download starts.
		if (url.contains("gutenberg.org"))
		{
			// Add session ID if it's gutenberg ebook
			url = url + "?session_id=1";
		}
		
		// The file is fetched off the UI thread. On failure, the task's message is replaced with
		// the localized download-failed string. On success, the saved file is opened with the MIME
		// type the caller passed in.
		AsyncTaskCompat.execute(new DownloadFileTask(getActivity(), url, extension)
		{
			@Override
			public void onError(String message) 
			{
				super.onError(getString(R.string.download_progress_dialog_failed));
			}
			
			@Override
			public void onDownloadFinished(String downloadedFile) 
			{
				// open the file in external app
				DownloadFileTask.openDownloadedFile(getActivity(), book, downloadedFile, mime);
			}
		}, new Void[0]);
	}
	
}
