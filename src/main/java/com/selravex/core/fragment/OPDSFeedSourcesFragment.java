/*
 * Shows a sectioned list of OPDS catalog sources: built-in free catalogs, built-in paid ones when
 * enabled, catalogs found on the local Wi-Fi network through multicast DNS (JmDNS), and catalogs
 * the user saved. refreshList rebuilds every section from scratch and hands the result to the
 * adapter. It runs when the view is created, after an add or edit returns, after a removal, and
 * when discovery events post it through the handler. Discovery starts in onStart and stops in
 * onStop on one single-thread executor, and its results live in wifiCatalogs, which survives
 * recreation through the saved instance state.
 */
package com.selravex.core.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.selravex.core.R;
import com.selravex.core.activity.AddOPDSFeedSourceActivity;
import com.selravex.core.activity.BrowserActivity;
import com.selravex.core.activity.OPDSFavoriteFeedActivity;
import com.selravex.core.activity.OPDSFeedActivity;
import com.selravex.core.activity.generic.SelraVexActivity;
import com.selravex.core.adapter.OPDSFeedSourcesAdapter;
import com.selravex.core.config.Config;
import com.selravex.core.config.OPDSCatalogsManager;
import com.selravex.core.data.DataManager;
import com.selravex.core.enums.CatalogType;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.fragment.generic.GenericListFragment;
import com.selravex.core.model.OPDSFeedSource;
import com.selravex.core.model.OPDSFeedSourcesList;
import com.selravex.core.section.Section;
import com.selravex.core.section.SectionList;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class OPDSFeedSourcesFragment extends GenericListFragment {

	private OPDSFeedSourcesAdapter opdsFeedCatalogsAdapter;

	private WifiManager.MulticastLock lock;
	/**
	 * Written by the discovery code off the main thread and read by refreshList when the handler
	 * runs it; onSaveInstanceState stores it and onViewCreated restores it.
	 */
	final OPDSFeedSourcesList wifiCatalogs = new OPDSFeedSourcesList();
	private static final String EXTRA_WIFI_CATALOGS = "wifi_catalogs";
	private static final int REQUEST_ADD_OPDS_FEED_SOURCE = 100;
	private Handler handler = new Handler();

	/**
	 * Index the user-catalog section gets in the adapter, set by refreshList; for example free,
	 * paid and Wi-Fi sections all present give 3, and only the free section gives 1.
	 */
	private int otherCatalogsSectionPosition = 1;

	public OPDSFeedSourcesFragment() {
	}

	public static OPDSFeedSourcesFragment newInstance() {
		return new OPDSFeedSourcesFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		//setup list items
		setEmptyText(getString(R.string.generic_empty_list));
		opdsFeedCatalogsAdapter = new OPDSFeedSourcesAdapter(getActivity()) {
			@Override
			public void onSectionItemClick(OPDSFeedSource opdsFeedSource, int position, int section) {
				OPDSFeedSourcesFragment.this.onSectionItemClick(opdsFeedSource, position, section);
			}

			@Override
			public boolean onSectionItemLongClick(OPDSFeedSource opdsFeedSource, int position, int section) {
				return OPDSFeedSourcesFragment.this.onSectionItemLongClick(opdsFeedSource, position, section);
			}
		};

		// Restores the Wi-Fi catalogs saved by onSaveInstanceState before the first refreshList,
		// so that section can appear before discovery runs again.
		if (savedInstanceState != null) {
			ArrayList<OPDSFeedSource> wifiCatalogsList = (ArrayList<OPDSFeedSource>) savedInstanceState.getSerializable(EXTRA_WIFI_CATALOGS);
			wifiCatalogs.addAll(wifiCatalogsList);
		}

		// The adapter must already exist here, because refreshList returns early while it is null.
		refreshList();

		setListAdapter(opdsFeedCatalogsAdapter);

		SelraVexActivity.addAdViewPlaceHolder(getActivity(), view, false);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the teardown in onStop, so each start's discovery setup is released by the
		// matching stop.
		if (Config.config.INCLUDE_WIFI_AND_USER_CATALOGS) {
			setUpWifiCatalogsAsync();
		}
	}

	@Override
	public void onStop() {
		if (Config.config.INCLUDE_WIFI_AND_USER_CATALOGS) {
			teardownWifiCatalogsListeners();
		}
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With the adapter null, a refresh still queued on the handler after the view is gone
		// returns early in refreshList.
		opdsFeedCatalogsAdapter = null;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putSerializable(EXTRA_WIFI_CATALOGS, wifiCatalogs);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Dropping any queued refresh before posting collapses bursts into one rebuild; three services
	 * resolving before the handler runs leave a single refresh queued.
	 */
	final void refreshListFromBg() {
		if (handler != null) {
			handler.removeCallbacks(refreshListFromBgRunnable);
			handler.post(refreshListFromBgRunnable);
		}
	}

	private final Runnable refreshListFromBgRunnable = new Runnable() {
		public void run() {
			refreshList();
		}
	};

	final void refreshList() {

		if (getActivity() == null || opdsFeedCatalogsAdapter == null)
			return; //not attached to an activity, or its view is gone

		// Sections are appended in a fixed order, so each section's index depends on which flags
		// are on and which lists are non-empty.
		SectionList<Integer, OPDSFeedSource, Void> data = new SectionList<>();
		Section<Integer, OPDSFeedSource, Void> section;

		section = new Section<>(R.string.opds_feed_sources_fragment_section_free_books);
		section.addAll(OPDSCatalogsManager.getBuiltInCatalogs(getActivity()));
		data.add(section);

		if (Config.config.INCLUDE_PAID_BOOKS) {
			// The paid section is built without a title resource.
			section = new Section<>();
			section.addAll(OPDSCatalogsManager.getBuiltInPaidCatalogs(getActivity()));
			data.add(section);
		}

		if (Config.config.INCLUDE_WIFI_AND_USER_CATALOGS) {
			// The Wi-Fi section is added only when non-empty, so no empty heading is shown.
			if (wifiCatalogs != null && wifiCatalogs.size() > 0) {
				section = new Section<>(R.string.opds_feed_sources_fragment_section_wifi_catalogs);
				section.addAll(wifiCatalogs);
				data.add(section);
			}

			// Recorded even when no user section follows, as the index that section would take.
			otherCatalogsSectionPosition = data.size();
			OPDSFeedSourcesList userCatalogs = DataManager.readUserCatalogs(getActivity());
			if (userCatalogs != null && userCatalogs.size() > 0) {
				section = new Section<>(R.string.opds_feed_sources_fragment_section_other_catalogs);
				section.addAll(userCatalogs);
				data.add(section);
			}
		}

		opdsFeedCatalogsAdapter.setSectionList(data);
	}

	public void onSectionItemClick(OPDSFeedSource opdsFeedSource, int position, int section) {
		// Only entries equal to a built-in free catalog take the first log path; paid, Wi-Fi and
		// user catalogs all log as custom by URL.
		if (OPDSCatalogsManager.getBuiltInCatalogs(getActivity()).contains(opdsFeedSource)) {
			//built-in catalogs
			EventFirebaseUtils.sendUsageCatalogBuiltInSelectMessageLog(getActivity(), opdsFeedSource.title);
		} else {
			//custom catalogs
			EventFirebaseUtils.sendUsageCatalogSelectMessageLog(getActivity(), CatalogType.custom, opdsFeedSource.url);
		}

		// WEB sources open in the in-app browser; every other type opens as an OPDS feed, with the
		// URL passed both as the feed address and as the last argument.
		if (opdsFeedSource.type == OPDSFeedSource.Type.WEB) {
			BrowserActivity.startBrowserActivity(getActivity(), opdsFeedSource.url, opdsFeedSource.title);
		} else {
			OPDSFeedActivity.startOPDSFeedActivity(getActivity(), opdsFeedSource.url, opdsFeedSource.title,
					opdsFeedSource.url);
		}
	}

	public boolean onSectionItemLongClick(final OPDSFeedSource opdsFeedSource, final int position,
			int section) {

		boolean rc = false;

		// Only the user-catalog section offers edit and remove; returning true there consumes the
		// long press, while other sections leave it to the list.
		if (section == otherCatalogsSectionPosition) {
			rc = true;
			new AlertDialog.Builder(getActivity())
					.setItems(R.array.edit_remove, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Choice 1 of the edit_remove array removes and any other choice
							// edits. The position is the row within the section, and that section
							// was filled in stored order, so it indexes the list reread from
							// storage.
							if (which == 1) {
								OPDSFeedSourcesList userCatalogs = DataManager.readUserCatalogs(getActivity());
								userCatalogs.remove(position);
								DataManager.saveUserCatalogs(getActivity(), userCatalogs);
								refreshList();
							} else {
								// Edit passes the catalog's position while add passes -1;
								// onActivityResult refreshes the list when either screen returns
								// RESULT_OK.
								AddOPDSFeedSourceActivity.startAddOPDSFeedSourcesActivity(OPDSFeedSourcesFragment.this,
										REQUEST_ADD_OPDS_FEED_SOURCE, position);
							}
						}
					})
					.show();
		}

		return rc;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.opds_feed_sources_fragment, menu);
		// The add item is hidden when Wi-Fi and user catalogs are off, and onOptionsItemSelected
		// checks the same flag again.
		menu.findItem(R.id.action_add).setVisible(Config.config.INCLUDE_WIFI_AND_USER_CATALOGS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rc = true;

		if (item.getItemId() == R.id.action_favorites) {
			OPDSFavoriteFeedActivity.startOPDSFavoriteFeedActivity(getActivity());
		} else if (Config.config.INCLUDE_WIFI_AND_USER_CATALOGS && item.getItemId() == R.id.action_add) {
			AddOPDSFeedSourceActivity.startAddOPDSFeedSourcesActivity(this, REQUEST_ADD_OPDS_FEED_SOURCE, -1);
		} else {
			rc = super.onOptionsItemSelected(item);
		}
		return rc;
	}

	JmDNS jmdns = null;
	/**
	 * Service type that is both listened for and listed at setup.
	 */
	private final static String jmdnsType = "_stanza._tcp.local.";
	private ServiceListener jmdnsListener = null;
	/**
	 * Setup and teardown run here one after the other, in the order the screen starts and stops,
	 * so a teardown always meets what the setup before it made.
	 */
	private final static ExecutorService wifiCatalogsExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Runs off the main thread because creating JmDNS and listing services block on the network.
	 */
	private void setUpWifiCatalogsAsync() {
		wifiCatalogsExecutor.execute(new Runnable() {
			public void run() {
				setUpWifiCatalogs();
			}
		});
	}

	/**
	 * Finds the device's Wi-Fi IPv4 address and, only when it is non-zero, takes a multicast lock,
	 * creates JmDNS on that address, adds a listener and lists the services already present.
	 */
	final void setUpWifiCatalogs() {

		try {
			WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
			int ip = wifi.getConnectionInfo().getIpAddress();

			if (ip != 0) {

				// The int holds the address low byte first, so 0x0100A8C0 becomes the bytes C0,
				// A8, 00, 01, which is 192.168.0.1.
				InetAddress address = InetAddress.getByAddress(new byte[]{
						(byte) (ip & 0xff),
						(byte) (ip >> 8 & 0xff),
						(byte) (ip >> 16 & 0xff),
						(byte) (ip >> 24 & 0xff)
				});

				// Android Wi-Fi needs a multicast lock for the device to receive mDNS packets;
				// this lock is held until the teardown queued by onStop releases it.
				lock = wifi.createMulticastLock("mylockthereturn");
				lock.setReferenceCounted(true);
				lock.acquire();

				getContext().getClassLoader().loadClass("javax.jmdns.JmDNS");
				jmdns = JmDNS.create(address);

				// The listener is kept in a field so teardown can unregister the same instance.
				jmdns.addServiceListener(jmdnsType, jmdnsListener = new ServiceListener() {

					public void serviceResolved(ServiceEvent ev) {
						addServiceInfo(ev.getInfo());
						refreshListFromBg();
					}

					// The removal's info can lack the host and port that make the URL, so the
					// catalog is found by the service name, which addServiceInfo keeps as title.
					public void serviceRemoved(ServiceEvent ev) {
						for (int catalogPos = 0; catalogPos < wifiCatalogs.size(); catalogPos++) {
							if (ev.getName().equals(wifiCatalogs.get(catalogPos).title)) {
								wifiCatalogs.remove(catalogPos);
								refreshListFromBg();
								break;
							}
						}
					}

					// An added event carries only the type and name, so resolution is requested
					// with a 1 ms timeout and the full info arrives later through serviceResolved.
					public void serviceAdded(ServiceEvent event) {
						jmdns.requestServiceInfo(event.getType(), event.getName(), 1L);
					}

				});

				ServiceInfo initialNames[] = jmdns.list(jmdnsType);

				// Clears the entries restored from saved state so the list shows what this
				// discovery finds.
				wifiCatalogs.clear();

				if (initialNames != null && initialNames.length > 0) {
					for (ServiceInfo name : initialNames) {
						addServiceInfo(name);
					}
					refreshListFromBg();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Entries are keyed by URL, so resolving the same service twice replaces its entry in place
	 * rather than adding a duplicate; a null URL never matches and is always appended.
	 */
	final void addServiceInfo(ServiceInfo info) {
		String url = info.getURL();

		//replace the catalog with the same url, otherwise add it
		int catalogPos = getWifiCatalogWithUrlPosition(url);
		// Built as an OPDS-type source with the service URL in both URL positions and the service
		// name as title, which serviceRemoved matches on.
		OPDSFeedSource feedSource = new OPDSFeedSource(OPDSFeedSource.Type.OPDS, url, 0,
				info.getName(), url);
		if (catalogPos >= 0) {
			wifiCatalogs.set(catalogPos, feedSource);
		} else {
			wifiCatalogs.add(feedSource);
		}

	}

	/**
	 * Linear scan returning the first index whose URL equals the argument, or -1 when none matches
	 * or the argument is null.
	 */
	final int getWifiCatalogWithUrlPosition(String url) {
		int rc = -1;
		if (url != null) {
			for (int i = 0; i < wifiCatalogs.size(); i++) {
				if (url.equals(wifiCatalogs.get(i).url)) {
					rc = i;
					break;
				}
			}
		}
		return rc;
	}

	private void teardownWifiCatalogsListeners() {

		// Unregistering on the calling thread stops further callbacks before the close is queued.
		if (jmdns != null && jmdnsListener != null) {
			jmdns.removeServiceListener(jmdnsType, jmdnsListener);
			jmdnsListener = null;
		}

		// close does network I/O, so it runs off the main thread, after any setup still pending:
		// what that setup made is released too, and a later start's instance is left alone.
		wifiCatalogsExecutor.execute(new Runnable() {
			public void run() {
				try {
					// Throwable is caught because the lock is null when setup found no address or
					// failed before creating it.
					lock.release();
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				lock = null;

				if (jmdns != null) {
					try {
						jmdns.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					jmdns = null;
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes only after the add or edit screen reports success; other results still reach
		// the superclass.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ADD_OPDS_FEED_SOURCE) {
			refreshList();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
