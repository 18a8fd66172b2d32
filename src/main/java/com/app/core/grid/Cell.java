/*
 * Models one grid square: its digit, whether the digit is a given, a candidate set over digits 1
 * to 9, a cell color and optional per-digit colors. Changes are reported through
 * Observable.notifyListeners. writeState and readState pack the cell into a shared BitSet,
 * starting at a caller-supplied index and returning the next free index. Cells must therefore be
 * read back in the order and with the version they were written in. Both hand the color bits off
 * to GridCodec, and a second constructor reads an older byte-stream format.
 */
package com.app.core.grid;

import com.app.core.codec.GridCodec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.BitSet;

public final class Cell extends Observable {
    private int column;
    private int row;

    private int value;
    private boolean given;
    private CellColor color;

    /**
     * Digit d is bit d, for d from 1 to 9.
     */
    private BitSet candidates;

    /**
     * Per-digit colors, indexed 1 to 9 in an array of ten and null until a digit color is first
     * set; hasColors reports only whether the array exists, not whether any entry holds a color.
     */
    private CellColor[] colors;

    public Cell(int column, int row) {
        this.column = column;
        this.row = row;
        clearValue();
        clearCandidates();
        color = CellColor.NOCOLOR;
    }

    /**
     * Reads the older layout: a state byte, a value byte, then candidates either as a String or as
     * a length-prefixed list of bytes. Any exception ends reading silently and keeps whatever was
     * set up to that point, so a bad stream yields a partly filled or empty cell.
     */
    Cell(ObjectInputStream in, int column, int row) {
        this(column, row);
        try {
            // read cell state
            CellState cs = CellState.fromCode(in.readByte());

            // set cell value
            byte value = in.readByte();
            // setValue ignores values outside 0 to 9, so such a byte leaves the cell empty; the
            // value counts as a given only when the state byte is 1.
            if (value == 0) clearValue();
            else setValue(value, cs.equals(CellState.GIVEN));

            // set cell candidates
            BitSet cnd = new BitSet();

            // First, try the String-style stored-candidates.
            try {
                String strCandidates = (String) in.readObject();
                cnd = parseCandidates(strCandidates);
            } catch (Exception e) {
                // Otherwise the candidates were stored as a list of bytes.
                cnd = readCandidateBits(in);
            }

            // Finally, set the candidate list.
            BitSet candidates = new BitSet();
            // Bit i of the stored set becomes candidate i + 1, so stored digits are read as
            // zero-based: a stored "04" sets bits 0 and 4 and yields candidates 1 and 5, while a
            // stored 9 is dropped.
            for (int i = 0; i < 9; i++)
                candidates.set(i + 1, cnd.get(i));
            setCandidates(candidates);
        } catch (Exception e) {
            // we mustn't crash in this case!
            // just forget about the cell data in case of a problem
        }
    }

    /**
     * Position, value, given flag and cell color are always copied. Candidates (cloned) and digit
     * colors (into a fresh array) are copied only when copyCandidates is true; otherwise the copy
     * keeps the constructor's empty set. The copy starts with no listeners.
     */
    protected final Cell copy(boolean copyCandidates) {
        Cell cell = new Cell(column, row);
        cell.given = given;
        cell.value = value;
        cell.color = color;
        if (copyCandidates) {
            cell.candidates = (BitSet) candidates.clone();
            if (colors != null) {
                cell.colors = new CellColor[10];
                for (int i = 1; i <= 9; i++) {
                    cell.colors[i] = colors[i];
                }
            }
        }
        return cell;
    }

    /**
     * Colors take no part in equality.
     */
    public final boolean equals(Object o) {
        if (!(o instanceof Cell)) return false;
        Cell c = (Cell) o;
        return c.given == given &&
                c.column == column &&
                c.row == row &&
                c.value == value &&
                c.candidates.equals(candidates);
    }

