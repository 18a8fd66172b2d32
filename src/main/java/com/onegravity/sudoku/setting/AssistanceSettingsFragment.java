/*
 * Settings screen for assistance features: it inflates the assistance preference XML and gives the
 * base class three groups of settings. The first group gets its chosen entry appended to its
 * titles, and all three groups are reset by a restore. It also keeps the initial-pencil-marks
 * checkbox disabled whenever the auto pencil mode list is set to AUTO_SET, checking once when the
 * preferences are built and again each time that mode changes.
 */
package com.onegravity.sudoku.setting;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.soltevik.engine.game.PencilMarkMode;
import com.onegravity.sudoku.grabandplay.free2.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class AssistanceSettingsFragment extends BaseSettingsFragment {

    private static List<Setting> primaryKeys   = Arrays.asList(Setting.AUTO_PENCIL_MODE, Setting.CHECK_FUNCTION_MODE, Setting.HIGHLIGHT_ERRORS);
    private static List<Setting> secondaryKeys = Collections.emptyList();
    private static List<Setting> tertiaryKeys  = Arrays.asList(Setting.ASSISTANCE, Setting.INITIAL_PENCIL_MARKS, Setting.HIGHLIGHT_COMPLETED, Setting.HIGHLIGHT_FULLCELL_4_PENCILMARKS, Setting.HIGHLIGHT_SELECTED_DIGIT_NEW);

    private ListPreference pencilModePreference;
    private CheckBoxPreference pencilMarksPreference;

    @Override
    protected int getPreferencesResource() { return R.xml.settings_assistance; }

    @Override
    protected int getTitleResource() { return R.string.settings_assistance_title; }

    @Override
    protected List<Setting> getPrimaryKeys() { return primaryKeys; }

    @Override
    protected List<Setting> getSecondaryKeys() { return secondaryKeys; }

    @Override
    protected List<Setting> getTertiaryKeys() { return tertiaryKeys; }

    @Override
    protected void initPreferences() {
        pencilModePreference = (ListPreference) getPreferenceScreen().findPreference(Setting.AUTO_PENCIL_MODE.getKey());
        pencilMarksPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(Setting.INITIAL_PENCIL_MARKS.getKey());
        // Called from the base onCreate after the XML is inflated, so both preferences exist; the
        // checkbox starts in the state the saved mode implies.
        String pencilMode = pencilModePreference.getValue();
        pencilMarksPreference.setEnabled(!pencilMode.equals(PencilMarkMode.AUTO_SET.name()));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The base call refreshes the mode's title suffix before the checkbox state is recomputed
        // below.
        super.onSharedPreferenceChanged(sharedPreferences, key);

        if (key.equals(Setting.AUTO_PENCIL_MODE.getKey())) {
            String pencilMode = pencilModePreference.getValue();
            pencilMarksPreference.setEnabled(!pencilMode.equals(PencilMarkMode.AUTO_SET.name()));
        }
    }

}
