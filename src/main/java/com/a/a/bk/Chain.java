/*
 * Holds a chain hint: a subclass supplies its conclusions as Elimination objects, its size, texts
 * and highlight maps, and the final BaseStep methods below pass each request on to one of these.
 * Two things are kept here. The search settings sit in puzzle, and the starting assumptions in
 * fixedMap, from which the hint map and the base clue map are built. The conclusions from
 * getCandidates feed isValid, countCandidates, the base suppress map and apply. apply writes each
 * conclusion into its cell's grid.
 */
package com.a.a.bk;

import android.net.Uri;

import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.model.Candidate;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.model.Unit;
import com.soltevik.app.step.BaseStep;
import com.soltevik.app.step.Elimination;
import com.soltevik.app.step.Rated;
import com.soltevik.bitset.BitSetUtil;
import com.soltevik.bitset.CellPair;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A chain of implications that sets or removes candidates. An {@link Elimination} carries no link
 * to the one implying it, so a chain step knows only its assumption and its conclusions.
 */
public abstract class Chain extends BaseStep implements Rated {

	private static final long serialVersionUID = -4212879812960384391L;

	protected Puzzle puzzle;
	/**
	 * Starting assumptions per cell; never null after construction, so the methods reading it need
	 * no null check.
	 */
	private final Map<Cell, BitSet> fixedMap;

	protected Chain(final Puzzle puzzle, final Map<Cell, BitSet> fixedMap, final boolean isChainLocating, final boolean isTwoSided) {
		this.puzzle = puzzle;
		// A null argument becomes an empty map, so a chain built without assumptions yields empty
		// hint and base clue maps.
		this.fixedMap = fixedMap == null ? new HashMap<Cell, BitSet>() : fixedMap;
	}

	public boolean isValid() {
		// A chain counts as valid only when it concludes at least one set or removed candidate.
		return !getCandidates().isEmpty();
	}

	public abstract int getSize();

	public abstract Collection<Cell> getTargets(ClueLevel clueLevel);

	public Unit[] getRegions(final ClueLevel clueLevel) {
		// By default a chain names no regions; callers of getSources receive null.
		return null;
	}

	public abstract Map<Cell, BitSet> getClueMap(ClueLevel clueLevel, int blockHintDepth);

	public Map<Cell, BitSet> getSmallClueMap(final ClueLevel clueLevel, final int blockHintDepth) {
		// Defaults to the full clue map; getCandidateMap calls this for ClueLevel.SMALL_CLUE only.
		return getClueMap(clueLevel, blockHintDepth);
	}

	public abstract Map<Cell, BitSet> getSuppressMap(ClueLevel clueLevel, int blockHintDepth);

	/**
	 * @return the candidates the chain starts from, keyed by cell
	 */
	public Map<Candidate, BitSet> getHintMap(final ClueLevel clueLevel) {
		// Each cell of fixedMap is rekeyed as a Candidate built from that cell; the BitSet values
		// are put in as they are.
		final Map<Candidate, BitSet> map = new HashMap<Candidate, BitSet>();
		for (final Map.Entry<Cell, BitSet> entry : fixedMap.entrySet()) {
			map.put(new Candidate(entry.getKey()), entry.getValue());
		}
		return map;
	}

	public abstract Collection<CellPair> getHighlights(ClueLevel clueLevel, int blockHintDepth);

	public int countCandidates() {
		return getCandidates().size();
	}

	protected abstract Collection<Elimination> getCandidates();

	public abstract int getPriority();

	/**
	 * @return the cell the chain sets, null if it only removes candidates
	 */
	public Cell getHint(final ClueLevel clueLevel) {
		// An Elimination with on true sets its value, so its cell is the hint; one with on false
		// only removes a candidate and gives null.
		return getMainCandidate().on ? getMainCandidate().cell : null;
	}

	public int getValue() {
		return getMainCandidate().value;
	}

	public abstract Uri getHelpUri();

	protected abstract Elimination getMainCandidate();

	public abstract String describe(ClueLevel clueLevel);

	/**
	 * @return the eliminations the given one rests on, itself included
	 */
	static Collection<Elimination> getRelatedEliminations(final Elimination e) {
		return Collections.singletonList(e);
	}

