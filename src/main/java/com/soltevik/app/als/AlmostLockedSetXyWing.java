/*
 * Builds a rated hint step from three candidate sets and three digits. The constructor keeps each
 * set's cells and house, merges the houses into a sorted array without duplicates, and walks the
 * union of all cells once to fill per-cell maps: cell candidates, candidates outside the three
 * digits, candidates among digit1 and digit2, and a digit3 singleton where present. The ClueLevel
 * getters return one of these prebuilt structures only at their matching level and null otherwise,
 * so nothing is recomputed per call. Text comes from a resource template filled with cell
 * descriptions, house names and digits.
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

public final class AlmostLockedSetXyWing extends PuzzleStep implements Rated {
	private static final long serialVersionUID = -3087062061987696929L;

	/**
	 * Union of the three sets' cells, sorted by Cell's ordering; a cell in more than one set
	 * appears once, so it gets one entry in each map below.
	 */
	private Set<Cell> cells = new TreeSet<Cell>();
	private Map<Cell, BitSet> candidates = new HashMap<Cell, BitSet>();
	/**
	 * Only cells with at least one candidate outside the three digits get an entry;
	 * getCandidateMap returns this at HINT.
	 */
	private Map<Cell, BitSet> otherCandidates = new HashMap<Cell, BitSet>();
	/**
	 * Each cell's candidates limited to digit1 and digit2, for getNotes at HINT.
	 */
	private Map<Cell, BitSet> hintCandidates = new HashMap<Cell, BitSet>();
	/**
	 * Cells holding digit3, each mapped to the one shared singleton BitSet built in the
	 * constructor.
	 */
	private Map<Cell, BitSet> hintSets = new HashMap<Cell, BitSet>();

	private final Set<Cell> als1Cells;
	private final Set<Cell> als2Cells;
	private final Set<Cell> als3Cells;
	private final Unit restriction1;
	private final Unit restriction2;
	private final Unit restriction3;
	private final int digit1;
	private final int digit2;
	private final int digit3;

	private final Unit[] restrictions;
	
	public AlmostLockedSetXyWing(CandidateSet s1,
			CandidateSet s2,
			CandidateSet s3,
			int digit1, int digit2, int digit3,
			Map<Cell, BitSet> candidates) {
		super(candidates);
		this.als1Cells = s1.getCells();
		this.als2Cells = s2.getCells();
		this.als3Cells = s3.getCells();
		this.restriction1 = s1.getHouse();
		this.restriction2 = s2.getHouse();
		this.restriction3 = s3.getHouse();
		this.digit1 = digit1;
		this.digit2 = digit2;
		this.digit3 = digit3;
		
		// The TreeSet drops a repeated house, so the array holds one to three units; two sets in
		// the same row give two units, not three.
		Set<Unit> restrictions = new TreeSet<Unit>();
		restrictions.add(restriction1);
		restrictions.add(restriction2);
		restrictions.add(restriction3);
		this.restrictions = restrictions.toArray(new Unit[restrictions.size()]);
		cells.addAll(s1.getCells());
		cells.addAll(s2.getCells());
		cells.addAll(s3.getCells());

		// setup the step candidates
		BitSet set3Digits = BitSetUtil.singleton(digit3);
		BitSet ab = new BitSet();
		ab.set(digit1);
		ab.set(digit2);
		for (Cell cell : cells) {
			// cands goes into candidates as is, so the clones below keep that stored entry
			// unchanged when digits are cleared or masked.
			BitSet cands = cell.getCandidateBits();
			this.candidates.put(cell, cands);
			// Example with digits 1, 4, 9 and cell {1,4,7}: otherCands is {7}, hintCands is {1,4},
			// and no hintSets entry is made because 9 is absent.
			BitSet otherCands = (BitSet) cands.clone();
			otherCands.clear(digit1);
			otherCands.clear(digit2);
			otherCands.clear(digit3);
			if (!otherCands.isEmpty()) {
				this.otherCandidates.put(cell, otherCands);
			}
			BitSet hintCands = (BitSet) cands.clone();
			hintCands.and(ab);
			if (!hintCands.isEmpty()) {
				hintCandidates.put(cell, hintCands);
			}
			if (cands.get(digit3)) {
				hintSets.put(cell, set3Digits);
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
		// The cell highlight is only offered at BIG_CLUE; other levels get null.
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
		// Below HINT the superclass data is withheld by returning null.
		return level == ClueLevel.HINT ? super.getCandidatesFor(level) : null;
	}

	@Override
	public final double getScore() {
		return 8.0;
	}

	/**
	 * A name for the step
	 */
	@Override
	public final String getTitle() {
		return HintType.ALMOST_LOCKED_SET_XY_WING.getName();
	}
	
	@Override
	public final Uri getIconUri() {
		return HintType.ALMOST_LOCKED_SET_XY_WING.getUrl();
	}
	
	/**
	 * Description of the step at the given clue level
	 */
	@Override
	public final String getTitle(ClueLevel level) {
		// Arguments must follow the template's placeholder order: three cell descriptions, three
		// house names, then the three digits.
		return TextUtil.format(
				TextUtil.readResource(HintType.ALMOST_LOCKED_SET_XY_WING.getStepHtmlPath(level)),
				Cell.describe(als1Cells),
				Cell.describe(als2Cells),
				Cell.describe(als3Cells),
				restriction1.getName(),
				restriction2.getName(),
				restriction3.getName(),
				digit1,
				digit2,
				digit3);
	}

	@Override
	public final String toString() {
		String pattern = getTitle() + ": ";
		String open = "\n";
		pattern += restriction1.getName() + open;
		pattern += als1Cells.toString() + open;
		pattern += restriction2.getName() + open;
		pattern += als2Cells.toString() + open;
		pattern += restriction3.getName() + open;
		pattern += als3Cells.toString() + open;
		pattern += " on values ";
		pattern += digit1 + "/" + digit3;
		return pattern;
	}

	@Override
	public final int getRank() {
		return 3;
	}
}
