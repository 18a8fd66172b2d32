/*
 * A BitSet subclass whose overridden methods keep state in a ten-slot boolean array for indices 0
 * to 9. Methods it does not override, such as or and clear, act on the inherited BitSet storage,
 * which the array never sees.
 */
package com.soltevik.bitset;

import java.util.BitSet;

public final class BoolBitSet extends BitSet {
	private static final long serialVersionUID = -9031147559065149138L;
	
	private boolean[] flags;
	
	public BoolBitSet() {
		this.flags = new boolean[10];
	}
	
	public final int cardinality() {
		int cardinality = 0;
				
		// Counts all ten slots, index 0 included.
		cardinality += this.flags[0] ? 1 : 0;
		cardinality += this.flags[1] ? 1 : 0;
		cardinality += this.flags[2] ? 1 : 0;
		cardinality += this.flags[3] ? 1 : 0;
		cardinality += this.flags[4] ? 1 : 0;
		cardinality += this.flags[5] ? 1 : 0;
		cardinality += this.flags[6] ? 1 : 0;
		cardinality += this.flags[7] ? 1 : 0;
		cardinality += this.flags[8] ? 1 : 0;
		cardinality += this.flags[9] ? 1 : 0;
		
		return cardinality;
	}
	
	public final boolean get(final int bitIndex) {
		// An index outside 0 to 9 throws ArrayIndexOutOfBoundsException; set behaves the same way.
		return this.flags[bitIndex];
	}
	
	public final boolean isEmpty() {		
		return this.cardinality() == 0;
	}
	
	public final int nextClearBit(final int fromIndex) {
		// Both searches return -1 when no match exists from fromIndex to 9, including any
		// fromIndex above 9.
		int bitIndex = -1;
	
		for (int i = fromIndex; i <= 9; ++i) {
			if (this.flags[i] == false) {
				bitIndex = i;
				break;
			}
		}
		
		return bitIndex;
	}
	
	public final int nextSetBit(final int fromIndex) {
		int bitIndex = -1;
		
		for (int i = fromIndex; i <= 9; ++i) {
			if (this.flags[i] == true) {
				bitIndex = i;
				break;
			}
		}
		
		return bitIndex;
	}
	
	public final void set(final int bitIndex) {
		this.flags[bitIndex] = true;
	}
	
	public final void set(final int bitIndex, final boolean value) {
		this.flags[bitIndex] = value;
	}
	
	public final String toString() {
		final StringBuffer buf = new StringBuffer();
		
		// Prints indices 1 to 9 only. For example, flags 1 and 3 give "101000000".
		for (int i = 1; i <= 9; ++i) {
			buf.append(this.get(i) ? "1" : "0");
		}
		
		return buf.toString();
	}
}
