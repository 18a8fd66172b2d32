package com.soltevik.bitset;

/**
 * Steps through every way to pick countOnes of countBits positions, in increasing numeric order.
 * Call advance before each currentIndices. For example, 2 of 4 gives [0,1], [0,2], [1,2], [0,3],
 * [1,3], [2,3].
 */
public final class Combinations {
	private final int countBits;
	private final int countOnes; 
	private final long limit; 												// bit mask to check if algorithm completed (all the ones are shifted left)
	private boolean exhausted; 												// true if algorithm completed
	private long bits; 														// current combination
	
	public Combinations(final int countOnes, final int countBits) {
        if (countOnes < 0) {
        	throw new IllegalArgumentException("countOnes < 0");
        }
        
        if (countBits < 0) {
        	throw new IllegalArgumentException("countBits < 0");
        }
        
        if (countOnes > countBits) {
        	throw new IllegalArgumentException("countOnes > countBits");
        }
        
        // The combination lives in one long, so there can be at most 64 positions.
        if (countBits > 64) {
        	throw new IllegalArgumentException("countBits > 64");
        }

		this.countBits = countBits;
		this.countOnes = countOnes;
		// (2^x) - 1 has x trailing ones
		this.limit = (1L << (countBits - countOnes)) - 1;
		this.reset();
	}
	
    /**
     * Resets the combination to the initial state.
     */
    public final void reset() {
        this.bits = (1L << countOnes) - 1; 									// set the first countOnes bits in the number, and rest to zeros
        // With no positions there is nothing to pick, so advance returns false at once.
        this.exhausted = this.countBits == 0;
    }
	
    /**
     * Checks whether a combination can be retrieved, and marks the
     * combinations as exhausted once the lowest set bit of the current
     * combination lies outside {@code limit}.
     *
     * @return {@code true} if combination exists and can be retrieved.
     */ 
	public final boolean advance() {
		final boolean advanced = !this.exhausted;
		
		// Checks the combination about to be returned. When its lowest one lies past limit it is
		// the last, so the following advance returns false.
		this.exhausted = (this.bits & -this.bits & this.limit) == 0;
		
		return advanced;
	}
	
	/**
     * Get the current combination and move on to the next one, unless exhausted.
     * @return the current combination
     */
	public final int[] currentIndices() {
		final long oldBits = this.bits;
		
		// With countOnes 0 the bits are 0 and the first advance already sets exhausted. The
		// division by lowest is then never reached, and one empty combination is returned.
		if (!this.exhausted) {
			// next number with the same count of ones
			final long lowest = this.bits & -this.bits;
			final long next = this.bits + lowest;
			
			// Carries the lowest run of ones one place up and moves the rest of that run to the
			// bottom, so 0110 becomes 1001.
			this.bits = ((this.bits ^ next) >>> 2) / lowest | next;
		}
		
		final int[] combination = new int[this.countOnes];
		int j = 0;
		
		for (int i = 0; i < countBits; i++) {
			if ((oldBits & (1L << i)) != 0) {
				combination[j++] = i;
			}
		}
		
		return combination;
	}
}
