/*
 * Application entry point for the free edition: a static block sets version flags and fragment
 * classes once, when the class loads, and onCreate registers credentials, runs the shared setup,
 * then starts a registration service.
 */
package com.selravex.ebooksearchfree.application;

import android.content.Intent;

import com.selravex.core.config.ClassConfig;
import com.selravex.core.config.Config;
import com.selravex.core.push.ApptentiveRegistrationIntentService;
import com.selravex.core.util.AppSecret;
import com.selravex.ebooksearch.application.EbookApplication;
import com.selravex.ebooksearch.fragment.SettingsFragment;
import com.selravex.ebooksearchfree.fragment.EbookFreeFragment;

public class MyApplication extends EbookApplication {

    static {
        Config.config.EBOOK_SEARCH_VERSION = true;
        Config.config.EBOOK_SEARCH_PRO_VERSION = false;

        ClassConfig.BOOK_FRAGMENT_CLASS = EbookFreeFragment.class;
        ClassConfig.SETTINGS_FRAGMENT_CLASS = SettingsFragment.class;
    }
    @Override
    public void onCreate() {
        // Credentials are registered before the parent onCreate runs, and the service starts only
        // after it returns.
        AppSecret.init(this, "APP_SECRET_PLACEHOLDER", "APP_KEY_PLACEHOLDER", "eBook Search", "ebooksearch-android", 697830, 112324L);

        super.onCreate();

        Intent intent = new Intent(this, ApptentiveRegistrationIntentService.class);
        startService(intent);
    }
}
