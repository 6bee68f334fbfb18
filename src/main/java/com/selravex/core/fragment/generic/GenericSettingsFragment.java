/*
 * Serves as the base for settings screens: onCreate loads the preference resource the subclass
 * names, and onCreateView passes the view built by the superclass to
 * SelraVexActivity.addAdViewPlaceHolder.
 */
package com.selravex.core.fragment.generic;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selravex.core.activity.generic.SelraVexActivity;

public abstract class GenericSettingsFragment extends PreferenceFragment {

	/**
	 * Must return a preference XML resource id; it is read only once, in onCreate.
	 */
	protected abstract int getPreferencesResId();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(getPreferencesResId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		SelraVexActivity.addAdViewPlaceHolder(getActivity(), view, true);

		return view;
	}
}
