/*
 * Builds a rated hint step from a pair of candidate sets and two digits. The constructor takes
 * both sets from the pair, keeps their cells and houses, merges the houses into a sorted array
 * without duplicates, and walks the union of cells once to fill per-cell maps: cell candidates,
 * candidates other than the two digits, a digit1 singleton and a digit2 singleton where those
 * digits occur. ClueLevel getters return one prebuilt structure at their matching level and null
 * otherwise. Text is a resource template filled with cell descriptions, house names and digits.
 */
package com.soltevik.app.als;

import android.net.Uri;

import com.soltevik.app.model.Candidate;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.Unit;
import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.hints.HintType;
import com.soltevik.app.step.PuzzleStep;
import com.soltevik.app.step.Rated;
import com.soltevik.bitset.BitSetUtil;
import com.soltevik.bitset.TextUtil;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class AlmostLockedSetXzWing extends PuzzleStep implements Rated {
	private static final long serialVersionUID = -3087062061987696929L;

	/**
	 * Union of both sets' cells in Cell order; a cell shared by the sets appears once.
	 */
	private Set<Cell> cells = new TreeSet<Cell>();
	private Map<Cell, BitSet> candidates = new HashMap<Cell, BitSet>();
	private Map<Cell, BitSet> otherCandidates = new HashMap<Cell, BitSet>();
	/**
	 * Cells holding digit1, each mapped to one shared singleton; getNotes returns this at HINT.
	 */
	private Map<Cell, BitSet> hintCandidates = new HashMap<Cell, BitSet>();
	/**
	 * Cells holding digit2, each mapped to one shared singleton; getEliminationMap returns this at
	 * HINT.
	 */
	private Map<Cell, BitSet> hintSets = new HashMap<Cell, BitSet>();

	private final Set<Cell> als1Cells;
	private final Set<Cell> als2Cells;
	private final Unit restriction1;
	private final Unit restriction2;
	private final int digit1;
	private final int digit2;

	private final Unit[] restrictions;

	public AlmostLockedSetXzWing(AlmostLockedSetPair pair, int digit1, int digit2,
			Map<Cell, BitSet> candidates) {
		super(candidates);
		CandidateSet s1 = pair.getAls1();
		CandidateSet s2 = pair.getAls2();
		this.als1Cells = s1.getCells();
		this.als2Cells = s2.getCells();
		this.restriction1 = s1.getHouse();
		this.restriction2 = s2.getHouse();
		this.digit1 = digit1;
		this.digit2 = digit2;
		// If both sets lie in the same house, the TreeSet keeps one unit and the array has length
		// 1.
		Set<Unit> restrictions = new TreeSet<Unit>();
		restrictions.add(restriction1);
		restrictions.add(restriction2);
		this.restrictions = restrictions.toArray(new Unit[restrictions.size()]);
		cells.addAll(pair.getAls1().getCells());
		cells.addAll(pair.getAls2().getCells());

		// setup the step candidates
		BitSet set1Digits = BitSetUtil.singleton(digit1);
		BitSet set2Digits = BitSetUtil.singleton(digit2);
		for (Cell cell : cells) {
			BitSet cands = cell.getCandidateBits();
			this.candidates.put(cell, cands);
			// Cloned so that clearing the digits leaves the BitSet stored in candidates unchanged.
			BitSet otherCands = (BitSet) cands.clone();
			otherCands.clear(digit1);
			otherCands.clear(digit2);
			if (!otherCands.isEmpty()) {
				this.otherCandidates.put(cell, otherCands);
			}
			// Example with digit1 2 and digit2 8 and cell {2,5,8}: otherCandidates gets {5},
			// hintCandidates gets {2}, hintSets gets {8}; a cell holding both digits lands in both
			// maps.
			if (cands.get(digit1)) {
				hintCandidates.put(cell, set1Digits);
			}
			if (cands.get(digit2)) {
				hintSets.put(cell, set2Digits);
			}
		}
	}

	/**
	 * The houses of the sets
	 */
	@Override
	public final Unit[] getSources(ClueLevel level) {
		return this.restrictions;
	}

	@Override
	public final Collection<Cell> getCandidates(ClueLevel level) {
		// The cell highlight is only offered at BIG_CLUE.
		return level == ClueLevel.BIG_CLUE ? cells : null;
	}

	@Override
	public final Map<Cell, BitSet> getNotes(ClueLevel level, int candidate) {
		return level == ClueLevel.HINT ? hintCandidates : null;
	}

	@Override
	public final Map<Cell, BitSet> getEliminationMap(ClueLevel level, int candidate) {
		return level == ClueLevel.HINT ? hintSets : null;
	}

	@Override
	public final Map<Cell, BitSet> getCandidateMap(ClueLevel level, int candidate) {
		return level == ClueLevel.HINT ? otherCandidates : null;
	}

	@Override
	public final Map<Candidate, BitSet> getCandidatesFor(ClueLevel level) {
		return level == ClueLevel.HINT ? super.getCandidatesFor(level) : null;
	}

	@Override
	public final double getScore() {
		// Scored below the three-set variant, which returns 8.0.
		return 7.5;
	}

	/**
	 * A name for the step
	 */
	@Override
	public final String getTitle() {
		return HintType.ALMOST_LOCKED_SET_XZ.getName();
	}
	
	@Override
	public final Uri getIconUri() {
		return HintType.ALMOST_LOCKED_SET_XZ.getUrl();
	}
	
	/**
	 * Description of the step at the given clue level
	 */
	@Override
	public final String getTitle(ClueLevel level) {
		// Arguments must follow the template's placeholder order: two cell descriptions, two house
		// names, then the two digits.
		return TextUtil.format(
				TextUtil.readResource(HintType.ALMOST_LOCKED_SET_XZ.getStepHtmlPath(level)),
				Cell.describe(als1Cells),
				Cell.describe(als2Cells),
				restriction1.getName(),
				restriction2.getName(),
				digit1,
				digit2);
	}

	@Override
	public final String toString() {
		String pattern = getTitle() + ": ";
		String open = "\n";
		pattern += restriction1.getName() + open;
		pattern += als1Cells.toString() + open;
		pattern += restriction2.getName() + open;
		pattern += als2Cells.toString() + open;
		pattern += " on values ";
		pattern += digit1 + "/" + digit2;
		return pattern;
	}

	@Override
	public final int getRank() {
		return 3;
	}
}
