/*
 * Resets all 81 cells after encoding each one's state with GridCodec.writeCell into one BitSet,
 * column by column, and undo decodes them back with readCell in the same order. offset tracks the
 * total bit length. write stores it as a short followed by the bits, and the stream constructor
 * reads them back. Listeners are notified once each update has ended.
 */
package com.a.a.action;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

import com.app.core.codec.GridCodec;
import com.app.core.grid.Cell;
import com.app.core.grid.SudokuGrid;

public final class ClearColorsAction extends Action {
    /**
     * Total number of bits used by all encoded cells.
     */
    private int offset;
    private BitSet marks;

    public final Action copy() {
        return duplicate();
    }

    public final Object clone() {
        return duplicate();
    }

    public ClearColorsAction() {
       this.offset = 0;
       this.marks = new BitSet();
    }

    ClearColorsAction(ObjectInputStream inputSteam) throws IOException {
        this.offset = inputSteam.readShort();
        this.marks = GridCodec.readRowBits(inputSteam);
    }

    public final void write(ObjectOutputStream outputStream) throws IOException {
        writeHeader(outputStream, ActionType.CLEAR_COLORS);
        outputStream.writeShort(this.offset);
        GridCodec.writeRowBits(outputStream, this.marks, this.offset);
    }

    private ClearColorsAction duplicate() {
        ClearColorsAction result = new ClearColorsAction();

        result.offset = this.offset;
        result.marks = (BitSet)this.marks.clone();

        return result;
    }

    public final void apply(SudokuGrid sudokuGrid) {
        sudokuGrid.beginUpdate();

        // Cleared so that a repeated apply re-records the grid instead of appending.
        this.marks.clear();
        this.offset = 0;
        // This column-major order must stay identical to undo's, because the cells share one bit
        // stream.
        for (int c = 0; c < 9; c++) {
            for (int r = 0; r < 9; r++) {
                Cell sudokuCell = sudokuGrid.cellAt(r, c);
                this.offset = GridCodec.writeCell(sudokuCell, this.marks, this.offset);
                // Each cell is reset only after its state is encoded.
                sudokuCell.resetCell();
            }
        }

        sudokuGrid.endUpdate(true);
        sudokuGrid.notifyListeners();
    }

    public final void undo(SudokuGrid sudokuGrid) {
        sudokuGrid.beginUpdate();

        int offset = 0;
        for (int c = 0; c < 9; c++) {
            for (int r = 0; r < 9; r++) {
                Cell sudokuCell = sudokuGrid.cellAt(r, c);
                // Each readCell returns where the next cell's bits begin.
                offset = GridCodec.readCell(sudokuCell, this.marks, offset);
            }
        }

        sudokuGrid.endUpdate(true);
        sudokuGrid.notifyListeners();
    }

    public final long randomId() {
        // Returns a new random value on every call.
        return (long)Math.floor(Math.random() * Long.MAX_VALUE);
    }
}
