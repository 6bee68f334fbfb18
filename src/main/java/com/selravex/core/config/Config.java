/*
 * Holds the app's build-variant flags and runtime settings as public fields on one shared
 * instance, Config.config. Other code reads and writes them directly: onCreate sets
 * FIRST_STARTUP_TIME, and the interstitial code sets IS_INTERSTITIAL_VIEWED. Booleans without an
 * initializer start false, and numbers start at 0.
 */
package com.selravex.core.config;

public class Config {

  /**
   * Not final, so the whole instance can be swapped; code that still holds the old instance keeps
   * seeing its values.
   */
  public static Config config = new Config();

  //Free vs pro versions:
  public boolean MEGAREADER_VERSION;
  public boolean MEGAAUDIOBOOKS_VERSION;
  public boolean MEGAREADER_FREE_VERSION;
  public boolean QUICKREADER_LITE_VERSION;
  public boolean INKSTONE_AUDIOBOOKS_PRO_VERSION;
  public boolean INKSTONE_AUDIOBOOKS_FREE_VERSION;
  public boolean EBOOK_SEARCH_VERSION;
  public boolean EBOOK_SEARCH_PRO_VERSION;
  public boolean AUDIOBIBLES_VERSION;
  public boolean AUDIO_POETRY_VERSION;
  public boolean PDF_BOOKS_VERSION;
  public boolean CONCERTS_VERSION;
  public boolean FREE_CONCERTS_VERSION;
  public boolean GRATEFUL_DEAD_VERSION;

  //Language versions:
  public boolean CHINESE_VERSION;
  public boolean GERMAN_VERSION;
  public boolean FRENCH_VERSION;
  public boolean LIVRES_AUDIO_VERSION;
  public boolean RUSSIAN_VERSION;
  public boolean SPANISH_VERSION;

  //Special versions:
  public boolean KIDS_AUDIOBOOKS_VERSION;
  public boolean YOUNG_READERS_VERSION;

  // Info/Status Flags
  public boolean TEST_WITH_PROXY_SERVER;
  public boolean FULL_VERSION;
  public boolean INTEGRATE_ADVERTISING;

  // Marker Flags
  public boolean IS_ADDITIONAL_CATALOGS_ENABLED;
  public boolean APPBOOSTER_ENABLED;

  // Config Booleans
  public boolean GRATEFUL_DEAD_ITUNES_ID;
  public boolean ENABLE_OPDS_FACETS;
  public boolean ENABLE_APPBOOSTER_BY_DEFAULT;
  /**
   * One of the few flags here that start true; the others start false unless code sets them.
   */
  public boolean ENABLE_SHOW_INTERSTITIAL_CONFIG_SETTING = true;
  public boolean ENABLE_APPTENTIVE_CONFIG_SETTING = true;
  public boolean ENABLE_XPROMOTE_CONFIG_SETTING_BY_DEFAULT;
  public boolean ENABLE_CONCERTS;
  public boolean ENABLE_AUDIOBOOKS;

  // Subscriptions and IAP (default false)
  public boolean IAP_IS_AUDIOBOOKS_LIVE_SUBSCRIPTION_POSSIBLY_ACTIVE;

  public boolean INCLUDE_PAID_BOOKS = true;
  public boolean INCLUDE_WIFI_AND_USER_CATALOGS = true;
  /**
   * Evaluated once, when the instance is built and
   * IAP_IS_AUDIOBOOKS_LIVE_SUBSCRIPTION_POSSIBLY_ACTIVE still has its default of false, so this
   * starts true; later changes to that flag do not update it.
   */
  public boolean IS_ADVERTISING_ENABLED = !IAP_IS_AUDIOBOOKS_LIVE_SUBSCRIPTION_POSSIBLY_ACTIVE;
  public boolean IS_SUBSCRIBER;

  public long CONFIG_LAST_APP_START = 0;
  public int MIN_TIME_CONFIG_KEY = 0;
  /**
   * Set by showInterstitialAdView after it shows the full-screen ad, and further shows are skipped
   * while it stays true.
   */
  public boolean IS_INTERSTITIAL_VIEWED = false;
  public String XPROMOTE_APP = "";
  public String VERSION_NAME;
  public String PREFERRED_LANGUAGE = "en";
  public long FIRST_STARTUP_TIME = 0;

  //Ratings Flow
  public int BOOK_COMPLETIONS_BETWEEN_REVIEW_REQUESTS = 0;
  public int DOWNLOADS_BETWEEN_REVIEW_REQUESTS = 0;
  public int DOWNLOAD_COUNT_AT_LAST_DOWNLOAD_REVIEW_REQUEST_KEY = 0;
  public long DATE_OF_LAST_CUSTOM_REVIEW_REQUEST = 0;
  public int DOWNLOAD_COUNTER_KEY = 0;
  public int FINISHED_COUNTER_KEY = 0;
  public int TOTAL_FINISHED_COUNTER_KEY = 0;
}