	/**
	 * Collects one single-digit BitSet per elimination from getRelatedEliminations. With
	 * withTarget false, e itself is left out. Because that list holds only e, the map then stays
	 * empty.
	 */
	protected Map<Cell, BitSet> getEliminationMap(final Elimination e, final boolean withRelated, final boolean withTarget) {
		final Map<Cell, BitSet> map = new HashMap<Cell, BitSet>();
		for (final Elimination related : getRelatedEliminations(e)) {
			// Identity comparison, so only the very object e is skipped, not an equal copy.
			if (withTarget || related != e) {
				map.put(related.cell, BitSetUtil.singleton(related.value));
			}
		}
		return map;
	}

	protected Map<Cell, BitSet> getBaseClueMap(final ClueLevel clueLevel, final int blockHintDepth) {
		// A new map lets subclasses add or drop entries without changing fixedMap; the BitSet
		// values are still shared with it.
		return new HashMap<Cell, BitSet>(fixedMap);
	}

	protected Map<Cell, BitSet> getBaseSuppressMap(final ClueLevel clueLevel, final int blockHintDepth) {
		final Map<Cell, BitSet> map = new HashMap<Cell, BitSet>();
		// Only eliminations with on false are removals. A cell with two removed digits keeps just
		// the last one here, since put replaces the earlier entry.
		for (final Elimination e : getCandidates()) {
			if (!e.on) {
				map.put(e.cell, BitSetUtil.singleton(e.value));
			}
		}
		return map;
	}

	protected Collection<CellPair> getBaseHighlights(final ClueLevel clueLevel, final int blockHintDepth) {
		return new ArrayList<CellPair>();
	}

	/**
	 * @return the links from the eliminations the given one rests on to it
	 */
	protected Collection<CellPair> getPairs(final Elimination e) {
		// Each link runs from a related elimination to e. Since getRelatedEliminations returns
		// only e, no link is added and the list comes back empty.
		final Collection<CellPair> pairs = new ArrayList<CellPair>();
		for (final Elimination related : getRelatedEliminations(e)) {
			if (related != e) {
				pairs.add(new CellPair(related.cell, related.value, e.cell, e.value));
			}
		}
		return pairs;
	}

	protected int countCells(final Elimination e) {
		// Counts e together with the eliminations it rests on, so the result is at least 1.
		return getRelatedEliminations(e).size();
	}

	protected double getBaseScore() {
		return 0;
	}

	protected String formatDescription(final String description) {
		return description;
	}

	protected String describeElimination(final Elimination e) {
		return e.getText();
	}

	/**
	 * @return the opposite assumption
	 */
	protected Elimination getPartner(final Elimination e) {
		// Same cell and digit with on flipped: the opposite of "set 5 in r1c1" is "remove 5 from
		// r1c1".
		return new Elimination(e.cell, e.value, !e.on);
	}

	protected String getDetailSuffix() {
		return "";
	}

	@Override
	public final String getTitle(final ClueLevel level) {
		return describe(level);
	}

	@Override
	public final Cell getTarget(final ClueLevel level) {
		return getHint(level);
	}

	@Override
	public final Collection<Cell> getCandidates(final ClueLevel level) {
		return getTargets(level);
	}

	@Override
	public final Unit[] getSources(final ClueLevel level) {
		return getRegions(level);
	}

	@Override
	public final Map<Cell, BitSet> getCandidateMap(final ClueLevel level, final int number) {
		// Picks the small clue map only for SMALL_CLUE; every other level gets the full clue map
		// with the same depth.
		return level == ClueLevel.SMALL_CLUE ? getSmallClueMap(level, number) : getClueMap(level, number);
	}

	@Override
	public final Map<Cell, BitSet> getEliminationMap(final ClueLevel level, final int number) {
		return getSuppressMap(level, number);
	}

	@Override
	public final Collection<CellPair> getPencilNotes(final ClueLevel level, final int number) {
		return getHighlights(level, number);
	}

	@Override
	public final int getPriority(final ClueLevel level) {
		// The level is ignored; the priority is the chain's size.
		return getSize();
	}

	@Override
	public final Uri getIconUri() {
		return getHelpUri();
	}

	/**
	 * Set the digits the chain proves and remove those it excludes.
	 */
	@Override
	public Grid2 apply() {
		// Stays null when there are no conclusions; otherwise it ends as the grid of the last
		// conclusion's cell.
		Grid2 grid = null;
		for (final Elimination e : getCandidates()) {
			grid = e.cell.getPuzzle();
			// Conclusions are applied in the order getCandidates returns them: set for on true,
			// candidate removal otherwise.
			if (e.on) {
				e.cell.setValue(e.value, false);
			} else {
				e.cell.removeCandidate(e.value);
			}
		}
		return grid;
	}
}
