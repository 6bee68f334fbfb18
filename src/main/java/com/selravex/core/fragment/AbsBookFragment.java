/*
 * Shows the details of one OPDS catalog entry: cover, title, subtitle, detail lines, an HTML
 * description in a WebView, update and rights text, and related links. The entry comes from the
 * arguments or saved state and is drawn at once; if it has a fullEntryUrl, Volley fetches it,
 * OPDSParser parses it off the main thread, and the result goes through setNewContent, which
 * redraws every view. The favorites menu item writes through BookFavoriteInfoRecordHelper.
 * Download handling goes to a subclass-supplied DownloadProgressHelper, which reads the record
 * state, relabels the menu item and progress bar, and watches a CursorLoader for progress. A
 * short-lived DownloadingInfoDialog appears when a download starts.
 */
package com.selravex.core.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.devspark.progressfragment.ProgressFragment;
import com.selravex.core.BookFavoriteInfoRecordHelper;
import com.selravex.core.R;
import com.selravex.core.activity.BrowserActivity;
import com.selravex.core.activity.OPDSFeedActivity;
import com.selravex.core.activity.generic.SelraVexActivity;
import com.selravex.core.config.ClassConfig;
import com.selravex.core.config.ConfigSettings;
import com.selravex.core.config.GuidedReadingSettings;
import com.selravex.core.downloader.Downloader;
import com.selravex.core.enums.UsageType;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.ifc.ActionBarTitleHostIfc;
import com.selravex.core.ifc.ActionBarTitleProviderIfc;
import com.selravex.core.messages.CustomUserReview;
import com.selravex.core.model.Link;
import com.selravex.core.model.OPDSEntry;
import com.selravex.core.util.AsyncTaskCompat;
import com.selravex.core.util.DateUtils;
import com.selravex.core.util.FormatUtils;
import com.selravex.core.util.ImagesUtils;
import com.selravex.core.util.OPDSParser;
import com.selravex.core.util.OPDSUtils;
import com.selravex.core.util.SpannableUtils;
import com.selravex.core.util.StringHtmlUtils;
import com.selravex.core.util.Utils;
import com.selravex.core.volley.MyVolleyRequest;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Subclasses must supply createDownloadProgressHelper and may override the detail,
 * description-link and dialog hooks; title and subtitle are offered to a host activity that
 * refreshes its action bar.
 */
public abstract class AbsBookFragment extends ProgressFragment implements ActionBarTitleProviderIfc {

	// ===========================================================
	// Constants
	// ===========================================================
	private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 111;
	/**
	 * Request code passed to the browser for buy links; when that activity returns,
	 * onActivityResult fetches the entry again.
	 */
	private static final int REQ_BUY = 997;

	/**
	 * Shared formatter using US digits with the grouping separator replaced by a space, so 1234567
	 * formats as "1 234 567".
	 */
	private final static DecimalFormat decimalFormat;
	static {
		decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DecimalFormatSymbols set = decimalFormat.getDecimalFormatSymbols();
		set.setGroupingSeparator(' ');
		decimalFormat.setDecimalFormatSymbols(set);
	}
	
	// ===========================================================
	// Fields
	// ===========================================================
	static Context context;

	/**
	 * Bundles a link with a label resource, a file extension and a downloaded flag; it is an inner
	 * class, so each instance refers to its fragment.
	 */
	public class LinkWithLabel {
		public final int labelResId;
		public final Link link;
		public final String extension;
		public final boolean isDownloaded;

		public LinkWithLabel(int labelResId, Link link, String extension, boolean isDownloaded) {
			this.labelResId = labelResId;
			this.link = link;
			this.extension = extension;
			this.isDownloaded = isDownloaded;
		}
	}

	private boolean isWriteAvailable = false;

	/**
	 * Created in onAttach, its tagged requests are cancelled in onDestroyView, and it is stopped
	 * and set to null in onDetach.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Read in onViewCreated; it widens the gap between label and value in each detail line.
	 */
	private boolean isTabletLayout;

	/**
	 * Comes from the "catalog_url" argument and is passed to the favorites helper, the parser and
	 * the feed activity.
	 */
	public String opdsCatalogUrl;

	/**
	 * The entry being displayed: first the saved or argument entry, then each non-null fetch
	 * result; cleared in onDestroy.
	 */
	public OPDSEntry book;
	private boolean isFavorite;

	private ImageView imageView;
	private TextView titleView;
	private TextView subtitleView;
	private View subtitleDetailsDivider;
	private ViewGroup detailsContainer;

