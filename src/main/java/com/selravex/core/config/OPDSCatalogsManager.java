/*
 * Builds the fixed set of catalog feeds the app offers and picks which of them to show. Each feed
 * is an OPDSFeedSource holding a type, URL, image resource, title and subtitle. Two private
 * initializers create these objects once, under a shared lock, and store them in static fields.
 * Some URLs and counts come from ConfigSettings and the text comes from Android string resources.
 * getBuiltInCatalogs and getBuiltInPaidCatalogs each run their own initializer first, then choose
 * entries by the build flags in Config.config and the device language.
 */
package com.selravex.core.config;

import android.content.Context;

import com.selravex.core.R;
import com.selravex.core.model.OPDSFeedSource;

import java.util.ArrayList;

public class OPDSCatalogsManager {

	// All the built in OPDS catalogs

	public final static String FEEDBOOKS_AFFILIATE_ID = "referer=YOUR_AFFILIATE_ID";
	/**
	 * The URL asks for free entries only; FEEDBOOKS_PAID_CATALOG_URL below is the same feed
	 * without that query parameter and backs the paid entry.
	 */
	public final static String FEEDBOOKS_CATALOG_URL = "http://www.feedbooks.com/catalog.atom?free=true";
	public final static String LITRES_AFFILIATE_ID = "lfrom=YOUR_AFFILIATE_ID"; 
	public final static String FEEDBOOKS_PAID_CATALOG_URL = "http://www.feedbooks.com/catalog.atom";
	/**
	 * Unlike the other feeds, this entry is built with type WEB rather than OPDS in initCatalogs.
	 */
	public final static String MUNSEYS_MOBILE_WEB = "http://www.munseys.com/mobi/";
	public final static String ALL_ROMANCE_CATALOG_URL = "http://www.allromanceebooks.com/epub-feed.xml?referrer=YOUR_AFFILIATE_ID";
	public final static String ALL_ROMANCE_AFFILIATE_ID = "YOUR_AFFILIATE_ID";

	
	public final static String BAEN_WEBSCRIPTIONS_URL = "http://baen-free-catalog.appspot.com/ebooks/baen.opds";

	public final static String ALL_ROMANCE_MY_BOOKS_URL = "https://www.allromanceebooks.com/mobile/library.html";
	
	private final static String LIVE_CONCERTS_TEST = "http://test-catalog.example/music.opds";
	public final static String LITRES_CATALOG_URL = "http://opds.litres.ru/";
	private final static String INTERNET_ARCHIVE = "http://bookserver.archive.org/catalog/";
	private final static String GUTENBERG_ORG = "http://m.gutenberg.org";
	private final static String WOLNELEKTURY_POLISH_BOOKS = "http://wolnelektury.pl/opds/";
	private final static String BOKSELSKAP_NORWEGIAN_BOOKS = "http://www.bokselskap.no/wp-content/themes/bokselskap/tekster/opds/root.xml";
	private final static String SHUCANG_CATALOG = "http://www.shucang.org/s/index.php";
	private final static String YOUSCRIBE_CATALOG = "http://opds.youscribe.com/Catalog/catalog.xml";
	private final static String ATRAMENTA_FRENCH_BOOKS = "http://www.atramenta.net/opds/lecture_libre.atom";
	private final static String EBOOKS_LIBRES_ET_GRATUITS = "http://www.ebooksgratuits.com/opds/";
	private final static String EPUBBUD_CATALOG = "https://epubbud-catalog.appspot.com/ebooks/epubbud.opds";
	private final static String BEAM_EBOOKS = "http://stanza.beam-ebooks.de";
	private final static String SMASHWORDS_COM = "https://www.smashwords.com/atom";

	/**
	 * Guards both initializers, so two threads that reach a null field at the same time cannot
	 * each create their own object for it.
	 */
	private final static Object LOCK = new Object();
	
