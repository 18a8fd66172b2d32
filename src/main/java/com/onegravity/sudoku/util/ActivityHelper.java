package com.onegravity.sudoku.util;

import android.app.Activity;

/**
 * Hook run first when an activity is initialized (AppUtils.initActivity); this build prepares
 * nothing.
 */
public final class ActivityHelper {

    public static void prepare(Activity activity) {
    }

}
