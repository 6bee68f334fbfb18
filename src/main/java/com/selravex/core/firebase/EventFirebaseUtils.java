/*
 * Reports app activity to Firebase Analytics: startup dialogs (nag, update, review, cross-promo),
 * new users, first-usage timing, ad impressions and clicks, catalog and OPDS browsing, and book
 * detail, download, favorite, open and search actions. Each public method gets the
 * FirebaseAnalytics instance for the given context, fills a Bundle of string parameters and logs
 * one or more events. sendStartupDialogMessageLog routes review and redirect contexts to the
 * review and cross-promo methods, and several dialog methods also log a second event whose name is
 * built from the tracking string by the private builders at the end. Almost every method catches
 * NullPointerException, so a null argument drops the event without notifying the caller. The only
 * shared state is the static name strings.
 */
package com.selravex.core.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selravex.core.enums.BookAppType;
import com.selravex.core.enums.CatalogType;
import com.selravex.core.enums.FacetsType;
import com.selravex.core.enums.UsageType;
import com.selravex.core.enums.UserType;
import com.selravex.core.model.OPDSEntry;
import com.selravex.core.util.Utils;

import java.util.Locale;

/**
 * Has only static members; the string fields below are event names, bundle keys and user property
 * keys passed straight to FirebaseAnalytics.
 */
public class EventFirebaseUtils {

    //user properties
    static String                       kFHRUserPropertyCountry                 = "country";
    /**
     * Together with the country key above, these name the user properties written by
     * setUserProperties; language_country receives the whole default locale string.
     */
    static String                       kFHRUserPropertyLanguage                = "language";
    static String                       kFHRUserPropertyLanguageCountry         = "language_country";
    static String                       kFHRUserPropertyITunesCountry           = "itunes_country";

    /**
     * Fixed event names; the per-message OK/SHOW/TAP variants are not fields but are built at
     * runtime by the kFHREvent... helper methods at the end of the class.
     */
    static String                       kFHREventNagMessageDisplay              = "nag_message_display";
    static String                       kFHREventNagMessageClickthrough         = "nag_message_clickthrough";
    static String                       kFHREventUpdateMessageDisplay           = "update_message_display";
    static String                       kFHREventUpdateMessageClickthrough      = "update_message_clickthrough";
    static String                       kFHREventNagInfoMessageDisplay          = "nag_info_display";
    static String                       kFHREventReviewRequestDisplay           = "review_request";
    static String                       kFHREventReviewRequestClickthrough      = "review_clickthrough";
    static String                       kFHREventXPromoScreenDisplay            = "xpromo_screen_display";
    static String                       kFHREventXPromoScreenClickthrough       = "xpromo_screen_clickthrough";
    static String                       kFHREventApptentiveMessageCenterOpened  = "apptentive_message_center_opened";
    static String                       kFHREventApptentiveUserAgreedToRateApp  = "apptentive_user_agreed_to_rate_app";

    static String                       kFHREventDefaultBannerImpression        = "ad_default_banner_impression";
    static String                       kFHREventDefaultBannerClickthrough      = "ad_default_banner_clickthrough";

    static String                       kFHREventAdBannerImpression             = "ad_banner_impression";
    static String                       kFHREventAdBannerClickthrough           = "ad_banner_clickthrough";
    static String                       kFHREventAdInterstitialImpression       = "ad_interstitial_impression";
    static String                       kFHREventAdInterstitialClickthrough     = "ad_interstitial_clickthrough";

    static String                       kFHREventCatalogSelect                  = "catalog_select";
    static String                       kFHREventCatalogSelectCustom            = "catalog_select_custom";
    static String                       kFHREventCatalogSelectBonjour           = "catalog_select_bonjour";
    static String                       kFHREventOpenBookExternal               = "open_book_external";
    /**
     * Joined with the snake-cased catalog name in sendUserOpenBookMessageLog, e.g. "my_reader"
     * gives "open_book_external_my_reader".
     */
    static String                       kFHREventOpenBookExternalPrefix         = "open_book_external_";
    static String                       kFHREventCatalogAdd                     = "catalog_add";

    static String                       kFHREventOPDSFeedVisit                  = "opds_feed_visit";
    static String                       kFHREventOPDSFacetsView                 = "opds_facets_view";
    static String                       kFHREventOPDSFacetsSelect               = "opds_facets_select";
    static String                       kFHREventOPDSBookDetail                 = "opds_book_detail";
    static String                       kFHREventOPDSITunesIBookDetail          = "opds_itunes_ibook_detail";
    static String                       kFHREventOPDSITunesAudiobookDetail      = "opds_itunes_audiobook_detail";
    static String                       kFHREventOPDSLitResBookDetail           = "opds_litres_book_detail";