	/**
	 * These fields stay null until initCatalogs or initPaidCatalogs runs, and after that each
	 * keeps the first object created for it. Titles are read from resources only on that first
	 * run. If the first call came from a French locale, for example, the French titles stay in
	 * place after the device language changes.
	 */
	private static OPDSFeedSource AMBIENT_SOUNDS_CATALOG_TEST_LINK_DICT = null;
	private static OPDSFeedSource AUDIOBOOK_CATALOG_TEST_LINK_DICT = null;
	private static OPDSFeedSource PODIOBOOKS_FIXED_CATALOG_DICT = null;
	private static OPDSFeedSource PODIOBOOKS_LIVE_CATALOG_DICT = null;
	private static OPDSFeedSource GLOBE_RADIO_CATALOG_DICT = null;
	private static OPDSFeedSource AUDIO_BIBLES_CATALOG_DICT = null;
	private static OPDSFeedSource AU_FIL_DES_LECTURES_CATALOG_DICT = null;
	private static OPDSFeedSource LIVRE_AUDIO_CATALOG_DICT = null;
	private static OPDSFeedSource LIBRIVOX_FRENCH_CATALOG_DICT = null;
	private static OPDSFeedSource LIVE_CONCERTS_CATALOG_DICT = null;
	private static OPDSFeedSource LIVE_CONCERTS_TEST_CATALOG_DICT = null;
	private static OPDSFeedSource LIBRIVOX_LIVE_CATALOG_DICT = null;
	private static OPDSFeedSource FEEDBOOKS_CATALOG_DICT = null;
	private static OPDSFeedSource LIBRIVOX_FIXED_CATALOG_DICT = null;
	private static OPDSFeedSource IA_CATALOG_DICT = null;
	private static OPDSFeedSource INKSTONE_GUTENBERG_CATALOG_DICT = null;
	private static OPDSFeedSource GUTENBERG_CATALOG_DICT = null;
	private static OPDSFeedSource SMASHWORDS_CATALOG_DICT = null;
	private static OPDSFeedSource MUNSEYS_MOBILE_WEB_CATALOG_DICT = null;
	private static OPDSFeedSource BAEN_CATALOG_DICT = null;
	private static OPDSFeedSource EPUBBUD_CATALOG_DICT = null;
	private static OPDSFeedSource BEAM_CATALOG_DICT = null;
	private static OPDSFeedSource INKSTONE_MANYBOOKS_CATALOG_DICT = null;
	private static OPDSFeedSource ATRAMENTA_CATALOG_DICT = null;
	private static OPDSFeedSource GRATUITS_CATALOG_DICT = null;
	private static OPDSFeedSource YOUSCRIBE_CATALOG_DICT = null;
	private static OPDSFeedSource WOLNELEKTURY_CATALOG_DICT = null;
	private static OPDSFeedSource BOKSELSKAP_CATALOG_DICT = null;
	private static OPDSFeedSource SHUCANG_CATALOG_DICT = null;
	private static OPDSFeedSource FEEDBOOKS_PAID_CATALOG_DICT = null;
	private static OPDSFeedSource ALL_ROMANCE_CATALOG_DICT = null;
	private static OPDSFeedSource LITRES_CATALOG_DICT = null;

	private static OPDSFeedSource GRATEFUL_DEAD_CATALOG_DICT = null;
	private static OPDSFeedSource DEAD_AIR_RADIO_CATALOG_DICT = null;

	private static OPDSFeedSource DNA_LOUNGE_CATALOG_DICT = null;
	
