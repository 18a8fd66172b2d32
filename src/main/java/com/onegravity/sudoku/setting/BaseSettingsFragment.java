/*
 * Common behaviour for the settings screens: a subclass supplies its preference XML, a title and
 * three lists of settings. This class builds the screen and shows the selected entry after the
 * title of each first-list setting. It also offers a menu item that resets all three lists to
 * their defaults. A restore goes through a dialog and then an EventBus event carrying this
 * fragment's random token; only the matching fragment resets its settings and restarts its
 * activity, and listeners are active only between onResume and onPause.
 */
package com.onegravity.sudoku.setting;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.onegravity.colorpicker.ColorPickerPreference;
import com.onegravity.sudoku.grabandplay.free2.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    // identifies restore events meant for this fragment
    private long restoreToken = Math.round(Math.random() * Long.MAX_VALUE);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflation must come first, because initPreferences and the title updates look
        // preferences up by key and would find nothing otherwise.
        addPreferencesFromResource(getPreferencesResource());

        initPreferences();

        for (Setting setting : getPrimaryKeys()) {
            updatePreferenceTitle(setting);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so change callbacks and restore events reach
        // only a resumed fragment.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        List<Setting> colorPickerSettings = getSecondaryKeys();
        // Only secondary settings that are color pickers are told the activity is going away;
        // other preference types, and keys missing from the screen, are skipped.
        for (Setting setting : colorPickerSettings) {
            Preference colorPicketPreference = findPreference(setting.getKey());
            if (colorPicketPreference != null && colorPicketPreference instanceof ColorPickerPreference) {
                ((ColorPickerPreference) colorPicketPreference).onActivityDestroy();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A fixed entry goes into the bundle before the superclass saves, so the saved state is
        // never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (item.getItemId() == R.id.menu_item_restore) {
            // show the restore setting dialog
            DialogFragment newFragment = RestoreDialogFragment.newInstance(restoreToken, getString(getTitleResource()));
            String tag = "FRAGMENT" + id;
            FragmentManager fragmentManager = getFragmentManager();
            // Skips showing when a fragment with this tag already exists, so repeated taps open
            // only one dialog.
            if ((DialogFragment) fragmentManager.findFragmentByTag(tag) == null) {
                newFragment.show(fragmentManager.beginTransaction(), tag);
            }
        }
        // Every menu item is reported as handled, including ones other than restore.
        return true;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RestoreEvent restoreEvent) {
        // Events from another fragment's dialog carry a different token and are ignored; EventBus
        // calls this on the main thread, which is why it has no direct callers.
        if (restoreEvent.getValue() == restoreToken) {
            // restore default value for all settings
            List<Setting> settings;
            // 1st level settings
            settings = getPrimaryKeys();
            for (Setting setting : settings) {
                SettingsStore.setDefault(setting, true, false);
            }
            // 2nd level settings
            settings = getSecondaryKeys();
            for (Setting setting : settings) {
                SettingsStore.setDefault(setting, true, false);
            }
            // 3rd level settings
            settings = getTertiaryKeys();
            for (Setting setting : settings) {
                SettingsStore.setDefault(setting, true, false);
            }

            // restart activity
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
                // Finishing and restarting with the same intent rebuilds the screen, so it shows
                // the default values just written.
                activity.startActivity(activity.getIntent());
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false reports the click as not consumed here.
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only first-list settings have titles to refresh; changes to other keys do nothing here.
        for (Setting setting : getPrimaryKeys()) {
            if (key.equals(setting.getKey())) {
                updatePreferenceTitle(setting);
            }
        }
    }

    private void updatePreferenceTitle(Setting setting) {
        // Each first-list setting found on screen is cast to ListPreference; the title keeps its
        // text before the last colon and gets the current entry appended, e.g. "Orientation:
        // Portrait" with entry "Landscape" becomes "Orientation: Landscape", and a null entry
        // leaves just "Orientation".
        final ListPreference listPreference = (ListPreference) findPreference(setting.getKey());
        if (listPreference != null) {
            String title = listPreference.getTitle().toString();
            CharSequence entrySummary = listPreference.getEntry();
            int index = title.lastIndexOf(":");
            title = index != -1 ? title.substring(0, index) : title;
            title += entrySummary == null ? "" : ": " + entrySummary;
            listPreference.setTitle(title);
        }
    }

    protected abstract int getPreferencesResource();

    protected abstract int getTitleResource();

    protected abstract void initPreferences();

    protected abstract List<Setting> getPrimaryKeys();

    protected abstract List<Setting> getSecondaryKeys();

    protected abstract List<Setting> getTertiaryKeys();

}
