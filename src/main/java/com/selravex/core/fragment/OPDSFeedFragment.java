/*
 * Shows one OPDS catalog feed on top of BaseOPDSFeedFragment, adding a search menu item and a
 * right-side facets drawer that holds an OPDSFacetsListFragment. Each time a feed is set,
 * setNewList passes its facets to the drawer list and refreshes the search and facets items.
 * getNewList and setNewList bracket each load: forceBlockDrawerLayout is true from the start of a
 * load until its feed arrives, and refreshFacetsItem keeps the drawer locked closed in between.
 * Picking a facet with a new URL stores it in url and starts a load. onOpdsEntryClicked is shared
 * with the favorites list to open an entry.
 */
package com.selravex.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.selravex.core.R;
import com.selravex.core.activity.BookActivity;
import com.selravex.core.activity.BrowserActivity;
import com.selravex.core.activity.OPDSFeedActivity;
import com.selravex.core.activity.OPDSFeedSearchActivity;
import com.selravex.core.adapter.OPDSFeedAdapter;
import com.selravex.core.adapter.generic.BaseOPDSFeedAdapter;
import com.selravex.core.config.Config;
import com.selravex.core.enums.FacetsType;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.fragment.generic.BaseOPDSFeedFragment;
import com.selravex.core.ifc.OnBackPressedIfc;
import com.selravex.core.model.OPDSEntry;
import com.selravex.core.model.OPDSFacet;
import com.selravex.core.model.OPDSFeed;

public class OPDSFeedFragment extends BaseOPDSFeedFragment implements OPDSFacetsListFragment.OnFacetSelectedListener, OnBackPressedIfc {
    private static final String OPDS_FACETS_LIST_FRAGMENT_TAG = "OPDS_FACETS_LIST_FRAGMENT";
    /**
     * Request code for book screens opened from an entry; onActivityResult here ignores results
     * that carry it.
     */
    public static final int REQ_BOOK_DETAILS = 678;
    private MenuItem searchItem;
    private MenuItem facetsItem;
    private OPDSFacetsListFragment facetsListFragment;
    private DrawerLayout drawerLayout;
    private boolean forceBlockDrawerLayout;

    public static OPDSFeedFragment newInstance(String title, String opdsCatalogUrl, String url) {
        return BaseOPDSFeedFragment.newInstance(OPDSFeedFragment.class, title, opdsCatalogUrl, url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.opds_feed_fragment, container, false);
        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawerLayout);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (Config.config.ENABLE_OPDS_FACETS) {
            // The child list is looked up by tag first, so after the fragment is recreated the
            // restored one is reused instead of a second one being added.
            facetsListFragment = (OPDSFacetsListFragment) getChildFragmentManager().findFragmentByTag(OPDS_FACETS_LIST_FRAGMENT_TAG);

            if (facetsListFragment == null) {
                facetsListFragment = new OPDSFacetsListFragment();
                getChildFragmentManager().beginTransaction().add(R.id.facetsDrawer, facetsListFragment, OPDS_FACETS_LIST_FRAGMENT_TAG).commit();
            }

            // Set on every view creation, because a recreated child starts with no listener.
            facetsListFragment.setOnFacetSelectedListener(this);
        }

