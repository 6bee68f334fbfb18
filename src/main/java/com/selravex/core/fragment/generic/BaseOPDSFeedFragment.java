/*
 * Shows an OPDS feed as a grid that loads further pages as the user scrolls, while subclasses
 * supply the item adapter and the click handling. onCreate builds a Volley queue for this fragment
 * and wraps the subclass adapter in an endless adapter whose loading callback calls
 * getNextListPage. onViewCreated either redraws a feed restored from saved state or starts
 * getNewList. Both loaders route their result or error into setNewList, which stores the feed,
 * merges pages, updates the remote title and decides whether appending continues. Every request is
 * tagged with the fragment, so each new request cancels the previous one and onDestroy cancels
 * them all.
 */
package com.selravex.core.fragment.generic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.devspark.progressfragment.GridFragment;
import com.selravex.core.R;
import com.selravex.core.activity.generic.SelraVexActivity;
import com.selravex.core.adapter.GenericEndlessAdapter;
import com.selravex.core.adapter.generic.BaseOPDSFeedAdapter;
import com.selravex.core.config.ConfigSettings;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.ifc.RemoteTitleSetterIfc;
import com.selravex.core.model.Link;
import com.selravex.core.model.OPDSEntry;
import com.selravex.core.model.OPDSFeed;
import com.selravex.core.util.OPDSParser;
import com.selravex.core.util.Utils;
import com.selravex.core.volley.MyVolleyRequest;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class BaseOPDSFeedFragment extends GridFragment {

	/**
	 * Catalog root URL from the arguments; it is passed to every request and to the parser along
	 * with the page URL.
	 */
	public String opdsCatalogUrl;

	/**
	 * URL of the first page; onCreate takes it from saved state when there is one, so a restored
	 * fragment reloads the same page, and from the arguments otherwise.
	 */
	protected String url;

	/**
	 * Last feed received, holding all pages merged so far; it is saved in onSaveInstanceState and
	 * checked in onViewCreated so a restored fragment does not fetch again.
	 */
	protected OPDSFeed opdsFeed;

	protected RequestQueue mRequestQueue;
	protected GenericEndlessAdapter genericEndlessAdapter;
	protected BaseOPDSFeedAdapter opdsFeedAdapter;

	/**
	 * Set only when the hosting activity implements the interface, and cleared in onDetach, so
	 * setNewList skips the title update while detached.
	 */
	private RemoteTitleSetterIfc remoteTitleSetterIfc;

	private View placeholderDivider;
	private View placeholderImageView;
	
	/**
	 * Builds the subclass through its no-argument constructor and stores the title, catalog URL
	 * and page URL under the keys that onCreate and getNewList read back. If construction fails,
	 * the throwable is printed and null is returned.
	 */
	protected static <T extends BaseOPDSFeedFragment> T newInstance(Class<T> clazz, String title, String opdsCatalogUrl, String url) {
		T f = null;
		try {
			f = clazz.newInstance();
	
			Bundle args = new Bundle();
			args.putString("title", title);
			args.putString("catalog_url", opdsCatalogUrl);
			args.putString("url", url);
			f.setArguments(args);
	
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof RemoteTitleSetterIfc) {
			remoteTitleSetterIfc = (RemoteTitleSetterIfc) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each fragment owns its queue; onDestroy stops it and clears this field.
		mRequestQueue = Volley.newRequestQueue(getActivity());
		opdsCatalogUrl = getArguments().getString("catalog_url");
		url = savedInstanceState != null ? savedInstanceState.getString("url") : getArguments().getString("url");

		opdsFeedAdapter = createOpdsFeedAdapter(getActivity());
        EventFirebaseUtils.sendUsageOpdsFeedMessageLog(getActivity(), getArguments().getString("title"), url);

		// When the grid reaches its end, the endless adapter calls doOnLoading, which fetches the
		// page named by the current feed's moreEntriesUrl.
		genericEndlessAdapter = new GenericEndlessAdapter(getActivity(), opdsFeedAdapter) {
			@Override
			public void doOnLoading() {
				getNextListPage();
			}
		};

		// The null check keeps a feed this instance still holds instead of replacing it with the
		// saved copy.
		if (savedInstanceState != null && opdsFeed == null){
			opdsFeed = (OPDSFeed) savedInstanceState.getSerializable("opds_feed");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.base_opds_feed_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		SelraVexActivity.addAdViewPlaceHolder(getActivity(), getGridView());

		placeholderDivider = view.findViewById(R.id.placeholderDivider);
		placeholderImageView = view.findViewById(R.id.placeholderImageView);
		
		setEmptyText(getString(R.string.generic_empty_list));
		// The endless adapter has to be on the grid before setNewList runs, because setNewList
		// drives it.
		setGridAdapter(genericEndlessAdapter);

		// A restored feed is redrawn as a first page (nextPage false), so no network request runs.
		if (opdsFeed != null) {
			setNewList(opdsFeed, false);
		} else {
			getNewList();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The saved feed holds every merged page, so after a restore paging resumes from its
		// moreEntriesUrl.
		outState.putSerializable("opds_feed", opdsFeed);
		outState.putSerializable("url", url);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		remoteTitleSetterIfc = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Requests are tagged with this fragment before the references below are released. The
		// queue is this fragment's own, so its dispatcher threads end with it.
		mRequestQueue.cancelAll(this);
		mRequestQueue.stop();
		mRequestQueue = null;
		genericEndlessAdapter = null;
		opdsFeedAdapter = null;
		opdsFeed = null;
	}

	// ========== Methods to override/implement in sub-classes ========== //

	protected abstract BaseOPDSFeedAdapter createOpdsFeedAdapter(Activity activity);

	@Override
	public abstract void onGridItemClick(GridView g, View v, int position, long id);

	// ================================================================== //
	
	protected void getNewList() {
		// Loads the first page from url. An empty url shows an empty grid without any request, and
		// any exception while building the request shows an error toast and an empty grid.
		try {
			final String title = getArguments().getString("title");

			String url = this.url;
			if (TextUtils.isEmpty(url)) {
				// no generic list to load
				setNewList(null, false);
			}
			else {
				final Context applicationContext = getActivity().getApplicationContext();

				// Request a string response from the provided URL.
				MyVolleyRequest<OPDSFeed> stringRequest = new MyVolleyRequest<OPDSFeed>(getActivity(), title, opdsCatalogUrl, url, null,
						new Response.Listener<OPDSFeed>() {
							@Override
							public void onResponse(OPDSFeed opdsFeed) {
								// For one fixed catalog URL, an extra entry linking to the site's
								// library page is inserted at position 0; getOpdsEntryType
								// classifies it as a link because its htmlLink has an href.
								if ("http://www.allromanceebooks.com/epub-feed.xml?referrer=inkstoneapps".equals(BaseOPDSFeedFragment.this.url) &&
										opdsFeed != null) {
									OPDSEntry opdsEntryMyBooks = new OPDSEntry();
									opdsEntryMyBooks.title = getString(R.string.opds_feed_fragment_all_romance_my_books);
									opdsEntryMyBooks.htmlLink = new Link("text/html", "https://www.allromanceebooks.com/mobile/library.html", opdsEntryMyBooks.title);
									opdsFeed.opdsEntries.add(0, opdsEntryMyBooks); // add my books to the beginning
								}

								setNewList(opdsFeed, false);
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Utils.showToastError(applicationContext);
						setNewList(null, false);
					}
				}) {
					@Override
					protected OPDSFeed doInBackground(String url) throws IOException, ParserConfigurationException, SAXException {
						OPDSParser opdsParser = new OPDSParser(applicationContext);
						return opdsParser.parseOPDSFeed(BaseOPDSFeedFragment.this.opdsCatalogUrl, url);
					}

					@Override
					protected Activity getContextForDialog() {
						return BaseOPDSFeedFragment.this.getActivity();
					}
				};

				// Set the tag on the request.
				stringRequest.setTag(this);

				// Cancel all requests by this object.
				mRequestQueue.cancelAll(this);

				// Add the stringRequest to the RequestQueue.
				mRequestQueue.add(stringRequest);

				// Show indeterminate progress
				if (getView() != null) {
                    // Hides the grid behind the progress indicator only when a view exists;
                    // setNewList shows the grid again when the result or error arrives.
                    setGridShownNoAnimation(false);
				}
			}
		} catch (Exception t) {
			t.printStackTrace();
			Utils.showToastError(getActivity());
			setNewList(null, false);
		}
	}

	final void getNextListPage() {
		// Returns at once when the current feed has no moreEntriesUrl, so the endless adapter's
		// callback does nothing on the last page.
		if (!hasMoreEntries())
			return;

		try {
			final String title = getArguments().getString("title");

			// The next-page URL comes from the feed the adapter currently holds, which is the
			// merged feed.
			String url = opdsFeedAdapter.getOPDSFeed().moreEntriesUrl;
			final Context applicationContext = getActivity().getApplicationContext();

			// Request a string response from the provided URL.
			MyVolleyRequest<OPDSFeed> stringRequest = new MyVolleyRequest<OPDSFeed>(getActivity(), title, opdsCatalogUrl, url, null,
					new Response.Listener<OPDSFeed>() {
						@Override
						public void onResponse(OPDSFeed opdsFeed) {
							// With nextPage true, setNewList puts the entries already shown in
							// front of the entries of this new page.
							setNewList(opdsFeed, true);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Utils.showToastError(applicationContext);
					// Null with nextPage true keeps the current feed and makes setNewList stop
					// appending, so a failed page is not requested again by scrolling.
					setNewList(null, true);
				}
			}) {
				@Override
				protected OPDSFeed doInBackground(String url) throws IOException, ParserConfigurationException, SAXException {
					OPDSParser opdsParser = new OPDSParser(applicationContext);
					return opdsParser.parseOPDSFeed(BaseOPDSFeedFragment.this.opdsCatalogUrl, url);
				}

				@Override
				protected Activity getContextForDialog() {
					return BaseOPDSFeedFragment.this.getActivity();
				}
			};
			
			// Set the tag on the request.
			stringRequest.setTag(this);

			// Cancel any requests from this object that are already in progress
			mRequestQueue.cancelAll(this);

			// Add the stringRequest to the RequestQueue.
			mRequestQueue.add(stringRequest);
		} catch (Exception t) {
			t.printStackTrace();
			Utils.showToastError(getActivity());
			setNewList(null, true);
		}
	}

	/**
	 * Receives every load result, and a null feed keeps the previous one. For example, if page one
	 * shows A,B and page two arrives with C, then A,B are inserted at index 0 of the new feed,
	 * giving A,B,C, and that feed is stored and shown.
	 */
	protected void setNewList(OPDSFeed opdsFeed, boolean nextPage) {
		if (opdsFeed != null)
			this.opdsFeed = opdsFeed;
		
		// This has to run before setOPDSFeed below, because it reads the earlier pages from the
		// adapter's old feed.
		if (nextPage && opdsFeed != null && opdsFeedAdapter.getOPDSFeed() != null)
			opdsFeed.opdsEntries.addAll(0, opdsFeedAdapter.getOPDSFeed().opdsEntries);

		if (this.opdsFeed != null && remoteTitleSetterIfc != null) {
			remoteTitleSetterIfc.setRemoteTitle(this, this.opdsFeed.title);
		}

		// Without a view, only the stored feed and the title change; onViewCreated displays the
		// feed later.
		if (getView() != null) {
			// Show the grid
			setGridShown(true);

			opdsFeedAdapter.setOPDSFeed(this.opdsFeed);

			// The type of the first entry picks the layout for the whole grid.
			refreshDisplayMode(opdsFeedAdapter.isEmpty() ? null : opdsFeedAdapter.getItem(0));

			genericEndlessAdapter.onDataReady();

            if (ConfigSettings.isJUnitTest()) {
                Log.v("TEST", "running tests");
                // For the tests to work reliably, make sure there are no append calls
                genericEndlessAdapter.stopAppending();
            }
            else if (hasMoreEntries() && (!nextPage || opdsFeed != null)) {
				// If there are more entries, allow next pages to be loaded
				genericEndlessAdapter.restartAppending();
			}
			else {
				// Otherwise, stop it
				genericEndlessAdapter.stopAppending();
			}
		}
	}

	private void refreshDisplayMode(OPDSEntry opdsEntry) {
		if (ConfigSettings.isJUnitTest()) {
		}

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) placeholderImageView.getLayoutParams();

		layoutParams.weight = Math.max(0, 0);

		placeholderImageView.setLayoutParams(layoutParams);

		int visibility;

		// When the first entry is a catalog or a link, the placeholder divider and image are shown
		// and the padding is asymmetric. When it is a book, or the feed is empty, they are hidden.
		if (opdsEntry != null && getOpdsEntryType(opdsEntry) != 1) { // not a book
			// One column
			visibility = View.VISIBLE;
			getGridView().setNumColumns(1);
			GenericListFragment.setupScrollContainerHorizontalPadding(getGridView(), true);
		} else {
			// One column
			visibility = View.GONE;
			getGridView().setNumColumns(1);
			GenericListFragment.setupScrollContainerHorizontalPadding(getGridView(), false);
		}

		placeholderDivider.setVisibility(visibility);
		placeholderImageView.setVisibility(visibility);
	}

	/**
	 * False until the adapter holds a feed, and false for a feed without a next-page URL.
	 */
	private boolean hasMoreEntries() {
		return opdsFeedAdapter.getOPDSFeed() != null && opdsFeedAdapter.getOPDSFeed().moreEntriesUrl != null;
	}

	/**
	 * Returns 2 when the entry has an html link with a non-empty href. It returns 0 when the entry
	 * has a catalog URL but neither an EPUB acquisition link nor a full-entry URL, and 1
	 * otherwise. The link test comes first, so an entry with both an html link and a catalog URL
	 * counts as a link.
	 */
	protected static int getOpdsEntryType(OPDSEntry opdsEntry) {
		if (opdsEntry.htmlLink != null && !TextUtils.isEmpty(opdsEntry.htmlLink.href)) {
			// it's a link
			return 2;
		}
		else if ((opdsEntry.epubBookAcquisitionLink == null &&
				  opdsEntry.fullEntryUrl == null) &&
				  opdsEntry.catalogUrl != null) {
			// it's a catalog
			return 0;
		}
		else {
			// it's a book
			return 1;
		}
	}

	protected void notifyAdapterDataSetChanged() {
		// Skips the call after onDestroy has cleared the adapter.
		if (opdsFeedAdapter != null) {
			opdsFeedAdapter.notifyDataSetChanged();
		}
	}
}
