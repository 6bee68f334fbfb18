/*
 * Hosts the favourite OPDS feeds fragment on a screen with an up button and a home action. The up
 * arrow behaves like back, while home returns to an existing MainActivity through
 * returnToHomeActivity.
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
import com.selravex.core.fragment.OPDSFavoriteFeedFragment;

public class OPDSFavoriteFeedActivity extends SelraVexActivity
{

	/**
	 * A plain explicit intent with no extras is enough to start this screen.
	 */
	public static void startOPDSFavoriteFeedActivity( Context context )
	{
        Intent opdsFeedIntent = new Intent( context, OPDSFavoriteFeedActivity.class );
		context.startActivity( opdsFeedIntent );
    }
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Logs a usage-screen event on every creation, including recreation after rotation.
		EventFirebaseUtils.sendUsageScreenMessageLog(this);

        getSupportActionBar().setHomeButtonEnabled( true );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		// Adds the fragment only on a fresh start; after recreation the fragment manager restores
		// the existing one under the same tag.
		if( savedInstanceState == null )
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add( R.id.fragmentContainer, OPDSFavoriteFeedFragment.newInstance(), "OPDSFeedFragment" );
			transaction.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
        getMenuInflater().inflate( R.menu.action_home_activity, menu );

        return true;
    }

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
        // Handled items return true; anything else falls through to the base class.
        if( item.getItemId() == android.R.id.home )
        {
            onBackPressed();
        }
        else if( item.getItemId() == R.id.action_home )
        {
            MainActivity.returnToHomeActivity( this );
        }
        else
        {
			return super.onOptionsItemSelected( item );
        }

        return true;
	}
}
