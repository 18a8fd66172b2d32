package com.soltevik.app.als;

import java.util.BitSet;

/**
 * Two candidate sets together with the digits both allow and the digits later marked restricted
 * common.
 */
public final class AlmostLockedSetPair {
	private final CandidateSet als1;
	private final CandidateSet als2;
	private final int commonCount;
	private int restrictedCount;
	private final BitSet128 commonCandidates = new BitSet128();
	private final BitSet128 restrictedCandidates = new BitSet128();
	
	AlmostLockedSetPair(CandidateSet s1, CandidateSet s2) {
		als1 = s1;
		als2 = s2;
		// set up the values in common to the sets:
		BitSet s1Values = s1.getValues();
		BitSet s2Values = s2.getValues();
		int commonCount = 0;
		for (int value = 1; value <= 9; ++ value) {
			boolean inCommon = (s1Values.get(value) && s2Values.get(value)) ? true : false;
			if (inCommon) {
				commonCandidates.set(value);
				++ commonCount;
			}
		}
		this.commonCount = commonCount;
		// commonCount is fixed here. restrictedCount grows only through restrictCandidate.
		restrictedCount = 0;
	}
	final CandidateSet getAls1() {
		return als1;
	}
	final CandidateSet getAls2() {
		return als2;
	}
	/**
	 * Returns the other set of the pair, or null if the given set is not part of it.
	 * 
	 * @param set
	 * @return
	 */
	final CandidateSet getOtherSet(CandidateSet set) {
		// Matching uses equals, so an equal but distinct set also matches. If both sets are equal,
		// als2 is returned.
		if (set.equals(als1)) {
			return als2;
		}
		if (set.equals(als2)) {
			return als1;
		}
		return null;
	}
	final int getCommonCount() {
		return commonCount;
	}
	final BitSet128 getCommonCandidates() {
		return commonCandidates;
	}
	final boolean hasRestrictedCandidates() {
		return restrictedCount > 0;
	}
	final BitSet128 getRestrictedCandidates() {
		return restrictedCandidates;
	}
	/**
	 * Marks a candidate as restricted common, counting it only once.
	 * 
	 * @param candidate
	 */
	final void restrictCandidate(int candidate) {
		// This guard keeps restrictedCount equal to the number of distinct restricted digits, so
		// repeating a digit counts it once.
		if (!restrictedCandidates.get(candidate)) {
			restrictedCandidates.set(candidate);
			++ restrictedCount;
		}
	}
	@Override
	public final String toString() {
		StringBuffer pattern = new StringBuffer();
		pattern.append("als1:\n" + als1 + "\n");
		pattern.append("als2:\n" + als2 + "\n");
		pattern.append("commonCandidates:          \n" + commonCandidates + "\n");
		pattern.append("restrictedCommonCandidates:\n" + restrictedCandidates + "\n");
		return pattern.toString();
	}

}
