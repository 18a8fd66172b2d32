/*
 * Settings screen for look and feel, whose second list holds the color settings. Choosing a theme
 * immediately moves every color picker on screen to its dark alternative or to its default. A
 * static helper writes the same theme-matched colors straight into the settings store without
 * needing a screen. The theme list is also synced from the store when the screen is built.
 */
package com.onegravity.sudoku.setting;

import android.preference.ListPreference;
import android.preference.Preference;

import com.onegravity.colorpicker.ColorPickerPreference;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.util.AppUtils;

import java.util.Arrays;
import java.util.List;

public final class LookAndFeelSettingsFragment extends BaseSettingsFragment {

    private static List<Setting> primaryKeys   = Arrays.asList(Setting.LNF_THEME, Setting.LNF_DIGIT_FONT_TYPE, Setting.LNF_DIGIT_FONT_SIZE, Setting.LNF_DIGIT_FONT_STYLE, Setting.LNF_DIGIT_FONT_STYLE_GIVENS, Setting.LNF_PENCIL_MARKS_FONT_TYPE, Setting.LNF_PENCIL_MARKS_FONT_STYLE, Setting.LNF_PENCIL_MARKS_FONT_SIZE, Setting.LNF_OUTER_GRID_LINES, Setting.LNF_INNER_GRID_LINES);
    private static List<Setting> secondaryKeys = Arrays.asList(Setting.LNF_GRADIENT_START_COLOR, Setting.LNF_GRADIENT_END_COLOR, Setting.LNF_DIGIT_FONT_COLOR_GIVEN, Setting.LNF_DIGIT_FONT_COLOR_SOLVED, Setting.LNF_DIGIT_FONT_COLOR_WRONG, Setting.LNF_PENCIL_MARKS_FONT_COLOR, Setting.LNF_GRID_COLOR, Setting.LNF_SECONDARY_GRID_COLOR, Setting.LNF_INNER_GRID_COLOR, Setting.LNF_OUTER_GRID_COLOR, Setting.LNF_EXTRA_REGIONS_COLOR_1, Setting.LNF_EXTRA_REGIONS_COLOR_2, Setting.LNF_EXTRA_REGIONS_COLOR_3, Setting.LNF_EXTRA_REGIONS_COLOR_4, Setting.LNF_CELL_GIVEN_COLOR, Setting.LNF_CELL_SELECTED_COLOR, Setting.LNF_CELL_HIGHLIGHTED_COLOR, Setting.LNF_CELL_ALTERNATE_HIGHLIGHTED_COLOR, Setting.LNF_HINT_HIGHLIGHT_COLOR_1, Setting.LNF_HINT_HIGHLIGHT_COLOR_2, Setting.LNF_HINT_HIGHLIGHT_COLOR_3, Setting.LNF_HINT_REGION_COLOR_1, Setting.LNF_HINT_REGION_COLOR_2, Setting.LNF_HINT_REGION_COLOR_3, Setting.LNF_HINT_REMOVED_COLOR, Setting.LNF_HINT_LINK_COLOR, Setting.LNF_COLORING_COLOR_1, Setting.LNF_COLORING_COLOR_2, Setting.LNF_COLORING_COLOR_3, Setting.LNF_COLORING_COLOR_4, Setting.LNF_COLORING_COLOR_5);
    private static List<Setting> tertiaryKeys  = Arrays.asList(Setting.LNF_HIGHLIGHT_COLORCHANGE, Setting.LNF_SHOW_GRID_MARGIN, Setting.LNF_SECONDARY_GRID);

    private ListPreference themePreference;

    public static void resetAppearance() {
        // Callable without a fragment instance; the dark flag decides for all colors at once,
        // picking each setting's alternative value for dark and its default otherwise.
        boolean dark = AppUtils.isDarkTheme();
        for (Setting setting : secondaryKeys) {
            int value = dark ? setting.getIntAlternative() : setting.getIntDefault();
            // The per-setting writes pass false, and only the single commit after the loop passes
            // true.
            SettingsStore.setInt(setting, value, false);
        }
        SettingsStore.commit(true);
    }

    @Override
    protected int getPreferencesResource() { return R.xml.settings_lnf; }

    @Override
    protected int getTitleResource() { return R.string.settings_lookAndFeel_title; }

    @Override
    protected void initPreferences() {
        // The list is set to the stored theme so it matches the store when the screen opens.
        String theme = SettingsStore.getString(Setting.LNF_THEME);
        themePreference = (ListPreference) findPreference(Setting.LNF_THEME.getKey());
        themePreference.setValue(theme);

        themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only the exact value "dark" counts as dark, and any other theme resets the
                // pickers to their defaults; switching to "dark", for example, sends each color's
                // alternative value to its picker.
                boolean dark = "dark".equals(newValue.toString());
                for (Setting setting : secondaryKeys) {
                    int intValue = dark ? setting.getIntAlternative() : setting.getIntDefault();
                    Preference pref = findPreference(setting.getKey());
                    // Keys absent from the screen, or not backed by a color picker, are skipped.
                    if (pref != null && pref instanceof ColorPickerPreference) {
                        ((ColorPickerPreference) pref).onColorChanged(intValue);
                    }
                }
                // Returning true lets the new theme value be stored.
                return true;
            }
        });
    }

    @Override
    protected List<Setting> getPrimaryKeys() { return primaryKeys; }

    @Override
    protected List<Setting> getSecondaryKeys() { return secondaryKeys; }

    @Override
    protected List<Setting> getTertiaryKeys() { return tertiaryKeys; }

}
