/*
 * Shows one checkbox per puzzle type and keeps the boxes in step with a type set that is loaded
 * from, and saved back to, the Setting in the fragment arguments. onCreate builds the set.
 * addPreferences checks each box and enables the boxes other than the normal one only when AppInfo
 * reports extra puzzles. Changes are written back through SettingsStore. The jigsaw box stands for
 * all seven jigsaw variants, so it is handled apart from the other boxes.
 */
package com.onegravity.sudoku.manage.filter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.app.core.grid.SudokuGame.Type;
import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.ModeSet;

public final class TypeFilterFragment extends BaseFilterFragment {

	private ModeSet typeFilter;
	private Setting typeLevel;

	public static TypeFilterFragment newInstance(Setting filterType) {
		TypeFilterFragment f = new TypeFilterFragment();
		Bundle extras = new Bundle();
		extras.putSerializable("sudokuFilterType", filterType);
		f.setArguments(extras);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		typeLevel = (Setting) getArguments().getSerializable("sudokuFilterType");
		typeFilter = new ModeSet(typeLevel);
		// The set is built before super.onCreate, so it exists during the base class's own
		// creation.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getXmlResource() {
		return R.xml.settings_filter_type;
	}

	@Override
	protected void addPreferences() {
		boolean hasExtraPuzzles = AppInfo.hasExtraPuzzles();

		// The plain normal type is always enabled. The other seven boxes can be toggled only when
		// extra puzzles are present, but they still show the current selection.
		setTypeChecked("sudoku_type_normal", Type.NORMAL, true);
		setTypeChecked("sudoku_type_jigsaw", Type.JIGSAW, hasExtraPuzzles);
		setTypeChecked("sudoku_type_normal_asterisk", Type.NORMAL_ASTERISK, hasExtraPuzzles);
		setTypeChecked("sudoku_type_normal_centerdot", Type.NORMAL_CENTERDOT, hasExtraPuzzles);
		setTypeChecked("sudoku_type_normal_color", Type.NORMAL_COLOR, hasExtraPuzzles);
		setTypeChecked("sudoku_type_normal_hyper", Type.NORMAL_HYPER, hasExtraPuzzles);
		setTypeChecked("sudoku_type_normal_percent", Type.NORMAL_PERCENT, hasExtraPuzzles);
		setTypeChecked("sudoku_type_normal_x", Type.NORMAL_X, hasExtraPuzzles);
	}

	private void setTypeChecked(String key, Type type, boolean enabled) {
		CheckBoxPreference cb = (CheckBoxPreference) findPreference(key);
		if (cb != null) {
			cb.setChecked(typeFilter.contains(type));
			// Disabling a box only stops the user from toggling it; its type stays in the set if
			// it was already there.
			cb.setEnabled(enabled);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// The jigsaw key is not in this list, so toggling the jigsaw box skips this block. A
		// change to any other listed key rebuilds all eight entries below from their boxes and
		// saves the set.
		if (key.equals("sudoku_type_normal")
				|| key.equals("sudoku_type_normal_asterisk")
				|| key.equals("sudoku_type_normal_centerdot")
				|| key.equals("sudoku_type_normal_color")
				|| key.equals("sudoku_type_normal_hyper")
				|| key.equals("sudoku_type_normal_percent")
				|| key.equals("sudoku_type_normal_x")) {
			saveType(prefs, "sudoku_type_normal", Type.NORMAL);
			// Here only Type.JIGSAW follows the jigsaw box; the other six jigsaw variants are
			// changed only by the jigsaw block further down.
			saveType(prefs, "sudoku_type_jigsaw", Type.JIGSAW);
			saveType(prefs, "sudoku_type_normal_asterisk", Type.NORMAL_ASTERISK);
			saveType(prefs, "sudoku_type_normal_centerdot", Type.NORMAL_CENTERDOT);
			saveType(prefs, "sudoku_type_normal_color", Type.NORMAL_COLOR);
			saveType(prefs, "sudoku_type_normal_hyper", Type.NORMAL_HYPER);
			saveType(prefs, "sudoku_type_normal_percent", Type.NORMAL_PERCENT);
			saveType(prefs, "sudoku_type_normal_x", Type.NORMAL_X);
			SettingsStore.setString(typeLevel, typeFilter.serialize(), true);
		}

		// For example, checking the jigsaw box adds JIGSAW and its six variants in one step, and
		// unchecking it removes all seven, before the set is saved.
		if (key.equals("sudoku_type_jigsaw")) {
			// the jigsaw checkbox covers all jigsaw variants
			if (prefs.getBoolean(key, false)) {
				typeFilter.add(Type.JIGSAW);
				typeFilter.add(Type.JIGSAW_ASTERISK);
				typeFilter.add(Type.JIGSAW_CENTERDOT);
				typeFilter.add(Type.JIGSAW_COLOR);
				typeFilter.add(Type.JIGSAW_HYPER);
				typeFilter.add(Type.JIGSAW_PERCENT);
				typeFilter.add(Type.JIGSAW_X);
			} else {
				typeFilter.remove(Type.JIGSAW);
				typeFilter.remove(Type.JIGSAW_ASTERISK);
				typeFilter.remove(Type.JIGSAW_CENTERDOT);
				typeFilter.remove(Type.JIGSAW_COLOR);
				typeFilter.remove(Type.JIGSAW_HYPER);
				typeFilter.remove(Type.JIGSAW_PERCENT);
				typeFilter.remove(Type.JIGSAW_X);
			}
			SettingsStore.setString(typeLevel, typeFilter.serialize(), true);
		}
	}

	private void saveType(SharedPreferences prefs, String key, Type type) {
		// A missing value counts as unchecked, so the type is removed from the set.
		if (prefs.getBoolean(key, false)) {
			typeFilter.add(type);
		} else {
			typeFilter.remove(type);
		}
	}
}
