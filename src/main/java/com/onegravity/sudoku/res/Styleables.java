package com.onegravity.sudoku.res;

import com.onegravity.sudoku.grabandplay.free2.R;

/**
 * The styleable attribute arrays the custom views read, one nested field per view kind.
 */
public final class Styleables {

	/** indices: 0 checked, 1 completed, 2 small text, 3 static text size (no auto sizing) */
	public static final int[] KeypadButton = R.styleable.KeypadButton;

	/** Cloud sync setup rows: 0-1 GeneralSetting, 2-3 ProviderSetting, 4-7 Buttons. */
	public static final int[] CloudProvider = R.styleable.CloudProvider;

	private Styleables() {}
}
