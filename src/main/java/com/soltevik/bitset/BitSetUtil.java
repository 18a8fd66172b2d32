/*
 * Builds a java.util.BitSet with a single given index set, sized for indices 0 to 9.
 */
package com.soltevik.bitset;

import java.util.BitSet;

public final class BitSetUtil {
	public static BitSet singleton(final int index) {
		final BitSet singleton = new BitSet(10);

		singleton.set(index);
		
		return singleton;
	}
}
