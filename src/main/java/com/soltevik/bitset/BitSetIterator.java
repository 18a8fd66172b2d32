/*
 * Walks the set bits of a BitSet in ascending order, giving one index per call. reset fixes the
 * bounds and rewinds the cursor. hasNext peeks with nextSetBit without moving the cursor, while
 * nextIndex moves the cursor to the found bit and then one past it. With the no-argument
 * constructor no set is attached, so hasNext is false and nextIndex returns -1 until reset is
 * called.
 */
package com.soltevik.bitset;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class BitSetIterator<T> implements Serializable, Iterator {
	private static final long serialVersionUID = -3712592362528255013L;

	private BitSet bits;
	
	private int first;
	private int last;
	private int cursor;
	
	public BitSetIterator() {
		
	}
	
	public BitSetIterator(final BitSet bits) {
		this.reset(bits);
	}
	
	public final void reset(final BitSet bits) {
		// A SmallBitSet is read from index 1 to 9, so bit 0 is skipped; any other BitSet is read
		// from 0 upward.
		this.first = bits instanceof SmallBitSet ? 1 : 0;
		this.last = bits instanceof SmallBitSet ? 9 : Integer.MAX_VALUE;
		
		this.cursor = this.first;
		this.bits = bits;
	}

	@Override
	public final boolean hasNext() {
		boolean hasNext = false;
	
		if (this.cursor >= this.first && this.cursor <= this.last && this.bits != null) {
			final int next = this.bits.nextSetBit(this.cursor);
		
			if (next >= this.first && next <= this.last) {
				hasNext = true;
			}
		}
		
		return hasNext;
	}

	@Override
	public final Object next() {
		return this.nextIndex();
	}

	@Override
	public final void remove() {
		
	}
	
	public final Integer nextIndex() {
		Integer index = -1;
		
		if (this.bits != null) {
			this.cursor = this.bits.nextSetBit(this.cursor);
			
			// nextSetBit returns -1 when no bit remains, which is below first and ends the walk.
			if (this.cursor < this.first) {
				throw new NoSuchElementException();
			}
			
			index = this.cursor++;
		}
		
		return index;
	}; 
}
