package com.selravex.core.fragment;

import static com.selravex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selravex.core.R;
import com.selravex.core.activity.OPDSFeedActivity;
import com.selravex.core.activity.OPDSFeedSourcesActivity;
import com.selravex.core.activity.generic.BaseOPDSFeedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Collections;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Job 12: catalogs announced as {@code _stanza._tcp.local.} on the network. The "Wi-Fi" here is
 * this machine's loopback address, where a second JmDNS announces two catalogs.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiCatalogsTest {

	private static final String TYPE = "_stanza._tcp.local.";

	private InetAddress loopback;
	private JmDNS announcer;
	private ServiceInfo atticShelf;
	private ActivityController<OPDSFeedSourcesActivity> controller;

	@Before
	public void announceTwoCatalogs() throws Exception {
		loopback = InetAddress.getByName("127.0.0.1");
		announcer = JmDNS.create(loopback);
		announcer.registerService(atticShelf = ServiceInfo.create(TYPE, "Attic Shelf", 8080, 0, 0,
				Collections.singletonMap("path", "/catalog")));
		announcer.registerService(ServiceInfo.create(TYPE, "Study Shelf", 8081, 0, 0,
				Collections.singletonMap("path", "/opds")));
	}

	@After
	public void stop() throws Exception {
		announcer.close();
		if (!controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void announcedCatalogIsListedAndOpens() {
		OPDSFeedSourcesActivity sources = startCatalogListOnWifi();

		waitFor(() -> shown(sources).contains("Wi-Fi catalogs\n") && shown(sources).contains("\nAttic Shelf\n"));
		cell(sources, "Attic Shelf").performClick();
		Intent browse = shadowOf(sources).getNextStartedActivity();
		assertEquals(OPDSFeedActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8080/catalog", browse.getStringExtra(BaseOPDSFeedActivity.EXTRA_URL));

		// a refresh that discovery posted may find the list's view gone
		OPDSFeedSourcesFragment fragment = (OPDSFeedSourcesFragment) list(sources);
		fragment.refreshListFromBg();
		sources.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void removedServiceLeavesTheListAndStoppingEndsDiscovery() {
		OPDSFeedSourcesActivity sources = startCatalogListOnWifi();
		OPDSFeedSourcesFragment fragment = (OPDSFeedSourcesFragment) list(sources);
		waitFor(() -> shown(sources).contains("\nAttic Shelf\n") && shown(sources).contains("\nStudy Shelf\n"));

		// JmDNS drops a service that said goodbye at its record reaper's run 10 s after it
		// started, so the goodbye is sent at once, while discovery's first listing still runs.
		// The reaper meets this name's SRV record before the type's PTR record, so the removal
		// event's info has no host or port left to make the catalog's URL.
		announcer.unregisterService(atticShelf);
		waitFor(() -> !shown(sources).contains("Attic Shelf"));
		assertTrue(shown(sources).contains("Wi-Fi catalogs\nStudy Shelf\n"));

		WifiManager wifi = (WifiManager) sources.getSystemService(Context.WIFI_SERVICE);
		assertEquals(1, shadowOf(wifi).getActiveLockCount());
		controller.pause().stop().destroy();
		waitFor(() -> fragment.jmdns == null);
		assertEquals(0, shadowOf(wifi).getActiveLockCount());
	}

	/** Starts the catalog list with Wi-Fi connected at the loopback address. */
	private OPDSFeedSourcesActivity startCatalogListOnWifi() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OPDSFeedSourcesActivity.class);
		controller = Robolectric.buildActivity(OPDSFeedSourcesActivity.class, intent).create();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(loopback);
		shadowOf((WifiManager) controller.get().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		return controller.start().postCreate(null).resume().visible().get();
	}

	/** The headers and catalog titles the list shows, one a line. */
	private static String shown(OPDSFeedSourcesActivity sources) {
		StringBuilder text = new StringBuilder();
		ListAdapter adapter = list(sources).getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list(sources).getListView());
			TextView title = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.titleView);
			text.append(title.getText()).append('\n');
		}
		return text.toString();
	}

	private static View cell(OPDSFeedSourcesActivity sources, String title) {
		ListAdapter adapter = list(sources).getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list(sources).getListView());
			if (row instanceof ViewGroup && title.equals(((TextView) row.findViewById(R.id.titleView)).getText().toString())) {
				return ((ViewGroup) row).getChildAt(0);
			}
		}
		throw new AssertionError(title + " not listed");
	}

	private static ListFragment list(OPDSFeedSourcesActivity sources) {
		return (ListFragment) sources.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}
}
