/*
 * Callback receiving a setting row and its new checked state.
 */
package com.onegravity.sudoku.cloudsync.setup;

interface SettingChangeListener {

	void onSettingChanged(Identifiable setting, boolean newValue);

}
