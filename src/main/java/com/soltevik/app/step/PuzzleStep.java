package com.soltevik.app.step;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 * A step that removes candidates from cells.
 * 
 */
public abstract class PuzzleStep extends BaseStep {

	private static final long serialVersionUID = -1396467839990195945L;

	/**
	 * The caller's map is stored as it is, without a copy.
	 */
	private final Map<com.soltevik.app.model.Cell, BitSet> sourceCandidates;
	/**
	 * Empty until apply runs.
	 */
	private final Map<com.soltevik.app.model.Candidate, BitSet> keyCandidates;

	protected PuzzleStep(final Map<com.soltevik.app.model.Cell, BitSet> map) {
		this.sourceCandidates = map;
		this.keyCandidates = new HashMap<com.soltevik.app.model.Candidate, BitSet>();
	}

	@Override
	public com.soltevik.app.model.Cell getTarget(final com.soltevik.app.hints.ClueLevel level) {
		return null;
	}

	/**
	 * Read only when getTarget returns a cell.
	 */
	public int getIndex() {
		return 0;
	}

	/**
	 * Get candidate values so they can be removed by the UI.
	 * 
	 * @return the candidates
	 */
	public final Map<com.soltevik.app.model.Cell, BitSet> getCandidates() {
		return this.sourceCandidates;
	}

	/**
	 * Get a map of candidates, filled by {@link #apply()}.
	 * 
	 * @param level
	 *            the clue level
	 * @return map of candidates
	 */
	public Map<com.soltevik.app.model.Candidate, BitSet> getCandidatesFor(final com.soltevik.app.hints.ClueLevel level) {
		return this.keyCandidates;
	}

	public boolean hasCandidates() {
		return !this.sourceCandidates.isEmpty();
	}

	@Override
	public com.soltevik.app.model.Grid2 apply() {
		com.soltevik.app.model.Grid2 puzzle = null;
		for (final com.soltevik.app.model.Cell cell : this.sourceCandidates.keySet()) {
			if (puzzle == null) {
				puzzle = cell.getPuzzle();
			}
			final com.soltevik.app.model.Candidate key = new com.soltevik.app.model.Candidate(cell);
			final BitSet candidates = this.sourceCandidates.get(cell);
			// Recorded before removal. The stored sets are the same objects held in
			// sourceCandidates.
			this.keyCandidates.put(key, candidates);
			cell.removeCandidates(candidates);
		}
		// The base getTarget returns null, so a value is set only by subclasses that override it,
		// and only after all candidate removals.
		if (this.getTarget(com.soltevik.app.hints.ClueLevel.HINT) != null) {
			final com.soltevik.app.model.Cell targetCell = this.getTarget(com.soltevik.app.hints.ClueLevel.HINT);
			targetCell.setValue(this.getIndex(), targetCell.getState());
		}
		// Null when the map is empty.
		return puzzle;
	}
}