	/**
	 * Fills every free and audio catalog field that is still null. Fields that already hold an
	 * object are left as they are, so only the first call reads resources and ConfigSettings for
	 * that field. getBuiltInCatalogs calls this before reading any field, because the selection
	 * code adds fields directly and would otherwise add nulls.
	 */
	private static final  void initCatalogs(Context context) {
		synchronized(LOCK) {
			AMBIENT_SOUNDS_CATALOG_TEST_LINK_DICT = initCatalogIfNull(AMBIENT_SOUNDS_CATALOG_TEST_LINK_DICT, OPDSFeedSource.Type.OPDS, "http://sounds.example/ambientsounds.opds", R.drawable.ic_catalog_cover, 
					context.getString(R.string.ambient_sounds_catalog_test_title), "");		
			
			AUDIOBOOK_CATALOG_TEST_LINK_DICT = initCatalogIfNull(AUDIOBOOK_CATALOG_TEST_LINK_DICT, OPDSFeedSource.Type.OPDS, "http://test-catalog.example/audiobooks/librivox.opds", R.drawable.ic_catalog_cover, 
					context.getString(R.string.audiobook_catalog_test_title), "");

			// The URL and the number placed into the description both come from ConfigSettings.
			// The description resource is used as a format string, with the count as its single
			// argument.
			PODIOBOOKS_FIXED_CATALOG_DICT = initCatalogIfNull(PODIOBOOKS_FIXED_CATALOG_DICT, OPDSFeedSource.Type.OPDS, ConfigSettings.getStringForKey(context, "podiobooks-fixed-url"), R.drawable.ic_catalog_cover, 
					context.getString(R.string.podiobooks_fixed_title), context.getString(R.string.podiobooks_fixed_description, ConfigSettings.getStringForKey(context, "podiobooks-fixed-count")));
			
			PODIOBOOKS_LIVE_CATALOG_DICT = initCatalogIfNull(PODIOBOOKS_LIVE_CATALOG_DICT, OPDSFeedSource.Type.OPDS, ConfigSettings.getStringForKey(context, "podiobooks-live-url"), R.drawable.ic_catalog_cover, 
					context.getString(R.string.podiobooks_live_title), context.getString(R.string.podiobooks_live_description, ConfigSettings.getStringForKey(context, "podiobooks-live-count")));

			GLOBE_RADIO_CATALOG_DICT = initCatalogIfNull(GLOBE_RADIO_CATALOG_DICT, OPDSFeedSource.Type.OPDS, ConfigSettings.getStringForKey(context, "globe-radio-url"), R.drawable.ic_catalog_cover, 
					context.getString(R.string.globe_radio_title), context.getString(R.string.globe_radio_description));
			
			AUDIO_BIBLES_CATALOG_DICT = initCatalogIfNull(AUDIO_BIBLES_CATALOG_DICT, OPDSFeedSource.Type.OPDS, ConfigSettings.getStringForKey(context, "audio-bibles-url"), R.drawable.ic_catalog_cover, 
					context.getString(R.string.audio_bibles_title), "");
			
			AU_FIL_DES_LECTURES_CATALOG_DICT = initCatalogIfNull(AU_FIL_DES_LECTURES_CATALOG_DICT, OPDSFeedSource.Type.OPDS, ConfigSettings.getStringForKey(context, "aufildeslectures-url"), R.drawable.ic_catalog_cover, 
					context.getString(R.string.au_fil_des_lectures_title), "");
			
			LIVRE_AUDIO_CATALOG_DICT  = initCatalogIfNull(LIVRE_AUDIO_CATALOG_DICT, OPDSFeedSource.Type.OPDS, ConfigSettings.getStringForKey(context, "livre-audio-url"), R.drawable.ic_catalog_cover, 
					context.getString(R.string.livre_audio_title), "");

			LIBRIVOX_FRENCH_CATALOG_DICT  = initCatalogIfNull(LIBRIVOX_FRENCH_CATALOG_DICT, OPDSFeedSource.Type.OPDS, ConfigSettings.getStringForKey(context, "librivox-french-url"), R.drawable.ic_catalog_cover, 
					context.getString(R.string.librivox_french_title), "");

			LIVE_CONCERTS_CATALOG_DICT =  initCatalogIfNull(LIVE_CONCERTS_CATALOG_DICT, OPDSFeedSource.Type.OPDS, ConfigSettings.getStringForKey(context, "live-concerts-url"), R.drawable.ic_catalog_cover, 
					context.getString(R.string.live_concerts_title), context.getString(R.string.live_concerts_subtitle));

			// This is the only audio entry whose URL is a constant in this class rather than a
			// ConfigSettings key.
			LIVE_CONCERTS_TEST_CATALOG_DICT = initCatalogIfNull(LIVE_CONCERTS_TEST_CATALOG_DICT, OPDSFeedSource.Type.OPDS, LIVE_CONCERTS_TEST, R.drawable.ic_catalog_cover, 
					context.getString(R.string.live_concerts2_title), "");

			LIBRIVOX_LIVE_CATALOG_DICT = initCatalogIfNull(LIBRIVOX_LIVE_CATALOG_DICT, OPDSFeedSource.Type.OPDS, ConfigSettings.getStringForKey(context, "librivox-live-url"), R.drawable.ic_catalog_cover, 
					context.getString(R.string.librivox_live_title), context.getString(R.string.librivox_live_description, ConfigSettings.getStringForKey(context, "librivox-live-count")));
			
			// Free feedbooks catalog.
			FEEDBOOKS_CATALOG_DICT = initCatalogIfNull(FEEDBOOKS_CATALOG_DICT, OPDSFeedSource.Type.OPDS, FEEDBOOKS_CATALOG_URL, R.drawable.ic_catalog_feedbooks, 
					context.getString(R.string.feedbooks_title), context.getString(R.string.feedbooks_subtitle));
			
			LIBRIVOX_FIXED_CATALOG_DICT = initCatalogIfNull(LIBRIVOX_FIXED_CATALOG_DICT, OPDSFeedSource.Type.OPDS, ConfigSettings.getStringForKey(context, "librivox-fixed-url"), R.drawable.ic_catalog_cover, 
					context.getString(R.string.librivox_fixed_title), context.getString(R.string.librivox_fixed_description, ConfigSettings.getStringForKey(context, "librivox-fixed-count")));
			
			IA_CATALOG_DICT = initCatalogIfNull(IA_CATALOG_DICT, OPDSFeedSource.Type.OPDS, INTERNET_ARCHIVE, R.drawable.ic_catalog_internet_archive, 
					context.getString(R.string.internet_archive_title), context.getString(R.string.internet_archive_subtitle));
			
			INKSTONE_GUTENBERG_CATALOG_DICT = initCatalogIfNull(INKSTONE_GUTENBERG_CATALOG_DICT, OPDSFeedSource.Type.OPDS, ConfigSettings.getStringForKey(context, "gutenberg-url"), R.drawable.gutenberg_logo, 
					context.getString(R.string.gutenberg_title), context.getString(R.string.gutenberg_subtitle));
			
			// Makes both Gutenberg fields point to the same object on every run. The later if/else
			// choices between INKSTONE_GUTENBERG_CATALOG_DICT and GUTENBERG_CATALOG_DICT therefore
			// always add the same entry.
			GUTENBERG_CATALOG_DICT = INKSTONE_GUTENBERG_CATALOG_DICT;
			
			SMASHWORDS_CATALOG_DICT = initCatalogIfNull(SMASHWORDS_CATALOG_DICT, OPDSFeedSource.Type.OPDS, SMASHWORDS_COM, R.drawable.smashwords_icon, 
					context.getString(R.string.smashwords_title), context.getString(R.string.smashwords_subtitle));
			
			// This is the one entry created with Type.WEB, so it keeps a plain web page URL rather
			// than an OPDS feed URL.
			MUNSEYS_MOBILE_WEB_CATALOG_DICT = initCatalogIfNull(MUNSEYS_MOBILE_WEB_CATALOG_DICT, OPDSFeedSource.Type.WEB, MUNSEYS_MOBILE_WEB, R.drawable.ic_catalog_munseys, 
					context.getString(R.string.munseys_title), context.getString(R.string.munseys_subtitle));

			BAEN_CATALOG_DICT = initCatalogIfNull(BAEN_CATALOG_DICT, OPDSFeedSource.Type.OPDS, BAEN_WEBSCRIPTIONS_URL, R.drawable.ic_catalog_baen, 
					context.getString(R.string.baen_title), context.getString(R.string.baen_subtitle));
			
			EPUBBUD_CATALOG_DICT = initCatalogIfNull(EPUBBUD_CATALOG_DICT, OPDSFeedSource.Type.OPDS, EPUBBUD_CATALOG, R.drawable.epubbud_logo, 
					context.getString(R.string.epubbud_title), context.getString(R.string.epubbud_subtitle));
			
			BEAM_CATALOG_DICT = initCatalogIfNull(BEAM_CATALOG_DICT, OPDSFeedSource.Type.OPDS, BEAM_EBOOKS, R.drawable.ic_catalog_beam, 
					context.getString(R.string.beam_books_title), context.getString(R.string.beam_books_subtitle));
			
			INKSTONE_MANYBOOKS_CATALOG_DICT = initCatalogIfNull(INKSTONE_MANYBOOKS_CATALOG_DICT, OPDSFeedSource.Type.OPDS, ConfigSettings.getStringForKey(context, "manybooks-url"), R.drawable.ic_catalog_many_books, 
					context.getString(R.string.manybooks_title), context.getString(R.string.manybooks_subtitle));
			
			ATRAMENTA_CATALOG_DICT = initCatalogIfNull(ATRAMENTA_CATALOG_DICT, OPDSFeedSource.Type.OPDS, ATRAMENTA_FRENCH_BOOKS, R.drawable.ic_catalog_atramenta, 
					context.getString(R.string.atramenta_title), context.getString(R.string.atramenta_subtitle));
			
			GRATUITS_CATALOG_DICT = initCatalogIfNull(GRATUITS_CATALOG_DICT, OPDSFeedSource.Type.OPDS, EBOOKS_LIBRES_ET_GRATUITS, R.drawable.ic_catalog_gratuits, 
					context.getString(R.string.ebooks_gratuits_title), context.getString(R.string.ebooks_gratuits_subtitle));
			
			YOUSCRIBE_CATALOG_DICT = initCatalogIfNull(YOUSCRIBE_CATALOG_DICT, OPDSFeedSource.Type.OPDS, YOUSCRIBE_CATALOG, R.drawable.ic_catalog_youscribe, 
					context.getString(R.string.youscribe_title), context.getString(R.string.youscribe_subtitle));
			
			WOLNELEKTURY_CATALOG_DICT = initCatalogIfNull(WOLNELEKTURY_CATALOG_DICT, OPDSFeedSource.Type.OPDS, WOLNELEKTURY_POLISH_BOOKS, R.drawable.ic_catalog_wolne_lektury, 
					context.getString(R.string.wolnelektury_title), context.getString(R.string.wolnelektury_subtitle));
			
			BOKSELSKAP_CATALOG_DICT = initCatalogIfNull(BOKSELSKAP_CATALOG_DICT, OPDSFeedSource.Type.OPDS, BOKSELSKAP_NORWEGIAN_BOOKS, R.drawable.ic_catalog_bokselskap, 
					context.getString(R.string.bokselskap_title), context.getString(R.string.bokselskap_subtitle));
			
			SHUCANG_CATALOG_DICT = initCatalogIfNull(SHUCANG_CATALOG_DICT, OPDSFeedSource.Type.OPDS, SHUCANG_CATALOG, R.drawable.ic_catalog_shucang, 
					context.getString(R.string.shucang_title), context.getString(R.string.shucang_subtitle));
			
			GRATEFUL_DEAD_CATALOG_DICT = initCatalogIfNull(GRATEFUL_DEAD_CATALOG_DICT, OPDSFeedSource.Type.OPDS, ConfigSettings.getStringForKey(context, "grateful-dead-url"), R.drawable.ic_catalog_cover, 
					context.getString(R.string.grateful_dead_title), "");
			
			DEAD_AIR_RADIO_CATALOG_DICT = initCatalogIfNull(DEAD_AIR_RADIO_CATALOG_DICT, OPDSFeedSource.Type.OPDS, ConfigSettings.getStringForKey(context, "dead-air-url"), R.drawable.ic_catalog_cover, 
					context.getString(R.string.dead_air_title), context.getString(R.string.dead_air_subtitle));
			
			DNA_LOUNGE_CATALOG_DICT = initCatalogIfNull(DNA_LOUNGE_CATALOG_DICT, OPDSFeedSource.Type.OPDS, ConfigSettings.getStringForKey(context, "dna-lounge-url"), R.drawable.ic_catalog_cover, 
					context.getString(R.string.dna_lounge_title), context.getString(R.string.dna_lounge_subtitle));

		}
	}
	
