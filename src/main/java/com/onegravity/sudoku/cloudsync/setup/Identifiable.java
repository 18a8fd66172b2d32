package com.onegravity.sudoku.cloudsync.setup;

/**
 * Identifies which Setting an onSettingChanged() event is associated with.
 */
interface Identifiable {

    /**
     * View.getId satisfies this, so a setting is identified by its view id.
     */
    int getId();

}
