/*
 * Resets one cell after encoding its state with GridCodec.writeCell, and undo decodes that state
 * back with readCell. Row and column are packed into one byte, row in the high nibble. write
 * stores the packed byte, the bit length as a short and the bits, and the stream constructor reads
 * them in that order.
 */
package com.a.a.action;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

import com.app.core.codec.GridCodec;
import com.app.core.grid.Cell;
import com.app.core.grid.SudokuGrid;

public final class ClearCellColorsAction extends Action {
    private int row;
    private int column;
    /**
     * Number of bits the encoded cell takes in marks.
     */
    private int offset;
    private BitSet marks;

    public final Action copy() {
        return duplicate();
    }

    public final Object clone() {
        return duplicate();
    }

    public ClearCellColorsAction(int row, int column) {
        this.row = row;
        this.column = column;
        this.offset = 0;
        this.marks = new BitSet();
    }

    ClearCellColorsAction(ObjectInputStream inputSteam) throws IOException {
        byte coordinates = inputSteam.readByte();

        // Unpacks the nibbles. A row-8 byte such as 0x83 is negative, but masking with 0xF0 still
        // gives row 8, and 0x0F gives column 3.
        this.row = (coordinates & 0xF0) >>> 4;
        this.column = coordinates & 0x0F;
        this.offset = inputSteam.readShort();
        this.marks = GridCodec.readRowBits(inputSteam);
    }

    public final void write(ObjectOutputStream outputStream) throws IOException {
        writeHeader(outputStream, ActionType.CLEAR_CELL_COLORS);
        // Example: row 4, column 7 is written as 0x47. Values from 0 to 15 fit in each nibble.
        outputStream.writeByte((this.row << 4) + this.column);
        outputStream.writeShort(this.offset);
        GridCodec.writeRowBits(outputStream, this.marks, this.offset);
    }

    private ClearCellColorsAction duplicate() {
        ClearCellColorsAction result = new ClearCellColorsAction(this.row, this.column);

        result.offset = this.offset;
        result.marks = (BitSet)this.marks.clone();

        return result;
    }

    public final void apply(SudokuGrid sudokuGrid) {
        sudokuGrid.beginUpdate();

        // Cleared so that a repeated apply records a fresh snapshot.
        this.marks.clear();
        this.offset = 0;
        Cell sudokuCell = sudokuGrid.cellAt(this.row, this.column);
        this.offset = GridCodec.writeCell(sudokuCell, this.marks, this.offset);
        // The cell is reset only after its state has been encoded.
        sudokuCell.resetCell();

        sudokuGrid.endUpdate(true);
        sudokuGrid.notifyListeners();
    }

    public final void undo(SudokuGrid sudokuGrid) {
        sudokuGrid.beginUpdate();

        int offset = 0;
        Cell sudokuCell = sudokuGrid.cellAt(this.row, this.column);
        // Decoding starts at bit 0, and the returned offset is not needed because only one cell is
        // stored.
        GridCodec.readCell(sudokuCell, this.marks, offset);

        sudokuGrid.endUpdate(true);
        sudokuGrid.notifyListeners();
    }

    public final long randomId() {
        // Returns a new random value on every call.
        return (long)Math.floor(Math.random() * Long.MAX_VALUE);
    }
}
