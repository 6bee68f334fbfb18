/*
 * Specialises the generic OPDS feed activity for OPDSFeedFragment and lets the fragment handle
 * back presses first.
 */
package com.selravex.core.activity;

import android.content.Context;

import com.selravex.core.activity.generic.BaseOPDSFeedActivity;
import com.selravex.core.fragment.OPDSFeedFragment;

public class OPDSFeedActivity extends BaseOPDSFeedActivity<OPDSFeedFragment>
{

	@Override
	public void onBackPressed()
	{
		// The activity handles back itself only when no fragment is attached or the fragment
		// returns false.
		if( opdsFeedFragment == null || !opdsFeedFragment.onBackPressed() )
			super.onBackPressed();
	}

	/**
	 * Passes its own class so the base helper starts this activity with the catalog URL, title and
	 * URL.
	 */
	public static void startOPDSFeedActivity( Context context, String catalogUrl, String title, String url )
	{
		startBaseOPDSFeedActivity( context, OPDSFeedActivity.class, catalogUrl, title, url);
	}

	@Override
	protected OPDSFeedFragment createOpdsFeedFragment( String title, String catalogUrl, String url )
	{
		return OPDSFeedFragment.newInstance( title, catalogUrl, url );
	}
}