    /**
     * After a leading presence bit of 1, a given writes its 4-bit digit. Otherwise 1,1 follows,
     * then one of three forms: 0 plus the digit when there are no candidates, 1,0 plus nine
     * candidate bits for an empty cell, or 1,1 plus digit and candidates. Example: a non-given 5
     * with candidates 2 and 7 writes 1 11 11 0101 010000100, which is 18 bits, before the color
     * bits. cellValue is 1 when the cell is empty.
     */
    final synchronized int writeState(BitSet bits, int index) {
        // Returns the new index.
        // Omit writing the state if the cell is empty and has no candidates.

        // Whether we have candidates, and whether the cell is empty, respectively.
        int candidateValue = getCandidates().cardinality() > 0 ? 1 : 0,
                cellValue = isEmpty() ? 1 : 0;

        // Unless cell is empty without candidates, write the cell state
        if ((!isEmpty()) || (candidateValue != 0)) {
            bits.set(index++);

            // If value is non-empty and cell is a given
            if ((!isEmpty()) && isGiven()) {
                index = writeDigit(bits, index);
            } else {
                // Two set bits mark a value above nine,
                // which tells the reader that this is no given.
                bits.set(index++);
                bits.set(index++);
                if (candidateValue == 0) {
                    // there are no candidates: write the value only
                    bits.clear(index++);
                    // This 0 lands in the 0x2 position of the reader's first 4-bit value, which
                    // tells readState to step back one bit and reread the digit.
                    index = writeDigit(bits, index);
                } else if (cellValue != 0) {
                    // cell is empty: write the candidates only
                    bits.set(index++);
                    bits.clear(index++);
                    // With the two marker bits before it, this reads as 1110, or 14: an empty cell
                    // with candidates.
                    index = writeCandidates(bits, index);
                } else {
                    // there is a value.
                    bits.set(index++);
                    bits.set(index++);
                    // ... next, write the actual value
                    index = writeDigit(bits, index);
                    // ... also, write the candidates.
                    index = writeCandidates(bits, index);
                }
            }
        } else {
            // cell is empty and has no candidates.
            // Write out one boolean, zero
            bits.clear(index++);
        }

        // Color bits follow in every case, even after the single 0 of an empty cell.
        index = GridCodec.writeCell(this, bits, index);
        return index;
    }

    private int writeDigit(BitSet bits, int index) {
        // The value is written as a 4-bit value
        bits.set(index++, (value & 0x8) > 0);  // 8
        bits.set(index++, (value & 0x4) > 0);  // 4
        bits.set(index++, (value & 0x2) > 0);  // 2
        bits.set(index++, (value & 0x1) > 0);  // 1
        return index;
    }

    private int writeCandidates(BitSet bits, int index) {
        for (int i = 1; i <= 9; i++, index++) {
            bits.set(index, candidates.get(i));
        }
        return index;
    }

    /**
     * Value, given and candidates are reset by direct assignment, so these steps notify no
     * listeners. Streams of version 2 or lower carry no color bits and leave the cell's colors as
     * they were.
     */
    final synchronized int readState(BitSet bits, int index, byte versionRead) {
        value = 0;
        given = false;
        candidates = new BitSet(10);

        if (bits.get(index++)) {
            index = readDigit(bits, index);
            // The first 4-bit read picks the case: 0 to 9 is a given, 12 or 13 a value without
            // candidates, 14 an empty cell with candidates, and 15 a value with candidates;
            // writeState never produces 10 or 11.
            if (value <= 9) {
                // A 4-bit value of 0 - 9 is a given
                given = true;
            } else if ((value & 0x2) == 0) {
                // no candidates: the value starts one bit earlier
                index--;
                // The fourth bit already read was the digit's first bit, which is why index
                // stepped back.
                index = readDigit(bits, index);
            } else if ((value & 0x1) == 0) {
                // empty cell & candidates
                value = 0;
                index = readCandidates(bits, index);
            } else {
                // value & candidates
                index = readCandidates(bits, readDigit(bits, index));
            }
        }

        // If this is version 3 or later, read the cell colors.
        if (versionRead > 2)
            index = GridCodec.readCell(this, bits, index);
        return index;
    }

    private int readDigit(BitSet bits, int index) {
        value = bits.get(index++) ? 0x8 : 0;   // 8
        value += bits.get(index++) ? 0x4 : 0;  // 4
        value += bits.get(index++) ? 0x2 : 0;  // 2
        value += bits.get(index++) ? 0x1 : 0;  // 1
        return index;
    }

    private int readCandidates(BitSet bits, int index) {
        for (int i = 1; i <= 9; i++) {
            candidates.set(i, bits.get(index++));
        }

        return index;
    }

    /**
     * Sets one bit per character at its code minus '0', so "37" sets bits 3 and 7; a character
     * below '0' gives a negative index, which makes BitSet.set throw.
     */
    private static BitSet parseCandidates(String candidates) {
        BitSet result = new BitSet(candidates.length());
        for (int i = 0; i < candidates.length(); i++) {
            result.set(candidates.charAt(i) - '0');
        }
        return result;
    }

    /**
     * A signed length byte followed by that many bytes, each set as a bit index; a negative length
     * or entry throws, and the constructor's outer catch absorbs it.
     */
    private static BitSet readCandidateBits(ObjectInputStream in)
            throws IOException {
        int length = in.readByte();
        BitSet result = new BitSet(length);
        for (int i = 0; i < length; i++) {
            result.set(in.readByte());
        }
        return result;
    }

    public final void setValue(int value) {
        setValue(value, given);
    }