    static String                       kFHREventOPDSBookDownload               = "opds_book_download";
    static String                       kFHREventOPDSITunesIBookStore           = "opds_itunes_ibook_store";
    static String                       kFHREventOPDSITunesAudiobookStore       = "opds_itunes_audiobook_store";
    static String                       kFHREventOPDSLitResBookStore       = "opds_litres_book_store";

    static String                       kFHREventNewUser                        = "new_user";
    static String                       kFHREventNewUserCracked                 = "new_user_cracked";
    static String                       kFHREventNewUserUSA                     = "new_user_usa";
    static String                       kFHREventNewUserNotUSA                  = "new_user_usa_not";
    static String                       kFHREventNewUserEnglish                 = "new_user_english";
    static String                       kFHREventNewUserNotEnglish              = "new_user_english_not";
    static String                       kFHREventTimeToFirstBookDetail          = "time_to_first_book_detail";
    static String                       kFHREventTimeToFirstBookConversion      = "time_to_first_book_conversion";
    static String                       kFHREventFirstUsageBookConversion       = "first_usage_book_conversion";
    static String                       kFHREventFirstUsageBookDetailView       = "first_usage_book_detail_view";

    /**
     * Bundle keys for event parameters; the same key can be reused with different meanings, e.g.
     * opds_feed_host also carries a facet title.
     */
    static String                       kFHREventParamTrackingString            = "tracking_string";
    static String                       kFHREventParamUpdateVersion             = "update_version";
    static String                       kFHREventParamAppTrackingString         = "app_tracking_string";
    static String                       kFHREventParamAdUnitId                  = "ad_unit_id";
    static String                       kFHREventParamCatalogName               = "catalog_name";
    static String                       kFHREventParamCatalogURL                = "catalog_url";
    static String                       kFHREventParamAppName                   = "app_name";
    static String                       kFHREventParamOPDSFeedURL               = "opds_feed_url";
    static String                       kFHREventParamOPDSFeedHost              = "opds_feed_host";
    static String                       kFHREventParamBookTitle                 = "book_title";
    static String                       kFHREventParamITunesId                  = "itunes_id";

    static String                       kFHREventParamAuthor_Root               = "author_";  //author_1, author_2 ...
    static String                       kFHREventParamGenre_Root                = "genre_";   //genre_1, genre_2 ..

    /**
     * Hold the same text as the user property keys but are used as bundle keys for the new-user
     * events and the language of a book.
     */
    static String                       kFHREventParamCountry                   = "country";
    static String                       kFHREventParamLanguage                  = "language";
    static String                       kFHREventParamLanguageCountry           = "language_country";

    /**
     * Logs the message-center event with an empty bundle; a NullPointerException raised while
     * logging is swallowed so analytics cannot interrupt the caller.
     */
    public static void sendApptentiveCenterOpened(Context context) {
        try {
            FirebaseAnalytics mFBEvent = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();
            mFBEvent.logEvent(kFHREventApptentiveMessageCenterOpened, params);
        } catch (NullPointerException e) {}
    }

    /**
     * Same pattern as above for the rate-app agreement event.
     */
    public static void sendApptentiveUserRateApp(Context context) {
        try {
            FirebaseAnalytics mFBEvent = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();
            mFBEvent.logEvent(kFHREventApptentiveUserAgreedToRateApp, params);
        } catch (NullPointerException e) {}
    }

