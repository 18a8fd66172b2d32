package com.onegravity.sudoku.manage.filter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Base of the filter tabs: shows the tab's checkbox XML, lets the subclass set the boxes from the
 * stored filter and hands it every change of a box while the tab is resumed.
 */
public abstract class BaseFilterFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	protected abstract int getXmlResource();

	/** Sets the preferences from the stored filter. */
	protected abstract void addPreferences();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(getXmlResource());
		addPreferences();
	}

	@Override
	public void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
}