    /**
     * Values outside 0 to 9 are ignored without notification; 0 empties the cell but still stores
     * the given argument.
     */
    public final synchronized void setValue(int value, boolean given) {
        // value == 0 means 'remove value'

        if (value >= 0 && value <= 9) {
            this.given = given;
            this.value = value;
            notifyListeners();
        }
    }

    public final int getValue() {
        return value;
    }

    public final synchronized void clearValue() {
        given = false;
        value = 0;
        notifyListeners();
    }

    /**
     * Stores the caller's set itself, so later changes to that set alter this cell without a
     * notification.
     */
    public final synchronized void setCandidates(BitSet candidates) {
        this.candidates = candidates;
        notifyListeners();
    }

    public final synchronized void fillCandidates() {
        candidates.set(1, 10);
        notifyListeners();
    }

    public final synchronized BitSet toggleCandidate(int value) {
        if (value > 0 && value <= 9) {
            candidates.flip(value);
            notifyListeners();
        }
        return candidates;
    }

    /**
     * GridCodec.applyUniqueCandidates reads the cardinality of this returned live set to find
     * cells left with one candidate.
     */
    public final synchronized BitSet removeCandidate(int value) {
        if (value > 0 && value <= 9) {
            candidates.set(value, false);
            notifyListeners();
        }
        return candidates;
    }

    public final synchronized void clearCandidates() {
        candidates = new BitSet(10);
        notifyListeners();
    }

    public final BitSet getCandidates() {
        return candidates;
    }

    public final synchronized boolean hasCandidate(int value) {
        if (value <= 0 || value > 9) return false;
        return candidates.get(value);
    }

    public final synchronized boolean hasCandidates() {
        // return whether or not ANY candidates are set.
        return candidates.cardinality() > 0;
    }

    public final CellColor getColor() {
        return color == null ? CellColor.NOCOLOR : color;
    }

    public final void setColor(CellColor color) {
        this.color = color;
        notifyListeners();
    }

    public final void toggleColor(CellColor color) {
        CellColor oldColor = getColor();
        if (oldColor.equals(color)) {
            setColor(CellColor.NOCOLOR);
        } else {
            setColor(color);
        }
    }

    public final boolean hasColors() {
        return colors != null;
    }

    public final CellColor getColorAt(int value) {
        CellColor color = colors == null ? CellColor.NOCOLOR : colors[value];
        return color == null ? CellColor.NOCOLOR : color;
    }

    /**
     * Allocates the array on first use, so even storing NOCOLOR makes hasColors true, and
     * GridCodec.writeCell then writes the digit-color block.
     */
    public final void setColorAt(int value, CellColor color) {
        ensureColors()[value] = color;
        notifyListeners();
    }

    public final void toggleColorAt(int value, CellColor color) {
        CellColor oldColor = getColorAt(value);
        if (oldColor.equals(color)) {
            ensureColors()[value] = CellColor.NOCOLOR;
            notifyListeners();
        } else {
            setColorAt(value, color);
        }
    }

    /**
     * beginUpdate holds back the notifications from setColor and clearColors, and endUpdate(true)
     * sends one. Value and candidates are untouched.
     */
    public final void resetCell() {
        beginUpdate();
        setColor(CellColor.NOCOLOR);
        clearColors();
        endUpdate(true);
    }

    private void clearColors() {
        colors = null;
        notifyListeners();
    }

    private CellColor[] ensureColors() {
        if (colors == null) {
            colors = new CellColor[10];
        }
        return colors;
    }

    public final int getColumn() {
        return column;
    }

    public final int getRow() {
        return row;
    }

    public final boolean isGiven() {
        return given;
    }

    public final boolean isEmpty() {
        return value == 0;
    }

    /**
     * Givens keep their value and candidates; every cell loses its colors. Each step notifies on
     * its own because no update batch is opened.
     */
    public final synchronized void clearUserData() {
        if (!isGiven()) {
            clearValue();
            clearCandidates();
        }
        setColor(CellColor.NOCOLOR);
        clearColors();
        notifyListeners();
    }

    /**
     * Row and column are shown 1-based: row 0, column 4, value 7 gives "R1C5: 7".
     */
    public final String toString() {
        return 'R' + Integer.toString(row + 1) + 'C' + Integer.toString(column + 1) + ": " + value;
    }

    /**
     * The stream constructor tests only for GIVEN; any code other than 0, 1 or 2 maps to SOLVED.
     */
    private enum CellState implements Serializable {
        EMPTY, GIVEN, SET, SOLVED;

        public static CellState fromCode(byte code) {
            switch (code) {
                case (byte) 0:
                    return EMPTY;
                case (byte) 1:
                    return GIVEN;
                case (byte) 2:
                    return SET;
                default:
                    return SOLVED;
            }
        }
    }
}