    /**
     * Only messageType is read; messageContext and messageName are ignored. It is stored as
     * tracking_string and logged under nag_info_display, then reused unnormalized in a second
     * event name, e.g. "promo" gives "nag_info_promo_SHOW". Both events carry the same bundle.
     */
    public static void sendStartupDialogMessageShowLog(Context context, String messageContext, String messageName, String messageType)
    {
        String eventTemplateName = null;
        FirebaseAnalytics   mFBEvent                = null;
        Bundle params                               = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(context);
            
            params = new Bundle();
            params.putString(kFHREventParamTrackingString, messageType);

            mFBEvent.logEvent(kFHREventNagInfoMessageDisplay, params);

            eventTemplateName = kFHREventNagInfoSHOW(messageType);
            mFBEvent.logEvent(eventTemplateName, params);

        } catch (NullPointerException e) {}
    }

    /**
     * Entry point for startup dialog clicks and displays: review contexts go to
     * sendReviewDialogMessageLog, REDIR_URL_MESSAGE goes to the cross-promo method, and everything
     * else is counted as a nag message.
     */
    public static void sendStartupDialogMessageLog(Context context, String messageContext, String messageName, String messageType, String buttonType, String messageTrackingString)
    {
        String eventTemplateName = null;
        FirebaseAnalytics mFBEvent = null;
        Bundle params = null;

        try {
            //check parameters
            if (messageContext.equals("REVIEW_INSTRUCTION") || messageContext.equals("REVIEW")) {
                sendReviewDialogMessageLog(context, messageContext, messageName, messageType, buttonType, messageTrackingString);
                // Returning keeps a review or redirect dialog from also being counted as a nag
                // message below.
                return;
            }

            if (messageContext.equals("REDIR_URL_MESSAGE")) {
                sendStartupXPromoteDialogMessageLog(context, messageContext, messageName, messageType, buttonType, messageTrackingString);
                return;
            }

            mFBEvent = FirebaseAnalytics.getInstance(context);

            params = new Bundle();
            // Without a tracking string the bundle stays empty and the second event falls back to
            // "nag_OK" or "nag_SHOW".
            if (messageTrackingString != null){
                messageTrackingString = normalizeEventParameter(messageTrackingString);
                params.putString(kFHREventParamTrackingString, messageTrackingString);
            }

            // Only the exact string "OK" counts as a click; any other button value, including
            // cancel, is logged as a display. A null buttonType throws here before either event is
            // logged.
            if (buttonType.equals("OK")) {
                mFBEvent.logEvent(kFHREventNagMessageClickthrough, params);

                // Example: tracking string "spring" logs nag_message_clickthrough with
                // tracking_string=spring, then "nag_spring_OK" with no parameters.
                eventTemplateName = kFHREventNagMessageOK(messageTrackingString);
                mFBEvent.logEvent(eventTemplateName, null);
            } else {
                mFBEvent.logEvent(kFHREventNagMessageDisplay, params);

                eventTemplateName = kFHREventNagMessageSHOW(messageTrackingString);
                mFBEvent.logEvent(eventTemplateName, null);
            }

        } catch (NullPointerException e) {}
    }

    /**
     * Mirrors the nag handling with cross-promo names: "OK" logs xpromo_screen_clickthrough plus
     * "xpromo_<tracking>_TAP", anything else logs xpromo_screen_display plus
     * "xpromo_<tracking>_SHOW".
     */
    public static void sendStartupXPromoteDialogMessageLog(Context context, String messageContext, String messageName, String messageType, String buttonType, String messageTrackingString)
    {
        String eventTemplateName = null;
        FirebaseAnalytics mFBEvent = null;
        Bundle params = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(context);

            params = new Bundle();
            if (messageTrackingString != null) {
                messageTrackingString = normalizeEventParameter(messageTrackingString);
                params.putString(kFHREventParamTrackingString, messageTrackingString);
            }

            if (buttonType.equals("OK")) {
                mFBEvent.logEvent(kFHREventXPromoScreenClickthrough, params);

                eventTemplateName = kFHREventXPromoAppOK(messageTrackingString);
                // The per-message event is logged with a null bundle, so its parameters exist only
                // on the fixed-name event above.
                mFBEvent.logEvent(eventTemplateName, null);
            } else {
                mFBEvent.logEvent(kFHREventXPromoScreenDisplay, params);

                eventTemplateName = kFHREventXPromoAppSHOW(messageTrackingString);
                mFBEvent.logEvent(eventTemplateName, null);
            }

        } catch (NullPointerException e) {}
    }

    /**
     * Reached directly or via sendStartupDialogMessageLog for REVIEW and REVIEW_INSTRUCTION
     * contexts; "OK" logs review_clickthrough and "review_<tracking>_OK", anything else logs
     * review_request and "review_<tracking>_SHOW".
     */
    public static void sendReviewDialogMessageLog(Context context, String messageContext, String messageName, String messageType, String buttonType, String messageTrackingString)
    {
        String eventTemplateName = null;
        Bundle params = null;
        FirebaseAnalytics mFBEvent = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(context);

            params = new Bundle();
            if (messageTrackingString != null){
                messageTrackingString = normalizeEventParameter(messageTrackingString);
                params.putString(kFHREventParamTrackingString, messageTrackingString);
            }

            if (buttonType.equals("OK")) {
                mFBEvent.logEvent(kFHREventReviewRequestClickthrough, params);

                eventTemplateName = kFHREventReviewRequestOK(messageTrackingString);
                mFBEvent.logEvent(eventTemplateName, null);
            } else {
                mFBEvent.logEvent(kFHREventReviewRequestDisplay, params);

                eventTemplateName = kFHREventReviewRequestSHOW(messageTrackingString);
                mFBEvent.logEvent(eventTemplateName, null);
            }

        } catch (NullPointerException e) {}
    }

    /**
     * Uses only buttonType: "OK" logs the update click, any other value the update display, both
     * with an empty bundle and no per-message event.
     */
    public static void sendStartupUpdateDialogMessageLog(Context context, String messageContext, String messageName, String messageType, String buttonType)
    {
        FirebaseAnalytics mFBEvent = null;
        Bundle params = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(context);

            params = new Bundle();

            if (buttonType.equals("OK")) {
                mFBEvent.logEvent(kFHREventUpdateMessageClickthrough, params);
            } else {
                mFBEvent.logEvent(kFHREventUpdateMessageDisplay, params);
            }

        } catch (NullPointerException e) {}
    }

    /**
     * Copies the default locale into three user properties, e.g. locale en_US gives country "US",
     * language "en", language_country "en_US". Unlike the event methods this has no try block, so
     * any exception reaches the caller.
     */
    public static void setUserProperties(Context context) {
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        String languageCountry = Locale.getDefault().toString();

        FirebaseAnalytics mFBEvent = FirebaseAnalytics.getInstance(context);
        mFBEvent.setUserProperty(kFHRUserPropertyCountry, country);
        mFBEvent.setUserProperty(kFHRUserPropertyLanguage, language);
        mFBEvent.setUserProperty(kFHRUserPropertyLanguageCountry, languageCountry);
    }

    /**
     * The isUsa and isEnglish arguments are not read; country and language are taken from the
     * default locale again. Afterwards the installed reading apps are reported whether or not the
     * user is marked cracked.
     */
    public static void sendFirstNewUserLog(Context context, UserType userType, boolean isUsa, boolean isEnglish)
    {
        try {
            FirebaseAnalytics mFBEvent = FirebaseAnalytics.getInstance(context);

            Bundle params = new Bundle();
            String country = Locale.getDefault().getCountry();
            String language = Locale.getDefault().getLanguage();
            String languageCountry = Locale.getDefault().toString();

            params.putString(kFHREventParamCountry, country);
            params.putString(kFHREventParamLanguage, language);
            params.putString(kFHREventParamLanguageCountry, languageCountry);

            // A null userType throws here and is caught, which also skips the installed-app events
            // at the end.
            boolean isCracked = userType.equals(UserType.new_user_cracked);

            // A non-cracked user yields three events: new_user with locale parameters, then one of
            // the USA/not-USA events and one of the English/not-English events, both without
            // parameters; a cracked user yields only new_user_cracked.
            if (!isCracked) {
                mFBEvent.logEvent(kFHREventNewUser, params);

                if (Locale.getDefault().getCountry().equals("US")) {
                    mFBEvent.logEvent(kFHREventNewUserUSA, (Bundle) null);
                } else {
                    mFBEvent.logEvent(kFHREventNewUserNotUSA, (Bundle) null);
                }

                if (Locale.getDefault().getLanguage().equals("en")) {
                    mFBEvent.logEvent(kFHREventNewUserEnglish, (Bundle) null);
                }
                else {
                    mFBEvent.logEvent(kFHREventNewUserNotEnglish, (Bundle) null);
                }

            } else {
                mFBEvent.logEvent(kFHREventNewUserCracked, params);
            }

            sendEbookAppsInstalled(context);

        } catch (NullPointerException e) {}
    }

    /**
     * Walks every BookAppType constant and logs one event for each whose package Utils reports as
     * installed. The catch sits outside the loop, so an exception for one app stops the remaining
     * apps from being checked.
     */
    private static void sendEbookAppsInstalled(Context context) {
        try {
            for(BookAppType app : BookAppType.values()){
                if (Utils.isAppInstalled(context, app.getPackageName())) {
                    sendEbookAppsInstalled(context, app);
                }
            }
        } catch (NullPointerException e) {}
    }

    /**
     * The event name is the enum constant's toString, and the package name goes into a
     * package_name parameter.
     */
    private static void sendEbookAppsInstalled(Context context, BookAppType bookApp) {
        try {
            FirebaseAnalytics mFBEvent = FirebaseAnalytics.getInstance(context);

            String eventName = bookApp.toString();

            Bundle params = new Bundle();
            String packageName = bookApp.getPackageName();
            // The one-argument normalizer returns the text unchanged, so the raw package name is
            // sent.
            packageName = normalizeEventParameter(packageName);
            params.putString("package_name", packageName);

            mFBEvent.logEvent(eventName, params);

        } catch (NullPointerException e) {}
    }

    /**
     * Logs the same review_request event as a review dialog display, distinguished only by an
     * OPTION parameter.
     */
    public static void sendReviewDisplayMessageLog(Context context, String option)
    {
        FirebaseAnalytics mFBEvent = null;
        Bundle params = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(context);

            params = new Bundle();
            params.putString("OPTION", option);

            mFBEvent.logEvent(kFHREventReviewRequestDisplay, params);

        } catch (NullPointerException e) {}
    }

    /**
     * value is sent as a string parameter named "value" and also written to logcat at error level.
     * detail and conversion pick their timing event, other types log no timing event, and then the
     * matching first-usage event is logged too, so one call yields up to two events.
     */
    public static void sendFirstUsageTimeMessageLog(Context context, UsageType usageType, int value)
    {
        FirebaseAnalytics mFBEvent = null;
        Bundle params = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(context);

            params = new Bundle();
            Log.e("value", String.valueOf(value));
            params.putString("value", String.valueOf(value));

            // A null usageType throws here and is caught, so neither this event nor the follow-up
            // call happens.
            if (usageType.equals(UsageType.detail)) {
                mFBEvent.logEvent(kFHREventTimeToFirstBookDetail, params);
            }

            if (usageType.equals(UsageType.conversion))  {
                mFBEvent.logEvent(kFHREventTimeToFirstBookConversion, params);
            }

            sendFirstUsageBookMessageLog(context, usageType);

        } catch (NullPointerException e) {}
    }

    /**
     * Logs first_usage_book_detail_view or first_usage_book_conversion with an empty bundle; other
     * usage types log nothing.
     */
    public static void sendFirstUsageBookMessageLog(Context context, UsageType usageType)
    {
        FirebaseAnalytics mFBEvent = null;
        Bundle params = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(context);

            params = new Bundle();

            if (usageType.equals(UsageType.detail)) {
                mFBEvent.logEvent(kFHREventFirstUsageBookDetailView, params);
            }

            if (usageType.equals(UsageType.conversion))  {
                mFBEvent.logEvent(kFHREventFirstUsageBookConversion, params);
            }

        } catch (NullPointerException e) {}
    }

    /**
     * The literal "ad_unit_id" is the same text as kFHREventParamAdUnitId used by the other ad
     * methods.
     */
    public static void sendAdBannerImpression(Context context, String adUnitId)
    {
        FirebaseAnalytics mFBEvent = null;
        Bundle params = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(context);

            params = new Bundle();
            params.putString("ad_unit_id", adUnitId);

            mFBEvent.logEvent(kFHREventAdBannerImpression, params);

        } catch (NullPointerException e) {}
    }

    /**
     * The banner click and the two interstitial methods below follow the same shape: one fixed
     * event with the ad unit id as its only parameter.
     */
    public static void sendAdBannerClicked(Context context, String adUnitId)
    {
        FirebaseAnalytics mFBEvent = null;
        Bundle params = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(context);

            params = new Bundle();
            params.putString(kFHREventParamAdUnitId, adUnitId);

            mFBEvent.logEvent(kFHREventAdBannerClickthrough, params);

        } catch (NullPointerException e) {}
    }

    public static void sendAdInterstitialImpression(Context context, String adUnitId)
    {
        FirebaseAnalytics mFBEvent = null;
        Bundle params = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(context);

            params = new Bundle();
            params.putString(kFHREventParamAdUnitId, adUnitId);

            mFBEvent.logEvent(kFHREventAdInterstitialImpression, params);

        } catch (NullPointerException e) {}
    }

    public static void sendAdInterstitialClicked(Context context, String adUnitId)
    {
        FirebaseAnalytics mFBEvent = null;
        Bundle params = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(context);

            params = new Bundle();
            params.putString(kFHREventParamAdUnitId, adUnitId);

            mFBEvent.logEvent(kFHREventAdInterstitialClickthrough, params);

        } catch (NullPointerException e) {}
    }

    /**
     * Builds a per-screen event name from the activity's class name, e.g. "app.ui.MainActivity"
     * becomes "app_ui__main_activity" and is logged as "screen_app_ui__main_activity" with no
     * parameters.
     */
    public static void sendUsageScreenMessageLog(Activity activity)
    {
        String eventTemplateName = null;
        FirebaseAnalytics mFBEvent = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(activity);

            eventTemplateName = activity.getClass().getName();
            eventTemplateName = normalizedString(eventTemplateName);
            eventTemplateName = normalizeEventParameter(eventTemplateName);

            eventTemplateName = "screen_" + eventTemplateName;
            mFBEvent.logEvent(eventTemplateName, null);

        } catch (NullPointerException e) {}
    }

    /**
     * The catalog name becomes part of the event name, e.g. "Project Gutenberg" loses its space,
     * is snake-cased to "project_gutenberg" and is logged as "catalog_select_project_gutenberg".
     * The generic catalog_select event is then logged as well.
     */
    public static void sendUsageCatalogBuiltInSelectMessageLog(Context context, String catalogName)
    {
        String eventTemplateName = null;
        FirebaseAnalytics mFBEvent = null;
        Bundle params = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(context);
            params = new Bundle();

            eventTemplateName = catalogName;
            eventTemplateName = normalizedString(eventTemplateName);
            eventTemplateName = normalizeEventParameter(eventTemplateName);

            eventTemplateName = "catalog_select_" + eventTemplateName;
            mFBEvent.logEvent(eventTemplateName, null);

            sendUsageCatalogSelectMessageLog(context);

        } catch (NullPointerException e) {}
    }

    /**
     * Logs only the generic catalog_select count with an empty bundle; also reached from the
     * built-in catalog method.
     */
    public static void sendUsageCatalogSelectMessageLog(Context context)
    {
        FirebaseAnalytics mFBEvent = null;
        Bundle params = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(context);
            params = new Bundle();

            mFBEvent.logEvent(kFHREventCatalogSelect, params);

        } catch (NullPointerException e) {}
    }

    /**
     * custom logs catalog_select_custom with the URL, bonjur logs catalog_select_bonjour without
     * it, and any other type logs nothing. A null catalogType makes the switch throw, which is
     * caught.
     */
    public static void sendUsageCatalogSelectMessageLog(Context context, CatalogType catalogType, String url)
    {
        String eventTemplateName = null;
        FirebaseAnalytics mFBEvent = null;
        Bundle params = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(context);
            params = new Bundle();

            switch (catalogType) {
                case custom:
                    eventTemplateName = kFHREventCatalogSelectCustom;
                    params.putString(kFHREventParamCatalogURL, url);
                    mFBEvent.logEvent(eventTemplateName, params);
                    break;

                case bonjur:
                    eventTemplateName = kFHREventCatalogSelectBonjour;
                    mFBEvent.logEvent(eventTemplateName, params);
                    break;

                default:
                    break;
            }

        } catch (NullPointerException e) {}
    }

    /**
     * Logs catalog_add with both the URL and the name as raw parameters.
     */
    public static void sendUsageCatalogAddMessageLog(Context context, String catalogName, String catalogUrl)
    {
        FirebaseAnalytics mFBEvent = null;
        Bundle params = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(context);
            params = new Bundle();

            params.putString(kFHREventParamCatalogURL, catalogUrl);
            params.putString(kFHREventParamCatalogName, catalogName);

            mFBEvent.logEvent(kFHREventCatalogAdd, params);

        } catch (NullPointerException e) {}
    }

    /**
     * The catalog URL is stored under the opds_feed_host key, next to the full feed URL.
     */
    public static void sendUsageOpdsFeedMessageLog(Context context, String catalogUrl, String feedUrl)
    {
        FirebaseAnalytics mFBEvent = null;
        Bundle params = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(context);
            params = new Bundle();

            params.putString(kFHREventParamOPDSFeedHost, catalogUrl);
            params.putString(kFHREventParamOPDSFeedURL, feedUrl);

            mFBEvent.logEvent(kFHREventOPDSFeedVisit, params);

        } catch (NullPointerException e) {}
    }

    /**
     * The facet title is sent under the opds_feed_host key. view and select choose the event, and
     * any other type logs nothing.
     */
    public static void sendUsageOpdsFacetMessageLog(Context context, FacetsType facetsType, String facetTitle, String facetUrl)
    {
        String eventTemplateName = null;
        FirebaseAnalytics mFBEvent = null;
        Bundle params = null;

        try {
            mFBEvent = FirebaseAnalytics.getInstance(context);
            params = new Bundle();

            params.putString(kFHREventParamOPDSFeedHost, facetTitle);
            params.putString(kFHREventParamOPDSFeedURL, facetUrl);

            switch (facetsType) {
                case view:
                    eventTemplateName = kFHREventOPDSFacetsView;
                    mFBEvent.logEvent(eventTemplateName, params);
                    break;
                case select:
                    eventTemplateName = kFHREventOPDSFacetsSelect;
                    mFBEvent.logEvent(eventTemplateName, params);
                    break;
                default:
                    break;
            }

        } catch (NullPointerException e) {}
    }

    /**
     * Sends the entry's title, URL, language and catalog URL, plus one numbered parameter per
     * author and per genre, numbered from 1 in list order.
     */
    public static void sendUsageOpdsBookDetails(Context context, OPDSEntry opdsEntry) {
        try {
            FirebaseAnalytics mFBEvent = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();

            params.putString(kFHREventParamBookTitle,           opdsEntry.fullEntryTitle);
            params.putString(kFHREventParamOPDSFeedURL,         opdsEntry.fullEntryUrl);

            params.putString(kFHREventParamLanguage,            opdsEntry.language);

            // Example: authors [A, B] give author_1=A and author_2=B. A null authors or genres
            // list throws and is caught before logEvent, so the whole event is lost.
            int k = 1;
            for (String a : opdsEntry.authors) {
                String key = kFHREventParamAuthor_Root + String.valueOf(k);
                params.putString(key, a);
                k += 1;
            }

            int m = 1;
            for (String g : opdsEntry.inkstoneGenres) {
                String key = kFHREventParamGenre_Root + String.valueOf(m);
                params.putString(key, g);
                m += 1;
            }

            params.putString(kFHREventParamOPDSFeedHost,        opdsEntry.catalogUrl);

            mFBEvent.logEvent(kFHREventOPDSBookDetail, params);

        } catch (NullPointerException e) {}
    }

    /**
     * Same parameters as the book detail event plus book_type taken from itunesTitle, logged as
     * opds_book_download.
     */
    public static void sendUserDownloadBookMessageLog(Context context, OPDSEntry opdsEntry, String itunesTitle) {
        try {
            FirebaseAnalytics mFBEvent = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();

            params.putString(kFHREventParamBookTitle,           opdsEntry.fullEntryTitle);
            params.putString(kFHREventParamOPDSFeedURL,         opdsEntry.fullEntryUrl);

            params.putString(kFHREventParamLanguage,            opdsEntry.language);

            int k = 1;
            for (String a : opdsEntry.authors) {
                String key = kFHREventParamAuthor_Root + String.valueOf(k);
                params.putString(key, a);
                k += 1;
            }

            int m = 1;
            for (String g : opdsEntry.inkstoneGenres) {
                String key = kFHREventParamGenre_Root + String.valueOf(m);
                params.putString(key, g);
                m += 1;
            }

            params.putString("book_type",           itunesTitle);
            params.putString(kFHREventParamOPDSFeedHost,        opdsEntry.catalogUrl);

            mFBEvent.logEvent(kFHREventOPDSBookDownload, params);

        } catch (NullPointerException e) {}
    }

    /**
     * Same parameters as the book detail event, logged under the literal name opds_book_favorite.
     */
    public static void sendUserAddBookToFavouriteMessageLog(Context context, OPDSEntry opdsEntry) {
        try {

            FirebaseAnalytics mFBEvent = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();

            params.putString(kFHREventParamBookTitle,           opdsEntry.fullEntryTitle);
            params.putString(kFHREventParamOPDSFeedURL,         opdsEntry.fullEntryUrl);

            params.putString(kFHREventParamLanguage,            opdsEntry.language);

            int k = 1;
            for (String a : opdsEntry.authors) {
                String key = kFHREventParamAuthor_Root + String.valueOf(k);
                params.putString(key, a);
                k += 1;
            }

            int m = 1;
            for (String g : opdsEntry.inkstoneGenres) {
                String key = kFHREventParamGenre_Root + String.valueOf(m);
                params.putString(key, g);
                m += 1;
            }

            params.putString(kFHREventParamOPDSFeedHost,        opdsEntry.catalogUrl);

            mFBEvent.logEvent("opds_book_favorite", params);

        } catch (NullPointerException e) {}
    }

    /**
     * Book parameters are added only when opdsEntry is non-null, but both events require
     * catalogName, so a null catalogName logs nothing even for a valid entry.
     */
    public static void sendUserOpenBookMessageLog(Context context, OPDSEntry opdsEntry, String catalogName)
    {
        try {
            FirebaseAnalytics mFBEvent = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();

            if (opdsEntry != null) {

                // Titles longer than 36 characters keep their first 36. A null title, URL or
                // language throws inside the normalizers and drops both events.
                String bookTitle = normalizeEventParameter(opdsEntry.fullEntryTitle, true);
                String orderUrl = normalizeEventParameter(opdsEntry.fullEntryUrl);
                String language = normalizeEventParameter(opdsEntry.language);

                params.putString(kFHREventParamBookTitle, bookTitle);
                params.putString(kFHREventParamOPDSFeedURL, orderUrl);
                params.putString(kFHREventParamLanguage, language);

                int k = 1;
                for (String a : opdsEntry.authors) {
                    String key = kFHREventParamAuthor_Root + String.valueOf(k);
                    params.putString(key, a);
                    k += 1;
                }

                int m = 1;
                for (String g : opdsEntry.inkstoneGenres) {
                    String key = kFHREventParamGenre_Root + String.valueOf(m);
                    params.putString(key, g);
                    m += 1;
                }

                params.putString(kFHREventParamOPDSFeedHost, opdsEntry.catalogUrl);
            }

            if (catalogName != null) {

                // Example: "My Reader" becomes "my_reader", which goes into app_name and into the
                // event name "open_book_external_my_reader". That event is logged without
                // parameters before open_book_external carries the bundle.
                catalogName = normalizedString(catalogName);

                params.putString(kFHREventParamAppName, normalizeEventParameter(catalogName));

                String eventTemplateName = kFHREventOpenBookExternalPrefix + normalizeEventParameter(catalogName);
                mFBEvent.logEvent(eventTemplateName, null);
                mFBEvent.logEvent(kFHREventOpenBookExternal, params);

            }
        } catch (NullPointerException e) {}

    }

    /**
     * Logs opds_book_search with the catalog name, the catalog URL and the raw query.
     */
    public static void sendUserSearchInCatalogMessageLog(Context context, String catalogName, String catalogUrl, String searchString)
    {
        try {
            FirebaseAnalytics mFBEvent = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();

            params.putString(kFHREventParamCatalogName, catalogName);
            params.putString(kFHREventParamCatalogURL, catalogUrl);
            params.putString("search_query", searchString);

            mFBEvent.logEvent("opds_book_search", params);

        } catch (NullPointerException e) {}
    }

    /**
     * With isLowerCase true each uppercase character is lowered in place and the length is
     * unchanged; with false the same text comes back. A null name throws from the StringBuilder
     * constructor.
     */
    private static String normalizedString(String name, boolean isLowerCase) {
        StringBuilder string = new StringBuilder(name);

        if (isLowerCase) {
            for (int i = 0; i < string.length(); i++) {
                char c = string.charAt(i);
                if (Character.isUpperCase(c)) {
                    string.setCharAt(i, Character.toLowerCase(c));
                }
            }
        }

        return string.toString();
    }

    // Strips whitespace, turns dots into underscores and camel case into snake case
    private static String normalizedString(String name) {

        // Removing whitespace first means "Project Gutenberg" becomes "ProjectGutenberg" before
        // the case split.
        name = name.replaceAll("\\s+","");
        name = name.replaceAll("\\.", "_");

        StringBuilder stringStyled = new StringBuilder(name);
        StringBuilder moduleName = new StringBuilder();

        // Every uppercase letter except one at the very start gets its own underscore, so runs of
        // capitals split letter by letter, e.g. "OPDSFeed" gives "o_p_d_s_feed", and a capital
        // after a replaced dot yields "__".
        for (int i = 0; i < stringStyled.length(); i++) {
            char c = stringStyled.charAt(i);
            if (Character.isUpperCase(c)) {
                if (moduleName.length() > 0) {
                    moduleName.append("_");
                }

                moduleName.append(Character.toLowerCase(c));

            } else {
                moduleName.append(c);
            }
        }

        return moduleName.toString();
    }

    /**
     * Passes false for lower-casing, so the returned text equals the input; a null input throws.
     */
    private static String normalizeEventParameter(String s) {

        s = normalizedString(s, false);

        return s;
    }

    /**
     * Strings of 36 characters or fewer are returned as is. Longer ones keep the first 36 when
     * fromStart is true, otherwise the last 36; e.g. a 50-character string with fromStart false
     * drops its first 14 characters.
     */
    private static String normalizeEventParameter(String s, boolean fromStart) {

        if (s.length() > 36) {
            if (fromStart) {
                s = s.substring(0, 36);
            } else {
                s = s.substring(s.length() - 36);
            }
        }

        return s;
    }

    /**
     * Each builder here follows one rule: a null tracking string gives a fixed name such as
     * "nag_OK", otherwise the string is wrapped as prefix_<tracking>_suffix, e.g. "spring" gives
     * "nag_spring_OK".
     */
    private static String kFHREventNagMessageOK(String messageTrackingString)
    {
        String s = "nag_OK";
        if (messageTrackingString != null) {
            s = "nag_" + messageTrackingString + "_OK";
        }

        return s;
    }

    private static String kFHREventNagMessageSHOW(String messageTrackingString)
    {
        String s = "nag_SHOW";
        if (messageTrackingString != null) {
            s = "nag_" + messageTrackingString + "_SHOW";
        }

        return s;
    }

    /**
     * Info-message variant of the rule above, using the prefix "nag_info_".
     */
    private static String kFHREventNagInfoOK(String messageTrackingString)
    {
        String s = "nag_info_OK";
        if (messageTrackingString != null) {
            s = "nag_info_" + messageTrackingString + "_OK";
        }

        return s;
    }

    /**
     * Used by sendStartupDialogMessageShowLog with messageType as the tracking string.
     */
    private static String kFHREventNagInfoSHOW(String messageTrackingString)
    {
        String s = "nag_info_SHOW";
        if (messageTrackingString != null) {
            s = "nag_info_" + messageTrackingString + "_SHOW";
        }

        return s;
    }

    /**
     * Review variants: a null tracking string gives "review_OK" or "review_SHOW".
     */
    private static String kFHREventReviewRequestOK(String messageTrackingString)
    {
        String s = "review_OK";
        if (messageTrackingString != null) {
            s = "review_" + messageTrackingString + "_OK";
        }

        return s;
    }

    private static String kFHREventReviewRequestSHOW(String messageTrackingString)
    {
        String s = "review_SHOW";
        if (messageTrackingString != null) {
            s = "review_" + messageTrackingString + "_SHOW";
        }

        return s;
    }

    /**
     * The cross-promo click uses the suffix "_TAP" rather than "_OK", e.g. "xpromo_spring_TAP".
     */
    private static String kFHREventXPromoAppOK(String messageTrackingString)
    {
        String s = "xpromo_TAP";
        if (messageTrackingString != null) {
            s = "xpromo_" + messageTrackingString + "_TAP";
        }

        return s;
    }

    private static String kFHREventXPromoAppSHOW(String messageTrackingString)
    {
        String s = "xpromo_SHOW";
        if (messageTrackingString != null) {
            s = "xpromo_" + messageTrackingString + "_SHOW";
        }

        return s;
    }

}
