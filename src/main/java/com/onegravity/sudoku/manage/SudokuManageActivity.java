/*
 * Screen with four tabs, each showing a SudokuManageFragment bound to its own filter, difficulty,
 * type, empty-folder and sort-order settings. onCreate builds and titles the tabs, attaches the
 * pager adapter, links tabs and pager both ways, and restores the last tab from
 * Setting.CURRENT_TAB, which each tab selection overwrites. While started it listens on the
 * EventBus: filter changes retitle the tabs, and a settings-loading sync restarts the activity.
 * The options menu opens settings, help, or an external web page for importing puzzles.
 */
package com.onegravity.sudoku.manage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.a.a.dialogs.HtmlDialog;
import com.soltevik.app.event.FilterChangedEvent;
import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.util.ClassNames;
import com.onegravity.sudoku.util.StateSet;
import com.onegravity.sudoku.BaseActivity;
import com.onegravity.sudoku.cloudsync.sync.SyncRequest;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.onegravity.sudoku.setting.SudokuSettingsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SudokuManageActivity extends BaseActivity {

    private TabLayout tabLayout;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setContentViewOrFallback(this, R.layout.generic_tab_layout, R.layout.generic_tab_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        boolean showSmallMemoryView = getIntent().getBooleanExtra(AppUtils.smallMemoryExtra, false);
        boolean showNormal          = AppInfo.hasExtraPuzzles();
        String  tabTitle0           = showNormal ? getString(R.string.manage_tab1_title) : new StateSet(Setting.SUDOKU_FILTER_TAB1).getDescription();
        
        tabLayout = (TabLayout) findViewById(R.id.tabContent);
        // Four tabs are created, matching the four positions TabPagerAdapter.getItem handles and
        // the four titles refreshTabTitles sets.
        for (int i = 0; i <  4; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        
        // set the tab titles
        refreshTabTitles();

        final ViewPager viewPager = (ViewPager) findViewById(R.id.tabPager);
        setupViewPager(viewPager);
        
        // Pager swipes move the tab selection, and the listener below turns tab clicks into page
        // changes, so both stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // The 0-based page index is stored as a plain number string, e.g. "2" for the
                // third tab, which getCurrentTabIndex reads back unchanged.
                SettingsStore.setString(Setting.CURRENT_TAB, String.valueOf(viewPager.getCurrentItem()), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        Setting tabSetting = Setting.CURRENT_TAB;
        // Restores the saved tab; a value that cannot be parsed falls back to the first tab.
        viewPager.setCurrentItem(getCurrentTabIndex());
    
        // Keeps one page on each side of the current page alive off screen.
        viewPager.setOffscreenPageLimit(1);
    }

    private void refreshTabTitles() {
        // With extra puzzles the first two tabs get fixed string titles. Otherwise they, like tabs
        // three and four in every case, are titled with the description of their filter setting's
        // StateSet.
        boolean tabNumeric = AppInfo.hasExtraPuzzles();
        String tabTitle0  = tabNumeric ? getString(R.string.manage_tab1_title) : new StateSet(Setting.SUDOKU_FILTER_TAB1).getDescription();
        tabLayout.getTabAt(0).setText(tabTitle0);
        String tabTitle1  = tabNumeric ? getString(R.string.manage_tab2_title) : new StateSet(Setting.SUDOKU_FILTER_TAB2).getDescription();
        tabLayout.getTabAt(1).setText(tabTitle1);
        tabLayout.getTabAt(2).setText(new StateSet(Setting.SUDOKU_FILTER_TAB3).getDescription());
        tabLayout.getTabAt(3).setText(new StateSet(Setting.SUDOKU_FILTER_TAB4).getDescription());
    }

    private void setupViewPager(ViewPager viewPager) {
        // The page count is taken from the tab count, so there is one page per tab.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
    }

    private static int getCurrentTabIndex() {
        // values stored as "TAB<n>" are 1-based, plain numbers are 0-based
        int index = 0;
        String tabstring = SettingsStore.getString(Setting.CURRENT_TAB);
        String curr = tabstring;
        boolean found = tabstring.startsWith("TAB");
        if (found) {
            curr = tabstring.substring(3);
        }
        try {
            index = Integer.parseInt(curr);
            index = found ? index - 1 : index;
        } catch (NumberFormatException e) {
            // ignore
        }
        return index;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ClassNames.logSimpleName(this);
        if (AppUtils.isHoneycombOrLater()) {
            AppUtils.restartIfThemeChanged(this);
        }
        
        // Registering here and unregistering in onStop limits event delivery to the started state.
        // Because the filter subscriber is sticky, a sticky FilterChangedEvent already posted is
        // delivered on registering, so the titles refresh on each start.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_manage_sudoku, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for settings and help; every other item, import included, returns false so
        // the selection counts as unhandled.
        boolean result = true;
        int     itemId = item.getItemId();
        if (itemId == R.id.menu_item_setting) {
            startActivity(new Intent(this, SudokuSettingsActivity.class));
        } else if (itemId == R.id.menu_item_help) {
            openDialogFragment(itemId, HtmlDialog.newInstance(AppInfo.getHelpAssetsPath() + "help_manage.html"));
        } else {
            if (itemId == R.id.menu_item_import_sudokus) {
                // The import page opens in whatever app handles ACTION_VIEW, and request code 0
                // ties its return to onActivityResult.
                Uri      uri    = Uri.parse("http://www.puzzles.example/import.html");
                Intent   intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // If no app can open the page, the exception is swallowed and the transition
                    // after this call is not played.
                    startActivityForResult(intent, 0);
                    AppUtils.playZoomTransition(this);
                } catch (ActivityNotFoundException e) {
                    // ignore
                }
            }
            result = false;
        }
        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(FilterChangedEvent event) {
        refreshTabTitles();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncRequest syncRequest) {
        // The activity is not restarted while it is already finishing.
        if (syncRequest.isLoadingSettings() && !isFinishing()) {
            restartActivity(this.getClass());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 0 is the import page started from the menu; returning from it plays the
            // zoom transition again.
            case 0:
                AppUtils.playZoomTransition(this);
                break;
        }
    }
    
    /**
     * Maps each pager position to a new fragment built from that tab's group of settings;
     * positions outside 0 to 3 give null.
     */
    private static final class TabPagerAdapter extends FragmentPagerAdapter {
        
        private int tabCount;
        
        public TabPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            SudokuManageFragment fragment = null; 
            switch (position) {
                case 0:
                    fragment = SudokuManageFragment.newInstance(Setting.SUDOKU_FILTER_TAB1, Setting.SUDOKU_FILTER_DIFFICULTY_1, Setting.SUDOKU_FILTER_TYPE_1, Setting.SHOW_EMPTY_FOLDERS_TAB1, Setting.DESC_SORTORDER_TAB1);
                    break;
                case 1:
                    fragment = SudokuManageFragment.newInstance(Setting.SUDOKU_FILTER_TAB2, Setting.SUDOKU_FILTER_DIFFICULTY_2, Setting.SUDOKU_FILTER_TYPE_2, Setting.SHOW_EMPTY_FOLDERS_TAB2, Setting.DESC_SORTORDER_TAB2);
                    break;
                case 2:
                    fragment = SudokuManageFragment.newInstance(Setting.SUDOKU_FILTER_TAB3, Setting.SUDOKU_FILTER_DIFFICULTY_3, Setting.SUDOKU_FILTER_TYPE_3, Setting.SHOW_EMPTY_FOLDERS_TAB3, Setting.DESC_SORTORDER_TAB3);
                    break;
                case 3:
                    fragment = SudokuManageFragment.newInstance(Setting.SUDOKU_FILTER_TAB4, Setting.SUDOKU_FILTER_DIFFICULTY_4, Setting.SUDOKU_FILTER_TYPE_4, Setting.SHOW_EMPTY_FOLDERS_TAB4, Setting.DESC_SORTORDER_TAB4);
                    break;
            }
            return fragment;
        }
        
        @Override
        public int getCount() {
            return tabCount;
        }
    }
}
