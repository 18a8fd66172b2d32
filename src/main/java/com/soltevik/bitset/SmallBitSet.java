/*
 * A BitSet subclass that keeps its bits in one long field and is meant for indices 0 to 9. and,
 * andNot, or and intersects accept only another SmallBitSet and throw IllegalArgumentException for
 * any other type. Counting, searching and printing look only at indices up to 9, whereas set can
 * store bits anywhere in the long. get over a range is unsupported.
 */
package com.soltevik.bitset;

import java.util.BitSet;

public final class SmallBitSet extends BitSet {
	private static final long serialVersionUID = -9031147559065149138L;
	
	private long bits;
	
	public SmallBitSet() {
		this.bits = 0;
	}
	
	public final void and(final BitSet that) {
		if (!(that instanceof SmallBitSet)) {
			throw new IllegalArgumentException("and(BitSet set): set must be of type " + this.getClass().getSimpleName());
		}
				
		final SmallBitSet thatBits = (SmallBitSet) that;
		
		this.bits &= thatBits.bits;
	}
	
	public final void andNot(final BitSet that) {
		if (!(that instanceof SmallBitSet)) {
			throw new IllegalArgumentException("andNot(BitSet set): set must be of type " + this.getClass().getSimpleName());
		}
		
		final SmallBitSet thatBits = (SmallBitSet) that;
		
		this.bits &= ~thatBits.bits;
	}
	
	/**
	 * Shifts a copy of the long right ten times and adds each low bit, so bits above 9 are not
	 * counted. For example, bits 0b1010 gives 2.
	 */
	public final int cardinality() {	
		int cardinality = 0;
				
		long vectorBits = this.bits;
		
		for (int i = 0; i <= 9; i++) {
			cardinality += (vectorBits & 1);
			vectorBits >>>= 1;
		}
		
		return cardinality;
	}
	
	public final void clear() {
		this.bits = 0;
	}
	
	public final void clear(final int bitIndex) {
		this.set(bitIndex, false);
	}
	
	public final void clear(final int fromIndex, final int toIndex) {
		for (int i = fromIndex; i < toIndex; i++) {
			this.set(i, false);
		}
	}
	
	/**
	 * Builds a new instance and copies the long, rather than calling the inherited clone.
	 */
	public final Object clone() {
		final SmallBitSet that = new SmallBitSet();
		
		that.bits = this.bits;
		
		return that;
	}
	
	/**
	 * Compares the whole long, bits above 9 included; no other BitSet type is ever equal.
	 */
	public final boolean equals(final Object that) {
		return (that instanceof SmallBitSet ) && ((SmallBitSet) that).bits == this.bits;
	}
	
	public final void flip(final int bitIndex) {
		this.set(bitIndex, !this.get(bitIndex));
	}
	
	public final void flip(final int fromIndex, final int toIndex) {
		for (int i = fromIndex; i < toIndex; i++) {
			this.flip(i);
		}
	}
	
	public final boolean get(final int bitIndex) {
		return ((this.bits >>> bitIndex) & 1) == 1;
	}
	
	public final BitSet get(final int fromIndex, final int toIndex) {
		throw new UnsupportedOperationException("get(int fromIndex, int toIndex) is not supported");
	}
	
	public final boolean intersects(final BitSet that) {
		if (!(that instanceof SmallBitSet)) {
			throw new IllegalArgumentException("intersects(BitSet set): set must be of type " + this.getClass().getSimpleName());
		}
		
		return this.sharesBit((SmallBitSet) that);
	}
	
	/**
	 * Tests indices 0 to 9 one by one and stops at the first index set in both.
	 */
	private boolean sharesBit(final SmallBitSet that) {
		boolean shares = false;
		
		for (int i = 0; i <= 9; ++i) {
			if (that.get(i) && this.get(i)) {
				shares = true;
				break;
			}
		}
		
		return shares;
	}
	
	public final boolean isEmpty() {		
		// Looks at the whole long, so a bit above 9 makes the set non-empty even though
		// cardinality reports 0.
		return this.bits == 0;
	}
	
	public final int length() {
		// Returns the highest set index from 1 to 9, plus one; bit 0 alone gives 0. For example,
		// bits 2 and 5 give 6.
		int len = 0;
		
		for (int i = 1; i <= 9; i++) {
			if (this.get(i)) {
				len = i + 1;
			}
		}
		
		return len;
	}
	
	public final int nextClearBit(final int fromIndex) {
		// Returns -1 when every index from fromIndex to 9 is set. A fromIndex above 9 skips the
		// loop.
		int bitIndex = -1;
		
		long bit = 1 << fromIndex;
		for (int i = fromIndex; i <= 9; ++i) {
			if ((this.bits & bit) == 0) {
				bitIndex = i;
				break;
			}
			
			bit = bit << 1;
		}
				
		return bitIndex;
	}
	
	public final int nextSetBit(final int fromIndex) {
		int bitIndex = -1;

		// For example, with bits {3, 7}, nextSetBit(4) tests 4, 5 and 6, then returns 7. It
		// returns -1 past 9, which is how BitSetIterator and Joiner stop.
		long bit = 1 << fromIndex;
		for (int i = fromIndex; i <= 9; ++i) {
			if ((this.bits & bit) != 0) {
				bitIndex = i;
				break;
			}
			
			bit = bit << 1;
		}
				
		return bitIndex;
	}
	
	public final void or(final BitSet that) {
		if (!(that instanceof SmallBitSet)) {
			throw new IllegalArgumentException("or(BitSet set): set must be of type " + this.getClass().getSimpleName());
		}
				
		final SmallBitSet thatBits = (SmallBitSet) that;

		this.bits |= thatBits.bits;
	}
	
	public final void set(final int bitIndex) {
		// A long shift is used, so indices up to 63 are stored.
		this.bits |= (1L << bitIndex);
	}
	
	public final void set(final int bitIndex, final boolean value) {
		if (value) {
			this.bits |= (1L << bitIndex);
		}
		else {
			this.bits &= (~(1L << bitIndex));
		}
	}
	
	public final void set(final int fromIndex, final int toIndex) {
		// toIndex is exclusive, and each bit goes through set one at a time.
		for (int i = fromIndex; i < toIndex; ++i) {
			this.set(i);
		}
	}
	
	public final void set(final int fromIndex, final int toIndex, final boolean value) {
		for (int i = fromIndex; i < toIndex; ++i) {
			this.set(i, value);
		}
	}
	
	public final int size() {
		// Reports the fixed range of ten indices, not the bits the long can hold.
		return 10; // [0 - 9] inclusive
	}
	
	public final String toString() {
		final StringBuffer buf = new StringBuffer();
		
		// Prints indices 1 to 9 only, giving nine characters.
		for (int i = 1; i <= 9; ++i) {
			buf.append(this.get(i) ? "1" : "0");
		}
		
		return buf.toString();
	}
}
