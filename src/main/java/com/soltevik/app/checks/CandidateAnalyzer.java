package com.soltevik.app.checks;

import com.soltevik.bitset.BitSetIterator;
import com.soltevik.bitset.BitSetUtil;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Compares the pencil marks in each empty cell with the candidates that SudokuGrid computes for
 * the puzzle.
 */
public abstract class CandidateAnalyzer implements com.soltevik.app.step.Checker, com.soltevik.app.step.Solver {

	/**
	 * Set once by the constructor and consulted for the digit at each position. The grid being
	 * scanned is passed to analyze.
	 */
	private com.soltevik.app.model.Grid2 givenPuzzle;
	private com.soltevik.bitset.SudokuGrid candidateHelper; // used for getting candidates
	private com.soltevik.app.model.Grid2 puzzle;
	/**
	 * For unmarked empty cells this holds the allowed candidates. For marked cells missing the
	 * given puzzle's digit at that position, it holds that digit alone.
	 */
	protected Map<com.soltevik.app.model.Cell, BitSet> eliminations;
	/**
	 * Has entries only for cells with at least one mark the puzzle no longer allows, so every
	 * stored set is non-empty.
	 */
	protected Map<com.soltevik.app.model.Cell, BitSet> removedCandidates;

	/**
	 * Creates a new instance.
	 * 
	 * @param puzzle
	 *            initial puzzle
	 */
	public CandidateAnalyzer(final com.soltevik.app.model.Grid2 puzzle) {
		this.givenPuzzle = puzzle;
		this.eliminations = new HashMap<com.soltevik.app.model.Cell, BitSet>();
		this.removedCandidates = new HashMap<com.soltevik.app.model.Cell, BitSet>();
	}

	/**
	 * Compares the pencil marks of the empty cells with the candidates the puzzle allows.
	 * 
	 * @return true if a puzzle is missing or no empty cell has pencil marks, false otherwise.
	 */
	protected final boolean analyze(final com.soltevik.app.model.Grid2 puzzle) {
		boolean undefined = true;
		// If either puzzle is null, both maps keep their contents from the previous call and true
		// is returned.
		if (null != this.givenPuzzle && null != puzzle) {
			this.puzzle = puzzle;
			// Rebuilt on every call so the allowed candidates match the puzzle passed in.
			this.candidateHelper = new com.soltevik.bitset.SudokuGrid(puzzle);
			this.eliminations.clear();
			this.removedCandidates.clear();

			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					final com.soltevik.app.model.Cell cell = this.puzzle.getCell(j, i);

					// Filled cells count as valid, so only empty cells that have pencil marks can
					// turn the result false.
					boolean valid = true;
					if (cell.isEmpty()) {
						valid = false;
						final BitSet candidates = cell.getCandidates();
						if (candidates.cardinality() == 0) {
							// no pencil marks: record the candidates the puzzle allows
							final BitSet values = this.candidateHelper.getCandidates(j, i);
							this.eliminations.put(cell, values);
							valid = true;
						} else {
							final int digit = this.givenPuzzle.getCell(j, i).getValue();
							if (!cell.hasCandidate(digit)) {
								this.eliminations.put(cell, BitSetUtil.singleton(digit));
							}
							// Allocated lazily, so a cell whose marks are all allowed gets no
							// entry.
							BitSet revoked = null;
							// check for valid candidates
							BitSetIterator valueIterator = new BitSetIterator(candidates);
							while (valueIterator.hasNext()) {
								Integer value = valueIterator.nextIndex();
								if (!this.candidateHelper.hasCandidate(j, i, value.intValue())) {
									if (revoked == null) {
										revoked = new BitSet();
										this.removedCandidates.put(cell, revoked);
									}
									revoked.set(value.intValue());
								}
							}
						}
					}
					// Stays true only when no empty cell had any pencil marks.
					undefined &= valid;
				}
			}
		}
		return undefined;
	}

	@Override
	public final String getTitle() {
		return null;
	}
}
