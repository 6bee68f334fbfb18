/*
 * Registers this app's library, book and browser classes in ClassConfig from a static block, so
 * they are set once when the class loads, before any instance or later lookup uses them.
 */
package com.selravex.ebooksearch.application;

import com.selravex.core.application.MyBaseApplication;
import com.selravex.core.config.ClassConfig;
import com.selravex.ebooksearch.activity.EbookBrowserActivity;
import com.selravex.ebooksearch.fragment.EbookFragment;
import com.selravex.ebooksearch.fragment.EbookLibraryFragment;

public class EbookApplication extends MyBaseApplication
{
	static
	{
		ClassConfig.MAIN_FRAGMENT_CLASS = EbookLibraryFragment.class;
		ClassConfig.BOOK_FRAGMENT_CLASS = EbookFragment.class;
		ClassConfig.BROWSER_ACTIVITY_CLASS = EbookBrowserActivity.class;
		ClassConfig.SECOND_MAIN_FRAGMENT_CLASS = EbookLibraryFragment.class;
	}
	
}
