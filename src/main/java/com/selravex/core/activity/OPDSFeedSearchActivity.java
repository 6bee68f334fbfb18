/*
 * Hosts an OPDS catalog search screen. A SearchView placed as the action bar's custom view takes
 * the query, and each submission is logged and handed to the search fragment for a new result
 * list. The fragment is built from the catalog URL, search template and open search description
 * URL that the static starter puts in the intent. The fragment reports titles back through
 * setRemoteTitle.
 */
package com.selravex.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selravex.core.R;
import com.selravex.core.activity.generic.BaseOPDSFeedActivity;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.fragment.OPDSFeedSearchFragment;
import com.selravex.core.ifc.RemoteTitleSetterIfc;
import com.selravex.core.util.Utils;
import com.selravex.core.widget.SearchViewFormatter;

public class OPDSFeedSearchActivity extends BaseOPDSFeedActivity<OPDSFeedSearchFragment> implements RemoteTitleSetterIfc {

    /**
     * Intent extra keys read by createOpdsFeedFragment; they are filled only by
     * startOPDSFeedSearchActivity.
     */
    public static final String EXTRA_OPEN_SEARCH_DESCRIPTION_URL = "open_search_description_url";

    public static final String EXTRA_SEARCH_URL_STRING_TEMPLATE = "search_url_string_template";

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous query listener can pass the activity to the analytics call.
        context = this;
        EventFirebaseUtils.sendUsageScreenMessageLog(this);
        // Without this, the custom SearchView set below would not be drawn in the action bar.
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        final SearchView searchView = new SearchView(this);

        getSupportActionBar().setCustomView(searchView);

        SearchViewFormatter searchViewFormatter = new SearchViewFormatter();
        searchViewFormatter.setSearchBackGroundResource(R.drawable.textfield_searchview_holo_dark).
                setSearchIconResource(R.drawable.ic_menu_search, true, false).
                setSearchTextColorResource(R.color.primary_color_inverse).
                setSearchHintColorResource(R.color.secondary_color_inverse).
                setSearchCloseIconResource(R.drawable.ic_close_white_24dp).
                setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS).
                format(searchView);

        searchView.setFocusable(true);
        searchView.setIconified(true);
        searchView.requestFocusFromTouch();
        searchView.setQueryHint(getString(R.string.opds_feed_fragment_searchview_hint));
        // With iconifiedByDefault false, the field is shown expanded rather than as a collapsed
        // icon.
        searchView.setIconifiedByDefault(false);
        // No extract UI keeps the full-screen landscape editor from covering the screen, and the
        // keyboard's action key is shown as search, which triggers onQueryTextSubmit.
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The title and catalog URL logged with the query come from the launching intent,
                // not from the current results.
                EventFirebaseUtils.sendUserSearchInCatalogMessageLog( context, getIntent().getStringExtra( EXTRA_TITLE ), getIntent().getStringExtra( EXTRA_CATALOG_URL), s);
                // Each submit asks the fragment for a new result list for the typed text.
                opdsFeedFragment.getNewSearchList(s, true);
                Utils.hideKeyboard(OPDSFeedSearchActivity.this, searchView);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Nothing happens while typing; a search runs only on submit.
                return true;
            }
        });

        // Hide the magnifying glass icon, which can still show although iconifiedByDefault is false.
        ImageView imageView = (ImageView)searchView.findViewById(R.id.search_mag_icon);
        imageView.setImageResource(0);
        // The cast assumes the icon's parent is a LinearLayout; a zero width and left margin make
        // the icon take no space at all.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.width = 0;
        params.leftMargin = 0;
        imageView.setLayoutParams(params);

        // Opens the keyboard at once so the user can type a query without tapping the field.
        Utils.showKeyboard(this, searchView);
    }

    @Override
    protected boolean isUrlEmpty(String url) {
        // The base onCreate finishes the activity when this returns true, and this screen is
        // started without EXTRA_URL, so it must never report the URL as empty.
        return false;
    }

    @Override
    protected String getInitialTitle() {
        // The action bar starts blank until the fragment sets a title.
        return "";
    }

    @Override
    public void setRemoteTitle( Fragment fragment, String title) {
        // Unlike the base version, an empty or null title is set as is, with no fallback to the
        // intent title.
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected OPDSFeedSearchFragment createOpdsFeedFragment(String title, String catalogUrl, String url) {
        // The arguments from the base class are ignored and all three values are read from the
        // intent extras, so the url argument, null for this screen, is never used.
        return OPDSFeedSearchFragment.newInstance(getIntent().getStringExtra(EXTRA_CATALOG_URL), getIntent().getStringExtra(EXTRA_SEARCH_URL_STRING_TEMPLATE), getIntent().getStringExtra(EXTRA_OPEN_SEARCH_DESCRIPTION_URL));
    }

    public static void startOPDSFeedSearchActivity(Context context, String catalogUrl, String searchUrlStringTemplate, String openSearchDescriptionUrl) {
        Intent intent = new Intent(context, OPDSFeedSearchActivity.class);
        // The context must be an OPDSFeedActivity, since its title is read through this cast to
        // become this screen's EXTRA_TITLE.
        intent.putExtra(EXTRA_TITLE, ((OPDSFeedActivity) context).getTitle());
        intent.putExtra(EXTRA_CATALOG_URL, catalogUrl);
        intent.putExtra(EXTRA_SEARCH_URL_STRING_TEMPLATE, searchUrlStringTemplate);
        intent.putExtra(EXTRA_OPEN_SEARCH_DESCRIPTION_URL, openSearchDescriptionUrl);
        context.startActivity(intent);
    }
}
