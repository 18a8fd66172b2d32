/*
 * Settings screen for general options. Beyond the base class behaviour, it drops the on-screen
 * menu button setting from the game play group on devices without a permanent menu key. It also
 * runs the activity setup in AppUtils again whenever the orientation setting or either screen mode
 * setting changes, so the open activity is set up with the new value.
 */
package com.onegravity.sudoku.setting;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.onegravity.sudoku.game.MenuHintPresenter;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.util.AppUtils;

import java.util.Arrays;
import java.util.List;

public final class GeneralSettingsFragment extends BaseSettingsFragment {

    private static List<Setting> primaryKeys   = Arrays.asList(Setting.ORIENTATION, Setting.SCREENMODE_PORTRAIT, Setting.SCREENMODE_LANDSCAPE, Setting.INPUT_METHOD);
    private static List<Setting> secondaryKeys = Arrays.asList(Setting.HIGHLIGHT_CELL_ON_TOUCH_COLOR);
    private static List<Setting> tertiaryKeys  = Arrays.asList(Setting.LEFTY_PLAYER, Setting.USE_7X2_KEYPAD, Setting.STAY_AWAKE, Setting.GAME_STATISTICS, Setting.GAME_TIME, Setting.PROTECT_CELLS, Setting.ONSCREEN_MENUBUTTON, Setting.DOUBLE_TAP, Setting.HIGHLIGHT_CELL_ON_TOUCH, Setting.TOGGLE_COLORING, Setting.SOUND_BUTTON, Setting.SOUND_BOARD, Setting.HAPTIC_BUTTON, Setting.HAPTIC_BOARD);

    @Override
    protected int getPreferencesResource() { return R.xml.settings_general; }

    @Override
    protected int getTitleResource() { return R.string.settings_general_title; }

    @Override
    protected List<Setting> getPrimaryKeys() { return primaryKeys; }

    @Override
    protected List<Setting> getSecondaryKeys() { return secondaryKeys; }

    @Override
    protected List<Setting> getTertiaryKeys() { return tertiaryKeys; }

    @Override
    protected void initPreferences() {

        // if the device has no permanent menu key hide the on-screen menu button setting
        if (!MenuHintPresenter.hasPermanentMenuKey()) {
            // Removal needs both the group and the preference; if either key is missing from the
            // XML, nothing is removed.
            PreferenceGroup playPreferenceGroup = (PreferenceGroup) findPreference("prefs_game_play");
            Preference menuBtnSettings = findPreference(Setting.ONSCREEN_MENUBUTTON.getKey());
            if (playPreferenceGroup != null && menuBtnSettings != null) {
                playPreferenceGroup.removePreference(menuBtnSettings);
            }
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs first so the changed setting's title shows its new entry.
        super.onSharedPreferenceChanged(sharedPreferences, key);

        if (key.equals(Setting.ORIENTATION.getKey())
         || key.equals(Setting.SCREENMODE_PORTRAIT.getKey())
         || key.equals(Setting.SCREENMODE_LANDSCAPE.getKey())) {
            // Each of the three keys triggers the same call, passing the current activity and
            // whether the platform is Honeycomb or later.
            AppUtils.initActivity(getActivity(), AppUtils.isHoneycombOrLater());
        }
    }

}
