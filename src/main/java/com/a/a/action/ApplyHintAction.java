/*
 * Records a hint as per-cell differences between a reference grid and the SudokuGrid, applies them
 * and keeps what they replaced so undo can put it back. The first apply with a reference grid
 * compares all 81 cells and stores the new values and candidate sets. Later applies reuse those
 * stored maps, as does an action read from a stream, since the reference grid is transient and
 * never written. Cells are keyed by one byte, with the row in the high nibble and the column in
 * the low nibble. write and the stream constructor handle the four maps in the same order:
 * original values, original candidates, new values, new candidates.
 */
package com.a.a.action;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;
import java.util.HashMap;

import com.app.core.codec.GridCodec;
import com.app.core.grid.Cell;
import com.app.core.grid.SudokuGrid;

public final class ApplyHintAction extends Action {
    /**
     * Not serialized, and duplicate shares the same reference rather than copying it.
     */
    private transient com.soltevik.app.model.Grid2 grid;
    private transient HashMap<Byte, Integer> originalValues;
    private transient HashMap<Byte, BitSet> originalCandidates;
    private transient HashMap<Byte, Integer> newValues;
    private transient HashMap<Byte, BitSet> newCandidates;

    public final Action copy() {
        return duplicate();
    }

    public final Object clone() {
        return duplicate();
    }

    /**
     * Used only by duplicate, which fills in every field itself.
     */
    private ApplyHintAction() {}

    public ApplyHintAction(com.soltevik.app.model.Grid2 grid) {
        this.grid = grid;
    }

    private ApplyHintAction duplicate() {
        ApplyHintAction result = new ApplyHintAction();

        result.grid = grid;
        // HashMap.clone is shallow; the Integer values are immutable, but the BitSet values of the
        // candidate maps below stay shared between a copy and this action.
        result.originalValues = originalValues == null ? null : (HashMap<Byte, Integer>)originalValues.clone();
        result.originalCandidates = originalCandidates == null ? null : (HashMap<Byte, BitSet>)originalCandidates.clone();
        result.newValues = newValues == null ? null : (HashMap<Byte, Integer>)this.newValues.clone();
        result.newCandidates = newCandidates == null ? null : (HashMap<Byte, BitSet>)newCandidates.clone();

        return result;
    }

    public final void write(ObjectOutputStream outputStream) throws IOException {
        writeHeader(outputStream, ActionType.APPLY_HINT);
        writeValues(originalValues, outputStream);
        writeCandidates(originalCandidates, outputStream);
        writeValues(newValues, outputStream);
        writeCandidates(newCandidates, outputStream);
    }

    private static void writeValues(HashMap<Byte, Integer> values, ObjectOutputStream outputStream) throws IOException {
        // The count is one byte, and readValues reads it back as a signed byte. apply produces at
        // most 81 keys, which fits.
        outputStream.writeByte(values == null ? 0 : values.size());
        if (values == null) {
            return;
        }

        for (byte cell : values.keySet()) {
            // Packs the key into bits 8 to 15 and the value into the low 8 bits. Example: row 2,
            // column 5 gives key 0x25, and value 7 gives 0x2507. A value of -1 is stored as 0xFF
            // and comes back as -1 when readValues narrows it to a byte. A row-8 key such as 0x83
            // is negative as a byte, but the reader's 0xFF00 mask drops the sign-extended upper
            // bits.
            outputStream.writeInt((cell << 8) + (values.get(cell).intValue() & 0xFF));
        }
    }

