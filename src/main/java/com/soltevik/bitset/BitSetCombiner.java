/*
 * Merges an array of bit sets with or into a new BitSet and returns that union only when its
 * cardinality equals the requested count; otherwise it returns null. Both variants return null as
 * soon as they meet an empty input set: unionWithCardinality checks before merging it,
 * unionUntilEmpty after.
 */
package com.soltevik.bitset;

import java.util.BitSet;

public final class BitSetCombiner {
	public static BitSet unionWithCardinality(final BitSet[] sets, final int cardinality) {
		return unionWithCardinality(sets, cardinality, false);
	}
	
	public static BitSet unionWithCardinality(final BitSet[] sets, final int cardinality, final boolean ignoreCardinality) {
		BitSet result = null;
		
		final BitSet union = new BitSet();
		
		for (BitSet set : sets) {
			if (set.isEmpty()) {
				return result;
			}
			
			union.or(set);
		}
			
		// When ignoreCardinality is true, the union is returned whenever no input was empty.
		if (ignoreCardinality || union.cardinality() == cardinality) {
			result = union;
		}		
		
		return result;
	}
	
	public static BitSet unionUntilEmpty(final BitSet[] bitsets, final int cardinality) {
		BitSet result = null;
		
		final BitSet union = new BitSet();
		
		for (BitSet bitset : bitsets) {
			union.or(bitset);
		
			if (bitset.cardinality() == 0) {
				return result;
			}
		}

		if (union.cardinality() == cardinality) {
			result = union;
		}
		
		return result;
	}
}
