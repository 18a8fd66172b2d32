/*
 * Rebuilds candidates for the whole grid and keeps the previous ones for undo. apply first records
 * every cell's current candidates column by column into one BitSet and fills each cell's
 * candidates. A second pass then calls GridCodec.applyUniqueCandidates for each non-empty cell,
 * passing autoRemove. undo unpacks the recorded sets in the same column-major order. write stores
 * the bit length as a short followed by the bits.
 */
package com.a.a.action;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

import com.app.core.codec.GridCodec;
import com.app.core.grid.Cell;
import com.app.core.grid.SudokuGrid;

public final class ComputeCandidatesAction extends Action {
    private int offset;
    private BitSet candidates;
    /**
     * Passed to applyUniqueCandidates. It is not serialized.
     */
    private boolean autoRemove;

    public final Action copy() {
        return duplicate();
    }

    public final Object clone() {
        return duplicate();
    }

    public ComputeCandidatesAction(boolean autoRemove) {
        this.autoRemove = autoRemove;

        this.offset = 0;
        this.candidates = new BitSet();
    }

    ComputeCandidatesAction(ObjectInputStream inputSteam) throws IOException {
        // autoRemove is not in the stream, so an action read here has it false.
        this.offset = inputSteam.readShort();
        this.candidates = GridCodec.readRowBits(inputSteam);
    }

    public final void write(ObjectOutputStream outputStream) throws IOException {
        writeHeader(outputStream, ActionType.COMPUTE_CANDIDATES);
        outputStream.writeShort(this.offset);
        GridCodec.writeRowBits(outputStream, this.candidates, this.offset);
    }

    public final ComputeCandidatesAction duplicate() {
        ComputeCandidatesAction result = new ComputeCandidatesAction(this.autoRemove);

        result.offset = this.offset;
        result.candidates = (BitSet)this.candidates.clone();

        return result;
    }

    public final void apply(SudokuGrid sudokuGrid) {
        sudokuGrid.beginUpdate();

        Cell sudokuCell;
        // Cleared so that a repeated apply records the current grid instead of appending.
        this.candidates.clear();
        this.offset = 0;

        for (int c = 0; c < 9; c++) {
            for (int r = 0; r < 9; r++) {
                sudokuCell = sudokuGrid.cellAt(r, c);
                // Each cell's set is recorded before fillCandidates replaces it.
                this.offset = GridCodec.writeCellCandidates(sudokuCell.getCandidates(), this.candidates, this.offset);
                sudokuCell.fillCandidates();
            }
        }

        // This is a separate pass that starts only after every cell is filled, so nothing in the
        // fill loop runs after any applyUniqueCandidates call.
        for (int c = 0; c < 9; c++) {
            for (int r = 0; r < 9; r++) {
                sudokuCell = sudokuGrid.cellAt(r, c);
                // Only cells that hold a value take part in this pass.
                if (!sudokuCell.isEmpty()) {
                    GridCodec.applyUniqueCandidates(sudokuGrid, r, c, sudokuCell.getValue(), this.autoRemove);
                }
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
                // Must walk the cells in the same column-major order as apply, or recorded sets
                // land in the wrong cells.
                offset = GridCodec.readCellCandidates(sudokuCell.getCandidates(), this.candidates, offset);
            }
        }

        sudokuGrid.endUpdate(true);
    }

    public final long randomId() {
        // Returns a new random value on every call.
        return (long)Math.floor(Math.random() * Long.MAX_VALUE);
    }
}
