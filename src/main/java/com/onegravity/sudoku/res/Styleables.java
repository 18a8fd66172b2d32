package com.onegravity.sudoku.res;

import com.onegravity.sudoku.grabandplay.free2.R;

/**
 * Styleable arrays of the app's custom views, read by index.
 */
public final class Styleables {

    /** Cloud sync setup rows: 0-1 GeneralSetting, 2-3 ProviderSetting, 4-7 Buttons. */
    public static final int[] CloudProvider = R.styleable.CloudProvider;

    private Styleables() {
    }
}
