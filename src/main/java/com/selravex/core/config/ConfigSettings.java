/*
 * Keeps the app's remote configuration in one private SharedPreferences file, where most values
 * are strings that are filled in from hard-coded defaults the first time they are read. A sync
 * starts in configAppWithConfigDataFromServer, which builds a request URL from the stored base
 * URL, package, version code, locale and last-update stamp. The request's background step saves
 * cross-promotions, runs one-time commands, applies setting overrides, stores startup messages and
 * picks the next one that passes shouldDisplayMessage. The listener passes that message to
 * handleStartupMessage, which may open a dialog through StartupMessagesDialogActivity and records
 * the message id. Several values are copied into the shared Config.config object, so
 * handleRemoteNotification loads the minimum interval and last-start time there before
 * shouldDisplayPromo reads them. Entries that carry a "sent" tag are applied only once, guarded by
 * Sentinels.
 */
package com.selravex.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.selravex.core.R;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.messages.CrossPromotion;
import com.selravex.core.messages.MessageFilter;
import com.selravex.core.messages.Sentinels;
import com.selravex.core.messages.StartupMessages;
import com.selravex.core.messages.StartupMessagesDialogActivity;
import com.selravex.core.util.DateUtils;
import com.selravex.core.util.JsonUtils;
import com.selravex.core.util.ProxyRewrite;
import com.selravex.core.util.Utils;
import com.selravex.core.volley.MyVolleyRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigSettings {
    /**
     * Name of the private preferences file; every getter and setter here goes through
     * getSharedPreferences with this name, so all keys below share one store.
     */
    private static final String CONFIG_SETTINGS_FILE_NAME = "ConfigSettings";

    /**
     * Keys below are preference keys; the paired *_ON / *_OFF constants are the string values
     * stored under them, and checks compare against those exact strings.
     */
    public final static String VERSION_NAME_KEY = "version-name-key";

    public final static String CONFIG_FIRST_STARTUP_KEY = "config-first-startup";
    public final static String CONFIG_FIRST_STARTUP_TIME_KEY = "config-first-startup-time";

    /**
     * Stored as a boolean, unlike most keys, and read only through getCrackedValue, which falls
     * back to false.
     */
    public final static String CONFIG_APP_CRACK = "config-app-crack";

    /**
     * Boolean flag written by setInitUseProxyServer or flipped by setUseProxyServer;
     * getUseProxyServer falls back to false when it was never written.
     */
    public final static String CONFIG_APP_USE_PROXY = "config-app-use-proxy";
    public final static String CONFIG_APP_USE_INTERSTITIAL_AD = "config-app-use-interstital-ad";

    /**
     * The review counters below are stored as decimal strings and parsed by refreshReviewCounters,
     * which falls back to "0" for a missing key.
     */
    public final static String BOOKS_COMPLETIONS_BETWEEN_REVIEW_REQUESTS = "book-completions-between-review-requests";
    public final static String FINISHED_COUNTER_KEY = "finished-counter-key";
    public final static String TOTAL_FINISHED_COUNTER_KEY = "total-finished-counter-key";

    public final static String DOWNLOADS_BETWEEN_REVIEW_REQUESTS = "downloads-between-review-requests";
    public final static String DOWNLOAD_COUNTER_KEY = "download-counter-key";
    public final static String DOWNLOAD_COUNT_AT_LAST_DOWNLOAD_REVIEW_REQUEST_KEY = "download-count-at-last-download-review-request-key";

    /**
     * Holds a long stored as text; refreshReviewCounters parses it with Long.valueOf into
     * Config.config.
     */
    public final static String DATE_OF_LAST_CUSTOM_REVIEW_REQUEST_KEY = "date-of-custom-review-request";

    /**
     * Read by getUseInterstitialAd with "on" as fallback, so a device that never stored it counts
     * as enabled.
     */
    public final static String SHOW_INTERSTITIALS_CONFIG_KEY = "show-interstitials";
    public final static String SHOW_INTERSTITIALS_ON = "on";
    public final static String SHOW_INTERSTITIALS_OFF = "off";

    public final static String CONFIG_URL_CONFIG_KEY = "config-url";
    public final static String MIN_TIME_CONFIG_KEY = "min-time-between-messages";
    /**
     * Its value is sent as the lastupdated query parameter and is rewritten with the current RFC
     * 3339 time after each processed sync response.
     */
    public final static String CONFIG_LAST_UPDATE_CONFIG_KEY = "config-lastupdate";
    /**
     * Stores seconds since the epoch as a string; shouldDisplayPromo adds the minimum interval to
     * it to decide whether a promo may show again.
     */
    public final static String CONFIG_LAST_APP_START = "last_app_start";
    public final static String LAST_STARTUP_MESSAGE_ID_CONFIG_KEY = "last-startup-message-id";
    /**
     * Stored as the last message id whenever a sync response has no usable "messageid".
     */
    public final static String LAST_STARTUP_MESSAGE_ID_DEFAULT = "unknown";
    public static final String AU_FIL_DES_LECTURES_URL_CONFIG_KEY = "aufildeslectures-url";
    public final static String XPROMOTE_ENABLED_CONFIG_KEY = "xpromote-enabled";
    public final static String XPROMOTE_ENABLED_ON = "on";
    public final static String XPROMOTE_ENABLED_OFF = "off";

    public final static String EPUBBUD_ENABLED_CONFIG_KEY = "epubbud-enabled";
    public final static String EPUBBUD_ENABLED_ON = "on";
    public final static String EPUBBUD_ENABLED_OFF = "off";


    public final static String APPBOOSTER_ENABLED_CONFIG_KEY = "appbooster-enabled";
    public final static String APPBOOSTER_ENABLED_ON = "on";
    public final static String APPBOOSTER_ENABLED_OFF = "off";

    public final static String APPTENTIVE_ENABLED_CONFIG_KEY = "enable-apptentive";
    /**
     * Unlike the other ON/OFF pairs these are booleans; the server value for this key is routed to
     * GuidedReadingSettings instead of this file.
     */
    public final static boolean APPTENTIVE_ENABLED_ON = true;
    public final static boolean APPTENTIVE_ENABLED_OFF = false;


    public final static String YUME_ENABLED_CONFIG_KEY = "yume-enabled";
    public final static String YUME_ENABLED_ON = "on";
    public final static String YUME_ENABLED_OFF = "off";

    public final static String AUDIO_SUBSCRIPTION_ENABLED_CONFIG_KEY = "audio-subscription-enabled";
    public final static String AUDIO_SUBSCRIPTION_ENABLED_ON = "on";
    public final static String AUDIO_SUBSCRIPTION_ENABLED_OFF = "off";

    public final static String USE_WEBOBJECTS_APP_REVIEW_URL_CONFIG_KEY = "use-webobjects-app-review-url";
    public final static String USE_WEBOBJECTS_APP_REVIEW_URL_ON = "on";
    public final static String USE_WEBOBJECTS_APP_REVIEW_URL_OFF = "off";

    public static final String APPSPOT_PROXY_SERVER_CONFIG_KEY = "appspot-proxy-server";
    /**
     * Fallback value for the proxy server key, written by setDefaultValue when the key is missing.
     */
    public static final String DEFAULT_APPSPOT_PROXY_SERVER = "203.0.113.10";

    /**
     * Base of the sync URL; getAppConfigURL appends the query string to whatever is stored under
     * CONFIG_URL_CONFIG_KEY.
     */
    public static final String DEFAULT_CONFIG_URL_STRING = "https://settings-server.example/combined";
    public static final String LIBRIVOX_FIXED_URL_CONFIG_KEY = "librivox-fixed-url";
    public static final String DEFAULT_LIBRIVOX_FIXED_URL_STRING = "http://feeds-b.example/audiobooks/librivox.opds";
    public static final String LIBRIVOX_LIVE_URL_CONFIG_KEY = "librivox-live-url";
    public static final String DEFAULT_LIBRIVOX_LIVE_URL_STRING = "http://feeds-a.example/audiobooks/librivox.opds";

    public static final String GLOBE_RADIO_URL_CONFIG_KEY = "globe-radio-url";
    public static final String DEFAULT_GLOBE_RADIO_URL_STRING = "http://feeds-c.example/audiobooks/globeradio.opds";

    public static final String DEFAULT_AU_FIL_DES_LECTURES_URL_STRING = "http://feeds-c.example/audiobooks/aufildeslectures.opds";

    public static final String LIVRE_AUDIO_URL_CONFIG_KEY = "livre-audio-url";
    public static final String DEFAULT_LIVRE_AUDIO_URL_STRING = "http://feeds-c.example/audiobooks/livreaudio.opds";
    public static final String LIBRIVOX_FRENCH_URL_CONFIG_KEY = "librivox-french-url";
    public static final String DEFAULT_LIBRIVOX_FRENCH_URL_STRING = "http://feeds-a.example/audiobooks/librivox/bylanguage.opds?language=fr";

    public static final String AUDIO_BIBLES_URL_CONFIG_KEY = "audio-bibles-url";
    public static final String DEFAULT_AUDIO_BIBLES_URL_STRING = "http://feeds-a.example/audiobooks/audiobibles.opds";
    public static final String GUTENBERG_URL_CONFIG_KEY = "gutenberg-url";
    public static final String DEFAULT_GUTENBERG_URL_STRING = "http://feeds-e.example/ebooks/gutenberg.opds";
    public static final String SMASHWORDS_URL_CONFIG_KEY = "smashwords-url";

    public static final String DEFAULT_SMASHWORDS_CATALOG_URL_STRING = "http://feeds-h.example/ebooks/smashwords.opds";
    public static final String MANYBOOKS_URL_CONFIG_KEY = "manybooks-url";
    public static final String DEFAULT_MANYBOOKS_URL_STRING = "http://feeds-f.example/ebooks/manybooks.opds";
    public static final String PODIOBOOKS_FIXED_URL_CONFIG_KEY = "podiobooks-fixed-url";
    public static final String DEFAULT_PODIOBOOKS_FIXED_URL_STRING = "http://feeds-g.example/audiobooks/podiobooksfixed.opds";

    public static final String PODIOBOOKS_LIVE_URL_CONFIG_KEY = "podiobooks-live-url";
    public static final String DEFAULT_PODIOBOOKS_LIVE_URL_STRING = "http://feeds-g.example/audiobooks/podiobooks.opds";
    public static final String LIVE_CONCERTS_URL_CONFIG_KEY = "live-concerts-url";
    public static final String DEFAULT_LIVE_CONCERTS_URL_STRING = "http://feeds-d.example/music/concerts.opds";

    public static final String GRATEFUL_DEAD_URL_CONFIG_KEY = "grateful-dead-url";
    public static final String DEFAULT_GRATEFUL_DEAD_URL_STRING = "http://feeds-d.example/music/gratefuldead.opds";
    public static final String DEAD_AIR_RADIO_URL_CONFIG_KEY = "dead-air-url";
    public static final String DEFAULT_DEAD_AIR_URL_STRING = "http://feeds-c.example/radioshows/deadair.opds";

    public static final String OLD_TIME_RADIO_URL_CONFIG_KEY = "old-time-radio-url";
    public static final String DEFAULT_OLD_TIME_RADIO_URL_STRING = "http://feeds-c.example/radioshows/oldtimeradio.opds";
    public static final String DNA_LOUNGE_URL_CONFIG_KEY = "dna-lounge-url";
    public static final String DEFAULT_DNA_LOUNGE_URL_STRING = "http://feeds-c.example/music/dnalounge.opds";

    public static final String LIBRIVOX_LIVE_BOOK_COUNT_CONFIG_KEY = "librivox-live-count";
    /**
     * Book counts are display strings, not numbers, so values with a trailing "+" are allowed and
     * nothing here parses them.
     */
    public static final String DEFAULT_LIBRIVOX_LIVE_BOOK_COUNT_STRING = "6530+";
    public static final String PODIOBOOKS_LIVE_BOOK_COUNT_CONFIG_KEY = "podiobooks-live-count";
    public static final String DEFAULT_PODIOBOOKS_LIVE_BOOK_COUNT_STRING = "630+";
    public static final String LIBRIVOX_FIXED_BOOK_COUNT_CONFIG_KEY = "librivox-fixed-count";
    public static final String DEFAULT_LIBRIVOX_FIXED_BOOK_COUNT_STRING = "5456";
    public static final String PODIOBOOKS_FIXED_BOOK_COUNT_CONFIG_KEY = "podiobooks-fixed-count";
    public static final String DEFAULT_PODIOBOOKS_FIXED_BOOK_COUNT_STRING = "434";

    public static final String IAP_RECEIPT_VERIFY_URL_CONFIG_KEY = "iap-receipt-verify-url";
    /**
     * Fallback for the receipt check endpoint; like the catalog URLs it can be replaced by a
     * server setting with the same key.
     */
    public static final String DEFAULT_IAP_RECEIPT_VERIFY_URL_STRING = "https://iapverify.com/api/receipts/verify";

    public static final String SUBSCRIBE_PROMPT_COPY_CONFIG_KEY = "subscribe-prompt-copy";
    public static final String DEFAULT_SUBSCRIBE_PROMPT_COPY_STRING = "Subscribe to Audiobooks Live and enjoy more than 7250 free high-quality audiobooks, with new recordings added daily.";
    public static final String SUBSCRIBE_PROMPT_TITLE_CONFIG_KEY = "subscribe-prompt-title";
    public static final String DEFAULT_SUBSCRIBE_PROMPT_TITLE_STRING = "Audiobooks Live";
    public static final String SUBSCRIBE_BUTTON_TEXT_CONFIG_KEY = "subscribe-button-text";
    public static final String DEFAULT_SUBSCRIBE_BUTTON_TEXT_STRING = "Subscribe";
    public static final String BANNER_AD_REFRESH_INTERVAL_STRING_CONFIG_KEY = "banner-ad-refresh";
    /**
     * Kept as text, like every value a server setting may overwrite, since updateConfigSettings
     * stores values through setString.
     */
    public static final String DEFAULT_BANNER_AD_REFRESH_INTERVAL_STRING = "15";

    /**
     * Always uses the application context, so the same preferences file is reached whichever
     * Activity or Service passes its context.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(CONFIG_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Copies stored counters into Config.config; it runs at the end of each processed sync
     * response so overrides for these keys take effect without a restart. A stored value that is
     * not a decimal integer makes Integer.valueOf or Long.valueOf throw NumberFormatException.
     */
    static void refreshReviewCounters(Context context) {
        Config.config.VERSION_NAME = getSharedPreferences(context).getString(VERSION_NAME_KEY, "0");
        Config.config.BOOK_COMPLETIONS_BETWEEN_REVIEW_REQUESTS = Integer.valueOf(getSharedPreferences(context).getString(BOOKS_COMPLETIONS_BETWEEN_REVIEW_REQUESTS, "0"));
        Config.config.FINISHED_COUNTER_KEY = Integer.valueOf(getSharedPreferences(context).getString(FINISHED_COUNTER_KEY, "0"));
        Config.config.TOTAL_FINISHED_COUNTER_KEY = Integer.valueOf(getSharedPreferences(context).getString(TOTAL_FINISHED_COUNTER_KEY, "0"));
        Config.config.DOWNLOADS_BETWEEN_REVIEW_REQUESTS = Integer.valueOf(getSharedPreferences(context).getString(DOWNLOADS_BETWEEN_REVIEW_REQUESTS, "0"));
        Config.config.DOWNLOAD_COUNTER_KEY = Integer.valueOf(getSharedPreferences(context).getString(DOWNLOAD_COUNTER_KEY, "0"));
        Config.config.DOWNLOAD_COUNT_AT_LAST_DOWNLOAD_REVIEW_REQUEST_KEY = Integer.valueOf(getSharedPreferences(context).getString(DOWNLOAD_COUNT_AT_LAST_DOWNLOAD_REVIEW_REQUEST_KEY, "0"));

        Config.config.DATE_OF_LAST_CUSTOM_REVIEW_REQUEST = Long.valueOf(getSharedPreferences(context).getString(DATE_OF_LAST_CUSTOM_REVIEW_REQUEST_KEY, "0"));
    }


    /**
     * True until setFirstStartup has run once, because a missing key returns the fallback true.
     */
    public static boolean getFirstStartup(Context context) {
        return getSharedPreferences(context).getBoolean(CONFIG_FIRST_STARTUP_KEY, true);
    }

    /**
     * Returns -1 when setFirstStartup has never run; otherwise the wall-clock milliseconds at that
     * call.
     */
    public static long getFirstStartupTime(Context context) {
        return getSharedPreferences(context).getLong(CONFIG_FIRST_STARTUP_TIME_KEY, -1);
    }

    /**
     * Writes both the flag and the time in one synchronous commit, so a reader never sees the flag
     * cleared without a time.
     */
    public static void setFirstStartup(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(CONFIG_FIRST_STARTUP_KEY, false);
        editor.putLong(CONFIG_FIRST_STARTUP_TIME_KEY, System.currentTimeMillis());
        editor.commit();
    }

    public static void setCrackedValue(Context context, boolean enabled) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(CONFIG_APP_CRACK, enabled);
        editor.commit();
    }

    /**
     * Decides the initial proxy flag from the country: for example, a SIM reporting "cn" becomes
     * "CN" in getUserCountry and turns the flag on, and a locale of zh_CN does the same even with
     * no SIM.
     */
    public static void setInitUseProxyServer(Context context) {
        //use the proxy when the SIM/network or locale country is China
        boolean enabled;
        String simCountry = getUserCountry(context);
        // Locale country is checked as well, so a device with no readable SIM or network country
        // can still match.
        String langCountry = context.getResources().getConfiguration().locale.getCountry();

        if ("CN".equals(simCountry) || "CN".equals(langCountry)) {
            enabled = true;
        } else {
            enabled = false;
        }

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        Log.d(CONFIG_APP_USE_PROXY, "setting val: " + enabled);
        editor.putBoolean(CONFIG_APP_USE_PROXY, enabled);
        editor.commit();
    }

    /**
     * Toggles rather than sets: each call stores the opposite of the current flag, so two calls
     * leave it unchanged.
     */
    public static void setUseProxyServer(Context context) {
        //set the opposite value to the current one
        boolean enabled = !getUseProxyServer(context);

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        Log.d(CONFIG_APP_USE_PROXY, "setting val: " + enabled);
        editor.putBoolean(CONFIG_APP_USE_PROXY, enabled);
        editor.commit();
    }

    /**
     * Returns an upper-case two-letter country code or null. The SIM country is tried first; the
     * network country is tried only when the SIM gives nothing usable and the phone is not CDMA.
     */
    private static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toUpperCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not CDMA
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toUpperCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        return null;
    }

    public static boolean getUseInterstitialAd(Context context) {
        // Reads the raw preference instead of getStringForKey, so a missing key is not written
        // back; any stored value other than exactly "on" means disabled.
        return getSharedPreferences(context).getString(SHOW_INTERSTITIALS_CONFIG_KEY, SHOW_INTERSTITIALS_ON).equals(SHOW_INTERSTITIALS_ON);
    }

    public static boolean getUseProxyServer(Context context) {
        return getSharedPreferences(context).getBoolean(CONFIG_APP_USE_PROXY, false);
    }

    public static boolean getCrackedValue(Context context) {
        return getSharedPreferences(context).getBoolean(CONFIG_APP_CRACK, false);
    }

    /**
     * Writes every listed default into one editor and commits at the end, overwriting values the
     * server stored earlier, including the last-update stamp, which goes back to its fixed
     * fallback.
     */
    private static void setDefaultValues(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        setDefaultValue(editor, CONFIG_LAST_UPDATE_CONFIG_KEY, false);
        setDefaultValue(editor, LAST_STARTUP_MESSAGE_ID_CONFIG_KEY, false);

        setDefaultValue(editor, XPROMOTE_ENABLED_CONFIG_KEY, false);

        setDefaultValue(editor, APPBOOSTER_ENABLED_CONFIG_KEY, false);
        setDefaultValue(editor, YUME_ENABLED_CONFIG_KEY, false);
        // The one-argument overload passes flag true, so this call commits the editor at this
        // point, persisting the entries queued so far; this key has no branch in setDefaultValue,
        // so no value is written for it.
        setDefaultValue(editor, APPTENTIVE_ENABLED_CONFIG_KEY);

        setDefaultValue(editor, APPSPOT_PROXY_SERVER_CONFIG_KEY, false);

        setDefaultValue(editor, CONFIG_URL_CONFIG_KEY, false);

        setDefaultValue(editor, LIBRIVOX_FIXED_URL_CONFIG_KEY, false);
        setDefaultValue(editor, LIBRIVOX_LIVE_URL_CONFIG_KEY, false);
        setDefaultValue(editor, GLOBE_RADIO_URL_CONFIG_KEY, false);
        setDefaultValue(editor, LIVRE_AUDIO_URL_CONFIG_KEY, false);

        setDefaultValue(editor, AU_FIL_DES_LECTURES_URL_CONFIG_KEY, false);
        setDefaultValue(editor, LIBRIVOX_FRENCH_URL_CONFIG_KEY, false);

        setDefaultValue(editor, AUDIO_BIBLES_URL_CONFIG_KEY, false);

        setDefaultValue(editor, GUTENBERG_URL_CONFIG_KEY, false);
        setDefaultValue(editor, MANYBOOKS_URL_CONFIG_KEY, false);
        setDefaultValue(editor, PODIOBOOKS_FIXED_URL_CONFIG_KEY, false);
        setDefaultValue(editor, PODIOBOOKS_LIVE_URL_CONFIG_KEY, false);
        setDefaultValue(editor, LIVE_CONCERTS_URL_CONFIG_KEY, false);
        setDefaultValue(editor, GRATEFUL_DEAD_URL_CONFIG_KEY, false);
        setDefaultValue(editor, DEAD_AIR_RADIO_URL_CONFIG_KEY, false);
        setDefaultValue(editor, OLD_TIME_RADIO_URL_CONFIG_KEY, false);
        setDefaultValue(editor, DNA_LOUNGE_URL_CONFIG_KEY, false);

        setDefaultValue(editor, LIBRIVOX_LIVE_BOOK_COUNT_CONFIG_KEY, false);
        setDefaultValue(editor, PODIOBOOKS_LIVE_BOOK_COUNT_CONFIG_KEY, false);
        setDefaultValue(editor, LIBRIVOX_FIXED_BOOK_COUNT_CONFIG_KEY, false);
        setDefaultValue(editor, PODIOBOOKS_FIXED_BOOK_COUNT_CONFIG_KEY, false);

        setDefaultValue(editor, IAP_RECEIPT_VERIFY_URL_CONFIG_KEY, false);

        setDefaultValue(editor, SUBSCRIBE_PROMPT_COPY_CONFIG_KEY, false);
        setDefaultValue(editor, SUBSCRIBE_PROMPT_TITLE_CONFIG_KEY, false);
        setDefaultValue(editor, SUBSCRIBE_BUTTON_TEXT_CONFIG_KEY, false);
        setDefaultValue(editor, BANNER_AD_REFRESH_INTERVAL_STRING_CONFIG_KEY, false);

        setDefaultValue(editor, EPUBBUD_ENABLED_CONFIG_KEY, false);
        setDefaultValue(editor, AUDIO_SUBSCRIPTION_ENABLED_CONFIG_KEY, false);
        setDefaultValue(editor, USE_WEBOBJECTS_APP_REVIEW_URL_CONFIG_KEY, false);

        editor.commit();
    }

    /**
     * Walks the current thread's stack and returns true if any frame's class name contains
     * "espresso", so the answer depends on the call path at the moment of the call.
     */
    public static boolean isJUnitTest() {
        for (StackTraceElement element : Arrays.asList(Thread.currentThread().getStackTrace())) {
            if (element.getClassName().contains("espresso")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as the three-argument form with an immediate commit, for callers that set a single key.
     */
    private static void setDefaultValue(SharedPreferences.Editor editor, String key) {
        setDefaultValue(editor, key, true);
    }

    /**
     * Maps a key to its default and queues it on the editor; a key with no branch queues nothing.
     * When flag is false the caller must commit, which lets setDefaultValues batch many keys into
     * one write.
     */
    private static void setDefaultValue(SharedPreferences.Editor editor, String key, boolean flag) {
        // Locks on the key String object, so callers that pass the same instance (such as the
        // shared constants) are serialized with getStringForKey for that key.
        synchronized (key) {
            if (key.equals(CONFIG_URL_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_CONFIG_URL_STRING);
            }
            else if (key.equals(CONFIG_LAST_APP_START)) {
                editor.putString(key, "0");
            }
            else if (key.equals(CONFIG_LAST_UPDATE_CONFIG_KEY)) {
                // Fixed fallback timestamp sent as lastupdated until the first sync response is
                // processed.
                editor.putString(key, "2012-08-01T00:00:00+0000");
            }
            else if (key.equals(LAST_STARTUP_MESSAGE_ID_CONFIG_KEY)) {
                editor.putString(key, LAST_STARTUP_MESSAGE_ID_DEFAULT);
            }
            else if (key.equals(XPROMOTE_ENABLED_CONFIG_KEY)) {
                // The cross-promotion default follows a build-time flag in Config.config rather
                // than a constant.
                if( Config.config.ENABLE_XPROMOTE_CONFIG_SETTING_BY_DEFAULT) {
                    editor.putString(key, XPROMOTE_ENABLED_ON);
                }
                else {
                    editor.putString(key, XPROMOTE_ENABLED_OFF);
                }
            }
            else if( key.equals(DOWNLOADS_BETWEEN_REVIEW_REQUESTS)) {
                editor.putString(key, "0");//set downloads between reviews to zero, stored as text like the value the server sends
            }
            else if (key.equals(SHOW_INTERSTITIALS_CONFIG_KEY)) {
                if( Config.config.ENABLE_SHOW_INTERSTITIAL_CONFIG_SETTING) {
                    editor.putString(key, SHOW_INTERSTITIALS_ON);
                }
                else {
                    editor.putString(key, SHOW_INTERSTITIALS_OFF);
                }
            }
            else if (key.equals(APPBOOSTER_ENABLED_CONFIG_KEY)) {
                // On only when both the default flag and the feature flag are true; if either is
                // false the stored default is "off".
                if( Config.config.ENABLE_APPBOOSTER_BY_DEFAULT
                        && Config.config.APPBOOSTER_ENABLED ) {
                    editor.putString(key, APPBOOSTER_ENABLED_ON);
                }
                else {
                    editor.putString(key, APPBOOSTER_ENABLED_OFF);
                }
            }
            else if (key.equals(YUME_ENABLED_CONFIG_KEY)) {
                // Follows the build-time advertising flag.
                if( Config.config.INTEGRATE_ADVERTISING ) {
                    editor.putString(key, YUME_ENABLED_ON);
                }
                else {
                    editor.putString(key, YUME_ENABLED_OFF);
                }
            }
            else if (key.equals(AUDIO_SUBSCRIPTION_ENABLED_CONFIG_KEY)) {
                editor.putString(key, AUDIO_SUBSCRIPTION_ENABLED_ON);
            }
            else if (key.equals(APPSPOT_PROXY_SERVER_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_APPSPOT_PROXY_SERVER);
            }
            else if (key.equals(LIBRIVOX_FIXED_URL_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_LIBRIVOX_FIXED_URL_STRING);
            }
            else if (key.equals(LIBRIVOX_LIVE_URL_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_LIBRIVOX_LIVE_URL_STRING);
            }
            else if (key.equals(GLOBE_RADIO_URL_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_GLOBE_RADIO_URL_STRING);
            }
            else if (key.equals(AU_FIL_DES_LECTURES_URL_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_AU_FIL_DES_LECTURES_URL_STRING);
            }
            else if (key.equals(LIVRE_AUDIO_URL_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_LIVRE_AUDIO_URL_STRING);
            }
            else if (key.equals(LIBRIVOX_FRENCH_URL_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_LIBRIVOX_FRENCH_URL_STRING);
            }
            else if (key.equals(AUDIO_BIBLES_URL_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_AUDIO_BIBLES_URL_STRING);
            }
            else if( key.equals(GUTENBERG_URL_CONFIG_KEY) ) {
                editor.putString(key, DEFAULT_GUTENBERG_URL_STRING);
            }
            else if( key.equals(SMASHWORDS_URL_CONFIG_KEY) ) {
                editor.putString(key, DEFAULT_SMASHWORDS_CATALOG_URL_STRING);
            }
            else if( key.equals(MANYBOOKS_URL_CONFIG_KEY) ) {
                editor.putString(key, DEFAULT_MANYBOOKS_URL_STRING);
            }
            else if (key.equals(PODIOBOOKS_FIXED_URL_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_PODIOBOOKS_FIXED_URL_STRING);
            }
            else if (key.equals(PODIOBOOKS_LIVE_URL_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_PODIOBOOKS_LIVE_URL_STRING);
            }
            else if( key.equals(LIVE_CONCERTS_URL_CONFIG_KEY) ) {
                editor.putString(key, DEFAULT_LIVE_CONCERTS_URL_STRING);
            }
            else if( key.equals(GRATEFUL_DEAD_URL_CONFIG_KEY) ) {
                editor.putString(key, DEFAULT_GRATEFUL_DEAD_URL_STRING);
            }
            else if( key.equals(DEAD_AIR_RADIO_URL_CONFIG_KEY) ) {
                editor.putString(key, DEFAULT_DEAD_AIR_URL_STRING);
            }
            else if( key.equals(OLD_TIME_RADIO_URL_CONFIG_KEY) ) {
                editor.putString(key, DEFAULT_OLD_TIME_RADIO_URL_STRING);
            }
            else if( key.equals(DNA_LOUNGE_URL_CONFIG_KEY) ) {
                editor.putString(key, DEFAULT_DNA_LOUNGE_URL_STRING);
            }
            else if (key.equals(LIBRIVOX_LIVE_BOOK_COUNT_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_LIBRIVOX_LIVE_BOOK_COUNT_STRING);
            }
            else if (key.equals(PODIOBOOKS_LIVE_BOOK_COUNT_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_PODIOBOOKS_LIVE_BOOK_COUNT_STRING);
            }
            else if (key.equals(LIBRIVOX_FIXED_BOOK_COUNT_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_LIBRIVOX_FIXED_BOOK_COUNT_STRING);
            }
            else if (key.equals(PODIOBOOKS_FIXED_BOOK_COUNT_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_PODIOBOOKS_FIXED_BOOK_COUNT_STRING);
            }
            else if (key.equals(IAP_RECEIPT_VERIFY_URL_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_IAP_RECEIPT_VERIFY_URL_STRING);
            }
            else if (key.equals(SUBSCRIBE_PROMPT_COPY_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_SUBSCRIBE_PROMPT_COPY_STRING);
            }
            else if (key.equals(SUBSCRIBE_PROMPT_TITLE_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_SUBSCRIBE_PROMPT_TITLE_STRING);
            }
            else if (key.equals(SUBSCRIBE_BUTTON_TEXT_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_SUBSCRIBE_BUTTON_TEXT_STRING);
            }
            else if (key.equals(BANNER_AD_REFRESH_INTERVAL_STRING_CONFIG_KEY)) {
                editor.putString(key, DEFAULT_BANNER_AD_REFRESH_INTERVAL_STRING);
            }
            else if (key.equals(EPUBBUD_ENABLED_CONFIG_KEY)) {
                editor.putString(key, EPUBBUD_ENABLED_OFF);
            }
            else if (key.equals(USE_WEBOBJECTS_APP_REVIEW_URL_CONFIG_KEY)) {
                editor.putString(key, USE_WEBOBJECTS_APP_REVIEW_URL_OFF);
            }
            // Commits only when asked; setDefaultValues passes false so that one commit at its end
            // covers all keys.
            if(flag) {
                editor.commit();
            }
        }
    }

    /**
     * Public entry that rewrites all batched defaults, discarding server overrides for those keys.
     */
    public static void restoreDefaults(Context context) {
        setDefaultValues(context);
    }

    /**
     * Compares the stored string, with defaults filled in by getStringForKey; a key with no value
     * and no default yields null and therefore false.
     */
    public static boolean isSettingEqual(Context context, String key, String setting) {
        boolean value = false;
        String storedValue = getStringForKey(context, key);
        if (storedValue != null && storedValue.equals(setting)) {
            value = true;
        }
        return value;
    }

    /**
     * Uses commit, so the value is on disk when this returns; later reads in the same sync, such
     * as refreshReviewCounters, see it.
     */
    public static void setString(Context context, String key, String str) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().putString(key, str).commit();
    }

    /**
     * Lazy default: a missing value is written through setDefaultValue with an immediate commit,
     * then read again. For a key with no default branch the second read is still null and null is
     * returned.
     */
    public static String getStringForKey(Context context, String key) {
        SharedPreferences prefs = getSharedPreferences(context);
        synchronized (key) {
            String val = prefs.getString(key, null);
            if( val == null ) {
                SharedPreferences.Editor editor = prefs.edit();
                setDefaultValue(editor, key, true);
                val = prefs.getString(key, null);
            }
            return val;
        }
    }

    /**
     * Builds the sync URL from the stored base URL after ProxyRewrite; if that result is empty the
     * empty or null value is returned and the caller skips the sync.
     */
    private static String getAppConfigURL(Context context) {
        String url = ProxyRewrite.rewriteUrlString(context, ConfigSettings.getStringForKey(context, CONFIG_URL_CONFIG_KEY));

        if (!TextUtils.isEmpty(url)) {
            String lastUpdate = ConfigSettings.getStringForKey(context, CONFIG_LAST_UPDATE_CONFIG_KEY);
            String appid;

            String preferredLanguage = context.getResources().getConfiguration().locale.getLanguage();
            String landcode = context.getResources().getConfiguration().locale.getCountry();

            appid = context.getPackageName();
            // the free edition reports under the paid edition's id
            if (appid.contains("ebooksearchfree")) {
                appid = "com.selravex.ebooksearch";
            }
            appid += "-android";

            // Stays 1 if the package lookup fails, so the request still carries a version.
            int version = 1;

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pInfo.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Use preferredLanguage and landcode to compose the URL
            String urlFormatString = "%1$s?appid='%2$s'&vers='%3$s'&fmt=%4$s&lang='%5$s'&country='%6$s'&lastupdated='%7$s'";
            // With version 12, language "en" and country "US", the query becomes
            // ?appid='<appid>'&vers='12'&fmt=2&lang='en'&country='US'&lastupdated='<stamp>', where
            // lastupdated is the stored stamp from the previous sync.
            url = String.format(urlFormatString, url, appid, String.valueOf(version), "2", preferredLanguage, landcode, lastUpdate);
        }


        return url;
    }

    /**
     * Records now, in seconds, both in preferences and in Config.config, so the interval check in
     * shouldDisplayPromo counts from this showing.
     */
    private static void promoDialogShowed(Context context) {
        long timestamp = getTimeStamp();
        String lastView = String.valueOf(timestamp);
        getSharedPreferences(context).edit().putString(CONFIG_LAST_APP_START, lastView).commit();
        Config.config.CONFIG_LAST_APP_START = timestamp;
    }

    /**
     * Returns the contents of a bundled JSON asset as UTF-8 text, or null on an I/O error.
     */
    public static String loadJSONFromAsset(Context context) {
        String json = null;
        try {

            InputStream is;

            // The first call reads server_message.json and clears "isINIT"; every later call reads
            // server_message1.json. The flag is cleared before the asset is opened, so the switch
            // happens even if that first read fails.
            boolean isINIT = getSharedPreferences(context).getBoolean("isINIT", true);
            if (isINIT) {
                getSharedPreferences(context).edit().putBoolean("isINIT", false).commit();
                is = context.getAssets().open("server_message.json");
            }
            else {
                is = context.getAssets().open("server_message1.json");

            }




            // Sizes the buffer from available() and reads once, so the result is only as complete
            // as that single read.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Starts one asynchronous sync; nothing happens when the built URL is empty. All processing of
     * the response runs in the request's doInBackground override, and only the chosen message
     * reaches onResponse.
     */
    public static void configAppWithConfigDataFromServer(final Context context) {

        // Called for its side effect of storing the locale language in Config.config before the
        // URL is built.
        getPreferredLanguage(context);
        String url = getAppConfigURL(context);
        Log.v("MESSAGE_STARTUP", "url: " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String finalURL = url;
        MyVolleyRequest<JSONObject> jsonObjReq = new MyVolleyRequest<JSONObject>(context, null, url, finalURL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null result means nothing to show; in that case the last message id is
                        // left unchanged.
                        if (response != null) {
                            Log.v("MESSAGE_STARTUP", "onResponse: " + response.toString());
                            handleStartupMessage(context, response);

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; stored settings and the last-update stamp stay
                        // as they were, so the next sync sends the same lastupdated value.
                        error.printStackTrace();

                    }
                }) {
            @Override
            protected JSONObject doInBackground(String str) throws JSONException {
                // Handle the response string.
                JSONObject configDict = new JSONObject(str);
                Log.v("MESSAGE_STARTUP", "ConfigDict: " + configDict);

                if (configDict != null) {
                    if (configDict.has("xpromote")) {
                        JSONArray xpromoteArray = configDict.optJSONArray("xpromote");
                        saveCrossPromotions(context, xpromoteArray);

                    }
                    // Commands run before the setting overrides in the same "settings" object, and
                    // both run before startup messages are stored.
                    if (configDict.has("settings")) {
                        JSONObject settings = configDict.optJSONObject("settings");
                        JSONArray commands = settings.optJSONArray("commands");
                        executeConfigCommands(context, commands);
                        JSONArray settingArray = settings.optJSONArray("settings");
                        updateConfigSettings(context, settingArray);
                    }
                    JSONObject startup = configDict.optJSONObject("startup");
                    if (startup != null) {
                        if (startup.has("messages")) {
                            JSONArray messages = startup.optJSONArray("messages");
                            StartupMessages.saveStartupMessagesArray(context, messages);
                        }
                    }

                }
                // Picks the next stored startup message that passes shouldDisplayMessage; this
                // runs even when the response had no "startup" section, so earlier saved messages
                // can still be chosen.
                JSONObject nextMessage = StartupMessages.getNextStartupMessageWithFilter(context, new MessageFilter() {
                    @Override
                    public boolean doIncludeMessageBlock(JSONObject messageBlock) {
                        return shouldDisplayMessage(context, messageBlock);
                    }
                });
                // Stamped only after all sections were applied, so a response that throws earlier
                // leaves the old stamp and the same lastupdated is sent next time.
                String dateString = DateUtils.formatRfc3339Date(new Date());
                ConfigSettings.setString(context, CONFIG_LAST_UPDATE_CONFIG_KEY, dateString);
                // Runs last so counters changed by this response's settings are copied into
                // Config.config.
                refreshReviewCounters(context);

                return nextMessage;
            }

            @Override
            protected Context getContextForDialog() {
                return context;
            }

        };

        // Add the request to the RequestQueue.
        Volley.newRequestQueue(context).add(jsonObjReq);


    }

    /**
     * Saves a non-null array; with null it only reads the saved array into the local variable,
     * which changes nothing outside this method.
     */
    public static void saveCrossPromotions(Context context, JSONArray xpromoteArray) {
        if (xpromoteArray != null) {
            CrossPromotion.saveCrossPromotionArray(context, xpromoteArray);
        }
        else {
            xpromoteArray = CrossPromotion.getCrossPromotionArray(context);
        }
    }

    /**
     * Applies server overrides in array order, so a later entry for the same key wins. Each entry
     * gives "setting" and "value"; an entry whose "sent" tag already has a sentinel is skipped.
     */
    public static void updateConfigSettings(Context context, JSONArray listSetting) {
        if ((listSetting != null) && (listSetting.length() > 0)) {

            Log.v("MESSAGE_STARTUP", "config settings: " + listSetting.toString());
            for (int i = 0; i < listSetting.length(); i++) {
                JSONObject setting = listSetting.optJSONObject(i);
                String sent = JsonUtils.optString(setting, "sent");
                JsonUtils.optString(setting, APPTENTIVE_ENABLED_CONFIG_KEY);
                if (TextUtils.isEmpty(sent) || !Sentinels.sentinelExists(context, sent)) {
                    String key = JsonUtils.optString(setting, "setting");
                    String value = JsonUtils.optString(setting, "value");
                    if (!TextUtils.isEmpty(key) && (value != null)) {
                        // Any value except the exact string "false" turns this setting on,
                        // including "0" or "no".
                        if (key.equals(APPTENTIVE_ENABLED_CONFIG_KEY)) {
                            if (value.equals("false")) {
                                GuidedReadingSettings.setApptentiveSetting(context, false);
                            }
                            else {
                                GuidedReadingSettings.setApptentiveSetting(context, true);
                            }
                        }
                        else if (key.equals(DOWNLOADS_BETWEEN_REVIEW_REQUESTS)) {
                            // Also copied into Config.config right away; a value that is not a
                            // decimal integer throws NumberFormatException before it is stored.
                            Config.config.DOWNLOADS_BETWEEN_REVIEW_REQUESTS = Integer.valueOf(value);
                            setString(context, key, value);
                        }
                        else {
                            setString(context, key, value);
                        }
                    }
                    // The sentinel is created even when the key or value was missing, so a tagged
                    // entry is consumed whether or not it applied anything.
                    if (!TextUtils.isEmpty(sent)) {
                        Sentinels.createSentinel(context, sent);
                    }
                }

            }
        }
    }

    /**
     * Runs one-time commands from the server; "sent" tags make each tagged command run once per
     * install. Unknown commands do nothing but still get their sentinel.
     */
    public static void executeConfigCommands(Context context, JSONArray listcommands) {
        if ((listcommands != null) && (listcommands.length() > 0)) {
            for (int i = 0; i < listcommands.length(); i++) {
                JSONObject message = listcommands.optJSONObject(i);
                String sent = JsonUtils.optString(message, "sent");
                if (TextUtils.isEmpty(sent) || !Sentinels.sentinelExists(context, sent)) {
                    final String command = JsonUtils.optString(message, "command");
                    if ("clear-cache".equals(command)) {
                        // Clears the disk cache of a freshly created Volley queue, which uses the
                        // same default cache directory as the queue created for the sync request.
                        Volley.newRequestQueue(context).getCache().clear();
                    }
                    if ("ask-for-review".equals(command)) {
                        // a reminder set more than a week ahead is moved to now
                        if (GuidedReadingSettings.getRemindReviewAfter(context) > (System.currentTimeMillis() + 604800000L)) {
                            GuidedReadingSettings.setRemindReviewAfter(context, System.currentTimeMillis());
                        }
                    }
                    if (!TextUtils.isEmpty(sent)) {
                        Sentinels.createSentinel(context, sent);
                    }
                }
            }
        }
    }

    /**
     * Filter for stored startup messages: blocks with no "fhr" object are never shown. Target
     * "all" or a null target always pass; "ad" passes only with advertising integrated and
     * enabled; "subscriber" passes only in one of the two editions and for a subscriber.
     */
    static boolean shouldDisplayMessage(Context context, JSONObject messageBlock) {

        boolean shouldDisplay = false;
        JSONObject xpromo = null;
        String targetType = null;
        try {
            if (messageBlock != null && messageBlock.has("fhr")) {
                xpromo = messageBlock.optJSONObject("fhr");
                targetType = JsonUtils.optString(xpromo, "target");
                boolean adAndEnabled = (targetType != null) && Config.config.INTEGRATE_ADVERTISING &&
                        targetType.equalsIgnoreCase("ad") && Config.config.IS_ADVERTISING_ENABLED;
                boolean genericAll = (targetType == null) ||
                        targetType.equalsIgnoreCase("all");
                boolean targetIsProUpgrade = (targetType != null) &&
                        (Config.config.INKSTONE_AUDIOBOOKS_PRO_VERSION || Config.config.INKSTONE_AUDIOBOOKS_FREE_VERSION) &&
                        targetType.equalsIgnoreCase("subscriber") && Config.config.IS_SUBSCRIBER;
                shouldDisplay = genericAll || adAndEnabled || targetIsProUpgrade;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shouldDisplay;
    }


    /**
     * Allows a promo once per minimum interval, counted in seconds. For example, with a last start
     * of 1000 and an interval of 3600 the threshold is 4600; at 5000 it returns true and stores
     * 5000 as the new last start.
     */
    private static Boolean shouldDisplayPromo(Context context) {
        Boolean shouldDisplay = false;
        Long currentTimeStamp = getTimeStamp();
        int min_time = Config.config.MIN_TIME_CONFIG_KEY;
        Log.v("MESSAGE_STARTUP", "current TimeStamp: " + currentTimeStamp + " MIN_TIME_CONFIG_KEY " + min_time);

        // Reads the values that handleRemoteNotification loaded into Config.config; called before
        // that load it would use whatever Config.config held.
        Long lastViewed = Long.valueOf(min_time) + Long.valueOf(Config.config.CONFIG_LAST_APP_START);
        Log.v("MESSAGE_STARTUP", "lastViewed: " + lastViewed + " MIN_TIME_CONFIG_KEY " + min_time);

        // Strictly greater, so at exactly the threshold second the promo is still held back.
        if (currentTimeStamp > lastViewed) {
            promoDialogShowed(context);
            shouldDisplay = true;
        }
        return shouldDisplay;
    }

    /**
     * Shows any dialog first, then records the message id; a null message does nothing, and a
     * message with no "fhr" or no usable id is recorded as the fallback id.
     */
    public static void handleStartupMessage(Context context, JSONObject message) {
        handleRemoteNotification(context, message);
        if (message != null) {
            JSONObject fhr=message.optJSONObject("fhr");
            String messageid = LAST_STARTUP_MESSAGE_ID_DEFAULT;
            if(fhr != null) {
                messageid = JsonUtils.optString(fhr, "messageid");
                if (!TextUtils.isEmpty(messageid)) {
                    Log.d("MESSAGE_STARTUP", "MESSAGE_ID: " + messageid);
                }
                else {
                    messageid = LAST_STARTUP_MESSAGE_ID_DEFAULT;
                }
            }
            setString(context, LAST_STARTUP_MESSAGE_ID_CONFIG_KEY, messageid);
        }
    }

    /**
     * Decides which dialog, if any, a message opens. A non-empty "vers" always leads to the update
     * dialog whatever the target; otherwise both title and text are required, and the interval
     * check in shouldDisplayPromo must pass.
     */
    public static void handleRemoteNotification(final Context context, JSONObject message) {
        if (message != null) {
            JSONObject fhr = message.optJSONObject("fhr");
            // These loads must happen before shouldDisplayPromo, which reads both fields from
            // Config.config; the last-start key falls back to "0" through getStringForKey, so
            // Long.valueOf has a number on first run.
            Config.config.MIN_TIME_CONFIG_KEY = Integer.valueOf(getSharedPreferences(context).getString(MIN_TIME_CONFIG_KEY, "0"));
            Config.config.CONFIG_LAST_APP_START = Long.valueOf(getStringForKey(context, CONFIG_LAST_APP_START));
            if (fhr != null) {
                int msgVers = fhr.optInt("msgvers");
                String vers = JsonUtils.optString(fhr, "vers");
                String title = JsonUtils.optString(fhr, "title");
                String msg = JsonUtils.optString(fhr, "msg");
                String target = JsonUtils.optString(fhr, "target");
                String trackingstring = JsonUtils.optString(fhr, "trackingstring");

                JsonUtils.optString(fhr, "itunesid");
                String ok = JsonUtils.optString(fhr, "ok");
                String cancel = JsonUtils.optString(fhr, "cancel");
                String redirUrl = JsonUtils.optString(fhr, "redirurl");
                // The redirect URL is copied into Config.config even when no dialog is shown.
                Config.config.XPROMOTE_APP = redirUrl;
                String redirectType = JsonUtils.optString(fhr, "redirtype");
                String sent = JsonUtils.optString(fhr, "sent");
                // A tagged message is skipped once its sentinel exists; creating the sentinel is
                // left to the dialog call, which receives the tag.
                if (TextUtils.isEmpty(sent) || !Sentinels.sentinelExists(context, sent)) {
                    if (!TextUtils.isEmpty(vers)) {
                        showUpdateNowModalWithVersion(context, vers, title, msg, ok, cancel, sent);
                    }
                    else if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(msg)) {
                        Log.d("MESSAGE_STARTUP", "TARGET " + target);

                        // Here "subscriber" counts as generic without a subscriber check, unlike
                        // shouldDisplayMessage; "ad" needs only the enabled flag.
                        boolean targetIsAd = "ad".equals(target) &&
                                Config.config.IS_ADVERTISING_ENABLED;
                        boolean targetIsGeneric = (target == null) ||
                                "all".equals(target) ||
                                "subscriber".equals(target);

                        if (targetIsGeneric || targetIsAd) {
                            Log.d("MESSAGE_STARTUP", "msgVersion " + msgVers);

                            // Message version 1 means title and text are resource names that are
                            // looked up as strings rather than shown as sent.
                            if (msgVers == 1) {
                                title = Utils.getResourceStringByName(context, title);
                                msg = Utils.getResourceStringByName(context, msg);
                            }

                            // This call also stores the new last-start time when it returns true,
                            // so it must run only when a dialog is about to be shown.
                            if (shouldDisplayPromo(context)) {
                                Log.d("MESSAGE_STARTUP", "SHOWING " + redirUrl);
                                if (!TextUtils.isEmpty(redirUrl)) {
                                    // A missing redirect type falls back to the literal "itunes",
                                    // which is passed on as the dialog's redirect type.
                                    if (redirectType == null) {
                                        redirectType = "itunes";
                                    }

                                    // Read only for the log line below.
                                    int lastMsgIdx = StartupMessages.getLastMessageIndex(context);
                                    Log.v("MESSAGE_STARTUP", "lastMessageIdx: " + lastMsgIdx);
                                    showMessageModalWithTitle(context, title, msg, redirUrl, redirectType, ok, cancel, trackingstring, sent);
                                }
                                else {
                                    showMessageModalWithTitle(context, title, msg, ok, trackingstring, sent);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Plain message dialog of type "MESSAGE" with a single button; a null button label falls back
     * to the generic OK string, and nothing is shown or logged unless title and message are both
     * present.
     */
    public static void showMessageModalWithTitle(final Context context, String title, final String message, String ok, String trackingstring, String sent) {
        if ((title != null) && (message != null)) {
            if (ok == null) {
                ok = context.getString(R.string.generic_ok);
            }
            StartupMessagesDialogActivity.showStartupMessagesDialogActivity(context, "MESSAGE",
                    title, message, ok, null, trackingstring, sent, null);
            EventFirebaseUtils.sendStartupDialogMessageShowLog(context, "MESSAGE", title, message);
        }
    }

    /**
     * Redirect dialog of type "REDIR_URL_MESSAGE"; the URL and type travel in the Bundle extras.
     * It shows nothing unless title, message, redirect and type are all non-null, and it logs the
     * redirect type and tracking string rather than the message.
     */
    private static void showMessageModalWithTitle(final Context context, String title, final String message, final String redirect, final String type, String ok, String cancel, String trackingstring, String sent) {
        if ((title != null) && (message != null) && (redirect != null) && (type != null)) {
            if (ok == null) {
                ok = context.getString(R.string.generic_learn_more);
            }
            if (cancel == null) {
                cancel = context.getString(R.string.generic_cancel);
            }
            Bundle params = new Bundle();
            params.putString("redirUrl", redirect);
            params.putString("redirType", type);
            StartupMessagesDialogActivity.showStartupMessagesDialogActivity(context, "REDIR_URL_MESSAGE",
                    title, message, ok, cancel, trackingstring, sent, params);
            EventFirebaseUtils.sendStartupDialogMessageShowLog(context, type, title, trackingstring);
        }
    }

    /**
     * Update prompt of type "UPDATE_NOW"; each null argument is replaced by a localized string,
     * and the default text is formatted with the app name and the configured version.
     */
    public static void showUpdateNowModalWithVersion(final Context context, final String configuredVersion,
                                                     String title, String message, String ok, String cancel, String sentinel) {
        if (configuredVersion != null) {
            String appName = context.getString(R.string.app_name);
            if (title == null) {
                title = context.getString(R.string.config_update_title);
            }
            if (message == null) {
                message = context.getString(R.string.config_update_text, appName, configuredVersion);
            }
            if (ok == null) {
                ok = context.getString(R.string.generic_update);
            }
            if (cancel == null) {
                cancel = context.getString(R.string.generic_cancel);
            }
            StartupMessagesDialogActivity.showStartupMessagesDialogActivity(
                    context, "UPDATE_NOW", title, message, ok, cancel, null, sentinel, null);
        }
    }

    /**
     * Seconds since the epoch, truncated: 5,000,999 ms gives 5000. Both the stored last-start time
     * and the interval check use this unit.
     */
    public static Long getTimeStamp() {
        return System.currentTimeMillis() / 1000L;
    }


    /**
     * Stores the current locale's language code in Config.config and returns the same code, such
     * as "en" or "fr".
     */
    public static String getPreferredLanguage(Context context) {
        Config.config.PREFERRED_LANGUAGE = context.getResources().getConfiguration().locale.getLanguage();


        return context.getResources().getConfiguration().locale.getLanguage();
    }

}
