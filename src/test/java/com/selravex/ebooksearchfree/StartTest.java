/*
 * Checks startup. The application class must be MyApplication, MainActivity must host the library
 * fragment under "MainFragment", and it must start the feed-sources activity right away. That
 * activity's list must hold the two expected catalogs. Finally, recreating MainActivity must not
 * start the catalog list a second time.
 */
package com.selravex.ebooksearchfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;

import com.selravex.core.activity.MainActivity;
import com.selravex.core.activity.OPDSFeedSourcesActivity;
import com.selravex.core.model.OPDSFeedSource;
import com.selravex.ebooksearch.fragment.EbookLibraryFragment;
import com.selravex.ebooksearchfree.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTheLibraryWithTheCatalogListOverIt() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("MainFragment") instanceof EbookLibraryFragment);

		// The first activity started by the library screen must be the feed-sources list.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(OPDSFeedSourcesActivity.class.getName(), next.getComponent().getClassName());
		OPDSFeedSourcesActivity sources = Robolectric.buildActivity(OPDSFeedSourcesActivity.class, next).setup().get();
		ListFragment list = (ListFragment) sources.getSupportFragmentManager().findFragmentById(com.selravex.core.R.id.fragmentContainer);
		assertNotNull(list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			Object item = list.getListAdapter().getItem(i);
			// Adapter items that are not feed sources are skipped.
			if (item instanceof OPDSFeedSource) {
				titles.add(((OPDSFeedSource) item).title);
			}
		}
		// The collected titles serve as the failure message, so a failure shows what the list
		// held.
		assertTrue(titles.toString(), titles.contains("Feedbooks"));
		assertTrue(titles.toString(), titles.contains("Project Gutenberg"));

		// a recreated library leaves the catalog list that is already over it
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Destroys and rebuilds the activity with its saved state, as on a configuration change.
		controller.recreate();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
