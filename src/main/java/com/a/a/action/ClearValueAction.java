/*
 * Clears one cell's value, remembering the old value and given flag so undo can set them back.
 * When hasCandidates is true, apply also recomputes candidates for the whole grid through a nested
 * ComputeCandidatesAction, and undo reverses that too. write stores the cell fields and flags,
 * then a boolean that says whether the nested action follows. The stream constructor reads them in
 * exactly that order.
 */
package com.a.a.action;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.app.core.grid.Cell;
import com.app.core.grid.SudokuGrid;

public final class ClearValueAction extends Action {
    private int row;
    private int column;
    /**
     * The value returned by getValue, narrowed to a byte.
     */
    private byte value;
    /**
     * Holds isGiven from apply time, so undo restores the given flag as well as the value.
     */
    private boolean wasFilled;

    private boolean highlight = false;
    private boolean isFixed = false;

    private boolean hasCandidates = false;
    /**
     * Created only by apply when hasCandidates is true, or read from the stream.
     */
    private ComputeCandidatesAction computeAction;

    public final Action copy() {
        return duplicate();
    }

    public final Object clone() {
        return duplicate();
    }

    public ClearValueAction(int row, int column, boolean highlight, boolean isFixed, boolean hasCandidates) {
        this.row = row;
        this.column = column;

        this.highlight = highlight;
        this.isFixed = isFixed;

        this.hasCandidates = hasCandidates;
    }

    ClearValueAction(ObjectInputStream inputSteam) throws IOException {
        // Row and column are separate bytes here, unlike the nibble packing used by other actions.
        this.row = inputSteam.readByte();
        this.column = inputSteam.readByte();
        this.value = inputSteam.readByte();
        this.wasFilled = inputSteam.readBoolean();
        this.highlight = inputSteam.readBoolean();
        this.isFixed = inputSteam.readBoolean();
        this.hasCandidates = inputSteam.readBoolean();
        // This flag says whether a serialized ComputeCandidatesAction follows.
        boolean computeCandidates = inputSteam.readBoolean();
        this.computeAction = computeCandidates ? (ComputeCandidatesAction)Action.readAction(inputSteam) : null;
    }

    public final void write(ObjectOutputStream outputStream) throws IOException {
        writeHeader(outputStream, ActionType.CLEAR_VALUE);
        outputStream.writeByte(row);
        outputStream.writeByte(column);
        outputStream.writeByte(value);
        outputStream.writeBoolean(wasFilled);
        outputStream.writeBoolean(highlight);
        outputStream.writeBoolean(isFixed);
        outputStream.writeBoolean(hasCandidates);
        // computeAction is null before apply and whenever hasCandidates is false.
        if (this.computeAction != null) {
            outputStream.writeBoolean(true);
            this.computeAction.write(outputStream);
        } else {
            outputStream.writeBoolean(false);
        }
    }

    public final ClearValueAction duplicate() {
        ClearValueAction result = new ClearValueAction(this.row, this.column, this.highlight, this.isFixed, this.hasCandidates);

        result.value = this.value;
        result.wasFilled = this.wasFilled;
        // The nested action is duplicated, so copies do not share its recorded candidates.
        result.computeAction = this.computeAction != null ? this.computeAction.duplicate() : null;

        return result;
    }

    public final void apply(SudokuGrid sudokuGrid) {
        sudokuGrid.beginUpdate();

        Cell sudokuCell = sudokuGrid.cellAt(row, column);
        // Value and given flag are captured before clearValue erases them.
        this.value = (byte)sudokuCell.getValue();
        this.wasFilled = sudokuCell.isGiven();
        sudokuCell.clearValue();

        // Candidates are recomputed after the clear, so the emptied cell is included.
        if (this.hasCandidates) {
            // A new nested action is created on each apply, so a redo records the candidates as
            // they are at that moment.
            this.computeAction = new ComputeCandidatesAction(this.highlight);
            this.computeAction.apply(sudokuGrid);
        }

        sudokuGrid.endUpdate(true);
    }

    public final void undo(SudokuGrid sudokuGrid) {
        sudokuGrid.beginUpdate();

        Cell sudokuCell = sudokuGrid.cellAt(row, column);
        // Passing wasFilled puts back the given flag as well as the value.
        sudokuCell.setValue(this.value, this.wasFilled);

        // When hasCandidates is true, apply or the stream must already have set computeAction
        // before undo is called.
        if (this.hasCandidates) {
            this.computeAction.undo(sudokuGrid);
        }

        sudokuGrid.endUpdate(true);
    }

    public final long randomId() {
        // Returns a new random value on every call.
        return (long)Math.floor(Math.random() * Long.MAX_VALUE);
    }
}
