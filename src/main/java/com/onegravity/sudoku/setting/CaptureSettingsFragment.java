/*
 * Settings screen for capture options: it names the capture XML and title, lists the settings
 * whose titles show their chosen entry, and lists those a restore resets, with no color pickers
 * and no extra setup.
 */
package com.onegravity.sudoku.setting;

import com.onegravity.sudoku.grabandplay.free2.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CaptureSettingsFragment extends BaseSettingsFragment {

    private static List<Setting> primaryKeys   = Arrays.asList(Setting.CAPTURE_METHOD, Setting.RECOGNITION_RATE, Setting.CHARACTER_RECOGNITION);
    private static List<Setting> secondaryKeys = Collections.emptyList();
    private static List<Setting> tertiaryKeys  = Arrays.asList(Setting.USE_SUDOKU10K, Setting.BEEP_WHEN_CAPTURED, Setting.VIBRATE_WHEN_CAPTURED, Setting.SOLVE_SUDOKU);

    @Override
    protected int getPreferencesResource() { return R.xml.settings_capture; }

    @Override
    protected int getTitleResource() { return R.string.settings_capture_title; }

    @Override
    protected List<Setting> getPrimaryKeys() { return primaryKeys; }

    @Override
    protected List<Setting> getSecondaryKeys() { return secondaryKeys; }

    @Override
    protected List<Setting> getTertiaryKeys() { return tertiaryKeys; }

    /**
     * Nothing on this screen needs wiring beyond what the base class does.
     */
    @Override
    protected void initPreferences() { }

}
