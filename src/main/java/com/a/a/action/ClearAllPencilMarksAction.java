/*
 * Clears every cell's pencil marks after packing all 81 candidate sets into one BitSet, and undo
 * unpacks them in the same order. The cells are visited column by column. offset counts the bits
 * written so far and becomes the stored length. write stores that length as a short followed by
 * the bits, and the stream constructor reads them back in the same order.
 */
package com.a.a.action;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

import com.app.core.codec.GridCodec;
import com.app.core.grid.Cell;
import com.app.core.grid.SudokuGrid;

public final class ClearAllPencilMarksAction extends Action {
    /**
     * Number of bits in marks that are in use. It is written as a short, so the block length must
     * fit in 16 bits.
     */
    private int offset;
    private BitSet marks;

    public final Action copy() {
        return duplicate();
    }

    public final Object clone() {
        return duplicate();
    }

    public ClearAllPencilMarksAction() {
        this.offset = 0;
        this.marks = new BitSet();
    }

    ClearAllPencilMarksAction(ObjectInputStream inputSteam) throws IOException {
        this.offset = inputSteam.readShort();
        this.marks = GridCodec.readRowBits(inputSteam);
    }

    public final void write(ObjectOutputStream outputStream) throws IOException {
        writeHeader(outputStream, ActionType.CLEAR_ALL_PENCIL_MARKS);
        outputStream.writeShort(this.offset);
        GridCodec.writeRowBits(outputStream, this.marks, this.offset);
    }

    private ClearAllPencilMarksAction duplicate() {
        ClearAllPencilMarksAction result = new ClearAllPencilMarksAction();

        result.offset = this.offset;
        result.marks = (BitSet)this.marks.clone();

        return result;
    }

    public final void apply(SudokuGrid sudokuGrid) {
        sudokuGrid.beginUpdate();

        // Reset first, so that a repeated apply records the current grid instead of appending to
        // an earlier recording.
        this.marks.clear();
        this.offset = 0;
        // The column-major order here must match undo exactly, or the sets are unpacked into the
        // wrong cells.
        for (int c = 0; c < 9; c++) {
            for (int r = 0; r < 9; r++) {
                Cell sudokuCell = sudokuGrid.cellAt(r, c);
                // Each set is recorded before it is cleared.
                this.offset = GridCodec.writeCellCandidates(sudokuCell.getCandidates(), this.marks, this.offset);
                sudokuCell.clearCandidates();
            }
        }

        sudokuGrid.endUpdate(true);
    }

    public final void undo(SudokuGrid sudokuGrid) {
        sudokuGrid.beginUpdate();

        int offset = 0;
        for (int c = 0; c < 9; c++) {
            for (int r = 0; r < 9; r++) {
                Cell sudokuCell = sudokuGrid.cellAt(r, c);
                // Undo writes into the set that getCandidates returns rather than calling
                // setCandidates.
                offset = GridCodec.readCellCandidates(sudokuCell.getCandidates(), this.marks, offset);
            }
        }

        sudokuGrid.endUpdate(true);
    }

    public final long randomId() {
        // Returns a new random value on every call.
        return (long)Math.floor(Math.random() * Long.MAX_VALUE);
    }
}