	/**
	 * Fills the paid catalog fields under the same LOCK, with the same once-only rule as
	 * initCatalogs. getBuiltInCatalogs does not call it, so these fields are set only after
	 * getBuiltInPaidCatalogs has run.
	 */
	private static final  void initPaidCatalogs(Context context) {
		synchronized(LOCK) {

			LITRES_CATALOG_DICT = initCatalogIfNull(LITRES_CATALOG_DICT, OPDSFeedSource.Type.OPDS, LITRES_CATALOG_URL, R.drawable.ic_catalog_litres, 
					context.getString(R.string.litres_title), context.getString(R.string.litres_subtitle));
			
			// Reuses the free entry's title and subtitle resources, so in a list the two entries
			// differ only by URL.
			FEEDBOOKS_PAID_CATALOG_DICT = initCatalogIfNull(FEEDBOOKS_PAID_CATALOG_DICT, OPDSFeedSource.Type.OPDS, FEEDBOOKS_PAID_CATALOG_URL, R.drawable.ic_catalog_feedbooks, 
					context.getString(R.string.feedbooks_title), context.getString(R.string.feedbooks_subtitle));
			
			ALL_ROMANCE_CATALOG_DICT = initCatalogIfNull(ALL_ROMANCE_CATALOG_DICT, OPDSFeedSource.Type.OPDS, ALL_ROMANCE_CATALOG_URL, R.drawable.ic_catalog_all_romance, 
					context.getString(R.string.all_romance_title), context.getString(R.string.all_romance_subtitles));
		}
	}

