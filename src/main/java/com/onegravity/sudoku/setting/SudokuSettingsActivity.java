/*
 * Shows the settings as four swipeable tab pages, one fragment per tab, and keeps the TabLayout
 * and ViewPager in step through listeners on both. The selected tab index is saved to
 * SETTINGS_CURRENT_TAB on every selection and restored in onCreate. Pending settings changes are
 * committed in onPause.
 */
package com.onegravity.sudoku.setting;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.onegravity.sudoku.BaseActivity;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.util.ClassNames;
import com.a.a.dialogs.HtmlDialog;

public class SudokuSettingsActivity extends BaseActivity
{

    /**
     * Kept as a field so the tab listener can move the pager and read its position.
     */
    private ViewPager tabPager;

    /**
     * Creates page fragments by position; positions 0 to 3 match the order in which onCreate adds
     * the tabs.
     */
    private final class SettingsPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

        public SettingsPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        /**
         * Return fragment with respect to Position .
         */
        @Override
        public final Fragment getItem(final int position) {
            BaseSettingsFragment fragment;
            switch (position) {
            case 0:
                fragment = new GeneralSettingsFragment();
                break;
            case 1:
                fragment = new CaptureSettingsFragment();
                break;
            case 2:
                fragment = new AssistanceSettingsFragment();
                break;
            case 3:
                fragment = new LookAndFeelSettingsFragment();
                break;
            default:
                fragment = null;
                break;
            }
            return fragment;
        }

        @Override
        public final int getCount()
        {
            // Must stay equal to the number of cases in getItem(int) and to the number of tabs added in
            // onCreate.
            return 4;
        }

    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setContentViewOrFallback(this, R.layout.generic_tab_layout, R.layout.generic_tab_layout);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabContent);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.settings_general_title));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.settings_capture_title));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.settings_assistance_title));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.settings_lookAndFeel_title));
        tabLayout.setTabGravity(0);

        tabPager = (ViewPager) findViewById(R.id.tabPager);
        final SettingsPagerAdapter tabPagerAdapter = new SettingsPagerAdapter(getFragmentManager());
        tabPager.setAdapter(tabPagerAdapter);
        // Swipes update the selected tab through this listener, and tab taps move the pager
        // through the listener set below.
        tabPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabSelected(final TabLayout.Tab tab) {
                tabPager.setCurrentItem(tab.getPosition());

                // remember the selected tab
                int i = tabPager.getCurrentItem();
                // The pager's current item is stored as a plain 0-based number and committed at
                // once.
                SettingsStore.setString(Setting.SETTINGS_CURRENT_TAB, String.valueOf(i), true);
            }

            @Override
            public final void onTabUnselected(final TabLayout.Tab tab) { }

            @Override
            public final void onTabReselected(final TabLayout.Tab tab) { }
        });
        
        // The saved tab is restored only after both listeners are attached.
        int item = getCurrentTabIndex();
        tabPager.setCurrentItem(item);
        // A limit of 3 keeps the three other pages alive beside the visible one, so all four
        // fragments stay in memory.
        tabPager.setOffscreenPageLimit(3);
    }

    /**
     * Example: "TAB2" gives 1 and "3" gives 3. A string that is not a number after the optional
     * prefix gives 0.
     */
    private static int getCurrentTabIndex() {
        int result = 0;

        // values stored as "TAB<n>" are 1-based, plain numbers are 0-based
        String current = SettingsStore.getString(Setting.SETTINGS_CURRENT_TAB);
        boolean fixIndex = false;
        if (current.startsWith("TAB")) {
            current = current.substring(3);
            fixIndex = true;
        }
        try {
            int i = Integer.parseInt(current);
            result = fixIndex ? i - 1 : i;
        } catch (NumberFormatException e) {
            result = 0;
        }

        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ClassNames.logSimpleName(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // when someone leaves the settings we store them during onPause()
        SettingsStore.commitIfChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The help item opens the settings help page from the app's help assets. Every item, help
        // included, still goes on to the superclass handler.
        if (item.getItemId() == R.id.menu_item_help) {
            openDialogFragment(R.id.menu_item_help, HtmlDialog.newInstance(AppInfo.getHelpAssetsPath() + "help_settings.html"));
        }
        return super.onOptionsItemSelected(item);
    }

}
