/*
 * Holds a fixed 128-bit set in two longs, indices 0 to 63 in lowBits and 64 to 127 in highBits.
 * set and get choose the word by comparing the index with 64, then apply the bitMasks entry for
 * the offset within that word. equals and hashCode compare and mix both words, and toString
 * reports only indices 0 to 80. Cloning copies the two primitive fields through Object.clone, so a
 * clone shares no state with its source.
 */
package com.soltevik.app.als;

import java.io.Serializable;

public final class BitSet128 implements Serializable, Cloneable{
	private static final long serialVersionUID = -8616033004031821648L;

	/**
	 * Entry i equals 1L << i; indices outside 0 to 63 into this table throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static long[] bitMasks = new long[]{
        0x0000000000000001L, 0x0000000000000002L,
        0x0000000000000004L, 0x0000000000000008L,
        0x0000000000000010L, 0x0000000000000020L,
        0x0000000000000040L, 0x0000000000000080L,
        0x0000000000000100L, 0x0000000000000200L,
        0x0000000000000400L, 0x0000000000000800L,
        0x0000000000001000L, 0x0000000000002000L,
        0x0000000000004000L, 0x0000000000008000L,
        0x0000000000010000L, 0x0000000000020000L,
        0x0000000000040000L, 0x0000000000080000L,
        0x0000000000100000L, 0x0000000000200000L,
        0x0000000000400000L, 0x0000000000800000L,
        0x0000000001000000L, 0x0000000002000000L,
        0x0000000004000000L, 0x0000000008000000L,
        0x0000000010000000L, 0x0000000020000000L,
        0x0000000040000000L, 0x0000000080000000L,
        0x0000000100000000L, 0x0000000200000000L,
        0x0000000400000000L, 0x0000000800000000L,
        0x0000001000000000L, 0x0000002000000000L,
        0x0000004000000000L, 0x0000008000000000L,
        0x0000010000000000L, 0x0000020000000000L,
        0x0000040000000000L, 0x0000080000000000L,
        0x0000100000000000L, 0x0000200000000000L,
        0x0000400000000000L, 0x0000800000000000L,
        0x0001000000000000L, 0x0002000000000000L,
        0x0004000000000000L, 0x0008000000000000L,
        0x0010000000000000L, 0x0020000000000000L,
        0x0040000000000000L, 0x0080000000000000L,
        0x0100000000000000L, 0x0200000000000000L,
        0x0400000000000000L, 0x0800000000000000L,
        0x1000000000000000L, 0x2000000000000000L,
        0x4000000000000000L, 0x8000000000000000L
    };

    /**
     * Bits 0 to 63; highBits below holds indices 64 to 127 at offset index - 64.
     */
    protected long lowBits = 0L;
    protected long highBits = 0L;

    @Override
    public final Object clone() {
        return copy();
    }

    private BitSet128 copy() {
		try {
	        // Object.clone copies both long fields; the null branch is not reached because the
	        // class implements Cloneable.
	        BitSet128 s = (BitSet128) super.clone();
	        return s;
		} catch (CloneNotSupportedException e) {
			return null;
		}
    }
	/**
	 * @param index
	 */
	public final void set(int index) {
        // Example: index 70 sets highBits bit 6, index 5 sets lowBits bit 5; an index of 128 or
        // more, or below 0, overruns the mask table.
        if (index >= 64) {
            highBits |= bitMasks[index - 64];
        } else {
            lowBits |= bitMasks[index];
        }
	}

	/**
	 * Returns the value of the bit with the specified index. The value is true
     * if the bit with the index is currently set in this set; otherwise, the
     * result is false.
	 * 
	 * @param index
	 * @return
	 */
	public final boolean get(int index) {
        // Starts as true and is cleared when the masked word is zero.
        boolean inSet = true;
        if (index >= 64) {
            if ((highBits & bitMasks[index - 64]) == 0) {
                inSet = false;
            }
        } else {
            if ((lowBits & bitMasks[index]) == 0) {
                inSet = false;
            }
        }
        return inSet;
		
	}

	/**
	 * @param other
	 * @return
	 */
	@Override
	public final boolean equals(Object other) {
		BitSet128 that = (BitSet128) other;
		return this.lowBits == that.lowBits && this.highBits == that.highBits;
	}

	@Override
	public final int hashCode() {
		// Folds the two words into one int: lowBits 1 and highBits 0 give h 31, hash 31.
		long h = lowBits * 31 + highBits;
		return (int) (h ^ (h >>> 32));
	}
	
	/**
	 * @param other
	 * @return
	 */
	public final boolean intersects(BitSet128 other) {
      // True when any index is set in both sets, checked word by word.
      return (lowBits & other.lowBits) != 0 || (highBits & other.highBits) != 0;
	}
	
	/**
	 * Lists the set indices (0 to 80), separated by spaces.
	 * 
	 * @return
	 */
	@Override
	public final String toString() {
        // 81 slots suffice because only indices 0 to 80 are scanned: 64 in lowBits and 17 in
        // highBits; bits above 80 are never listed.
        int[] values = new int[81];
        int count = 0;
        for (int index = 0; index < 64; index++) {
            if ((lowBits & bitMasks[index]) != 0) {
                values[count++] = index;
            }
        }
        for (int index = 0; index < 17; index++) {
            if ((highBits & bitMasks[index]) != 0) {
                values[count++] = index + 64;
            }
        }
        String s;
        // Bits 3 and 65 give "3 65"; an empty set gives "empty!".
        if (count == 0) {
            s = "empty!";
        } else {
            StringBuffer buff = new StringBuffer();
            buff.append(Integer.toString(values[0]));
            for (int index = 1; index < count; index++)
                buff.append(" " + Integer.toString(values[index]));
            s = buff.toString();
        }
        return s;
    }
	
}