    private static void writeCandidates(HashMap<Byte, BitSet> carry, ObjectOutputStream outputStream) throws IOException {
        // A null map is written as count 0 followed by an empty bit block.
        outputStream.writeByte(carry == null ? 0 : carry.size());
        if (carry == null) {
            carry = new HashMap<Byte, BitSet>();
        }

        // All entries share one bit stream: 8 key bits, then that cell's candidates as encoded by
        // GridCodec, which returns the next free offset.
        BitSet baseMarks = new BitSet();
        int offset = 0;
        for (byte cell : carry.keySet()) {
            int bit = 0;
            // The key bits go in most significant first, matching readByte. For example, 0x25
            // becomes 0,0,1,0,0,1,0,1.
            baseMarks.set(offset + bit++, (cell & 0x80) > 0);
            baseMarks.set(offset + bit++, (cell & 0x40) > 0);
            baseMarks.set(offset + bit++, (cell & 0x20) > 0);
            baseMarks.set(offset + bit++, (cell & 0x10) > 0);
            baseMarks.set(offset + bit++, (cell & 0x08) > 0);
            baseMarks.set(offset + bit++, (cell & 0x04) > 0);
            baseMarks.set(offset + bit++, (cell & 0x02) > 0);
            baseMarks.set(offset + bit++, (cell & 0x01) > 0);
            offset += bit;
            offset = GridCodec.writeCellCandidates(carry.get(cell), baseMarks, offset);
        }

        // The whole block, offset bits long, follows the count byte, which is the order
        // readCandidates reads them in.
        GridCodec.writeRowBits(outputStream, baseMarks, offset);
    }

    /**
     * The reference grid stays null, and readValues and readCandidates never return null. A read
     * action therefore replays its stored maps in apply, and undo also works on it.
     */
    public ApplyHintAction(ObjectInputStream inputSteam) throws IOException {
        originalValues = readValues(inputSteam);
        originalCandidates = readCandidates(inputSteam);
        newValues = readValues(inputSteam);
        newCandidates = readCandidates(inputSteam);
    }

    private static HashMap<Byte, Integer> readValues(ObjectInputStream inputStream) throws IOException {
        // With a count of 0 this returns an empty map, not null.
        byte size = inputStream.readByte();

        HashMap<Byte, Integer> values = new HashMap<Byte, Integer>();

        int input;
        byte cell;
        byte value;

        for (int count = 0; count < size; count++) {
            input = inputStream.readInt();
            // Takes the key back out of bits 8 to 15.
            cell = (byte)(((input & 0xFF00) >> 8) & 0xFF);
            value = (byte)(input & 0xFF);

            values.put(cell, (int)value);
        }

        return values;
    }

    private static HashMap<Byte, BitSet> readCandidates(ObjectInputStream inputSteam) throws IOException {
        HashMap<Byte, BitSet> carry = new HashMap<Byte, BitSet>();

        byte size = inputSteam.readByte();
        int offset = 0;
        BitSet baseMarks = GridCodec.readRowBits(inputSteam);
        for (int count = 0; count < size; count++) {
            // Rebuilds the 8-bit key, then skips the 8 bits it used, because readByte only
            // advances its own copy of offset.
            byte cell = (byte)readByte(baseMarks, offset);
            offset = offset + 8;
            BitSet candidates = new BitSet();
            offset = GridCodec.readCellCandidates(candidates, baseMarks, offset);
            carry.put(cell, candidates);
        }

        return carry;
    }

    /**
     * Reads 8 bits starting at offset, most significant first. Bits 0,0,1,0,0,1,0,1 give 0x25 =
     * 37. The caller must advance its own offset by 8.
     */
    private static int readByte(BitSet source, int offset) {
        int result = 0;
        int bitOffset = 0;

        while (bitOffset < 8) {
            result = (result << 1) + (source.get(offset++) ? 1 : 0);
            bitOffset++;
        }

        return result;
    }

