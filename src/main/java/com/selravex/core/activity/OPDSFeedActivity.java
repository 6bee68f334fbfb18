package com.selravex.core.activity;

import android.content.Context;

import com.selravex.core.activity.generic.BaseOPDSFeedActivity;
import com.selravex.core.fragment.OPDSFeedFragment;

public class OPDSFeedActivity extends BaseOPDSFeedActivity<OPDSFeedFragment>
{

	@Override
	public void onBackPressed()
	{
		// The feed fragment may consume back first. The activity closes only when the fragment is
		// null or returns false.
		if( opdsFeedFragment == null || !opdsFeedFragment.onBackPressed() )
			super.onBackPressed();
	}

	public static void startOPDSFeedActivity( Context context, String opdsFeedUrl, String opdsRefineUrl, String selectedId )
	{
		startBaseOPDSFeedActivity( context, OPDSFeedActivity.class, opdsFeedUrl, opdsRefineUrl, selectedId);
	}

	@Override
	protected OPDSFeedFragment createOpdsFeedFragment( String opdsFeedUrl, String opdsRefineUrl, String selectedId )
	{
		return OPDSFeedFragment.newInstance( opdsFeedUrl, opdsRefineUrl, selectedId );
	}
}
