/*
 * Clears the pencil marks of a single cell after copying them, and undo hands that copy back to
 * the cell. Row and column are packed into one byte, followed by the marks in GridCodec's block
 * format, which stores no separate length. It opens no grid update of its own, so a caller such as
 * ClearCellAction supplies one.
 */
package com.a.a.action;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

import com.app.core.codec.GridCodec;
import com.app.core.grid.Cell;
import com.app.core.grid.SudokuGrid;

public final class ClearPencilMarksAction extends Action {
    private int row;
    private int column;
    /**
     * Set only by apply or the stream constructor. write and undo need it set.
     */
    private BitSet marks;

    public final Action copy() {
        return duplicate();
    }

    public final Object clone() {
        return duplicate();
    }

    public ClearPencilMarksAction(int row, int column) {
        this.row = row;
        this.column = column;
    }

    ClearPencilMarksAction(ObjectInputStream inputSteam) throws IOException {
        byte coordinates = inputSteam.readByte();

        this.row = (coordinates & 0xF0) >>> 4;
        this.column = coordinates & 0x0F;
        // Unlike the whole-grid actions, no bit length is read here; the block format carries it.
        this.marks = GridCodec.readBlockBits(inputSteam);
    }

    public final void write(ObjectOutputStream outputStream) throws IOException {
        writeHeader(outputStream, ActionType.CLEAR_PENCIL_MARKS);
        // The row goes in the high nibble and the column in the low nibble, so row 2, column 5
        // becomes 0x25.
        outputStream.writeByte((row << 4) + column);
        GridCodec.writeBlockBits(outputStream, this.marks);
    }

    public final ClearPencilMarksAction duplicate() {
        ClearPencilMarksAction result = new ClearPencilMarksAction(this.row, this.column);
        // marks is null until apply or the stream constructor sets it, and duplicate keeps it
        // null.
        result.marks = this.marks == null ? null : (BitSet)this.marks.clone();
        return result;
    }

    public final void apply(SudokuGrid sudokuGrid) {
        Cell sudokuCell = sudokuGrid.cellAt(row, column);
        // The copy is taken before the clear, and it is what undo puts back.
        this.marks = (BitSet)sudokuCell.getCandidates().clone();
        sudokuCell.clearCandidates();
    }

    public final void undo(SudokuGrid sudokuGrid) {
        Cell sudokuCell = sudokuGrid.cellAt(row, column);
        // The stored BitSet itself is passed to setCandidates, not a copy.
        sudokuCell.setCandidates(this.marks);
    }

    public final long randomId() {
        // Returns a new random value on every call.
        return (long)Math.floor(Math.random() * Long.MAX_VALUE);
    }
}