    public final void apply(SudokuGrid sudokuGrid) {
        // With neither a reference grid nor stored new values, apply does nothing, so
        // originalValues stays null and undo also does nothing.
        if (grid != null || newValues != null) {
            // The comparison runs only once. Later applies, such as a redo, replay the same stored
            // differences.
            if (newValues == null) {
                // Compute values.
                newValues = new HashMap<Byte, Integer>();
                newCandidates = new HashMap<Byte, BitSet>();
                com.soltevik.app.model.Cell solutionCell;
                Cell sudokuCell;
                BitSet solutionCandidates;
                BitSet sourceCandidates;
                for (int c = 0; c < 9; c++) {
                    for (int r = 0; r < 9; r++) {
                        // Cell key: row in the high nibble, column in the low nibble.
                        byte value = (byte)((r << 4) + c);

                        solutionCell = grid.cellAt(r, c);
                        sudokuCell = sudokuGrid.cellAt(r, c);

                        int solutionValue = solutionCell.getValue();
                        // Only cells whose value differs get an entry. A new value of -1 is
                        // applied further down as clearValue rather than setValue.
                        if (sudokuCell.getValue() != solutionValue) {
                            newValues.put(value, solutionValue);
                        }

                        solutionCandidates = solutionCell.getCandidates();
                        sourceCandidates = sudokuCell.getCandidates();

                        // Count the candidates that differ between the solution and the cell, then restore.
                        solutionCandidates.xor(sourceCandidates);
                        int xorCount = solutionCandidates.cardinality();
                        solutionCandidates.xor(sourceCandidates);

                        // If any candidate differs, the solution candidates replace the cell's.
                        if (xorCount > 0) {
                            // The clone keeps the stored set separate from the BitSet that
                            // getCandidates returned.
                            BitSet candidates = (BitSet)solutionCandidates.clone();
                            newCandidates.put(value, candidates);
                        }
                    }
                }
            }

            // Apply.
            sudokuGrid.beginUpdate();

            // Set values.
            originalValues = new HashMap<Byte, Integer>();
            // Rebuilt on every apply, so undo restores the state that this particular apply
            // replaced.
            for (byte cell : newValues.keySet()) {
                int newValue = newValues.get(cell).intValue();
                // Decodes the key: for example, 0x83 gives row 8 and column 3. The masks also
                // handle keys that are negative as a byte.
                Cell sudokuCell = sudokuGrid.cellAt(((cell & 0xF0) >>> 4) & 0xF, cell & 0xF);
                originalValues.put(cell, sudokuCell.getValue());
                if (newValue == -1) {
                    sudokuCell.clearValue();
                } else {
                    sudokuCell.setValue(newValue);
                }
            }

            // Set candidates.
            originalCandidates = new HashMap<Byte, BitSet>();
            for (byte cell : newCandidates.keySet()) {
                BitSet newCandidate = newCandidates.get(cell);
                Cell sudokuCell = sudokuGrid.cellAt(((cell & 0xF0) >>> 4) & 0xF, cell & 0xF);
                // The current set is cloned before it is replaced, so the recorded set does not
                // depend on what setCandidates does with the cell's BitSet.
                originalCandidates.put(cell, (BitSet)sudokuCell.getCandidates().clone());
                sudokuCell.setCandidates(newCandidate);
            }

            sudokuGrid.endUpdate(true);
        }
    }

    /**
     * Does nothing when neither an apply nor the stream recorded the original values.
     */
    public final void undo(SudokuGrid sudokuGrid) {
        if (originalValues == null) {
            return;
        }
        sudokuGrid.beginUpdate();

        Cell sudokuCell;

        // Set values.
        for (byte cell : originalValues.keySet()) {
            int originalValue = originalValues.get(cell).intValue();
            sudokuCell = sudokuGrid.cellAt(((cell & 0xF0) >>> 4) & 0xF, cell & 0xF);
            if (originalValue == -1) {
                sudokuCell.clearValue();
            } else {
                sudokuCell.setValue(originalValue);
            }
        }

        // Set candidates.
        for (byte cell : originalCandidates.keySet()) {
            BitSet originalCandidate = originalCandidates.get(cell);
            sudokuCell = sudokuGrid.cellAt(((cell & 0xF0) >>> 4) & 0xF, cell & 0xF);
            sudokuCell.setCandidates(originalCandidate);
        }

        sudokuGrid.endUpdate(true);
    }

    public final long randomId() {
        // Each call returns a new pseudo-random value from 0 to Long.MAX_VALUE, so it is not a
        // stable identity for the action.
        return (long)Math.floor(Math.random() * Long.MAX_VALUE);
    }
}
