/*
 * Hosts the state, difficulty and type filter screens as tabs over a ViewPager. The Settings that
 * each screen edits arrive as serializable extras in the launching Intent, and the adapter hands
 * them to the fragments it creates. Selecting a tab moves the pager and saves the tab index under
 * FILTER_CURRENT_TAB. getCurrentTab reads that index back on the next launch, so the last tab used
 * is opened again.
 */
package com.onegravity.sudoku.manage.filter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.onegravity.sudoku.BaseActivity;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.manage.SudokuManageFragment;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.onegravity.sudoku.util.AppUtils;

public class SudokuFilterActivity extends BaseActivity {

	private Setting filterState;
	private Setting showEmptyFolderFilter;
	private Setting difficultyFilter;
	private Setting typeFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int layout = R.layout.generic_tab_layout;
		AppUtils.setContentViewOrFallback(this, layout, layout);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final Intent intent = getIntent();
		// The fields are assigned before the adapter is attached, so they are in place when
		// FilterPagerAdapter.getItem creates the fragments.
		filterState = (Setting) intent.getSerializableExtra(SudokuManageFragment.FILTER_STATE_KEY);
		showEmptyFolderFilter = (Setting) intent.getSerializableExtra(SudokuManageFragment.SHOW_EMPTY_FOLDERS_KEY);
		difficultyFilter = (Setting) intent.getSerializableExtra(SudokuManageFragment.FILTER_LEVEL_KEY);
		typeFilter = (Setting) intent.getSerializableExtra(SudokuManageFragment.FILTER_TYPE_KEY);

		final TabLayout tabLayout =  (TabLayout) findViewById(R.id.tabContent);
		// Tab order must match the positions in FilterPagerAdapter.getItem: 0 is state, 1 is
		// difficulty and 2 is type.
		tabLayout.addTab(tabLayout.newTab().setText(R.string.settings_filter_state_name));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.settings_filter_difficulty_name));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.settings_filter_type_name));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		final ViewPager pager = (ViewPager) findViewById(R.id.tabPager);
		pager.setAdapter(new FilterPagerAdapter(getFragmentManager()));
		// Keeps the tab strip in step with swipes; the tab listener below handles the other
		// direction, from tab to page.
		pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				pager.setCurrentItem(tab.getPosition());
				// save current tab
				String key = pager.getCurrentItem() + "";
				SettingsStore.setString(Setting.FILTER_CURRENT_TAB, key, true);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		pager.setCurrentItem(getCurrentTab());
		// A limit of 3 covers all three pages, so no filter fragment is torn down while the user
		// moves between tabs.
		pager.setOffscreenPageLimit(3);
	}

	/** @return the last visited tab */
	private static int getCurrentTab() {
		String tabPos = SettingsStore.getString(Setting.FILTER_CURRENT_TAB);
		// A stored value may carry a TAB prefix and count from one: "TAB2" becomes 1, while a
		// plain "2" stays 2. Anything that does not parse as a number falls back to tab 0.
		boolean hasTabPrefix = tabPos.startsWith("TAB");
		if (hasTabPrefix) {
			tabPos = tabPos.substring(3);
		}

		int currentTab;
		try {
			currentTab = Integer.parseInt(tabPos) - (hasTabPrefix ? 1 : 0);
		} catch (NumberFormatException e) {
			currentTab = 0;
		}

		return currentTab;
	}

	private final class FilterPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

		public FilterPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// A position outside 0 to 2 leaves this null; getCount keeps the pager inside that
			// range.
			BaseFilterFragment fragment = null;
			switch (i) {
				case 0:
					fragment = StateFilterFragment.newInstance(filterState, showEmptyFolderFilter);
					break;
				case 1:
					fragment = DifficultyFilterFragment.newInstance(difficultyFilter);
					break;
				case 2:
					fragment = TypeFilterFragment.newInstance(typeFilter);
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must equal the number of tabs added in onCreate and the cases in getItem(int).
			return 3;
		}
	}

}
