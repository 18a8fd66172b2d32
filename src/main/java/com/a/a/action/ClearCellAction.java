/*
 * Clears one cell completely by running a value clear and then a pencil-mark clear inside a single
 * grid update, and undoes them in reverse order. It is serialized as its own header followed by
 * each child's full serialized form. The stream constructor reads the children back with
 * readAction in that same order.
 */
package com.a.a.action;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.app.core.grid.SudokuGrid;

public final class ClearCellAction extends Action {
    private ClearValueAction clearValueAction;
    private ClearPencilMarksAction clearPencilMarksAction;

    public final Action copy() {
        return duplicate();
    }

    public final Object clone() {
        return duplicate();
    }

    public ClearCellAction(int row, int column, boolean isFixed, boolean hasCandidates) {
        // Highlighting is always off for the value clear made here.
        clearValueAction = new ClearValueAction(row, column, false, isFixed, hasCandidates);
        clearPencilMarksAction =  new ClearPencilMarksAction(row, column);
    }

    ClearCellAction(ObjectInputStream inputSteam) throws IOException {
        // The casts expect the two children in write's order; any other action type throws
        // ClassCastException.
        clearValueAction = (ClearValueAction)Action.readAction(inputSteam);
        clearPencilMarksAction = (ClearPencilMarksAction)Action.readAction(inputSteam);
    }

    private ClearCellAction() {
    }

    public final void write(ObjectOutputStream outputStream) throws IOException {
        Action.writeHeader(outputStream, ActionType.CLEAR_CELL);
        clearValueAction.write(outputStream);
        clearPencilMarksAction.write(outputStream);
    }

    private ClearCellAction duplicate() {
        ClearCellAction result = new ClearCellAction();

        // Each child is duplicated, so a copy does not share any recorded state with this action.
        result.clearValueAction = this.clearValueAction.duplicate();
        result.clearPencilMarksAction = this.clearPencilMarksAction.duplicate();

        return result;
    }

    public final void apply(SudokuGrid sudokuGrid) {
        // ClearValueAction opens its own nested update, while ClearPencilMarksAction opens none,
        // so this outer pair covers both children.
        sudokuGrid.beginUpdate();
        this.clearValueAction.apply(sudokuGrid);
        // Because this runs after the value clear, it records and clears this cell's set as left
        // by the candidate recompute when hasCandidates is true.
        this.clearPencilMarksAction.apply(sudokuGrid);
        sudokuGrid.endUpdate(true);
    }

    public final void undo(SudokuGrid sudokuGrid) {
        sudokuGrid.beginUpdate();
        // Reverse order: the value undo comes last, so the recomputed set that the pencil-mark
        // undo puts back is replaced by the candidates from before the clear.
        clearPencilMarksAction.undo(sudokuGrid);
        clearValueAction.undo(sudokuGrid);
        sudokuGrid.endUpdate(true);
    }

    public final long randomId() {
        // Returns a new random value on every call.
        return (long)Math.floor(Math.random() * Long.MAX_VALUE);
    }
}
