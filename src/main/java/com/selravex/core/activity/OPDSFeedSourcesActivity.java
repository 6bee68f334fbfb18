/*
 * Shows the list of OPDS catalog sources in a single fragment, with up navigation acting as back
 * and a home action that returns to the main screen.
 */
package com.selravex.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.selravex.core.R;
import com.selravex.core.activity.generic.SelraVexActivity;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.fragment.OPDSFeedSourcesFragment;

public class OPDSFeedSourcesActivity extends SelraVexActivity {

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventFirebaseUtils.sendUsageScreenMessageLog(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled( true);

        context = this;

        // On recreation the fragment manager restores the fragment it already holds, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            // During initial setup, plug in the sources fragment.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add( R.id.fragmentContainer, OPDSFeedSourcesFragment.newInstance());
            ft.commit();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_home_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts true so the up and home branches report the item as handled; only other items go
        // to the superclass.
        boolean result = true;

        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back, returning to whatever screen opened this one.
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

    public static void startOPDSFeedSourcesActivity( Context context) {
        // No extras are needed; the fragment is created without arguments.
        Intent intent = new Intent( context, OPDSFeedSourcesActivity.class);
        context.startActivity(intent);
    }
}
