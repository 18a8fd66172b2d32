/*
 * Shows one checkbox per puzzle difficulty and keeps the boxes in step with a difficulty set that
 * is loaded from, and saved back to, the Setting passed in the fragment arguments. newInstance
 * puts that Setting in the argument bundle, and onCreate reads it back and builds the set.
 * addPreferences checks each box from the set. Every change to a difficulty box rebuilds the set
 * from all ten boxes and writes its serialized form to SettingsStore.
 */
package com.onegravity.sudoku.manage.filter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.app.core.grid.SudokuGame.Difficulty;
import com.onegravity.sudoku.util.DifficultySet;

public final class DifficultyFilterFragment extends BaseFilterFragment {

	/**
	 * Working copy of the selected difficulties; built from filterLevel in onCreate and changed
	 * only through saveDifficulty.
	 */
	private DifficultySet difficultyFilter;
	private Setting filterLevel;

	public static DifficultyFilterFragment newInstance(Setting filterLevel) {
		DifficultyFilterFragment f = new DifficultyFilterFragment();
		Bundle extras = new Bundle();
		// The bundle key must match the one read back in onCreate.
		extras.putSerializable("sudokuFilterLevel", filterLevel);
		f.setArguments(extras);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		filterLevel = (Setting) getArguments().getSerializable("sudokuFilterLevel");
		difficultyFilter = new DifficultySet(filterLevel);
		// Both fields are assigned before super.onCreate, so they already exist for anything the
		// base class does during its own creation.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getXmlResource() {
		return R.xml.settings_filter_difficulty;
	}

	@Override
	protected void addPreferences() {
		setDifficultyChecked("difficulty_very_easy", Difficulty.VERY_EASY);
		setDifficultyChecked("difficulty_easy", Difficulty.EASY);
		setDifficultyChecked("difficulty_moderate", Difficulty.MODERATE);
		setDifficultyChecked("difficulty_advanced", Difficulty.ADVANCED);
		setDifficultyChecked("difficulty_hard", Difficulty.HARD);
		setDifficultyChecked("difficulty_very_hard", Difficulty.VERY_HARD);
		setDifficultyChecked("difficulty_fiendish", Difficulty.FIENDISH);
		setDifficultyChecked("difficulty_nightmare", Difficulty.NIGHTMARE);
		setDifficultyChecked("difficulty_beyond_nightmare", Difficulty.BEYOND_NIGHTMARE);
		setDifficultyChecked("difficulty_unknown", Difficulty.UNKNOWN);
	}

	private void setDifficultyChecked(String key, Difficulty difficulty) {
		CheckBoxPreference cb = (CheckBoxPreference) findPreference(key);
		// When findPreference finds nothing for the key, the box is left alone and no error is
		// raised.
		if (cb != null) {
			cb.setChecked(difficultyFilter.contains(difficulty));
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Any one of the ten keys rebuilds the whole set from every box, not only the changed one.
		// For example, unchecking difficulty_hard removes HARD, and each of the other nine
		// difficulties is added or removed as its box stands before the set is saved. Keys from
		// elsewhere fall through and are ignored.
		if (key.equals("difficulty_very_easy")
				|| key.equals("difficulty_easy")
				|| key.equals("difficulty_moderate")
				|| key.equals("difficulty_advanced")
				|| key.equals("difficulty_hard")
				|| key.equals("difficulty_very_hard")
				|| key.equals("difficulty_fiendish")
				|| key.equals("difficulty_nightmare")
				|| key.equals("difficulty_beyond_nightmare")
				|| key.equals("difficulty_unknown")) {
			saveDifficulty(prefs, "difficulty_very_easy", Difficulty.VERY_EASY);
			saveDifficulty(prefs, "difficulty_easy", Difficulty.EASY);
			saveDifficulty(prefs, "difficulty_moderate", Difficulty.MODERATE);
			saveDifficulty(prefs, "difficulty_advanced", Difficulty.ADVANCED);
			saveDifficulty(prefs, "difficulty_hard", Difficulty.HARD);
			saveDifficulty(prefs, "difficulty_very_hard", Difficulty.VERY_HARD);
			saveDifficulty(prefs, "difficulty_fiendish", Difficulty.FIENDISH);
			saveDifficulty(prefs, "difficulty_nightmare", Difficulty.NIGHTMARE);
			saveDifficulty(prefs, "difficulty_beyond_nightmare", Difficulty.BEYOND_NIGHTMARE);
			saveDifficulty(prefs, "difficulty_unknown", Difficulty.UNKNOWN);
			SettingsStore.setString(filterLevel, difficultyFilter.serialize(), true);
		}
	}

	private void saveDifficulty(SharedPreferences prefs, String key, Difficulty difficulty) {
		// A box with no stored value reads as false, so its difficulty is removed from the set.
		if (prefs.getBoolean(key, false)) {
			difficultyFilter.add(difficulty);
		} else {
			difficultyFilter.remove(difficulty);
		}
	}
}