	private WebView bookDescriptionWebView;
	private TextView copyrightsView;

	private ViewGroup relatedLinksContainer;

	/**
	 * Both menu items stay null until onCreateOptionsMenu runs, so the refresh code checks them
	 * before use.
	 */
	private MenuItem favoriteMenuItem;
	private MenuItem downloadMenuItem;
	public MenuItem getDownloadMenuItem() {
		return downloadMenuItem;
	}

	/**
	 * Shown with the current progress only while the download state is downloading, and hidden
	 * otherwise.
	 */
	private ProgressBar progressBar;
	public ProgressBar getDownloadProgressBar() {
		return progressBar;
	}

	protected boolean isDownloadingInfoDialogShown;

	/**
	 * May be null if the subclass returns none; every use is guarded.
	 */
	private DownloadProgressHelper downloadProgressHelper;

	private int resId = -1;

	/**
	 * Creates the subclass named in ClassConfig through its no-argument constructor and stores the
	 * URL and entry as arguments, so a recreated fragment gets them back; any creation failure
	 * becomes a RuntimeException.
	 */
	public static AbsBookFragment newInstance(String opdsCatalogUrl, OPDSEntry book ) {
		try
		{
			AbsBookFragment fragment = ClassConfig.BOOK_FRAGMENT_CLASS.newInstance();
			Bundle arguments = new Bundle();
			arguments.putString("catalog_url", opdsCatalogUrl);
			arguments.putSerializable("opds_entry", book);
			fragment.setArguments(arguments);
			return fragment;
		}
		catch(Exception e)
		{
			throw new RuntimeException();
		}
	}

	// ===========================================================
	// Methods from SuperClass/Interfaces
	// ===========================================================
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Read here rather than in onCreate because onCreate already needs it for the favorites
		// lookup.
		opdsCatalogUrl = getArguments().getString("catalog_url");

