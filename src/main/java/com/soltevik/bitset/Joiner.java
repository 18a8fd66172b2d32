/*
 * Turns int arrays, the set bits of a BitSet, or cells into readable lists. Items are separated by
 * ", ", except that the caller's last string goes before the final item.
 */
package com.soltevik.bitset;

import com.soltevik.app.model.Cell;

import java.util.BitSet;

public final class Joiner {
	public static String join(final int[] values, final String last) {
		final StringBuilder b = new StringBuilder();
		
		for (int i = 0; i < values.length; ++i) {
			// For example, {1, 2, 3} with " and " gives "1, 2 and 3". last must carry its own
			// spaces, and a single item gets no separator.
			if (i > 0 && i == (values.length - 1)) {
				b.append(last);
			}
			else if (i > 0) {
				b.append(", ");
			}
			
			b.append(values[i]);
		}
		
		return b.toString();
	}
	
	public static String join(final BitSet bitSet, final String last) {
		final int[] values = new int[bitSet.cardinality()];
		
		// Indices come out ascending. The loop stops when nextSetBit returns -1, so the array
		// sized by cardinality is filled exactly.
		for (int digit = bitSet.nextSetBit(0), i = 0; digit >= 0; digit = bitSet.nextSetBit(digit+1), ++i) {
			values[i] = digit;
		}
		
		return join(values, last);
	}
	
	public static String join(final Cell[] cells, final String last) {
		final StringBuilder b = new StringBuilder();
		
		for (int i = 0; i < cells.length; ++i) {
			if (i > 0 && i == (cells.length - 1)) {
				b.append(last);
			}
			else if (i > 0) {
				b.append(", ");
			}
			
			b.append(cells[i].toString());
		}
		
		return b.toString();
	}
}
