/*
 * Builds the settings screen from R.xml.settings_fragment and sets the proxy checkbox from the
 * stored value. Each click on the box is passed to ConfigSettings. Two static readers return
 * stored flags, with ConfigSettings values as defaults.
 */
package com.selravex.ebooksearch.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.selravex.core.config.ConfigSettings;
import com.selravex.core.fragment.generic.GenericSettingsFragment;
import com.selravex.ebooksearch.R;

public class SettingsFragment extends GenericSettingsFragment 
{
	@Override
	protected int getPreferencesResId() 
	{
		return R.xml.settings_fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The box shows the stored choice, or ConfigSettings' flag while nothing is stored.
		boolean useProxy = getPreferenceData(getActivity());

		// The preference under this key is cast to CheckBoxPreference, so the XML must declare it
		// as a checkbox. Each click calls ConfigSettings.setUseProxyServer, and returning true
		// marks the click as handled.
		Preference pref = findPreference(getString(R.string.settings_fragment_use_proxy_key));
		((CheckBoxPreference) pref).setChecked(useProxy);
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
		    @Override
		    public boolean onPreferenceClick(Preference preference) 
		    {
		    	ConfigSettings.setUseProxyServer(getActivity());
		    	return true;
		    }
		});

	}
	
	public static boolean getPreferenceData(Context context) 
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.settings_fragment_use_proxy_key), ConfigSettings.getUseProxyServer(context));
	}
	
	public static boolean getPreferenceInterstitialData(Context context) 
	{
		// Same pattern as the proxy flag: the stored interstitial-ad value is returned, or
		// ConfigSettings.getUseInterstitialAd when none is stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.settings_fragment_use_interstitial_ad), ConfigSettings.getUseInterstitialAd(context));
	}
	
}
