/*
 * Checks the proxy checkbox on the settings screen. Its checked state must follow the stored proxy
 * flag, and a click toggles both. ProxyRewrite must send a catalog URL through the stored proxy
 * host only while the flag is on. The second test runs under the zh-rCN locale, where the first
 * start is expected to turn the proxy on.
 */
package com.selravex.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.selravex.TestSupport;
import com.selravex.core.R;
import com.selravex.core.config.ConfigSettings;
import com.selravex.core.util.ProxyRewrite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private static final String BAEN = "http://baen-free-catalog.appspot.com/ebooks/baen.opds";

	@Test
	public void theProxyChosenInTheSettingsIsKeptAndFollowedByProxyRewrite() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The proxy host is stored before settings open, so the rewrite below has an address to
		// use.
		ConfigSettings.setString(main, ConfigSettings.APPSPOT_PROXY_SERVER_CONFIG_KEY, "127.0.0.1:8080");

		CheckBoxPreference box = clickProxy(openSettings(main));
		assertEquals("Use proxy server", box.getTitle().toString());
		assertTrue(box.isChecked());
		assertTrue(ConfigSettings.getUseProxyServer(main));
		// With the proxy on, the catalog's host is replaced by the proxy host. The host's first
		// label becomes a path segment ahead of the original path.
		assertEquals("http://127.0.0.1:8080/baen-free-catalog/ebooks/baen.opds", ProxyRewrite.rewriteUrlString(main, BAEN));

		// A new settings screen reads the stored flag, so the box starts checked and one click
		// turns it off.
		SettingsActivity again = openSettings(main);
		assertTrue(proxyBox(again).isChecked());
		assertFalse(clickProxy(again).isChecked());
		assertFalse(ConfigSettings.getUseProxyServer(main));
		assertEquals(BAEN, ProxyRewrite.rewriteUrlString(main, BAEN));
	}

	/** At the first start in China the proxy is on; the box must show it and a click turns both off. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void theBoxStartsFromTheProxyFlagOfTheFirstStart() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(ConfigSettings.getUseProxyServer(main));

		SettingsActivity settings = openSettings(main);
		assertTrue(proxyBox(settings).isChecked());
		assertFalse(clickProxy(settings).isChecked());
		assertFalse(ConfigSettings.getUseProxyServer(main));
	}

	private static SettingsActivity openSettings(MainActivity main) {
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
		return TestSupport.startNext(main, SettingsActivity.class);
	}

	private static CheckBoxPreference proxyBox(SettingsActivity settings) {
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		// The proxy box is expected to be the first item of the preference list's adapter.
		return (CheckBoxPreference) list.getAdapter().getItem(0);
	}

	private static CheckBoxPreference clickProxy(SettingsActivity settings) {
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		// Clicking through the list, with a freshly built row view, runs the preference's own
		// click handling; the callers then expect both the box and the stored flag to have
		// toggled.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return proxyBox(settings);
	}
}
