/*
 * Lists the user's favorited OPDS entries, loaded in the background from the favorites store, and
 * lets the user open, remove or reorder them. FavoritesListLoader builds the feed; onLoadFinished
 * hands it to setNewList, which keeps it in opdsFeed and gives it to the adapter. Choosing the
 * edit menu item starts an action mode that turns dragging on in both the DragSortListView and the
 * adapter; drop then moves the entry in opdsFeed and writes the new order back in one batch.
 * Removing an entry, or returning from a book opened with REQ_BOOK_DETAILS, restarts the loader.
 */
package com.selravex.core.fragment;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.ListFragmentLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selravex.core.BookFavoriteInfoRecordHelper;
import com.selravex.core.MainDBContract;
import com.selravex.core.R;
import com.selravex.core.activity.generic.SelraVexActivity;
import com.selravex.core.adapter.OPDSFavoriteFeedAdapter;
import com.selravex.core.fragment.generic.GenericListFragment;
import com.selravex.core.model.OPDSEntry;
import com.selravex.core.model.OPDSEntryFavoriteWrapper;
import com.selravex.core.model.OPDSFeed;
import com.renvalio.mickeydb.Mickey;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class OPDSFavoriteFeedFragment extends ListFragment implements LoaderManager.LoaderCallbacks<OPDSFeed>, ActionMode.Callback, AdapterView.OnItemLongClickListener, DragSortListView.DropListener {
    protected OPDSFeed opdsFeed;
    protected OPDSFavoriteFeedAdapter opdsFeedAdapter;
    private DragSortListView listView;

    public static OPDSFavoriteFeedFragment newInstance() {
        return new OPDSFavoriteFeedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is made once per fragment instance and dropped in onDestroy, so it outlives
        // view rebuilds.
        opdsFeedAdapter = new OPDSFavoriteFeedAdapter(getActivity());

        // A feed already held in the field is kept; the saved copy is used only when there is
        // none.
        if (savedInstanceState != null && opdsFeed == null) {
            opdsFeed = (OPDSFeed) savedInstanceState.getSerializable("opds_feed");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.opds_favorite_feed_fragment, container, false);
        ListFragmentLayout.setupIds(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // The layout's list must be a DragSortListView; drop and the drag toggles depend on this
        // cast.
        listView = (DragSortListView) getListView();
        SelraVexActivity.addAdViewPlaceHolder(getActivity(), listView);
        setEmptyText(getString(R.string.generic_empty_list));
        GenericListFragment.setupScrollContainerVerticalPadding(listView);
        GenericListFragment.setupScrollContainerHorizontalPadding(listView, false);
        setListAdapter(opdsFeedAdapter);

        // Dragging starts off in both the list and the adapter; only the edit action mode turns it
        // on, and the two are always switched together.
        listView.setDragEnabled(false);
        opdsFeedAdapter.setDragEnabled(false);
        listView.setOnItemLongClickListener(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setDropListener(this);

        // A feed restored in onCreate is shown without a reload; otherwise the loader fetches one.
        if (opdsFeed != null) {
            setNewList(opdsFeed, false);
        } else {
            getNewList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("opds_feed", opdsFeed);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        opdsFeedAdapter = null;
        opdsFeed = null;
    }

    @Override
    public void drop(int from, int to) {
        // Moves the entry in memory first. Then it rewrites sortOrder for every row to its new
        // index: after removals the stored values have gaps and repeats, so a row outside from..to
        // could not keep its value and its place. Entries that are not favorite wrappers get no
        // update.
        final int count = opdsFeedAdapter.getCount();

        // A drop at or past the item count is ignored. Example: entries A, B, C and drop(0, 2)
        // remove A and insert it at index 2, giving B, C, A, which then get sortOrder 0, 1 and 2.
        if (to < count) {
            if (opdsFeed != null && opdsFeed.opdsEntries != null) {
                final OPDSEntry item = opdsFeed.opdsEntries.remove(from);

                opdsFeed.opdsEntries.add(to, item);

                final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

                for (int index = 0; index < opdsFeed.opdsEntries.size(); index++) {
                    final OPDSEntry opdsEntry = opdsFeed.opdsEntries.get(index);

                    if (opdsEntry instanceof OPDSEntryFavoriteWrapper) {
                        final OPDSEntryFavoriteWrapper favorite = (OPDSEntryFavoriteWrapper) opdsEntry;

                        // Each update targets one favorite row by its favoriteId and carries
                        // mickey_notify=false on its URI; the adapter is refreshed below with
                        // notifyDataSetChanged, without restarting the loader.
                        operations.add(ContentProviderOperation.newUpdate(MainDBContract.BookFavoriteInfo.CONTENT_URI.buildUpon().appendPath(String.valueOf(favorite.favoriteId)).
                                appendQueryParameter("mickey_notify", String.valueOf(false)).build()).
                                withValue("sortOrder", index).
                                build());
                    }
                }

                try {
                    // All updates go in one applyBatch call. A failure is only printed: the new
                    // order stays in memory and on screen but may not be stored.
                    Mickey.getContentResolver().applyBatch(MainDBContract.CONTENT_AUTHORITY, operations);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                opdsFeedAdapter.notifyDataSetChanged();
            }
        }
    }

    protected void getNewList() {
        // restartLoader with id 0 drops any earlier load for that id and starts a new one; the
        // list shows progress until onLoadFinished calls setNewList.
        getLoaderManager().restartLoader(0, null, this);
        setListShownNoAnimation(false);
    }

    protected void setNewList(OPDSFeed opdsFeed, boolean isNewTask) {
        // A null feed keeps the previous one, but the progress view is still hidden.
        if (opdsFeed != null) {
            this.opdsFeed = opdsFeed;
        }

        // Without a view there is nothing to update; onViewCreated shows the stored feed later.
        if (getView() != null) {
            setListShown(true);
            opdsFeedAdapter.setOPDSFeed(this.opdsFeed);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Taps are ignored while dragging is enabled.
        if (!opdsFeedAdapter.isDragEnabled()) {
            // List positions include header views, so their count is subtracted to get the adapter
            // index.
            final OPDSEntry opdsEntry = opdsFeedAdapter.getItem(position - l.getHeaderViewsCount());
            final String opdsCatalogUrl;

            // Only favorite wrappers carry a catalog URL; other entries are opened with a null
            // one.
            if (opdsEntry instanceof OPDSEntryFavoriteWrapper) {
                final OPDSEntryFavoriteWrapper wrapper = (OPDSEntryFavoriteWrapper) opdsEntry;
                opdsCatalogUrl = wrapper.opdsCatalogUrl;
            } else {
                opdsCatalogUrl = null;
            }

            OPDSFeedFragment.onOpdsEntryClicked(this, opdsCatalogUrl, opdsEntry, OPDSFeedFragment.REQ_BOOK_DETAILS);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final OPDSEntry opdsEntry = opdsFeedAdapter.getItem(position - listView.getHeaderViewsCount());
        final boolean handled;

        // Only favorite wrappers offer removal; for other entries false is returned so the long
        // press is not consumed.
        if (opdsEntry instanceof OPDSEntryFavoriteWrapper) {
            new AlertDialog.Builder(getActivity()).
                    setItems(R.array.remove, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // whichButton is not checked, so any item of the R.array.remove list
                            // removes the favorite; the list is then reloaded from the store.
                            BookFavoriteInfoRecordHelper.deleteBookFavorite(opdsEntry, ((OPDSEntryFavoriteWrapper) opdsEntry).opdsCatalogUrl);
                            getNewList();
                        }
                    }).
                    show();

            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.opds_favorite_feed_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;

        if (item.getItemId() == R.id.action_edit) {
            ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.setTitle(R.string.generic_edit);
        listView.setDragEnabled(true);
        opdsFeedAdapter.setDragEnabled(true);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false leaves the action mode's menu unchanged.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Ending edit mode, however it ends, turns dragging off again.
        listView.setDragEnabled(false);
        opdsFeedAdapter.setDragEnabled(false);
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return false;
    }

    @Override
    public Loader<OPDSFeed> onCreateLoader(int id, Bundle args) {
        return new FavoritesListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<OPDSFeed> loader, OPDSFeed data) {
        setNewList(data, false);
    }

    @Override
    public void onLoaderReset(Loader<OPDSFeed> loader) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from a book opened with REQ_BOOK_DETAILS reloads the favorites, whatever the
        // result code.
        if (requestCode == OPDSFeedFragment.REQ_BOOK_DETAILS) {
            getNewList();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static class FavoritesListLoader extends AsyncTaskLoader<OPDSFeed> {

        public FavoritesListLoader(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            // Forces a fresh load each time the loader starts; no earlier result is kept or
            // delivered.
            forceLoad();
        }

        @Override
        public OPDSFeed loadInBackground() {
            // Runs on a background thread; the returned feed goes to onLoadFinished.
            return BookFavoriteInfoRecordHelper.getFavoritedOPDSFeed(getContext());
        }
    }
}
