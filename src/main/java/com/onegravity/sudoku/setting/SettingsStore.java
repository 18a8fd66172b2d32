/*
 * Keeps app settings, keyed by the Setting enum, in the default SharedPreferences through one
 * static Editor shared by every setter, so puts pile up until a commit writes them together. init
 * must run first: getters fall back to each Setting's default while prefs is null, but setters use
 * the editor directly. A change listener flags changes to user-visible settings so commitIfChanged
 * can commit, stamp a last-modified time and start a cloud sync save. migrateSettings rewrites
 * older key layouts, each step guarded by a key check or a version flag, and writeSettings and
 * readSettings move the user-visible settings as a count followed by name/value records.
 */
package com.onegravity.sudoku.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.app.core.reader.DataReader;
import com.app.core.writer.DataWriter;
import com.soltevik.engine.game.CandidateDisplayMode;
import com.soltevik.engine.game.CheckMode;
import com.soltevik.engine.game.HighlightSettings;
import com.soltevik.engine.game.PencilMarkMode;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.cloudsync.sync.CloudSyncService;
import com.onegravity.sudoku.cloudsync.sync.NtpClock;
import com.onegravity.sudoku.cloudsync.sync.SyncOperation;
import com.onegravity.sudoku.game.input.HandlerType;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SettingsStore {

    /**
     * Null until init. Every getter checks it and returns the Setting's default while it is null.
     */
    private static SharedPreferences prefs;
    /**
     * One editor reused by all setters, so values put with commit=false stay pending until some
     * later commit call writes them. It is created once and kept across later init calls.
     */
    private static Editor editor;

    /**
     * Set by changeListener when a stored user-visible setting changes, and cleared by
     * commitIfChanged.
     */
    private static boolean changed;
    /**
     * Built lazily on the first change callback, mapping each preference key to its Setting so the
     * listener can look keys up without scanning the enum each time.
     */
    private static Map<String, Setting> prefKeys;
    /**
     * Cached number of user-visible settings. Zero means not counted yet, so writeSettings counts
     * on first use.
     */
    private static int settingCount;

    /**
     * Keys that match no Setting, and settings that are not user-visible, leave the changed flag
     * untouched.
     */
    private static OnSharedPreferenceChangeListener changeListener = new OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
            Setting setting = null;
            if (prefKeys == null) {
                prefKeys = new HashMap<>();
                for (Setting s : Setting.values()) {
                    prefKeys.put(s.getKey(), s);
                }
            }
            setting = prefKeys.get(key);
            if (null != setting && setting.isUserVisible()) {
                changed = true;
            }
        }
    };

    @SuppressLint("CommitPrefEdits")
    public static void init(final Context context) {
        // prefs comes from the first context passed in, and later calls keep it.
        prefs = prefs == null ? PreferenceManager.getDefaultSharedPreferences(context) : prefs;
        editor = editor == null ? prefs.edit() : editor;
        // The listener lives in a static field because SharedPreferences keeps no strong reference
        // to registered listeners.
        prefs.registerOnSharedPreferenceChangeListener(changeListener);
    }

    /**
     * Each step runs only when its guard shows it has not happened yet. The first two test whether
     * the new key exists; the later ones test a per-step boolean flag that is put at the end of
     * the same batch.
     */
    public static void migrateSettings() {
        // migrate "check function" enabled / disabled to "check mode" incorrect -> incorrect / none -> illogical
        if (!hasKey(Setting.CHECK_FUNCTION_MODE.getKey())) {
            CheckMode checkMode = getBoolean(Setting.CHECK_AGAINST_SOLUTION) ? CheckMode.INCORRECT : CheckMode.ILLOGICAL;
            setString(Setting.CHECK_FUNCTION_MODE, checkMode.name(), false);
            removeKey(Setting.CHECK_AGAINST_SOLUTION, false);
            // Old error highlighting switched on becomes ILLOGICAL and switched off becomes
            // DISABLED; both old keys are then removed.
            CheckMode highlightMode = getBoolean(Setting.HIGHLIGHTING_ERRORS) ? CheckMode.ILLOGICAL : CheckMode.DISABLED;
            setString(Setting.HIGHLIGHT_ERRORS, highlightMode.name(), false);
            // Only this last removal commits, writing the four pending changes of this step
            // together. It stamps a timestamp only if HIGHLIGHTING_ERRORS is user-visible.
            removeKey(Setting.HIGHLIGHTING_ERRORS, true);
        }
        // migrate boolean to CandidateDisplayMode
        if (!hasKey(Setting.HIGHLIGHT_SELECTED_DIGIT.getKey())) {
            // true maps to TOGETHER and false to DISABLED. Committing here also writes anything
            // still pending.
            CandidateDisplayMode displayMode = getBoolean(Setting.HIGHLIGHT_SELECTED) ? CandidateDisplayMode.TOGETHER : CandidateDisplayMode.DISABLED;
            setString(Setting.HIGHLIGHT_SELECTED_DIGIT, displayMode.name(), true);
        }
        if (!getBoolean(Setting.SETTINGS_MIGRATED_V0180)) {

            // carry the old upgrade flag over to the separate upgrade flags
            boolean wasAdFree = getBoolean(Setting.IS_UPGRADED);
            // The single old flag now feeds both new upgrade flags.
            setBoolean(Setting.UPGRADED_2_ADFREE_VERSION, wasAdFree, false);
            setBoolean(Setting.UPGRADED_2_HAVE_EXTRA_PUZZLES, wasAdFree, false);

            // Each stored enum value is read as a string and written back through setEnum, which
            // stores the constant's name. The string must be an exact constant name, or
            // Enum.valueOf throws IllegalArgumentException.
            @SuppressWarnings("unchecked")
            Enum<AppUtils.Orientation> orientation = Enum.valueOf(AppUtils.Orientation.class, getString((Setting.ORIENTATION)));
            setEnum(Setting.ORIENTATION, orientation, false);

            @SuppressWarnings("unchecked")
            Enum<AppUtils.ScreenMode> screenMode = Enum.valueOf(AppUtils.ScreenMode.class, getString((Setting.SCREENMODE)));
            setEnum(Setting.SCREENMODE, screenMode, false);

            @SuppressWarnings("unchecked")
            Enum<HandlerType> inputMethod = Enum.valueOf(HandlerType.class, getString((Setting.INPUT_METHOD)));
            setEnum(Setting.INPUT_METHOD, inputMethod, false);

            boolean assistance = getBoolean(Setting.ASSISTANCE_OLD);
            setBoolean(Setting.ASSISTANCE, assistance, false);
            @SuppressWarnings("unchecked")
            Enum<CheckMode> checkMode = Enum.valueOf(CheckMode.class, getString((Setting.CHECK_FUNCTION_MODE)));
            setEnum(Setting.CHECK_FUNCTION_MODE, checkMode, false);
            @SuppressWarnings("unchecked")
            Enum<CheckMode> errorHilight = Enum.valueOf(CheckMode.class, getString((Setting.HIGHLIGHT_ERRORS)));
            setEnum(Setting.HIGHLIGHT_ERRORS, errorHilight, false);
            @SuppressWarnings("unchecked")
            Enum<PencilMarkMode> autoPencil = Enum.valueOf(PencilMarkMode.class, getString((Setting.AUTO_PENCIL_MODE)));
            setEnum(Setting.AUTO_PENCIL_MODE, autoPencil, false);
            @SuppressWarnings("unchecked")
            Enum<CandidateDisplayMode> highlightSelected = Enum.valueOf(CandidateDisplayMode.class, getString((Setting.HIGHLIGHT_SELECTED_DIGIT)));
            setEnum(Setting.HIGHLIGHT_SELECTED_DIGIT, highlightSelected, false);

            // resetSudokuFilters commits without a timestamp, which already writes this step's
            // pending puts. The following commit(true) then adds the last-modified time and starts
            // a settings sync.
            setBoolean(Setting.SETTINGS_MIGRATED_V0180, true, false);
            resetSudokuFilters();
            commit(true);
        }
        if (!getBoolean(Setting.SETTINGS_MIGRATED_V0260)) {

            // The one old screen mode is copied to both the portrait and the landscape setting.
            @SuppressWarnings("unchecked")
            Enum<AppUtils.ScreenMode> screenMode = (AppUtils.ScreenMode) getEnum(Setting.SCREENMODE);
            setEnum(Setting.SCREENMODE_PORTRAIT, screenMode, false);
            setEnum(Setting.SCREENMODE_LANDSCAPE, screenMode, false);
            // PROTECT_CELLS is the inverse of the old MODIFY_CELL flag.
            setBoolean(Setting.PROTECT_CELLS, !getBoolean(Setting.MODIFY_CELL), false);
            // A 7x2 keypad choice already stored is kept; otherwise it is derived from the screen
            // size.
            if (!hasKey(Setting.USE_7X2_KEYPAD.getKey())) {
                setBoolean(Setting.USE_7X2_KEYPAD, isSmallScreen(), false);
            }

            setBoolean(Setting.SETTINGS_MIGRATED_V0260, true, true);
        }
        if (!getBoolean(Setting.SETTINGS_MIGRATED_V0260)) {

            @SuppressWarnings("unchecked")
            Enum<AppUtils.ScreenMode> screenMode = (AppUtils.ScreenMode) getEnum(Setting.SCREENMODE);
            setEnum(Setting.SCREENMODE_PORTRAIT, screenMode, false);
            setEnum(Setting.SCREENMODE_LANDSCAPE, screenMode, false);
            setBoolean(Setting.PROTECT_CELLS, !getBoolean(Setting.MODIFY_CELL), false);
            if (!hasKey(Setting.USE_7X2_KEYPAD.getKey())) {
                setBoolean(Setting.USE_7X2_KEYPAD, isSmallScreen(), false);
            }

            setBoolean(Setting.SETTINGS_MIGRATED_V0260, true, true);
        }
        if (!getBoolean(Setting.SETTINGS_MIGRATED_V0280)) {

            // the settings "Chains" and "Dynamic Chains" were split into separate settings for each type of chain
            setBoolean(Setting.useForcingChains, getBoolean(Setting.useForcingChainsAndCycles), false);
            setBoolean(Setting.useCycles, getBoolean(Setting.useForcingChainsAndCycles), false);
            setBoolean(Setting.useRegionForcingChains, getBoolean(Setting.useMultipleForcingChains), false);
            setBoolean(Setting.useCellForcingChains, getBoolean(Setting.useMultipleForcingChains), false);
            // getBoolean reads committed values, not the editor's pending puts. The reads of
            // useForcingChains here therefore see the value stored before this step, not the one
            // put just above.
            setBoolean(Setting.useXForcingChains, getBoolean(Setting.useForcingChains), false);
            setBoolean(Setting.useXYForcingChains, getBoolean(Setting.useForcingChains), false);
            setBoolean(Setting.useDynamicContradictionChains, getBoolean(Setting.useDynamicForcingChains), false);
            setBoolean(Setting.useDynamicDoubleForcingChains, getBoolean(Setting.useDynamicForcingChainsPlus), false);

            setBoolean(Setting.SETTINGS_MIGRATED_V0280, true, true);
        }
        if (!getBoolean(Setting.SETTINGS_MIGRATED_V0610)) {
            // Turns the single display mode into a set of highlight keys. SEPARATE gives two keys,
            // TOGETHER all four, ADDITIONAL three, and any other mode, such as DISABLED, an empty
            // set.
            Set<String> selectedModes = new HashSet<>();
            CandidateDisplayMode mode = (CandidateDisplayMode) getEnum(Setting.HIGHLIGHT_SELECTED_DIGIT);
            switch (mode) {
            case SEPARATE:
                selectedModes.add(HighlightSettings.digitKey(true));
                selectedModes.add(HighlightSettings.pencilKey(false));
                break;
            case TOGETHER:
                selectedModes.add(HighlightSettings.digitKey(true));
                selectedModes.add(HighlightSettings.digitKey(false));
                selectedModes.add(HighlightSettings.pencilKey(true));
                selectedModes.add(HighlightSettings.pencilKey(false));
                break;
            case ADDITIONAL:
                selectedModes.add(HighlightSettings.digitKey(true));
                selectedModes.add(HighlightSettings.digitKey(false));
                selectedModes.add(HighlightSettings.pencilKey(false));
                break;
            }
            setStringSet(Setting.HIGHLIGHT_SELECTED_DIGIT_NEW, selectedModes, false);

            setBoolean(Setting.SETTINGS_MIGRATED_V0610, true, true);
        }
    }

    /**
     * The screen counts as small when the long side in dp, minus the ad height, leaves under 450
     * dp, or when long side over short side is below 1.5. Example: an ad-free 800x600 px screen at
     * density 1 has ratio 1.33, so it is small. 1280x720 px at density 2 gives 640 by 360 dp,
     * ratio 1.78, and is small only if the ad height is over 190 dp.
     */
    private static boolean isSmallScreen() {
        DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics();
        Resources res = SudokuApplication.getAppContext().getResources();
        // The ad height counts only for installs that are not ad-free and where
        // shouldShowInterstitials is false; otherwise it is zero.
        float adSize = AppInfo.isAdFree() || AppInfo.shouldShowInterstitials() ? 0 : res.getDimension(R.dimen.admob_ad_height) / displayMetrics.density;
        float widthDp = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) / displayMetrics.density;
        float heightDp = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / displayMetrics.density;

        return widthDp - adSize < 450 // little room left besides the ad
                || widthDp / heightDp < 1.5f; // aspect ratio close to square
    }

    /**
     * Each filter and folder setting goes back to its default. Booleans and strings use their
     * secondary or alternate default when extra puzzles are owned. The single commit at the end
     * stamps no time and starts no sync.
     */
    public static void resetSudokuFilters() {
        boolean extraPuzzles = AppInfo.hasExtraPuzzles();
        setDefault(Setting.SUDOKU_FILTER_TAB1, false, extraPuzzles);
        setDefault(Setting.SUDOKU_FILTER_TAB2, false, extraPuzzles);
        setDefault(Setting.SUDOKU_FILTER_TAB3, false, extraPuzzles);
        setDefault(Setting.SUDOKU_FILTER_TAB4, false, extraPuzzles);
        setDefault(Setting.SUDOKU_FILTER_DIFFICULTY_1, false, extraPuzzles);
        setDefault(Setting.SUDOKU_FILTER_DIFFICULTY_2, false, extraPuzzles);
        setDefault(Setting.SUDOKU_FILTER_DIFFICULTY_3, false, extraPuzzles);
        setDefault(Setting.SUDOKU_FILTER_DIFFICULTY_4, false, extraPuzzles);
        setDefault(Setting.SUDOKU_FILTER_TYPE_1, false, extraPuzzles);
        setDefault(Setting.SUDOKU_FILTER_TYPE_2, false, extraPuzzles);
        setDefault(Setting.SUDOKU_FILTER_TYPE_3, false, extraPuzzles);
        setDefault(Setting.SUDOKU_FILTER_TYPE_4, false, extraPuzzles);
        setDefault(Setting.SHOW_EMPTY_FOLDERS_TAB1, false, extraPuzzles);
        setDefault(Setting.SHOW_EMPTY_FOLDERS_TAB2, false, extraPuzzles);
        setDefault(Setting.SHOW_EMPTY_FOLDERS_TAB3, false, extraPuzzles);
        setDefault(Setting.SHOW_EMPTY_FOLDERS_TAB4, false, extraPuzzles);
        commit(false);
    }

    /**
     * Writes a count, then one record per user-visible setting in Setting declaration order: the
     * enum name, then the value in its type's encoding. The count must equal the number of
     * records, since readSettings loops exactly count times.
     */
    public static void writeSettings(final DataWriter writer) throws IOException {

        if (settingCount == 0) {
            for (final Setting s : Setting.values()) {
                settingCount += s.isUserVisible() ? 1 : 0;
            }
        }

        writer.write(settingCount);
        for (Setting setting : Setting.values()) {
            if (setting.isUserVisible()) {
                writer.writeValue(setting.name());

                Setting.ValueType type = setting.getValueType();
                switch (type) {
                    case TYPE_BOOLEAN:
                        writer.writeFlag(getBoolean(setting));
                        break;
                    case TYPE_INT:
                        writer.write(getInt(setting));
                        break;
                    case TYPE_LONG:
                        writer.writeLongValue(getLong(setting));
                        break;
                    case TYPE_STRING:
                        writer.writeValue(getString(setting));
                        break;
                    // A string set is written as its size followed by each element, in the set's
                    // iteration order.
                    case TYPE_STRING_SET:
                        Set<String> set = getStringSet(setting);
                        writer.write(set.size());
                        for (String value : set) {
                            writer.writeValue(value);
                        }
                        break;
                    case TYPE_ENUM:
                        // Enums are written by constant name, the same form in which they are
                        // stored.
                        Enum<?> enumConstant = getEnum(setting);
                        writer.writeValue(enumConstant.name());
                        break;
                }
            }
        }
    }

    /**
     * Every record is applied with commit=false, so all values are only put on the shared editor.
     * One commit without a timestamp follows, and its success is returned.
     */
    public static boolean readSettings(final DataReader reader) throws IOException, ClassNotFoundException {

        int count = reader.readInt();
        for (int i = 0 ; i < count; i++) {
            String key = reader.readString();
            Setting setting;
            try {
                setting = Setting.valueOf(key);
            } catch (IllegalArgumentException e) {
                // the key is unknown (maybe it has been removed)
                continue;
            }
            Setting.ValueType type = setting.getValueType();
            switch (type) {
                case TYPE_BOOLEAN:
                    setBoolean(setting, reader.readBoolean(), false);
                    break;
                case TYPE_INT:
                    setInt(setting, reader.readInt(), false);
                    break;
                case TYPE_LONG:
                    setLong(setting, reader.readLong(), false);
                    break;
                case TYPE_STRING:
                    setString(setting, reader.readString(), false);
                    break;
                case TYPE_STRING_SET:
                    int size = reader.readInt();
                    Set<String> set = new HashSet<>();
                    for (int j = 0; j < size; j++) {
                        set.add(reader.readString());
                    }
                    setStringSet(setting, set, false);
                    break;
                case TYPE_ENUM:
                    // Converts the name back to this setting's own enum type before setEnum stores
                    // its name again.
                    @SuppressWarnings("unchecked")
                    Enum<?> enumConstant = setting.toEnumConstant(reader.readString());
                    setEnum(setting, enumConstant, false);
                    break;
            }
        }

        return commit(false);
    }

    /**
     * Sees committed preferences only; keys put on the editor but not yet committed count as
     * absent.
     */
    private static boolean hasKey(final String name) {
        return prefs.contains(name);
    }

    /**
     * Getters take both the class lock and the Setting's own monitor, the same two locks every
     * setter takes, so a read never overlaps a put of the same setting.
     */
    public static synchronized boolean getBoolean(Setting setting) {
        synchronized (setting) {
            return prefs == null ? setting.getDefaultBoolean() : prefs.getBoolean(setting.getKey(), setting.getDefaultBoolean());
        }
    }

    public static synchronized String getString(Setting setting) {
        synchronized (setting) {
            return prefs == null ? setting.getStringDefault() : prefs.getString(setting.getKey(), setting.getStringDefault());
        }
    }

    /**
     * Unlike the other getters this one has no default: it returns null when prefs is null or the
     * key has never been stored.
     */
    public static synchronized Set<String> getStringSet(Setting setting) {
        synchronized (setting) {
            return prefs == null ? null : prefs.getStringSet(setting.getKey(), null);
        }
    }

    public static synchronized int getInt(Setting setting) {
        synchronized (setting) {
            return prefs == null ? setting.getIntDefault() : prefs.getInt(setting.getKey(), setting.getIntDefault());
        }
    }

    /**
     * Drops the top byte. Example: 0x80FF8800 returns 0xFF8800.
     */
    public static synchronized int getColorRgb(Setting setting) {
        synchronized (setting) {
            // parse the value and return the RGB value only
            int intValue = prefs == null ? setting.getIntDefault() : prefs.getInt(setting.getKey(), setting.getIntDefault());
            return intValue & 0xFFFFFF;
        }
    }

    /**
     * The unsigned shift moves the top byte down and fills the high bits with zeros. Example:
     * 0x80FF8800 gives 0x80, that is 128.
     */
    public static synchronized int getAlpha(Setting setting) {
        synchronized (setting) {
            // parse the value and return the alpha value only
            int intValue = prefs == null ? setting.getIntDefault() >>> 24 : prefs.getInt(setting.getKey(), setting.getIntDefault()) >>> 24;
            return intValue & 0xFF;
        }
    }

    public static synchronized int getIntValue(Setting setting) {
        synchronized (setting) {
            return prefs == null ? setting.getIntDefault() : prefs.getInt(setting.getKey(), setting.getIntDefault());
        }
    }

    public static synchronized long getLong(Setting setting) {
        synchronized (setting) {
            return prefs == null ? setting.getLongDefault() : prefs.getLong(setting.getKey(), setting.getLongDefault());
        }
    }

    /**
     * The cast to T is unchecked. The caller's expected type must match the enum that
     * toEnumConstant returns for this setting, or a ClassCastException appears at the call site.
     */
    public static synchronized <T extends Enum<T>> T getEnum(Setting setting) {
        synchronized (setting) {
            return (T) setting.toEnumConstant(getString(setting));
        }
    }

    /**
     * USE_7X2_KEYPAD is the one boolean whose default depends on the screen rather than on the
     * Setting. String and enum settings both take the string default, and string sets reset to the
     * setting's allowed values.
     */
    public static void setDefault(Setting setting, boolean commit, boolean hasExtraPuzzles) {
        switch (setting.getValueType()) {
        case TYPE_BOOLEAN:
            if (setting.equals(Setting.USE_7X2_KEYPAD)) {
                setBoolean(setting, isSmallScreen(), commit);
            } else {
                setBoolean(setting, hasExtraPuzzles ? setting.getSecondaryBoolean() : setting.getDefaultBoolean(), commit);
            }
            break;
        case TYPE_INT:
            setInt(setting, setting.getIntDefault(), commit);
            break;
        case TYPE_LONG:
            setLong(setting, setting.getLongDefault(), commit);
            break;
        case TYPE_STRING:
        case TYPE_ENUM:
            setString(setting, hasExtraPuzzles ? setting.getAlternateStringDefault() : setting.getStringDefault(), commit);
            break;
        case TYPE_STRING_SET:
            setStringSet(setting, setting.getAllowedValues(), commit);
        }
    }

    /**
     * Each setter only puts onto the shared editor unless commit is true. A commit stamps the time
     * and starts a sync only for user-visible settings, so internal flags can be saved without
     * marking the settings as modified.
     */
    public static synchronized void setBoolean(Setting setting, boolean value, boolean commit) {
        synchronized (setting) {
            editor.putBoolean(setting.getKey(), value);
            if (commit) {
                commit(setting.isUserVisible());
            }
        }
    }

    public static synchronized void setInt(Setting setting, int value, boolean commit) {
        synchronized (setting) {
            editor.putInt(setting.getKey(), value);
            if (commit) {
                commit(setting.isUserVisible());
            }
        }
    }

    public static synchronized void setLong(Setting setting, long value, boolean commit) {
        synchronized (setting) {
            editor.putLong(setting.getKey(), value);
            if (commit) {
                commit(setting.isUserVisible());
            }
        }
    }

    public static synchronized void setString(Setting setting, String value, boolean commit) {
        synchronized (setting) {
            editor.putString(setting.getKey(), value);
            if (commit) {
                commit(setting.isUserVisible());
            }
        }
    }

    private static synchronized void setStringSet(Setting setting, Set<String> values, boolean commit) {
        synchronized (setting) {
            editor.putStringSet(setting.getKey(), values);
            if (commit) {
                commit(setting.isUserVisible());
            }
        }
    }

    /**
     * Stores only value.name(), so a null value throws NullPointerException before anything is
     * put.
     */
    public static synchronized void setEnum(Setting setting, Enum<?> value, boolean commit) {
        synchronized (setting) {
            editor.putString(setting.getKey(), value.name());
            if (commit) {
                commit(setting.isUserVisible());
            }
        }
    }

    public static synchronized void removeKey(final Setting setting, final boolean commit) {
        synchronized (setting) {
            editor.remove(setting.getKey());
            if (commit) {
                commit(setting.isUserVisible());
            }
        }
    }

    /**
     * Commits with timestamp and sync, and returns true, only if changeListener saw a user-visible
     * change since the last call. The flag is cleared after the commit whether or not that commit
     * succeeded.
     */
    public static boolean commitIfChanged() {
        boolean hadChanges = true;
        if (changed) {
            commit(true);
            changed = false;
        } else {
            hadChanges = false;
        }
        return hadChanges;
    }

    /**
     * With setModifiedTimestamp, the NtpClock time is put and a settings save sync is started
     * before the write. A commit that returns false is retried once after System.gc. If commit
     * throws, the error is logged and one more commit is tried after System.gc. The result of the
     * last attempt is returned: false if every attempt failed.
     */
    public static boolean commit(final boolean setModifiedTimestamp) {
        boolean success = false;
        try {
            if (setModifiedTimestamp) {
                setLong(Setting.SETTINGS_LAST_MODIFIED, NtpClock.currentTime(), false);
                CloudSyncService.start(SyncOperation.SAVE_SETTINGS);
            }
            success = editor.commit();
            if (!success) {
                // try again
                System.gc();
                success = editor.commit();
            }
        } catch (Throwable t) {
            AppLog.logException(SettingsStore.class.getSimpleName(), t.getMessage(), t);
            System.gc();
            try {
                success = editor.commit();
            } catch (Throwable e) {
                AppLog.logException(SettingsStore.class.getSimpleName(), e.getMessage(), t);
            }
        }
        return success;
    }

}
