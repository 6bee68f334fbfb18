/*
 * Shows one OPDS catalog entry by hosting a book fragment built from the catalog URL and the entry
 * passed in the launching intent. The static starters build that intent for the book activity
 * class configured in ClassConfig, and either start it plainly or start it for a result from a
 * fragment. The fragment supplies the action bar title and subtitle when it calls back through the
 * title host interface. The menu offers up, which acts as back, and a home item that returns to
 * the main screen.
 */
package com.selravex.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.selravex.core.R;
import com.selravex.core.activity.generic.SelraVexActivity;
import com.selravex.core.config.ClassConfig;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.fragment.AbsBookFragment;
import com.selravex.core.ifc.ActionBarTitleHostIfc;
import com.selravex.core.model.OPDSEntry;
import com.selravex.core.util.Utils;

public class BookActivity extends SelraVexActivity implements ActionBarTitleHostIfc {

	protected String opdsCatalogUrl;
	protected OPDSEntry book;

	protected AbsBookFragment bookFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventFirebaseUtils.sendUsageScreenMessageLog(this);

		opdsCatalogUrl = getIntent().getStringExtra(
				"catalog_url");
		book = (OPDSEntry) getIntent().getSerializableExtra(
				"opds_entry");

		// Without an entry there is nothing to show, so an error is shown and the activity
		// finishes. The return stops the rest of onCreate from running.
		if (book == null) {
			Utils.showError(this);
			finish();
			return;
		}

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Looks the fragment up by tag first, so that after recreation the restored instance is
		// reused instead of a second one being added. This tag must match the one used in add
		// below.
		bookFragment = (AbsBookFragment) getSupportFragmentManager()
				.findFragmentByTag("bookFragment");
		if (bookFragment == null) {
			bookFragment = AbsBookFragment.newInstance(opdsCatalogUrl, book);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(R.id.fragmentContainer, bookFragment,
					"bookFragment");
			ft.commit();
		}

	}

	/**
	 * Reads from bookFragment, so it relies on onCreate having assigned it. The field stays null
	 * when onCreate ended early because the entry was missing.
	 */
	@Override
	public void refreshActionBarTitle() {
		getSupportActionBar().setTitle(bookFragment.getTitle());
		getSupportActionBar().setSubtitle(bookFragment.getSubtitle());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_home_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (item.getItemId() == R.id.action_home) {
			MainActivity.returnToHomeActivity(this);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public static void startBookActivity(Context context, String opdsCatalogUrl,
			OPDSEntry book) {
		context.startActivity(createBookActivityIntent(context,
				opdsCatalogUrl, book));
	}

	public static void startBookActivity(Fragment fragment, String opdsCatalogUrl,
			OPDSEntry book, int requestCode) {
		fragment.startActivityForResult(createBookActivityIntent(fragment.getActivity(),
				opdsCatalogUrl, book), requestCode);

	}

	private static Intent createBookActivityIntent(Context context, String opdsCatalogUrl,
			OPDSEntry book) {
		
		// The target is whatever class ClassConfig names, and the two extra keys must match the
		// ones read in onCreate.
		Intent intent = new Intent(context, ClassConfig.BOOK_ACTIVITY_CLASS);
		intent.putExtra("catalog_url", opdsCatalogUrl);
		intent.putExtra("opds_entry", book);

		return intent;
	}

}
