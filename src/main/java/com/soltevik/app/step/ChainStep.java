package com.soltevik.app.step;

import com.soltevik.bitset.CellPair;

import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * An abstract step without candidates of its own. {@link #apply()} returns the given puzzle.
 * 
 */
public abstract class ChainStep extends PuzzleStep {

	private static final long serialVersionUID = -3087792187595537516L;

	protected com.soltevik.app.model.Grid2 puzzle;

	/**
	 * Create a new instance.
	 * 
	 * @param puzzle
	 *            the given puzzle
	 */
	public ChainStep(final com.soltevik.app.model.Grid2 puzzle) {
		// Starts with a fresh empty map, so getCandidates is empty for every chain step.
		super(new HashMap<com.soltevik.app.model.Cell, BitSet>());
		this.puzzle = puzzle;
	}

	@Override
	public com.soltevik.app.model.Grid2 apply() {
		// Does not call the superclass, so no candidates are removed and getCandidatesFor stays
		// empty.
		return this.puzzle;
	}

	/**
	 * @return always null
	 */
	@Override
	public final Collection<CellPair> getPencilNotes(final com.soltevik.app.hints.ClueLevel level, final int number) {
		// Unlike the BaseStep default of an empty list, this returns null, and callers must allow
		// for it.
		return null;
	}

	/**
	 * @param level
	 *            clue level to use
	 * @return empty list
	 */
	public Collection<com.soltevik.app.model.Candidate> getCellKeys(final com.soltevik.app.hints.ClueLevel level) {
		return Collections.emptyList();
	}

	/**
	 * @return always null
	 */
	@Override
	public String getTitle(final com.soltevik.app.hints.ClueLevel level) {
		return null;
	}

	/**
	 * @return always true
	 */
	@Override
	public final boolean hasCandidates() {
		// True even though the candidate map is always empty.
		return true;
	}
}
