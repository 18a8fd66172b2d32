/*
 * Iterates, in ascending order, over the indices of the set bits in a BitSet, returning one index
 * per next call. A SmallBitSet is limited to indices 1 to 9, while any other BitSet starts at 0.
 * setBitSet resets the position, so one instance can be reused for another set.
 */
package com.onegravity.sudoku.util;

import com.soltevik.bitset.SmallBitSet;

import java.util.BitSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class BitSetIterator<T> implements Iterator<Integer> {

    private int start;
    private int end;
    private int current;
    private BitSet bits;

    public BitSetIterator() {
    }

    public BitSetIterator(final BitSet bitSet) {
        setBitSet(bitSet);
    }

    public final void setBitSet(final BitSet bitSet) {
        start = (bitSet instanceof SmallBitSet) ? 1 : 0;
        end = (bitSet instanceof SmallBitSet) ? 9 : Integer.MAX_VALUE;
        current = start;
        bits = bitSet;
    }

    @Override
    public final boolean hasNext() {
        boolean hasNext = false;
        // Peeks with nextSetBit without moving current; nextSetBit returns -1 when no bit remains,
        // which fails the range check.
        if (current >= start && current <= end && bits != null) {
            final int nextIdx = bits.nextSetBit(current);
            hasNext = (nextIdx >= start && nextIdx <= end);
        }
        return hasNext;
    }

    @Override
    public final Integer next() {
        final Integer result;
        if (bits == null) {
            // Without a bit set, next returns -1 rather than throwing.
            result = -1;
        } else {
            // Example: with bits {2, 5}, next returns 2 and moves current to 3, then returns 5; a
            // further call finds -1, which is below start, and throws NoSuchElementException.
            current = bits.nextSetBit(current);
            if (current < start) throw new NoSuchElementException();
            result = current++;
        }
        return result;
    }

    public final Integer nextIndex() {
        return next();
    }

    @Override
    public final void remove() {
        // not supported
    }

}
