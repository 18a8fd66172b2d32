/*
 * Lets the user choose which game states to filter on and whether empty folders are shown, backed
 * by two Settings passed as fragment arguments. onCreate loads the state set and the empty-folder
 * flag. addPreferences sets the checkboxes from them, and onSharedPreferenceChanged writes each
 * change back through SettingsStore.
 */
package com.onegravity.sudoku.manage.filter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.app.core.grid.SudokuGame.State;
import com.onegravity.sudoku.util.StateSet;

public final class StateFilterFragment extends BaseFilterFragment {

	private StateSet stateFilter;
	private Setting stateLevel;
	/**
	 * Cached flag read in onCreate, used by addPreferences and updated whenever its checkbox
	 * changes.
	 */
	private boolean showEmptyFolders;
	private Setting emptyFolderSetting;

	public static StateFilterFragment newInstance(Setting filterState, Setting showEmptyFolders) {
		StateFilterFragment f = new StateFilterFragment();
		Bundle extras = new Bundle();
		extras.putSerializable("sudokuFilterState", filterState);
		// These keys must match the ones read back in onCreate.
		extras.putSerializable("showEmptyFolder", showEmptyFolders);
		f.setArguments(extras);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle extras = getArguments();
		stateLevel = (Setting) extras.getSerializable("sudokuFilterState");
		stateFilter = new StateSet(stateLevel);

		emptyFolderSetting = (Setting) extras.getSerializable("showEmptyFolder");
		showEmptyFolders = SettingsStore.getBoolean(emptyFolderSetting);
		// The set and the flag are loaded before super.onCreate, so they are in place during the
		// base class's own creation.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getXmlResource() {
		return R.xml.settings_filter_state;
	}

	@Override
	protected void addPreferences() {
		setStateChecked("state_not_started", State.NOT_PLAYED);
		setStateChecked("state_playing", State.PLAYING);
		setStateChecked("state_solved", State.SOLVED);

		// empty folders
		CheckBoxPreference cb = (CheckBoxPreference) findPreference("show_empty_folders");
		if (cb != null) {
			cb.setChecked(showEmptyFolders);
		}
	}

	private void setStateChecked(String key, State state) {
		CheckBoxPreference cb = (CheckBoxPreference) findPreference(key);
		if (cb != null) {
			cb.setChecked(stateFilter.contains(state));
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Changing any of the three state boxes rebuilds the set from all three and saves it.
		// NOT_PLAYED is stored under the key state_not_started.
		if (key.equals("state_not_started")
				|| key.equals("state_playing")
				|| key.equals("state_solved")) {
			saveState(prefs, "state_not_started", State.NOT_PLAYED);
			saveState(prefs, "state_playing", State.PLAYING);
			saveState(prefs, "state_solved", State.SOLVED);
			SettingsStore.setString(stateLevel, stateFilter.serialize(), true);
		}

		// Kept apart from the state set: the empty-folder choice is saved as its own boolean
		// Setting, and a missing value counts as false.
		if (key.equals("show_empty_folders")) {
			showEmptyFolders = prefs.getBoolean("show_empty_folders", false);
			SettingsStore.setBoolean(emptyFolderSetting, showEmptyFolders, true);
		}
	}

	private void saveState(SharedPreferences prefs, String key, State state) {
		if (prefs.getBoolean(key, false)) {
			stateFilter.add(state);
		} else {
			stateFilter.remove(state);
		}
	}
}
