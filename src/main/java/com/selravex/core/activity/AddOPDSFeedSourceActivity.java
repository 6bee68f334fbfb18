/*
 * Hosts the fragment for adding an OPDS feed source and passes it a source id taken from the
 * launching intent. A caller fragment starts this screen for a result through the static starter,
 * and the up button acts like back.
 */
package com.selravex.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.selravex.core.R;
import com.selravex.core.activity.generic.SelraVexActivity;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.fragment.AddOPDSFeedSourceFragment;

public class AddOPDSFeedSourceActivity extends SelraVexActivity {
	
	public static final String EXTRA_OPDS_FEED_SOURCE_ID = "opds_feed_source_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EventFirebaseUtils.sendUsageScreenMessageLog(this);
		
		getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and adding it again would stack a second copy.
        if (savedInstanceState == null) {
        	// When the extra is missing this yields 0, which is then the id the fragment receives.
        	int opdsFeedSourceId = getIntent().getIntExtra(EXTRA_OPDS_FEED_SOURCE_ID, 0);
        	
	        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragmentContainer, AddOPDSFeedSourceFragment.newInstance(opdsFeedSourceId), "AddOpdsFeedSourceFragment");
            ft.commit();
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts the activity through the fragment, so the result is delivered to that fragment under
	 * requestCode.
	 */
	public static void startAddOPDSFeedSourcesActivity(Fragment fragment, int requestCode, int opdsFeedSourceId) {
		Intent intent = new Intent(fragment.getActivity(), AddOPDSFeedSourceActivity.class);
		intent.putExtra(EXTRA_OPDS_FEED_SOURCE_ID, opdsFeedSourceId);
		fragment.startActivityForResult(intent, requestCode);
    }
	
}