		mRequestQueue = Volley.newRequestQueue(activity);
	}

	/**
	 * Kept apart from book, which fetches replace, so onActivityResult can still use the
	 * argument's fullEntryUrl.
	 */
	private OPDSEntry opdsEntryfromArgs;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored in a static field that later reads the first-startup time and serves as a
		// fallback context after a download.
		context = getActivity();

		opdsEntryfromArgs = (OPDSEntry) getArguments().getSerializable("opds_entry");

		// Check if this book is in favorites
		try {
			// A NullPointerException from the lookup is treated as not favorite.
			isFavorite = BookFavoriteInfoRecordHelper.isBookFavorite(opdsEntryfromArgs, opdsCatalogUrl);
		} catch (NullPointerException e1) {
			isFavorite = false;
		}
		// A saved entry wins over the argument entry, so an entry fetched earlier survives
		// recreation; the argument entry is used only when nothing was saved.
		if (savedInstanceState != null) {
			book = (OPDSEntry) savedInstanceState.getSerializable("opds_entry");
		}
		if (book == null) {
			book = opdsEntryfromArgs;
		}

		// Created after book is set, so the subclass can read it; the helper's onCreate reads the
		// record id and starts the progress loader.
		downloadProgressHelper = createDownloadProgressHelper();

		setHasOptionsMenu(true);

		if(downloadProgressHelper != null)
			downloadProgressHelper.onCreate();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// This text appears when setNewContent marks the content empty.
		setEmptyText(getString(R.string.generic_empty_fragment));

		// Inflated without a parent and handed to ProgressFragment via setContentView, which
		// switches between it and the progress view.
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.book_fragment, null);

		imageView = (ImageView) contentView.findViewById(R.id.imageView);

		titleView = (TextView) contentView.findViewById(R.id.titleView);

		subtitleView = (TextView) contentView.findViewById(R.id.subtitleView);

		subtitleDetailsDivider = contentView.findViewById(R.id.subtitleDetailsDivider);

		detailsContainer = (ViewGroup) contentView.findViewById(R.id.detailsContainer);

		progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);

		bookDescriptionWebView = (WebView) contentView.findViewById(R.id.bookDescriptionWebView);

		copyrightsView = (TextView) contentView.findViewById(R.id.copyrightsView);

		relatedLinksContainer = (ViewGroup) contentView.findViewById(R.id.relatedLinksContainer);

		setContentView(contentView);

		isTabletLayout = getResources().getBoolean(R.bool.use_pane_layout);

		ViewCompat.setLayerType(bookDescriptionWebView, ViewCompat.LAYER_TYPE_SOFTWARE, null);

		// Returning true only for ACTION_MOVE eats drags, so the WebView never scrolls itself,
		// while taps still reach it and links stay clickable.
		bookDescriptionWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});

		bookDescriptionWebView.setHorizontalScrollBarEnabled(false);
		bookDescriptionWebView.setVerticalScrollBarEnabled(false);

		bookDescriptionWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		bookDescriptionWebView.getSettings().setJavaScriptEnabled(false);

		// Link taps in the description go to shouldOverrideDescriptionUrlLoading; its default of
		// false lets the WebView load the URL itself.
		bookDescriptionWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return shouldOverrideDescriptionUrlLoading(view, url);
			}
		});

		copyrightsView.setMovementMethod(LinkMovementMethod.getInstance());

		// Draws the local entry right away, before any network result arrives.
		setNewContent(book);

		if(downloadProgressHelper != null)
			downloadProgressHelper.refreshDownloadBookItem();

		String coverImage = book.coverImageUrl;
		// The cover loads when either a URL or inline base64 data is present.
		if (book.coverImageBase64Data != null || coverImage != null) {
			ImagesUtils.loadCoverImageInto(getActivity(), imageView, coverImage, book.coverImageBase64Data);
		}
		// Only entries with a fullEntryUrl are fetched again for full details.
		if (book.fullEntryUrl != null) {
			getNewContent(book.fullEntryUrl);
		}

		SelraVexActivity.addAdViewPlaceHolder(getActivity(), contentView, false);

		EventFirebaseUtils.sendUsageOpdsBookDetails(getActivity(), book);
		// -1 means no first-startup time was stored; otherwise the elapsed seconds are logged, so
		// 90500 ms gives 90.
		if(ConfigSettings.getFirstStartupTime(context) != -1){
			int sec = (int) ((System.currentTimeMillis() - ConfigSettings.getFirstStartupTime(context)) / 1000);
			EventFirebaseUtils.sendFirstUsageTimeMessageLog(getActivity(), UsageType.detail, sec);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the current entry, which may be the fetched one, so onCreate can restore it.
		outState.putSerializable("opds_entry", book);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		// Cancels in-flight requests tagged with this fragment, so no response arrives for views
		// that are gone.
		mRequestQueue.cancelAll(this);

		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// After detach the queue is stopped and null. A later getNewContent then throws, and that
		// is handled by the catch below.
		mRequestQueue.stop();
		mRequestQueue = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// After this, getTitle and getSubtitle return null.
		opdsEntryfromArgs = null;
		book = null;
	}

	@Override
	public CharSequence getTitle() {
		return book != null ? book.title : null;
	}

	@Override
	public CharSequence getSubtitle() {
		// The subtitle is subText with all HTML tags stripped.
		return book != null ? StringHtmlUtils.destroyAllHtmlTags(book.subText) : null;
	}

	// ===========================================================
	// Methods
	// ===========================================================
	protected void getNewContent(String fullEntryUrl) {
		try {

			// The application context is captured for the error toast and the parser because it
			// outlives the activity.
			final Context context = getActivity().getApplicationContext();

			String feedTitle = book != null ? book.title : null;

			// The response string is parsed in doInBackground, with the current book as the base
			// entry; the parsed entry reaches onResponse and then setNewContent.
			MyVolleyRequest<OPDSEntry> request = new MyVolleyRequest<OPDSEntry>(getActivity(),
					feedTitle, opdsCatalogUrl, fullEntryUrl, null,
					new Response.Listener<OPDSEntry>() {
						@Override
						public void onResponse(OPDSEntry book) {
							setNewContent(book);
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Utils.showToastError(context);
							// Passing null ends the progress state but keeps any entry already
							// shown; the empty view appears only if there was none.
							setNewContent(null);
						}
					})
					{
						@Override
						protected OPDSEntry doInBackground(String response) throws IOException, ParserConfigurationException, SAXException {
							return new OPDSParser(context)
							.parseOPDSEntry(opdsCatalogUrl, book, response);
						}

						@Override
						protected Context getContextForDialog() {
							return getActivity();
						}
					};
			// The tag lets onDestroyView cancel this request.
			request.setTag(this);

			mRequestQueue.add(request);

			// With a local entry the content stays visible during the fetch; with none the
			// progress view shows until setNewContent runs.
			if (getView() != null) {
				setContentShownNoAnimation(book != null);
			}

		} catch (Exception e) {
			// Any failure while building or queuing the request is logged and handled the same way
			// as a network error.
			e.printStackTrace();
			Utils.showToastError(getActivity());
			setNewContent(null);
		}
	}

	protected void setNewContent(OPDSEntry book) {
		if (getView() != null) {
			setContentShown(true);
			setContentEmpty(this.book == null && book == null);
		}
		if (book != null) {

			this.book = book;

			if (getView() != null) {
				if (getActivity() instanceof ActionBarTitleHostIfc) {
					((ActionBarTitleHostIfc)getActivity()).refreshActionBarTitle();
				}
				if (titleView != null) {
					titleView.setText(getTitle());
				}
				if (subtitleView != null) {
					subtitleView.setText(getSubtitle());
				}
				
				onRefreshDownloadMenuItem(downloadMenuItem);
				refreshBookDetails();
				refreshBookDescription();
				
				// Each line after the first is prefixed with <br>; with an empty update date and
				// rights "CC", the result is just "<b>label</b> CC".
				String copyrights = "";
				copyrights += createLineIfValueNotEmpty(R.string.book_fragment_updated, copyrights,
						DateUtils.formatTimestamp(getActivity(), DateUtils.parseDate(book.lastUpdated)), "<br>");
				copyrights += createLineIfValueNotEmpty(R.string.book_fragment_rights, copyrights, book.rights, "<br>");
				copyrightsView.setText(Html.fromHtml(copyrights));

				generateRelLinksViews(book.relatedLinks);
			}
		}
	}
	
	/**
	 * Rebuilds the detail lines from scratch; the divider is hidden when onCreateDetails added no
	 * line.
	 */
	public void refreshBookDetails() {
		detailsContainer.removeAllViews();
		onCreateDetails(book);
		if (subtitleDetailsDivider != null) {
			subtitleDetailsDivider.setVisibility(detailsContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Each line is added only if its value is non-empty; an extent of 0 makes formatExtent return
	 * null, so no word-count line appears.
	 */
	protected void onCreateDetails(OPDSEntry book) {
		addDetailsLineIfNotEmpty(R.string.book_fragment_published, book.published);
		addDetailsLineIfNotEmpty(R.string.book_fragment_language, book.language);
		addDetailsLineIfNotEmpty(R.string.book_fragment_categories, OPDSUtils.getCategoriesString(book));
		addDetailsLineIfNotEmpty(R.string.book_fragment_word_count, this.formatExtent(book.extent));
	}

	private void refreshBookDescription() {
		// Guarded because the description needs the activity theme to build its colors.
		if (book != null && getActivity() != null) {
			String data = createBookDetailsHtml(book);

			// Loads the generated HTML as a string rather than from a URL.
			bookDescriptionWebView.loadDataWithBaseURL("unused", data, "text/html", "UTF-8", null);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.book_fragment, menu);

		// The references are kept so the favorite and download items can be relabeled later; both
		// are refreshed at once to match the current state.
		favoriteMenuItem = menu.findItem(R.id.action_favorite);

		downloadMenuItem = menu.findItem(R.id.action_download);

		refreshFavoriteMenuItem();

		onRefreshDownloadMenuItem(downloadMenuItem);
	}

	@Override
	public void onPrepareOptionsMenu (Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Relabels the download item each time the menu is prepared, so it reflects the latest
		// record state.
		if(downloadProgressHelper != null)
			downloadProgressHelper.refreshDownloadBookItem();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A download press counts as handled once the helper exists, leaving handled true; other
		// items go to the superclass.
		boolean handled = true;
		
		if (item.getItemId() == R.id.action_favorite) {
			if (isFavorite) {
				// remove from favorite list
				BookFavoriteInfoRecordHelper.deleteBookFavorite(book, opdsCatalogUrl);
			} else {
				// add to favorite list
				EventFirebaseUtils.sendUserAddBookToFavouriteMessageLog(getActivity(), book);
				BookFavoriteInfoRecordHelper.saveFromOPDSEntry(book, opdsCatalogUrl);
			}
			// Flipped after storage is updated, so the new title and icon match what was saved.
			isFavorite = !isFavorite;
			refreshFavoriteMenuItem();
		} else if (item.getItemId() == R.id.action_download && downloadProgressHelper != null && downloadProgressHelper.onDownloadButtonPressed()) {
			
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void refreshFavoriteMenuItem() {
		favoriteMenuItem.setTitle(isFavorite ? R.string.book_fragment_action_fav_on : R.string.book_fragment_action_fav_off);

		// Two theme attributes resolve to the favorite and not-favorite icon resources; a missing
		// attribute yields 0, and the array is recycled before use.
		TypedArray ta = getActivity().getTheme().obtainStyledAttributes(new int[] {R.attr.icMenuFavouritesIcon, R.attr.icMenuAddToFavouritesIcon});
		int favId = ta.getResourceId(0, 0);
		int notFavId = ta.getResourceId(1, 0);
		ta.recycle();
		favoriteMenuItem.setIcon( isFavorite ? favId : notFavId);
	}

	/**
	 * A final entry point for outside callers; subclasses customize through
	 * onRefreshDownloadMenuItem.
	 */
	public final void refreshDownloadMenuItem() {
		onRefreshDownloadMenuItem(downloadMenuItem);
	}

	/**
	 * The default ignores the passed item; the helper fetches the menu item itself through
	 * getDownloadMenuItem.
	 */
	protected void onRefreshDownloadMenuItem(MenuItem menuItem) {
		if (downloadProgressHelper != null) {
			downloadProgressHelper.refreshDownloadBookItem();
		}
	}

	/**
	 * HTML links open in the browser, with REQ_BUY for buy links and 0 otherwise; atom+xml types,
	 * including ones with parameters, open as a feed; links with any other type or no type do
	 * nothing.
	 */
	final void onRelatedLinkClicked(Link link) {
		if (link != null && link.type != null) {
			if ("text/html".equals(link.type)) {
				BrowserActivity.startBrowserActivityForResult(this,
						link.isBuyLink ? REQ_BUY : 0,
						link.href, link.title);
			} else if (link.type.startsWith("application/atom+xml")) {
				OPDSFeedActivity.startOPDSFeedActivity(getActivity(), opdsCatalogUrl,
						link.title, link.href);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only after a buy flow, and only if the argument entry has a fullEntryUrl: the cached
		// response is removed so the next fetch goes to the network.
		if (requestCode == REQ_BUY && opdsEntryfromArgs != null && !TextUtils.isEmpty(opdsEntryfromArgs.fullEntryUrl)) {
			// Drop the cached entry so the refreshed one is fetched
			mRequestQueue.getCache().remove(opdsEntryfromArgs.fullEntryUrl);
			getNewContent(opdsEntryfromArgs.fullEntryUrl);
		}
	}

	/**
	 * Hook for description link taps; returning true would stop the WebView from loading the URL.
	 */
	public boolean shouldOverrideDescriptionUrlLoading(WebView view, String url) {
		return false;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
	public abstract static class DownloadProgressHelper implements LoaderManager.LoaderCallbacks<Cursor> {

		/**
		 * onCreateLoader and onLoadFinished act only on this id.
		 */
		private static final int LOADER_ID = 123;

		/**
		 * Gives the helper the menu item, progress bar, loader manager and activity of its
		 * fragment.
		 */
		final AbsBookFragment fragment;

		/**
		 * Last value read from the loader's first column, shown on the progress bar.
		 */
		private int downloadProgress;

		/**
		 * Read in onCreate and replaced by the id a started download returns; it chooses the
		 * loader URI.
		 */
		long downloadRecordId;

		/**
		 * Refreshed on each refreshDownloadBookItem; onDownloadButtonPressed acts on the last
		 * value read.
		 */
		private int downloadRecordState;

		/**
		 * Set while a download is being started, so a second tap in that window does nothing.
		 */
		boolean blockDownloadItem;
		DownloadingInfoDialog downloadingInfoDialog;

		private final int bookDownloadedLabelResId;

		public DownloadProgressHelper(AbsBookFragment fragment, int bookDownloadedLabelResId) {
			this.fragment = fragment;
			this.bookDownloadedLabelResId = bookDownloadedLabelResId;
		}

		//===========================================================
		// Inherited Methods
		//===========================================================

		public abstract long readDownloadRecordId();

		public abstract int readDownloadRecordState();

		/**
		 * The id must be read before the loader restarts, because the loader URI is built from it.
		 */
		public void onCreate() {
			downloadRecordId = readDownloadRecordId();
			restartDownloadProgressLoader();
		}

		protected abstract boolean onDownloadButtonPressedStateDownloading(long downloadRecordId);

		protected abstract void onDownloadButtonPressedStateDownloaded(long downloadRecordId);

		protected abstract long startDownloadBookInBackground();

		protected abstract Uri getDownloadProgressLoaderUri(long downloadRecordId);

		protected abstract String getDownloadProgressLoaderColumn();

		//===========================================================
		// Methods
		//===========================================================

		public void refreshDownloadBookItem() {
			// Re-reads the state, then maps downloading, downloaded and every other state to three
			// menu titles.
			downloadRecordState = readDownloadRecordState();
			
			MenuItem downloadMenuItem = fragment.getDownloadMenuItem();
			if (downloadMenuItem != null) {
				switch (downloadRecordState) {
				case Downloader.STATE_DOWNLOADING:
					downloadMenuItem.setTitle(R.string.download_progress_dialog_text);
					break;
				case Downloader.STATE_DOWNLOADED:
					downloadMenuItem.setTitle(bookDownloadedLabelResId);
					break;
				default:
					downloadMenuItem.setTitle(R.string.book_fragment_action_download);
					break;
				}
			}

			ProgressBar downloadProgressBar = fragment.getDownloadProgressBar();
			if (downloadProgressBar != null) {
				// The bar shows the last progress value only while downloading.
				if (downloadRecordState == Downloader.STATE_DOWNLOADING) {
					downloadProgressBar.setProgress(downloadProgress);
					downloadProgressBar.setVisibility(View.VISIBLE);

				} else {
					downloadProgressBar.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * While downloading, the subclass handler runs; if it returns true, the downloaded handler
		 * also runs. Downloaded goes straight to that handler, and any other state starts a
		 * download unless one is being started. It always returns true.
		 */
		public final boolean onDownloadButtonPressed() {
			boolean handled = true;

			switch (downloadRecordState) {
			case Downloader.STATE_DOWNLOADING:
				if (!onDownloadButtonPressedStateDownloading(downloadRecordId)) {
					break;
				}
				//fallthrough
			case Downloader.STATE_DOWNLOADED:
				onDownloadButtonPressedStateDownloaded(downloadRecordId);
				break;

			default:
				if (!blockDownloadItem) {
					onDownloadButtonPressedStateNotSaved();
				}
				break;
			}

			return handled;
		}

		// default implementation, might be overridden
		protected void onDownloadButtonPressedStateNotSaved() {
			// By default an unsaved book starts downloading in the background.
			downloadBookAsync();
		}

		protected void downloadBookAsync() {

			// onPreExecute and onPostExecute run on the main thread; only
			// startDownloadBookInBackground runs on the worker.
			AsyncTaskCompat.execute(new AsyncTask<Void, Void, Long>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					
					// The dialog is created only if none is showing and the fragment has an
					// activity; its dismiss listener clears the field and tells the fragment.
					if (downloadingInfoDialog == null && fragment.getActivity() != null) {
						downloadingInfoDialog = new DownloadingInfoDialog(fragment.getActivity());
						downloadingInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								downloadingInfoDialog = null;
								fragment.onDownloadingInfoDialogDismissed();
							}
						});
						downloadingInfoDialog.show();
						fragment.onDownloadingInfoDialogShown();
					}
					// Bumps the stored download count, using the dialog's context.
					CustomUserReview.incrementNumberOfDownloads(downloadingInfoDialog.getContext());
					blockDownloadItem = true;
				}

				@Override
				protected Long doInBackground(Void... params) {
					// The subclass starts the download and returns its record id.
					return startDownloadBookInBackground();
				}

				@Override
				protected void onPostExecute(Long result) {
					super.onPostExecute(result);

					// Unblocks the button and adopts the new record id before restarting the
					// loader.
					blockDownloadItem = false;

					downloadRecordId = result;

					// If the dialog was dismissed meanwhile, the field is null and the static
					// fragment context is used instead.
					try {
						CustomUserReview.promptUserToReviewAppAfterBookDownloadInView(downloadingInfoDialog.getContext());
					} catch (NullPointerException e1) {
						CustomUserReview.promptUserToReviewAppAfterBookDownloadInView(context);
					}

					// Restarted so the loader queries the URI of the new record id.
					restartDownloadProgressLoader();
				}
			}, new Void[0]);
		}

		/**
		 * Storing and then refreshing puts the new value on the progress bar right away.
		 */
		private void setDownloadProgress(int downloadProgress) {
			this.downloadProgress = downloadProgress;

			refreshDownloadBookItem();
		}

		/**
		 * restartLoader, not initLoader, so a changed record id gets a new query; skipped when the
		 * fragment has no activity.
		 */
		final void restartDownloadProgressLoader() {
			if (fragment.getActivity() != null) {
				fragment.getLoaderManager().restartLoader(LOADER_ID, null, this);
			}
		}

		//===========================================================
		// Inherited Methods
		//===========================================================

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Queries only the subclass's progress column for the current record; any other id
			// gets null.
			return id != LOADER_ID ? null : new CursorLoader(fragment.getActivity(),
					getDownloadProgressLoaderUri(downloadRecordId), new String[] {getDownloadProgressLoaderColumn()},
					null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			if (loader == null || loader.getId() != LOADER_ID) {
				// Ignore
			} else {
				// A null or empty cursor counts as 0 progress.
				int downloadProgress = cursor == null || !cursor.moveToFirst() ? 0 : cursor.getInt(0);
				this.setDownloadProgress(downloadProgress);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Ignore
		}
	}
	
	/**
	 * An info dialog with one OK button that dismisses itself 3000 ms after it starts; it sits in
	 * front of any dismiss listener so its pending timer is removed first.
	 */
	public static class DownloadingInfoDialog extends AlertDialog implements DialogInterface.OnDismissListener {

		private final Handler handler = new Handler();

		private DialogInterface.OnDismissListener onDismissListener;
		
		public DownloadingInfoDialog(Context context) {
			super(context);
			setMessage(context.getString(R.string.library_fragment_download_in_progress_dialog_title));
			setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.generic_ok), (DialogInterface.OnClickListener) null);
		}

		@Override
		protected void onStart() {
			super.onStart();

			// Schedules the automatic dismissal from onStart, when the dialog is shown.
			handler.postDelayed(dismissDownloadingInfoDialogRunnable, 3000);
		}
		
		@Override
		public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
			// The dialog registers itself with the framework and keeps the caller's listener, so
			// its own cleanup always runs before the caller's.
			super.setOnDismissListener(this);
			
			this.onDismissListener = onDismissListener;
		}

		//===========================================================
		// Inherited Methods
		//===========================================================

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Removes the pending runnable so it cannot fire after a manual dismissal.
			handler.removeCallbacks(dismissDownloadingInfoDialogRunnable);
			
			if (onDismissListener != null) {
				onDismissListener.onDismiss(dialog);
			}
		}
		
		private Runnable dismissDownloadingInfoDialogRunnable = new Runnable() {
			
			@Override
			public void run() {
				// Dismisses only if still showing, so a manual close beforehand does not matter.
				if (isShowing()) {
					dismiss();
				}
			}
		};
	}
	
	/**
	 * Hooks the helper calls when the dialog appears and disappears; subclasses may override them.
	 */
	protected void onDownloadingInfoDialogShown() {
		isDownloadingInfoDialogShown = true;
	}
	
	protected void onDownloadingInfoDialogDismissed() {
		isDownloadingInfoDialogShown = false;
	}

	/**
	 * Returning null turns off download menu handling and progress display.
	 */
	protected abstract DownloadProgressHelper createDownloadProgressHelper();

	protected void addDetailsLineIfNotEmpty(int labelResId, String value) {
		if (!TextUtils.isEmpty(value))
		{
			
			// Inflating with attach set to true adds the row to the container, so the new row is
			// the last child and is read back as a TextView.
			LayoutInflater.from(getActivity()).inflate(R.layout.book_fragment_details_item, detailsContainer, true);

			TextView subTextItemView = (TextView) detailsContainer.getChildAt(detailsContainer.getChildCount() - 1);
			// Label and value get separate text appearance spans; tablets put two spaces between
			// them, phones one.
			subTextItemView.setText(SpannableUtils.formatWithSpans("%1$s" + (isTabletLayout ? "  " : " ") + "%2$s", //$NON-NLS-1$
					getString(labelResId), new TextAppearanceSpan(getActivity(), R.style.BookFragmentDetailsLabel),
					value, new TextAppearanceSpan(getActivity(), R.style.BookFragmentDetailsValue)));
		}
	}

	/**
	 * Builds "<b>label</b> value", prefixed with the line break only when prefix is non-empty; an
	 * empty value gives "".
	 */
	private String createLineIfValueNotEmpty(int labelResId, String prefix, String value, String lineBreak) {
		return TextUtils.isEmpty(value) ? "" :
			(!TextUtils.isEmpty(prefix) ? lineBreak : "") +
			"<b>" + getString(labelResId) + "</b> " + value;
	}

	/**
	 * Each link adds a divider row followed by a clickable title row; a click passes that link to
	 * onRelatedLinkClicked.
	 */
	private void generateRelLinksViews(final List<Link> relLinks) {
		relatedLinksContainer.removeAllViews();

		for (final Link link : relLinks) {
			
			LayoutInflater.from(getActivity()).inflate(R.layout.book_fragment_related_links_list_divider, relatedLinksContainer, true);

			TextView linkView = (TextView) LayoutInflater.from(getActivity()).
					inflate(R.layout.book_fragment_related_links_list_item, null, false);
			linkView.setText(link.title);
			linkView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onRelatedLinkClicked(link);
				}
			});
			relatedLinksContainer.addView(linkView);
		}
	}

	/**
	 * Return String with formatted word count and estimated reading time.
	 * If word count is 0 - return NULL value.
	 * 
	 * @param wordCount
	 */
	protected String formatExtent(int wordCount) {
		String value;
		if (wordCount == 0) {
			value = null;
		} else {
			// Falls back to 200 when no speed test result is positive.
			int speed = GuidedReadingSettings.getLastSpeedTestResult(getActivity());
			if (speed <= 0) {
				speed = 200;
			}

			// Calculate estimate reading time based on measured speed
			// 
			// Time = Extent / Speed
			int time = wordCount / speed;

			// The division is integer, so 45000 words at speed 250 gives 180, and any count below
			// the speed gives 0.
			String durationFormatted = FormatUtils.formatDuration(getActivity(), time);

			// The string combines the formatted word count, the estimated duration and the speed
			// that produced it.
			value = getString(
					R.string.book_fragment_word_count_value_format,
					FormatUtils.formatWords(getActivity(), wordCount),
					durationFormatted,
					String.valueOf(speed));
		}
		return value;
	}

	/**
	 * The duration is divided by 60 before formatting, with integer division, so 3599 gives 59.
	 */
	protected String formatDuration(int duration) {
		return FormatUtils.formatDuration(getActivity(), duration / 60);
	}

	protected String formatSize(long size) {
		return FormatUtils.formatSizeMB(size);
	}

	/**
	 * Builds a full HTML page whose background, text and link colors come from the current theme,
	 * so the description matches the app.
	 */
	private String createBookDetailsHtml(OPDSEntry book) {
		TypedValue typedValue = new TypedValue();

		Resources.Theme theme = getActivity().getTheme();

		theme.resolveAttribute(android.R.attr.colorBackground, typedValue, true);
		String colorBackground = Utils.getColorHex(typedValue.data);

		theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
		String colorText = Utils.getColorHex(Utils.getColorFromTypedValue(getActivity(), typedValue));

		theme.resolveAttribute(R.attr.textAccentColor, typedValue, true);
		String colorAccent = Utils.getColorHex(Utils.getColorFromTypedValue(getActivity(), typedValue));

		// Converts the pixel dimension back to density-independent units; 48 px at density 3 gives
		// 16.
		int textSize = (int)(getResources().getDimensionPixelSize(R.dimen.book_fragment_description_text_size) /
			getResources().getDisplayMetrics().density);

		// content takes priority; summary is wrapped in <p> unless it already starts with it; with
		// neither, the bold title and subText are used.
		String description = null;
		if (book.content != null) {
			description = book.content;
		} else if (book.summary != null) {
			description = book.summary;
			if (!book.summary.startsWith("<p>")) {
				description = "<p>" + description + "</p>";
			}
		}
		if (description != null) {
			// Bolds only the first occurrence of the title; quote and quoteReplacement keep regex
			// characters and "$" in the title literal.
			description = description.replaceFirst(Pattern.quote(book.title), Matcher.quoteReplacement("<b>" + book.title + "</b>"));
		} else {
			description = "<b>" + book.title + "</b><br>" + book.subText;
		}

		// Zero body margins plus the theme colors make the WebView blend into the layout around
		// it.
		final String html =
			"<html>" +
			"\t<head>" +
			"\t\t<style type='text/css'>" +
			"\t\t    body { background: " + colorBackground + "; font-size: " + textSize + "px; color: " + colorText + "; font-family: sans-serif; margin: 0px 0px 0px 0px;}" +
			"\t\t\ta {color: " + colorAccent + ";}" +
			"\t\t</style>" +
			"\t</head>" +
			"\t<body>" +
			"\t\t<div>" +
			"\t\t\t" + description +
			"\t\t</div>" +
			"\t</body></html>";
		return html;
	}
}
