/*
 * Gives every OPDS feed screen a common start. It reads the title and URL from the launching
 * intent and rejects an empty URL with an error and finish. Otherwise it has the subclass build
 * its feed fragment and adds that under a fixed tag. Subclasses tune this flow through the
 * isUrlEmpty, getInitialTitle and createOpdsFeedFragment hooks, and the fragment can later change
 * the action bar title through setRemoteTitle.
 */
package com.selravex.core.activity.generic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.selravex.core.R;
import com.selravex.core.activity.MainActivity;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.fragment.generic.BaseOPDSFeedFragment;
import com.selravex.core.ifc.RemoteTitleSetterIfc;
import com.selravex.core.util.Utils;

public abstract class BaseOPDSFeedActivity<T extends BaseOPDSFeedFragment> extends SelraVexActivity implements RemoteTitleSetterIfc {
    /**
     * Intent extra keys shared by the feed activities and their starters.
     */
    public static final String EXTRA_CATALOG_URL = "catalog_url";

    public static final String EXTRA_OPDS_FEED = "opds_feed";

    public static final String EXTRA_OPDS_ENTRY = "opds_entry";

    public static final String EXTRA_URL = "url";

    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_SUBTITLE = "subtitle";

    private static final String TAG = "BaseOPDSFeedActivity";

    /**
     * Set in onCreate, either from the subclass factory or, after recreation, by looking up the
     * tag; it stays null when the activity finishes for an empty URL.
     */
    public T opdsFeedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventFirebaseUtils.sendUsageScreenMessageLog(this);

        String title = getInitialTitle();

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            String url = getIntent().getStringExtra( EXTRA_URL);

            // Subclasses may override this check; a screen started without a URL returns false
            // here.
            if (isUrlEmpty(url)) {
                Log.w(TAG, "Url cannot be empty");
                Utils.showError( this);
                finish();
            }
            else {
                String catalogUrl = getIntent().getStringExtra(EXTRA_CATALOG_URL);
                // The title passed on is the one from getInitialTitle, not the raw intent extra.
                opdsFeedFragment = createOpdsFeedFragment(title, catalogUrl, url);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // This tag must match the lookup below, or a recreated activity would lose its
                // fragment reference.
                transaction.add(R.id.fragmentContainer, opdsFeedFragment, "OPDSFeedFragment");
                transaction.commit();
            }
        }
        else {
            // The fragment manager keeps the fragment across recreation, so only this field needs
            // restoring; the cast to T is unchecked.
            opdsFeedFragment = (T) getSupportFragmentManager().findFragmentByTag( "OPDSFeedFragment");
        }
    }


    protected boolean isUrlEmpty( String urlToValidate) {
        return TextUtils.isEmpty( urlToValidate);
    }

    protected String getInitialTitle() {
        return getIntent().getStringExtra( EXTRA_TITLE);
    }


    /**
     * A null or empty title falls back to EXTRA_TITLE; for example, a fragment passing "" restores
     * the title the activity was started with.
     */
    @Override
    public void setRemoteTitle(Fragment fragment, String title) {
        String fallbackTitle = getIntent().getStringExtra( EXTRA_TITLE);
        if( !TextUtils.isEmpty( title) ) {
            getSupportActionBar().setTitle( title);
        }
        else {
            getSupportActionBar().setTitle( fallbackTitle );
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_home_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        else if (item.getItemId() == R.id.action_home) {
            MainActivity.returnToHomeActivity( this);
        }
        else {
            result = super.onOptionsItemSelected( item );
        }

        return result;
    }

    /**
     * Subclass starters pass their own class, so one set of extras serves every feed screen.
     */
    protected static void startBaseOPDSFeedActivity( Context context, Class<? extends BaseOPDSFeedActivity<?>> activityClass, String catalogUrl, String title, String url) {
        Intent intent = new Intent( context, activityClass);
        intent.putExtra(EXTRA_CATALOG_URL, catalogUrl);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    /**
     * Called once per fresh creation with the title, catalog URL and validated URL; the result is
     * added to fragmentContainer.
     */
    protected abstract T createOpdsFeedFragment(String title, String catalogUrl, String url);
}
