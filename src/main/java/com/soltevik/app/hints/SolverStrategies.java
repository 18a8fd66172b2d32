/*
 * Holds the set of solving techniques a solver may use, kept in an EnumSet that starts empty. The
 * no-argument constructor enables every technique, and the flag constructor enables those whose
 * flag is true. The query methods test membership, and the last four are shortcuts for single
 * chain techniques.
 */
package com.soltevik.app.hints;

import java.util.EnumSet;
import java.util.Set;

/**
 * The solving techniques the solver may use.
 */
public final class SolverStrategies {

	/**
	 * The techniques, in the order of the constructor's flags.
	 */
	public enum Technique {
		/**
		 * The flag constructor reads its flags by ordinal, so reordering or inserting constants
		 * here shifts which flag enables which technique.
		 */
		FULL_HOUSE, HIDDEN_SINGLE, HIDDEN_PAIR, HIDDEN_TRIPLE, HIDDEN_QUAD, NAKED_SINGLE, NAKED_PAIR, NAKED_TRIPLE, NAKED_QUAD,
		LOCKED_CANDIDATES, XWING, FINNED_XWING, SWORDFISH, FINNED_SWORDFISH, JELLYFISH, FINNED_JELLYFISH, WWING, XYWING,
		XYZWING, WXYZWING, VWXYZWING, UVWXYZWING, TUVWXYZWING, STUVWXYZWING, RSTUVWXYZWING, ALC_PAIRS, ALC_TRIPLE, ALC_QUAD,
		SUE_DE_COQ, BUG, UNIQUENESS_TEST, HIDDEN_UNIQUE_RECTANGLE, AVOIDABLE_RECTANGLE, ALIGNED_PAIR_EXCLUSION,
		ALIGNED_TRIPLE_EXCLUSION, ALS_XZ, ALS_XY_WING, X_FORCING_CHAINS, XY_FORCING_CHAINS, FORCING_CHAINS, CYCLES,
		NISHIO_FORCING_CHAINS, REGION_FORCING_CHAINS, CELL_FORCING_CHAINS, DYNAMIC_CONTRADICTION_CHAINS,
		DYNAMIC_DOUBLE_FORCING_CHAINS
	}

	/**
	 * Empty until a constructor fills it; after construction no method of this class adds or
	 * removes techniques.
	 */
	private final Set<Technique> enabled = EnumSet.noneOf(Technique.class);

	/**
	 * All techniques enabled.
	 */
	public SolverStrategies() {
		enabled.addAll(EnumSet.allOf(Technique.class));
	}

	/**
	 * @param flags
	 *            one flag per {@link Technique}, in its order
	 */
	public SolverStrategies(final boolean... flags) {
		for (final Technique technique : Technique.values()) {
			// Looked up by ordinal: a flags array shorter than the number of techniques throws
			// ArrayIndexOutOfBoundsException, while extra trailing flags are ignored.
			if (flags[technique.ordinal()]) {
				enabled.add(technique);
			}
		}
	}

	public boolean isEnabled(final Technique technique) {
		return enabled.contains(technique);
	}

	public boolean isForcingChainEnabled() {
		return isEnabled(Technique.FORCING_CHAINS);
	}

	public boolean isXChainEnabled() {
		return isEnabled(Technique.X_FORCING_CHAINS);
	}

	public boolean isXyChainEnabled() {
		return isEnabled(Technique.XY_FORCING_CHAINS);
	}

	public boolean isRegionChainEnabled() {
		return isEnabled(Technique.REGION_FORCING_CHAINS);
	}
}
