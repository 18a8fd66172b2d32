package com.soltevik.engine.game;

/**
 * isEnabled is true for every constant except OFF, so a new constant counts as enabled unless
 * isEnabled changes.
 */
public enum ColoringMode {
    OFF,

    COLORS,

    DIGITS

    ;

    /*============================================================================================*/
	/* API methods */
	/*============================================================================================*/

    /**
     * @return true if the coloring mode is either COLORS or DIGITS
     */
    public final boolean isEnabled() {
        return this != OFF;
    }

    /**
     * @return true if the reset button takes the place of the erase button (COLORS)
     */
    public final boolean hidesEraseButton() {
        return this == COLORS;
    }

}
