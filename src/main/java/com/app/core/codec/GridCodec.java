package com.app.core.codec;

import com.app.core.grid.Cell;
import com.app.core.grid.CellColor;
import com.app.core.grid.SudokuGrid;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

/**
 * Encodes and decodes candidate grids
 */
public final class GridCodec {
    /**
     * When a cell is set, this will remove the digit as a candidate from
     * peer cells in the given grid. If 'unique' is true, a peer that is left
     * with a single candidate has that digit removed from its own peers in turn.
     */
    public static void applyUniqueCandidates(SudokuGrid grid, int col, int row, int value, boolean unique) {
        applyUniqueCandidates(grid, col, row, value, unique, new BitSet());
    }

    private static void applyUniqueCandidates(SudokuGrid grid, int col, int row, int value, boolean unique,
                                              BitSet propagated) {
        for (int pi : grid.getPeers(col, row)) {
            if (pi != -1) {
                int r = pi / 9, c = pi % 9;
                Cell peer = grid.cellAt(c, r);
                final BitSet remaining = peer.removeCandidate(value);
                // If the removal left this cell with one candidate alone,
                // that digit is removed from its peers as well.
                if (unique && remaining.cardinality() == 1 && !propagated.get(pi)) {
                    propagated.set(pi);
                    int last = remaining.nextSetBit(0);
                    applyUniqueCandidates(grid, peer.getColumn(), peer.getRow(), last, unique, propagated);
                }
            }
        }
    }

    public static void writeRowBits(ObjectOutputStream stream, BitSet flags, int numBits) throws IOException {
        // Write out bytes until all bitflags are processed.
        short numBytes = (short) Math.ceil(numBits / 8.0);
        stream.writeByte(numBytes);

        int index = 0;
        for (int i = 0; i < numBytes; i++) {
            byte bitValue = 1;
            byte result = 0; // (Encoded as a byte for disk)
            for (int bit = 0; bit < 8; bit++, index++) {
                result += flags.get(index) ? bitValue : 0;
                bitValue <<= 1;
            }
            stream.writeByte(result);
        }
    }

    public static BitSet readRowBits(ObjectInputStream stream) throws IOException {
        // Unsigned byte in stream (0-255)
        short numBytes = (short) (stream.readByte() & 0xFF);
        BitSet result = new BitSet();
        // 'index' is the answer bitset index.
        int index = 0;
        for (int i = 0; i < numBytes; i++) {
            byte bitFlags = stream.readByte();
            for (int bit = 0; bit < 8; bit++, index++) {
                result.set(index, (bitFlags & 1) > 0);
                bitFlags = (byte) (bitFlags >>> 1);
            }
        }
        return result;
    }

    public static void writeBlockBits(ObjectOutputStream stream, BitSet bits) throws IOException {
        // Write two bytes, always.
        int index = 0;
        for (int pass = 0; pass < 2; pass++) {
            // Write one byte.
            byte bitValue = 1;
            byte result = 0; // (Encoded as a byte for disk)
            for (int bit = 0; bit < 8; bit++, index++) {
                result += bits.get(index) ? bitValue : 0;
                bitValue <<= 1;
            }
            stream.writeByte(result);
        }
    }

    public static BitSet readBlockBits(ObjectInputStream stream) throws IOException {
        // Read two bytes, always.
        BitSet result = new BitSet();
        int index = 0;
        for (int pass = 0; pass < 2; pass++) {
            // Read one byte
            byte bitFlags = stream.readByte();
            for (int bit = 0; bit < 8; bit++, index++) {
                result.set(index, (bitFlags & 1) > 0);
                bitFlags = (byte) (bitFlags >>> 1);
            }
        }
        return result;
    }

    public static int writeCellCandidates(BitSet candidates, BitSet bits, int index) {
        if (candidates.cardinality() == 0) {
            bits.clear(index++);
        } else {
            bits.set(index++);
            for (int i = 1; i <= 9; i++, index++) {
                bits.set(index, candidates.get(i));
            }
        }
        return index;
    }

    public static int readCellCandidates(BitSet candidates, BitSet bits, int index) {
        if (bits.get(index++)) {
            for (int i = 1; i <= 9; i++, index++) {
                candidates.set(i, bits.get(index));
            }
        } else {
            candidates.clear();
        }
        return index;
    }

    /**
     * Encodes the colors of a cell into the bit set, returning the new index pointer.
     * 1 bit - cell has any color information (1), or none at all (0).
     * If (1): 1 bit whether the cell has a color, followed by 3 bits color.byte if so.
     * <p/>
     * Then, 1 bit whether there are digit colors.
     * If (1) then -- for each digit: 1 bit to indicate a color,
     * if (1) then 3 bits -- color.byte
     */
    public static synchronized int writeCell(Cell cell, BitSet bits, int index) {
        final boolean haveColor = cell.getColor() != CellColor.NOCOLOR;
        final boolean haveDigitColors = cell.hasColors();

        // If there's a cell color, or *any* digit color
        if (haveColor || haveDigitColors) {
            bits.set(index++);

            if (haveColor) {
                bits.set(index++); // there is color information
                index = writeColorBits(bits, index, cell.getColor());
            } else {
                bits.clear(index++);  // there is no color information
            }

            if (haveDigitColors) {
                bits.set(index++); // there are digit color indicators...
                for (int digit = 1; digit <= 9; digit++) {
                    CellColor color = cell.getColorAt(digit);
                    if (color == null || color == CellColor.NOCOLOR) {
                        bits.clear(index++);
                    } else {
                        bits.set(index++); // This color is included.
                        index = writeColorBits(bits, index, color);
                    }
                }
            } else {
                bits.clear(index++);  // there are no digit colors..
            }
        } else {
            bits.clear(index++);
        }

        return index;
    }

    public static synchronized int readCell(Cell cell, BitSet bits, int index) {
        cell.setColor(CellColor.NOCOLOR);
        if (cell.hasColors()) {
            for (int digit = 1; digit <= 9; digit++) cell.setColorAt(digit, CellColor.NOCOLOR);
        }

        if (bits.get(index++)) {
            // Has color?
            if (bits.get(index++)) {
                // ... and what color is it?
                cell.setColor(readColor(bits, index));
                index += 3;
            }
            // Have digit colors?
            if (bits.get(index++)) {
                for (int digit = 1; digit <= 9; digit++) {
                    // Is this digit color included?
                    if (bits.get(index++)) {
                        cell.setColorAt(digit, readColor(bits, index));
                        index += 3;
                    }
                }
            }
        }
        return index;
    }

    private static int writeColorBits(BitSet bits, int index, CellColor color) {
        final byte val = color.getCode();
        bits.set(index++, (val & 0x04) > 0);
        bits.set(index++, (val & 0x02) > 0);
        bits.set(index++, (val & 0x01) > 0);
        return index;
    }

    private static CellColor readColor(BitSet bits, int index) {
        byte val = 0;
        if (bits.get(index++)) val += 4;
        if (bits.get(index++)) val += 2;
        if (bits.get(index++)) val += 1;
        return CellColor.fromCode(val);
    }
}
