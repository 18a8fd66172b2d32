/*
 * A step that strips the stored pencil marks from each listed cell, with text that reports how
 * many cells and marks are affected. apply walks the cell map, removes each marked digit and
 * copies each entry under a Candidate key, which getCandidatesFor later serves for the big clue.
 */
package com.soltevik.app.checks;

import android.net.Uri;

import com.soltevik.app.step.Highlightable;
import com.soltevik.app.step.PuzzleStep;
import com.soltevik.app.step.Rated;
import com.soltevik.bitset.BitSetIterator;
import com.soltevik.bitset.TextUtil;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Removes invalid pencil candidates.
 */
public final class PencilMarkStep extends PuzzleStep implements Highlightable, Rated {

	private static final long serialVersionUID = -751308926949158899L;
	/**
	 * A null argument becomes an empty map here, but the superclass still receives the original
	 * argument.
	 */
	private Map<com.soltevik.app.model.Cell, BitSet> candidatesByCell;
	/**
	 * Stays empty until apply runs.
	 */
	private Map<com.soltevik.app.model.Candidate, BitSet> candidatesByKey;

	public PencilMarkStep(Map<com.soltevik.app.model.Cell, BitSet> map) {
		super(map);
		candidatesByCell = map == null ? new HashMap<com.soltevik.app.model.Cell, BitSet>() : map;
		candidatesByKey = new HashMap<com.soltevik.app.model.Candidate, BitSet>();
	}

	@Override
	public final com.soltevik.app.model.Grid2 apply() {
		final BitSetIterator values = new BitSetIterator();
		com.soltevik.app.model.Grid2 puzzle = null;
		for (final com.soltevik.app.model.Cell cell : this.candidatesByCell.keySet()) {
			if (puzzle == null) {
				// The returned grid is the owner of the first cell visited, so with no cells apply
				// returns null.
				puzzle = cell.getPuzzle();
			}
			final com.soltevik.app.model.Candidate key = new com.soltevik.app.model.Candidate(cell);
			final BitSet candidates = this.candidatesByCell.get(cell);
			this.candidatesByKey.put(key, candidates);

			// take each invalid candidate off the cell
			values.reset(candidates);
			while (values.hasNext()) {
				final int value = values.nextIndex().intValue();
				cell.removeCandidate(value);
			}
		}

		return puzzle;
	}

	@Override
	public final String getTitle() {
		return com.soltevik.app.hints.HintType.PENCIL_MARKS_2_ELIMINATE.getName();
	}

	@Override
	public final Uri getIconUri() {
		return com.soltevik.app.hints.HintType.PENCIL_MARKS_2_ELIMINATE.getUrl();
	}

	@Override
	public final double getScore() {
		return 0.0;
	}

	@Override
	public final String toString() {
		final String cellList = com.soltevik.app.model.Cell.describe(candidatesByCell.keySet().toArray(new com.soltevik.app.model.Cell[candidatesByCell.size()]));
		return com.soltevik.app.hints.HintType.PENCIL_MARKS_2_ELIMINATE.getDescription(cellList);
	}

	@Override
	public final String getTitle(com.soltevik.app.hints.ClueLevel level) {
		final String html = TextUtil.readResource(com.soltevik.app.hints.HintType.PENCIL_MARKS_2_ELIMINATE.getStepHtmlPath(level));
		// Example: two cells with marks {3,7} and {5} format the page with 2 cells and 3 marks.
		int number = 0;
		for (final BitSet candidates : candidatesByCell.values()) {
			number += candidates.cardinality();
		}
		return TextUtil.format(html, candidatesByCell.size(), number);
	}

	@Override
	public final Map<com.soltevik.app.model.Candidate, BitSet> getCandidatesFor(com.soltevik.app.hints.ClueLevel level) {
		final Map<com.soltevik.app.model.Candidate, BitSet> candidates = null;
		// Only the big clue gets the key map; other levels receive null rather than an empty map.
		return level == com.soltevik.app.hints.ClueLevel.BIG_CLUE ? candidatesByKey : candidates;
	}

	@Override
	public final int getRank() {
		// Rank 2 sits between rank 1 of the message steps and BaseStep's default of 3.
		return 2;
	}
}