	/**
	 * Creates a source only when the stored one is null and otherwise returns the stored one
	 * unchanged. Each caller writes the result back to the same field it passed in, which makes
	 * initialization happen once per field. Later arguments, such as new titles, are ignored once
	 * the field is set.
	 */
	private static final OPDSFeedSource initCatalogIfNull(OPDSFeedSource catalogSource, OPDSFeedSource.Type type, String url, int imageResourceId, String title, String subTitle) {
		return catalogSource == null ? new OPDSFeedSource(type, url, imageResourceId, title, subTitle) : catalogSource;
	}
	
	/**
	 * Returns a new list on each call, built from the shared cached sources. The choice is made by
	 * the first matching flag in a fixed order: audio builds, then a series of single-purpose
	 * builds, and otherwise the general ebook selection driven by locale. For every ebook
	 * selection, IA_CATALOG_DICT is added last.
	 */
	public static ArrayList<OPDSFeedSource> getBuiltInCatalogs(Context context) {

		// Must run before any field is read below; otherwise a first call would add null entries.
		OPDSCatalogsManager.initCatalogs(context);

		// Gives a two- or three-letter language code such as "en" or "pt", which the branches
		// below compare against.
		String phoneLocaleLanguage = context.getResources().getConfiguration().locale.getLanguage();

		ArrayList<OPDSFeedSource> defaultCatalogs = new ArrayList<OPDSFeedSource>();

		// Within the audio builds, only the first true version flag is used. If no flag matches,
		// or the match is KIDS_AUDIOBOOKS_VERSION or AUDIO_POETRY_VERSION, the returned list is
		// empty.
		if (Config.config.ENABLE_AUDIOBOOKS) {

			if (Config.config.MEGAAUDIOBOOKS_VERSION == true) {
				defaultCatalogs.add(AMBIENT_SOUNDS_CATALOG_TEST_LINK_DICT);
				defaultCatalogs.add(AUDIOBOOK_CATALOG_TEST_LINK_DICT);
				defaultCatalogs.add(PODIOBOOKS_FIXED_CATALOG_DICT);
				defaultCatalogs.add(PODIOBOOKS_LIVE_CATALOG_DICT);
				defaultCatalogs.add(GLOBE_RADIO_CATALOG_DICT);
				defaultCatalogs.add(AUDIO_BIBLES_CATALOG_DICT);
				defaultCatalogs.add(AU_FIL_DES_LECTURES_CATALOG_DICT);
				defaultCatalogs.add(LIVRE_AUDIO_CATALOG_DICT);
				defaultCatalogs.add(LIBRIVOX_FRENCH_CATALOG_DICT);
				defaultCatalogs.add(LIVE_CONCERTS_CATALOG_DICT);
				defaultCatalogs.add(LIVE_CONCERTS_TEST_CATALOG_DICT);
			} else if (Config.config.AUDIOBIBLES_VERSION == true) {
				defaultCatalogs.add(AUDIO_BIBLES_CATALOG_DICT);
			} else if (Config.config.INKSTONE_AUDIOBOOKS_PRO_VERSION == true) {
				defaultCatalogs.add(GLOBE_RADIO_CATALOG_DICT);
				defaultCatalogs.add(LIBRIVOX_LIVE_CATALOG_DICT);
				defaultCatalogs.add(PODIOBOOKS_LIVE_CATALOG_DICT);
			} else if (Config.config.INKSTONE_AUDIOBOOKS_FREE_VERSION == true) {
				
				// Without the live subscription flag, the free audio build gets only the LibriVox
				// live entry. With it, the free build gets the same three entries, in the same
				// order, as the pro build.
				if (Config.config.IAP_IS_AUDIOBOOKS_LIVE_SUBSCRIPTION_POSSIBLY_ACTIVE) {
					defaultCatalogs.add(GLOBE_RADIO_CATALOG_DICT);
					defaultCatalogs.add(LIBRIVOX_LIVE_CATALOG_DICT);
					defaultCatalogs.add(PODIOBOOKS_LIVE_CATALOG_DICT);
				} else {
					defaultCatalogs.add(LIBRIVOX_LIVE_CATALOG_DICT);
				}
				
			} else if (Config.config.KIDS_AUDIOBOOKS_VERSION == true) {
				
			} else if (Config.config.AUDIO_POETRY_VERSION == true) {
				
			} else if (Config.config.LIVRES_AUDIO_VERSION == true) {
				

				// These three entries are added in this order for the LIVRES_AUDIO_VERSION build.
				// The same fields also appear, in a different order, in the MEGAAUDIOBOOKS list.
				defaultCatalogs.add(LIBRIVOX_FRENCH_CATALOG_DICT);
				defaultCatalogs.add(AU_FIL_DES_LECTURES_CATALOG_DICT);
				defaultCatalogs.add(LIVRE_AUDIO_CATALOG_DICT);
			}

		} else if (Config.config.MEGAREADER_FREE_VERSION == true) {
			// The free reader build gets a single entry, and the device language is not checked.
			defaultCatalogs.add(FEEDBOOKS_CATALOG_DICT);

		} else if (Config.config.PDF_BOOKS_VERSION == true) {
			defaultCatalogs.add(FEEDBOOKS_CATALOG_DICT);
			defaultCatalogs.add(IA_CATALOG_DICT);
		} else if (Config.config.CONCERTS_VERSION == true) {
			defaultCatalogs.add(LIVE_CONCERTS_CATALOG_DICT);
			defaultCatalogs.add(DNA_LOUNGE_CATALOG_DICT);
			
		} else if (Config.config.FREE_CONCERTS_VERSION == true) {
			defaultCatalogs.add(LIVE_CONCERTS_CATALOG_DICT);
		} else if (Config.config.GRATEFUL_DEAD_VERSION == true) {
			defaultCatalogs.add(GRATEFUL_DEAD_CATALOG_DICT);
			defaultCatalogs.add(DEAD_AIR_RADIO_CATALOG_DICT);
		} else {
			// addMoreCatalogs only turns false for the two ebook search builds. Its one use is to
			// let a "zh" device reach the Chinese list.
			boolean addMoreCatalogs = true;
			boolean addManyBooksCatalog = true;

			if (Config.config.EBOOK_SEARCH_VERSION == true) {
				addMoreCatalogs = false;

			} else if (Config.config.EBOOK_SEARCH_PRO_VERSION == true) {
				addMoreCatalogs = false;
			}

			// addBaenCatalog and addEPubbudCatalog start true and are never set to false here, so
			// every locale list below includes both entries.
			boolean addInkstoneGutenberg = false;
			boolean addMunseysCatalog = false;
			boolean addBaenCatalog = true;
			boolean addEPubbudCatalog = true;
			
			// The setting is read, but the Epubbud catalog is added either way.
			if (ConfigSettings.isSettingEqual(context, "epubbud-enabled", "on")) {
			}
			
			// The Munseys entry is enabled only here, for the plain search build with additional
			// catalogs on. Example: EBOOK_SEARCH_VERSION true, IS_ADDITIONAL_CATALOGS_ENABLED
			// false, locale "nl" gives addInkstoneGutenberg true and addMunseysCatalog false.
			if (Config.config.EBOOK_SEARCH_VERSION == true) {
				if (Config.config.IS_ADDITIONAL_CATALOGS_ENABLED) {
					addInkstoneGutenberg = true;
					addMunseysCatalog = true;
				}
				else if ("nl".equals(phoneLocaleLanguage) || "pt".equals(phoneLocaleLanguage)) {
					addInkstoneGutenberg = true;
				}
			} else {
				addInkstoneGutenberg = true;
			}
			
			// Runs after the block above and overrides it for the pro search build: the Gutenberg
			// flag is forced on and the Munseys flag is forced off, whatever the locale or
			// additional-catalog setting.
			if (Config.config.EBOOK_SEARCH_PRO_VERSION == true) {
				addInkstoneGutenberg = true;
				addMunseysCatalog = false;
			}

			// Example: a "zh" device on a non-search build has addMoreCatalogs true, so it skips
			// the Chinese branch. It also matches none of the de, es, fr and en branches, so it
			// falls through to the final else list.
			boolean isChineseLocale = "zh".equals(phoneLocaleLanguage);

			// The Chinese locale only counts in the ebook search versions.
			if (Config.config.CHINESE_VERSION || (!addMoreCatalogs && isChineseLocale)) {
				defaultCatalogs.add(SHUCANG_CATALOG_DICT);
				if (addManyBooksCatalog == true) {
					defaultCatalogs.add(INKSTONE_MANYBOOKS_CATALOG_DICT);
				}
				defaultCatalogs.add(FEEDBOOKS_CATALOG_DICT);
				if (addInkstoneGutenberg == true) {
					defaultCatalogs.add(INKSTONE_GUTENBERG_CATALOG_DICT);
				} else {
					defaultCatalogs.add(GUTENBERG_CATALOG_DICT);
				}
				if (addMunseysCatalog == true) {
					defaultCatalogs.add(MUNSEYS_MOBILE_WEB_CATALOG_DICT);
				}
				if (addBaenCatalog == true) {
					defaultCatalogs.add(BAEN_CATALOG_DICT);
				}
				if (addEPubbudCatalog == true) {
					defaultCatalogs.add(EPUBBUD_CATALOG_DICT);
				}
				defaultCatalogs.add(SMASHWORDS_CATALOG_DICT);
				defaultCatalogs.add(IA_CATALOG_DICT);

			} else if (Config.config.GERMAN_VERSION || "de".equals(phoneLocaleLanguage)) {
				// A forced version flag wins over the device language only in branch order. A
				// GERMAN_VERSION build on a "zh" device in a search build still gets the Chinese
				// list, because that branch is checked first.
				defaultCatalogs.add(BEAM_CATALOG_DICT);
				if (addManyBooksCatalog == true) {
					defaultCatalogs.add(INKSTONE_MANYBOOKS_CATALOG_DICT);
				}
				defaultCatalogs.add(FEEDBOOKS_CATALOG_DICT);
				
				if (addInkstoneGutenberg == true) {
					defaultCatalogs.add(INKSTONE_GUTENBERG_CATALOG_DICT);
				} else {
					defaultCatalogs.add(GUTENBERG_CATALOG_DICT);
				}
				if (addMunseysCatalog == true) {
					defaultCatalogs.add(MUNSEYS_MOBILE_WEB_CATALOG_DICT);
				}
				defaultCatalogs.add(SMASHWORDS_CATALOG_DICT);
				
				if (addBaenCatalog == true) {
					defaultCatalogs.add(BAEN_CATALOG_DICT);
				}
				if (addEPubbudCatalog == true) {
					defaultCatalogs.add(EPUBBUD_CATALOG_DICT);
				}
				defaultCatalogs.add(IA_CATALOG_DICT);

			} else if (Config.config.SPANISH_VERSION || "es".equals(phoneLocaleLanguage)) {
				if (addManyBooksCatalog == true) {
					defaultCatalogs.add(INKSTONE_MANYBOOKS_CATALOG_DICT);
				}
				defaultCatalogs.add(FEEDBOOKS_CATALOG_DICT);
				if (addInkstoneGutenberg == true) {
					defaultCatalogs.add(INKSTONE_GUTENBERG_CATALOG_DICT);
				} else {
					defaultCatalogs.add(GUTENBERG_CATALOG_DICT);
				}
				if (addMunseysCatalog == true) {
					defaultCatalogs.add(MUNSEYS_MOBILE_WEB_CATALOG_DICT);
				}
				defaultCatalogs.add(SMASHWORDS_CATALOG_DICT);
				if (addBaenCatalog == true) {
					defaultCatalogs.add(BAEN_CATALOG_DICT);
				}
				if (addEPubbudCatalog == true) {
					defaultCatalogs.add(EPUBBUD_CATALOG_DICT);
				}
				defaultCatalogs.add(IA_CATALOG_DICT);

			} else if (Config.config.FRENCH_VERSION || "fr".equals(phoneLocaleLanguage)) {
				// The French list puts the French-language sources right after the free feed. It
				// adds Baen without checking addBaenCatalog, which is always true in any case.
				defaultCatalogs.add(FEEDBOOKS_CATALOG_DICT);
				defaultCatalogs.add(ATRAMENTA_CATALOG_DICT);
				defaultCatalogs.add(GRATUITS_CATALOG_DICT);
				defaultCatalogs.add(YOUSCRIBE_CATALOG_DICT);
				if (addManyBooksCatalog == true) {
					defaultCatalogs.add(INKSTONE_MANYBOOKS_CATALOG_DICT);
				}
				
				if (addInkstoneGutenberg == true) {
					defaultCatalogs.add(INKSTONE_GUTENBERG_CATALOG_DICT);
				} else {
					defaultCatalogs.add(GUTENBERG_CATALOG_DICT);
				}
				if (addMunseysCatalog == true) {
					defaultCatalogs.add(MUNSEYS_MOBILE_WEB_CATALOG_DICT);
				}
				defaultCatalogs.add(SMASHWORDS_CATALOG_DICT);
				defaultCatalogs.add(BAEN_CATALOG_DICT);
				if (addEPubbudCatalog == true) {
					defaultCatalogs.add(EPUBBUD_CATALOG_DICT);
				}
				defaultCatalogs.add(IA_CATALOG_DICT);

			} else if ("en".equals(phoneLocaleLanguage)) {
				// The English list is ordered differently from the others: Baen comes third, and
				// Epubbud comes before Munseys.
				defaultCatalogs.add(FEEDBOOKS_CATALOG_DICT);
				if (addManyBooksCatalog == true) {
					defaultCatalogs.add(INKSTONE_MANYBOOKS_CATALOG_DICT);
				}
				defaultCatalogs.add(BAEN_CATALOG_DICT);
				
				if (addInkstoneGutenberg == true) {
					defaultCatalogs.add(INKSTONE_GUTENBERG_CATALOG_DICT);
				} else {
					defaultCatalogs.add(GUTENBERG_CATALOG_DICT);
				}
				if (addEPubbudCatalog == true) {
					defaultCatalogs.add(EPUBBUD_CATALOG_DICT);
				}
				if (addMunseysCatalog == true) {
					defaultCatalogs.add(MUNSEYS_MOBILE_WEB_CATALOG_DICT);
				}
				defaultCatalogs.add(SMASHWORDS_CATALOG_DICT);
				defaultCatalogs.add(IA_CATALOG_DICT);

			} else {

				// The Polish and Norwegian entries go at the front of the general list, ahead of
				// the shared entries. Any other language code gets only the shared entries.
				if ("pl".equals(phoneLocaleLanguage)) {
					defaultCatalogs.add(WOLNELEKTURY_CATALOG_DICT);
				}
				
				// Norwegian is "no", or "nb" and "nn" for its two written forms.
				if ("no".equals(phoneLocaleLanguage) || "nb".equals(phoneLocaleLanguage) || "nn".equals(phoneLocaleLanguage)) {
					defaultCatalogs.add(BOKSELSKAP_CATALOG_DICT);
				}
				
				if (addManyBooksCatalog == true) {
					defaultCatalogs.add(INKSTONE_MANYBOOKS_CATALOG_DICT);
				}
				defaultCatalogs.add(FEEDBOOKS_CATALOG_DICT);
				if (addInkstoneGutenberg == true) {
					defaultCatalogs.add(INKSTONE_GUTENBERG_CATALOG_DICT);
				} else {
					defaultCatalogs.add(GUTENBERG_CATALOG_DICT);
				}
				if (addMunseysCatalog == true) {
					defaultCatalogs.add(MUNSEYS_MOBILE_WEB_CATALOG_DICT);
				}
				defaultCatalogs.add(SMASHWORDS_CATALOG_DICT);
				if (addBaenCatalog == true) {
					defaultCatalogs.add(BAEN_CATALOG_DICT);
				}
				if (addEPubbudCatalog == true) {
					defaultCatalogs.add(EPUBBUD_CATALOG_DICT);
				}
				defaultCatalogs.add(IA_CATALOG_DICT);
			}
		}

		// The list may be empty but is never null; callers get a fresh ArrayList they may change
		// without touching the cached sources.
		return defaultCatalogs;
	}
	
	
	
	/**
	 * Returns only the paid feeds that match the current build and language; for now that is the
	 * single Russian entry or nothing.
	 */
	public static ArrayList<OPDSFeedSource> getBuiltInPaidCatalogs(Context context) {

		// Fills only the paid fields. Calling this does not fill the free ones, and
		// getBuiltInCatalogs does not fill these.
		OPDSCatalogsManager.initPaidCatalogs(context);
		
		String phoneLocaleLanguage = context.getResources().getConfiguration().locale.getLanguage();

		ArrayList<OPDSFeedSource> defaultPaidCatalogs = new ArrayList<OPDSFeedSource>();

		// Example: with RUSSIAN_VERSION false and the language "en", nothing is added and the
		// returned list is empty. The LITRES entry appears only when RUSSIAN_VERSION is set or the
		// language is "ru".
		if (Config.config.RUSSIAN_VERSION || "ru".equals(phoneLocaleLanguage)) {
			defaultPaidCatalogs.add(LITRES_CATALOG_DICT);
		}

		// The FEEDBOOKS_PAID and ALL_ROMANCE sources are created by initPaidCatalogs but are not
		// added to this list.
		return defaultPaidCatalogs;
	}


}
