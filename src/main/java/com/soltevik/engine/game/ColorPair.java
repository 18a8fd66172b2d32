/*
 * Keeps two cell colors and which of them is active, and flips between them. The selection is
 * stored as the index 1 or 2: index 1 makes the first color the selected one and the second the
 * unselected one, and any other value does the reverse. The pair can be saved to and restored from
 * a Bundle under keys prefixed with "ColorPair_", with NOCOLOR used for a missing color.
 */
package com.soltevik.engine.game;

import android.os.Bundle;

import com.app.core.grid.CellColor;

import java.io.Serializable;

/**
 * Colors that can be applied to a cell
 */
public final class ColorPair implements Serializable {

    private final static long serialVersionUID = -1168592855922906232L;

    /*============================================================================================*/
	/* member fields */
	/*============================================================================================*/

    private CellColor firstColor;

    private CellColor secondColor;

    /**
     * 1 selects firstColor; any other value, such as 2 after toggling or 0 from a Bundle without
     * this key, selects secondColor.
     */
    private int selectedIndex;

    /*============================================================================================*/
	/* initialization */
	/*============================================================================================*/


    public ColorPair(final CellColor color1, final CellColor color2) {
        firstColor = color1;
        secondColor = color2;
        // A new pair always starts with the first color selected.
        selectedIndex = 1;
    }

    /*============================================================================================*/
	/* color handling methods */
	/*============================================================================================*/


    public final boolean hasDistinctColors() {
        // Uses equals, so a pair built as (COLOR1, COLOR1) returns false.
        return !firstColor.equals(secondColor);
    }


    public final CellColor getSelectedColor() {
        // Example: for (COLOR1, COLOR2) and index 1 this returns COLOR1; after one toggle it
        // returns COLOR2.
        return selectedIndex == 1 ? firstColor : secondColor;
    }


    public final CellColor getUnselectedColor() {
        return selectedIndex == 1 ? secondColor : firstColor;
    }


    // switches the selected index between 1 and 2
    public final void toggleSelection() {
        // |1 - 3| = 2 and |2 - 3| = 1, so the index alternates between 1 and 2 on each call.
        selectedIndex = Math.abs(selectedIndex - 3);
    }

    /*============================================================================================*/
	/* save/restore state */
	/*============================================================================================*/


    public final void saveState(final Bundle s) {
        // The key does not depend on any caller prefix, so only one ColorPair can be stored per
        // Bundle.
        final String key = getClass().getSimpleName() + "_";
        s.putString(key + "color1", firstColor.name());
        s.putString(key + "color2", secondColor.name());
        s.putInt(key + "selectedColor", selectedIndex);
    }


    public ColorPair(final Bundle s) {
        final String key = getClass().getSimpleName() + "_";

        // Enum.valueOf throws NullPointerException for a null name, which is what getString
        // returns for a missing key. That case falls back to NOCOLOR.
        try {
            firstColor = CellColor.valueOf(s.getString(key + "color1"));
        } catch (NullPointerException ignored) {
            firstColor = CellColor.NOCOLOR;
        }

        try {
            secondColor = CellColor.valueOf(s.getString(key + "color2"));
        } catch (NullPointerException ignored) {
            secondColor = CellColor.NOCOLOR;
        }

        // A missing key reads as 0, which getSelectedColor treats like index 2.
        selectedIndex = s.getInt(key + "selectedColor");
    }

    /*============================================================================================*/
	/* Helper methods */
	/*============================================================================================*/


	public final boolean sameColorsAs(final ColorPair o) {
		// Compares only the two colors, not which one is selected. A null argument returns false.
		return o != null 
		    && firstColor.equals(o.firstColor) 
		    && secondColor.equals(o.secondColor);
	}
}