        // Runs after the child is set up, so a setNewList reached from the base class can already
        // hand facets to it.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected BaseOPDSFeedAdapter createOpdsFeedAdapter(Activity activity) {
        return new OPDSFeedAdapter(activity, null);
    }

    protected boolean isSearchFragment() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    protected void getNewList() {
        // Locks the drawer closed for the length of the load; setNewList clears the flag when the
        // feed arrives.
        forceBlockDrawerLayout = true;
        refreshFacetsItem();
        super.getNewList();
    }

    @Override
    protected void setNewList(OPDSFeed opdsFeed, boolean nextPage) {
        forceBlockDrawerLayout = false;
        super.setNewList(opdsFeed, nextPage);

        if (!isSearchFragment()) {
            refreshSearchItem();
        }

        if (facetsListFragment != null) {
            // No feed, or a feed without facets, clears the drawer list.
            facetsListFragment.setNewList(this.opdsFeed != null ? this.opdsFeed.facets : null);
        }

        refreshFacetsItem();
    }

    @Override
    public boolean onBackPressed() {
        final boolean handled;

        // An open facets drawer consumes the back press by closing; otherwise false lets the
        // caller handle it.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void onGridItemClick(GridView g, View v, int position, long id) {
        // The grid position is used as the adapter index with no header offset.
        final OPDSEntry opdsEntry = opdsFeedAdapter.getItem(position);
        onOpdsEntryClicked(this, opdsCatalogUrl, opdsEntry, REQ_BOOK_DETAILS);
    }

    public static void onOpdsEntryClicked(Fragment fragment, String opdsCatalogUrl, OPDSEntry opdsEntry, int requestCode) {
        final int entryType = getOpdsEntryType(opdsEntry);

        // 2: entry links to an HTML page, 1: entry is a book, otherwise a catalog
        if (entryType == 2) {
            BrowserActivity.startBrowserActivity(fragment.getActivity(), opdsEntry.htmlLink.href, opdsEntry.title);
        } else if (entryType == 1) {
            // Books are started through the fragment with requestCode, so the result comes back to
            // that fragment's onActivityResult.
            BookActivity.startBookActivity(fragment, opdsCatalogUrl, opdsEntry, requestCode);
        } else {
            OPDSFeedActivity.startOPDSFeedActivity(fragment.getActivity(), opdsCatalogUrl, opdsEntry.title, opdsEntry.catalogUrl);
        }
    }

    @Override
    public void onFacetSelected(OPDSFacet opdsFacet) {
        if (opdsFacet != null) {
            // The drawer closes on any selection, even when no reload follows.
            drawerLayout.closeDrawer(Gravity.RIGHT);

            EventFirebaseUtils.sendUsageOpdsFacetMessageLog(getActivity(), FacetsType.select, opdsFacet.title, opdsFacet.url);

            // Reloads only for a facet whose URL is set and differs from the current url; picking
            // the current facet again just closes the drawer.
            if (opdsFacet.url != null && !opdsFacet.url.equals(url)) {
                url = opdsFacet.url;
                getNewList();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.opds_feed_fragment, menu);
        searchItem = menu.findItem(R.id.action_search);
        facetsItem = menu.findItem(R.id.action_facets);
        refreshSearchItem();
        refreshFacetsItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;

        if (item.getItemId() == R.id.action_search) {
            // The item is shown only when refreshSearchItem finds a feed with a search URL or
            // template.
            OPDSFeedSearchActivity.startOPDSFeedSearchActivity(getActivity(), opdsCatalogUrl, opdsFeed.searchUrlStringTemplate, opdsFeed.openSearchDescriptionUrl);
            handled = true;
        } else {
            if (item.getItemId() == R.id.action_facets) {
                // Toggles the drawer, but will not open it while a load is running.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else if (!forceBlockDrawerLayout) {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            }

            // The facets item, like any other item, still goes to the superclass, whose result is
            // returned.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void refreshSearchItem() {
        if (searchItem != null) {
            // Shown when the current feed has either an OpenSearch description URL or a search
            // template.
            searchItem.setVisible(opdsFeed != null && (opdsFeed.openSearchDescriptionUrl != null || opdsFeed.searchUrlStringTemplate != null));
        }
    }

    private void refreshFacetsItem() {
        boolean enableFacets = Config.config.ENABLE_OPDS_FACETS;

        if (enableFacets) {
            // Facets need the config switch on and at least one facet group in the current feed.
            enableFacets = opdsFeed != null && opdsFeed.facets != null && opdsFeed.facets.facetGroups != null && !opdsFeed.facets.facetGroups.isEmpty();
        }

        if (drawerLayout != null) {
            // Example: during a load forceBlockDrawerLayout is true, so the drawer stays locked
            // closed even if the last feed had facets; once a feed with groups arrives it is
            // unlocked.
            drawerLayout.setDrawerLockMode(forceBlockDrawerLayout || !enableFacets ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        if (facetsItem != null) {
            facetsItem.setVisible(enableFacets);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Book results are swallowed: nothing is reloaded and the superclass never sees them.
        if (requestCode != REQ_BOOK_DETAILS) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
