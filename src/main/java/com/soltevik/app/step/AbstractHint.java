/*
 * A base for hints that place one digit in one target cell, derived from a source unit. The lists
 * and maps given at construction are returned unchanged, and two hints count as equal when they
 * share target and digit.
 */
package com.soltevik.app.step;

import java.util.BitSet;
import java.util.Collection;
import java.util.Map;

/**
 * A hint that sets a digit in a single target cell.
 * 
 */
public abstract class AbstractHint extends BaseStep {

	private static final long serialVersionUID = 8771684843294700616L;
	private com.soltevik.app.model.Unit source;
	private com.soltevik.app.model.Cell target;
	private int index;

	private Collection<com.soltevik.app.model.Cell> candidatesList;
	private Map<com.soltevik.app.model.Cell, BitSet> candidateMap;

	/**
	 * Create a new instance.
	 * 
	 * @param source
	 *            the originating unit
	 * @param target
	 *            the updated cell
	 * @param index
	 *            the digit index
	 */
	public AbstractHint(final com.soltevik.app.model.Unit source, final com.soltevik.app.model.Cell target, final int index, Collection<com.soltevik.app.model.Cell> candidatesList, Map<com.soltevik.app.model.Cell, BitSet> candidateMap) {
		this.source = source;
		this.target = target;
		this.index = index;
		
		this.candidatesList = candidatesList;
		this.candidateMap  = candidateMap;
	}

	@Override
	public com.soltevik.app.model.Cell getTarget(final com.soltevik.app.hints.ClueLevel level) {
		return this.target;
	}

	public final int getIndex() {
		return index;
	}

	@Override
	public final com.soltevik.app.model.Unit[] getSources(final com.soltevik.app.hints.ClueLevel level) {
		// A null source yields null rather than an empty array.
		return source == null ? null : new com.soltevik.app.model.Unit[] { source };
	}

	@Override
	public Collection<com.soltevik.app.model.Cell> getCandidates(final com.soltevik.app.hints.ClueLevel level) {
		return candidatesList;
	}

	@Override
	public Map<com.soltevik.app.model.Cell, BitSet> getCandidateMap(final com.soltevik.app.hints.ClueLevel level, final int index) {
		return candidateMap;
	}

	@Override
	public final com.soltevik.app.model.Grid2 apply() {
		// Passes the cell's own current state back into setValue along with the digit, then
		// returns the grid that owns the cell.
		target.setValue(index, target.getState());
		return target.getPuzzle();
	}

	@Override
	public boolean equals(final Object object) {
		boolean ret = false;
		if (object instanceof AbstractHint) {
			final AbstractHint hint = (AbstractHint) object;
			// Source and candidate collections are ignored, so hints for the same cell and digit
			// reached from different units compare equal; hashCode uses the same two fields.
			ret = target.equals(hint.target) && (index == hint.index);
		}
		return ret;
	}

	@Override
	public int hashCode() {
		return target.hashCode() ^ index;
	}

	@Override
	public String toString() {
		// A missing source leaves the text starting with ": ".
		return (source == null ? "" : source.getName()) + ": " + target.toString() + ": " + index;
	}
}
