/*
 * Starts app-wide services when the process starts and keeps shared ad state in static fields for
 * the rest of the app. onCreate stores the application context first, because every ad view and
 * analytics call built later reads it. It then builds the default banner and, for some version
 * flags, a full-screen ad that tries to show itself as soon as it loads. The landscape and
 * portrait builders load a banner at a given size and, when the load fails, build the next size
 * and swap it into the failed view's place.
 */
package com.selravex.core.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.selravex.core.R;
import com.selravex.core.config.Config;
import com.selravex.core.config.ConfigSettings;
import com.selravex.core.enums.UserType;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.util.AppSecret;
import com.selravex.core.util.VisibilityManager;
import com.renvalio.mickeydb.Mickey;

public class MyBaseApplication extends Application {

  public static boolean isInterstitialAdShowed = false;

  @Override public void onCreate() {
    super.onCreate();

    Mickey.init(this);

    CookieSyncManager.createInstance(this);

    //Application context (used for firebase logging and ads):
    context = getApplicationContext();

    //Apptentive:
    Apptentive.register(this, getString(R.string.apptentive_api_key));

    //AdMob:
    adUnitId = getString(R.string.admob_ad_unit_id);
    adUnitIdInterstitial = getString(R.string.admob_ad_unit_id_fullscreen);
    MobileAds.initialize(getApplicationContext(), adUnitId);
    EventFirebaseUtils.setUserProperties(context);
    // Builds the shared banner at the default size so getAdView has one ready; it must run after
    // context is set above, since the AdView is built from that static field.
    createAdView(null);
    // Only these four version flags get a full-screen ad; in other builds onCreate creates no
    // interstitial.
    if (Config.config.EBOOK_SEARCH_VERSION
        || Config.config.INKSTONE_AUDIOBOOKS_FREE_VERSION
        || Config.config.MEGAREADER_FREE_VERSION
        || Config.config.FREE_CONCERTS_VERSION) {
      createInterstitialAdView();
    }

    //Firebase:
    if (ConfigSettings.getFirstStartup(this)) {
      // Runs only when ConfigSettings reports a first startup; the start time goes into the shared
      // Config for this process.
      ConfigSettings.setInitUseProxyServer(this);
      Config.config.FIRST_STARTUP_TIME = System.currentTimeMillis();

      //First startup:
      new Thread(new Runnable() {
        // The new-user log runs on a worker thread so onCreate does not wait on it; an exception
        // from the check or the send is only printed.
        public void run() {
          try {
            if (AppSecret.isCracked(context)) {
              EventFirebaseUtils.sendFirstNewUserLog(context, UserType.new_user_cracked, false, false);
            } else {
              EventFirebaseUtils.sendFirstNewUserLog(context, UserType.new_user, false, false);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }).start();
      // Called right after the thread starts, without waiting for the log to finish.
      ConfigSettings.setFirstStartup(this);
    }
  }

  //Firebase context:
  static Context context;

  /* Admob */
  public static AdView adView;
  /**
   * Null until createInterstitialAdView runs; showInterstitialAdView checks for that before
   * anything else.
   */
  public static InterstitialAd mInterstitialAd;
  public static String adUnitId;
  public static String adUnitIdInterstitial;

  /**
   * Builds a default-size banner only when none exists; otherwise it returns whichever view was
   * assigned last, which may come from a landscape or portrait call.
   */
  public static AdView getAdView() {
    if (adView != null) {
      return adView;
    } else {
      createAdView(null);
      return adView;
    }
  }

  /**
   * Replaces the shared adView. sizeIndex 0 to 3 picks a size; any other value leaves the size
   * unset. A failed load retries with the next index. For example, failing at 0 tries 1, then 2,
   * then 3, for at most four requests. Each retry assigns a new view to adView and puts it in the
   * failed view's place on screen.
   */
  public static AdView createLandscapeAdView(final int sizeIndex) {

    //create
    adView = new AdView(context);
    // adView is static and each later create call reassigns it, so the listener keeps this
    // attempt's own view to find where it sits on screen.
    final AdView shownAdView = adView;
    AdRequest adRequest =
        new AdRequest.Builder()
            // Add a test device to show Test Ads
            .addTestDevice("E0F60EB1FF88E3A7028CEA253A71C742")
            // Android test emulator
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .build();

    // An index such as -1 matches none of these checks and sets no size; if that load fails, the
    // retry runs at index 0.
    if (sizeIndex == 0) {
      adView.setAdSize(AdSize.FULL_BANNER);
    }
    if (sizeIndex == 1) {
      adView.setAdSize(AdSize.BANNER);
    }
    if (sizeIndex == 2) {
      adView.setAdSize(AdSize.LARGE_BANNER);
    }
    if (sizeIndex == 3) {
      adView.setAdSize(AdSize.LEADERBOARD);
    }
    adView.setAdUnitId(adUnitId);
    adView.setAdListener(new AdListener() {
      @Override public void onAdOpened() {
        Log.v("AdView", "clicked");
        EventFirebaseUtils.sendAdBannerClicked(context, adUnitId);
      }

      @Override public void onAdLoaded() {
        EventFirebaseUtils.sendAdBannerImpression(context, adUnitId);
      }

      @Override public void onAdFailedToLoad(int errorCode) {
        Log.v("AdView", "fail landscape: " + errorCode);
        //retry with the next size
        int sIndex = sizeIndex + 1;
        // Index 3 is the last size, so its failure ends the retries; the nested create call
        // reassigns adView before its view is swapped in.
        if (sIndex < 4) {
          replaceShownAdView(shownAdView, createLandscapeAdView(sIndex++));
        }
      }
    });
    adView.loadAd(adRequest);
    return adView;
  }

  /**
   * Uses the same build, retry and swap steps as createLandscapeAdView, with the sizes for indexes
   * 0 to 3 being smart banner, banner, large banner and full banner.
   */
  public static AdView createPortraitAdView(final int sizeIndex) {

    //create
    adView = new AdView(context);
    final AdView shownAdView = adView;
    AdRequest adRequest =
        new AdRequest.Builder()
            // Add a test device to show Test Ads
            .addTestDevice("E0F60EB1FF88E3A7028CEA253A71C742")
            // Android test emulator
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .build();

    if (sizeIndex == 0) {
      adView.setAdSize(AdSize.SMART_BANNER);
    }
    if (sizeIndex == 1) {
      adView.setAdSize(AdSize.BANNER);
    }
    if (sizeIndex == 2) {
      adView.setAdSize(AdSize.LARGE_BANNER);
    }
    if (sizeIndex == 3) {
      adView.setAdSize(AdSize.FULL_BANNER);
    }
    adView.setAdUnitId(adUnitId);
    adView.setAdListener(new AdListener() {
      @Override public void onAdOpened() {
        Log.v("AdView", "clicked");
        EventFirebaseUtils.sendAdBannerClicked(context, adUnitId);
      }

      @Override public void onAdLoaded() {
        EventFirebaseUtils.sendAdBannerImpression(context, adUnitId);
      }

      @Override public void onAdFailedToLoad(int errorCode) {
        Log.v("AdView", "fail portrait: " + errorCode);
        //retry with the next size
        int sIndex = sizeIndex + 1;
        if (sIndex < 4) {
          replaceShownAdView(shownAdView, createPortraitAdView(sIndex++));
        }
      }
    });
    adView.loadAd(adRequest);
    return adView;
  }

  /**
   * Puts the retry banner where the failed one is shown, with the same layout, so the screen shows
   * the next size. A failed banner that is not shown leaves only the shared adView replaced.
   */
  private static void replaceShownAdView(AdView failed, AdView retry) {
    ViewGroup parent = (ViewGroup) failed.getParent();
    if (parent != null) {
      // The position and layout params are read before removal so the retry lands in the same slot
      // and keeps its siblings' order.
      int index = parent.indexOfChild(failed);
      parent.removeView(failed);
      parent.addView(retry, index, failed.getLayoutParams());
    }
  }

  /**
   * Builds the default banner used by onCreate and getAdView: no test devices, a null size means
   * smart banner, and a failed load is only logged, with no retry.
   */
  private static void createAdView(AdSize adSize) {
    adView = new AdView(context);
    AdRequest adRequest =
        new AdRequest.Builder()
            .build();

    if (adSize == null) {
      //default size:
      adView.setAdSize(AdSize.SMART_BANNER);
    } else {
      //given size:
      adView.setAdSize(adSize);
    }

    adView.setAdUnitId(adUnitId);
    adView.setAdListener(new AdListener() {
      @Override public void onAdOpened() {
        Log.v("AdView", "clicked");
        EventFirebaseUtils.sendAdBannerClicked(context, adUnitId);
      }

      @Override public void onAdLoaded() {
        EventFirebaseUtils.sendAdBannerImpression(context, adUnitId);
      }

      @Override public void onAdFailedToLoad(int errorCode) {
        Log.v("AdView", "fail: " + errorCode);
      }
    });
    adView.loadAd(adRequest);
  }

  /**
   * Shows the full-screen ad only when it exists, the interstitial setting is on, the ad has
   * loaded, Config.config.IS_INTERSTITIAL_VIEWED is still false and VisibilityManager reports
   * visible; the log lines show which check stopped it.
   */
  public static void showInterstitialAdView() {
    Log.e("Inter", "show?");
    if (mInterstitialAd != null && ConfigSettings.getUseInterstitialAd(context)) {
      Log.e("Inter", "not null");

      Log.e("Inter", "is loaded?" + mInterstitialAd.isLoaded());

      Log.e("Inter", "is viewed yet?" + Config.config.IS_INTERSTITIAL_VIEWED);

      Log.e("Inter", "is at front?" + VisibilityManager.getInstance().getIsVisible());

      if (mInterstitialAd.isLoaded()
          && !Config.config.IS_INTERSTITIAL_VIEWED
          && VisibilityManager.getInstance().getIsVisible()) {
        Log.e("Inter", "show ok");
        mInterstitialAd.show();
        // Set right after show, so later calls, including further onAdLoaded callbacks, skip
        // showing while the flag stays true.
        Config.config.IS_INTERSTITIAL_VIEWED = true;
        EventFirebaseUtils.sendAdInterstitialImpression(context, adUnitIdInterstitial);
      }
    } else {
      Log.e("Inter", "null or settings false");
    }
  }

  /**
   * Replaces any earlier interstitial; showing is driven by the load, since onAdLoaded calls
   * showInterstitialAdView at once.
   */
  public static void createInterstitialAdView() {
    mInterstitialAd = new InterstitialAd(context);
    mInterstitialAd.setAdUnitId(adUnitIdInterstitial);

    AdRequest adRequest =
        new AdRequest.Builder()
            .build();

    mInterstitialAd.setAdListener(new AdListener() {
      @Override public void onAdOpened() {
        Log.v("AdView", "clicked");
        // Set when the user opens the interstitial; it is separate from IS_INTERSTITIAL_VIEWED,
        // which is set when the ad is shown.
        isInterstitialAdShowed = true;
        EventFirebaseUtils.sendAdInterstitialClicked(context, adUnitIdInterstitial);
      }

      @Override public void onAdLoaded() {
        showInterstitialAdView();
      }
    });

    mInterstitialAd.loadAd(adRequest);
  }
}
