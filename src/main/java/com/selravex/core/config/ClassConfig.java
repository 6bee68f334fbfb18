/*
 * Holds the classes the app uses for its plugin, main, second, settings and book screens, and for
 * its book and browser activities. They are static, non-final fields, so other code can point them
 * at other subclasses before use, and any field left unset holds null.
 */
package com.selravex.core.config;

import android.support.v4.app.Fragment;

import com.selravex.core.activity.BookActivity;
import com.selravex.core.activity.BrowserActivity;
import com.selravex.core.activity.plugin.SelraVexActivityPlugin;
import com.selravex.core.fragment.AbsBookFragment;
import com.selravex.core.fragment.OPDSFeedSourcesFragment;

public class ClassConfig {

  public static Class<? extends SelraVexActivityPlugin> ACTIVITY_PLUGIN = null;

  public static Class<? extends Fragment> MAIN_FRAGMENT_CLASS = OPDSFeedSourcesFragment.class;

  public static Class<? extends Fragment> SECOND_MAIN_FRAGMENT_CLASS;

  public static Class<? extends Fragment> SETTINGS_FRAGMENT_CLASS = null;

  public static Class<? extends AbsBookFragment> BOOK_FRAGMENT_CLASS;

  public static Class<? extends BookActivity> BOOK_ACTIVITY_CLASS = BookActivity.class;

  public static Class<? extends BrowserActivity> BROWSER_ACTIVITY_CLASS = BrowserActivity.class;
}
