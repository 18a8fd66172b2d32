/*
 * Holds a grid cell's column and row as two ints, so they outlive the Cell and can be written to
 * and read from an Android Bundle. Instances are mutable: copyFrom overwrites both values in place
 * and returns the same object. Anyone holding a reference therefore sees the new position.
 */
package com.soltevik.engine.game;

import android.os.Bundle;

import com.app.core.grid.Cell;

import java.io.Serializable;

/**
 * This class is used to hold and serialize/deserialize cell coordinates.
 */
public final class CellPosition implements Serializable {

    private final static long serialVersionUID = 6165264615742746398L;

    /*============================================================================================*/
	/* member fields */
	/*============================================================================================*/

    private int column;

    private int row;

    /*============================================================================================*/
	/* initialization */
	/*============================================================================================*/

    CellPosition(final Cell cell) {
        // Copies the coordinates right away, so later changes to the passed Cell are not seen
        // here.
        copyFrom(cell);
    }


    /**
     * Starts at column 0, row 0, the same values that a Bundle without this position's keys
     * yields.
     */
    CellPosition() {
        column = 0;
        row = 0;
    }


    /**
     * Returns this so a caller can reuse one instance, as in tappedCells =
     * tappedCells.copyFrom(cell).
     */
    final CellPosition copyFrom(final Cell cell) {
        column = cell.getColumn();
        row = cell.getRow();
        return this;
    }

    /*============================================================================================*/
	/* save/restore state */
	/*============================================================================================*/


    CellPosition(final Bundle s, final String prefix) {
        // For prefix "tapped" the keys are "CellPosition_tapped_x" for the column and
        // "CellPosition_tapped_y" for the row. A key missing from the Bundle reads as 0.
        final String key = getClass().getSimpleName() + "_" + prefix + "_";
        column = s.getInt(key + "x");
        row = s.getInt(key + "y");
    }


    /**
     * Writes under the same keys the Bundle constructor reads, so restore must use the same
     * prefix. Two positions saved with one prefix overwrite each other.
     */
    public final void saveState(final Bundle s, final String prefix) {
        final String key = getClass().getSimpleName() + "_" + prefix + "_";

        s.putInt(key + "x", column);
        s.putInt(key + "y", row);
    }

    /*============================================================================================*/
	/* getter */
	/*============================================================================================*/


    public final int getColumn() {
        return column;
    }


    public final int getRow() {
        return row;
    }
}
