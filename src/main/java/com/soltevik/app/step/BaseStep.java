package com.soltevik.app.step;

import com.soltevik.bitset.CellPair;

import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Provides the interface methods and attribute storage for all puzzle steps.
 * 
 */
public abstract class BaseStep implements Serializable {

	private static final long serialVersionUID = 3490871534281467404L;
	/**
	 * Only affects getSortKey.
	 */
	private long sequence;
	/**
	 * Per-level counters incremented by countClue and read by getCount.
	 */
	private int smallClueCount;
	private int bigClueCount;
	private int hintCount;

	/**
	 * Get the cells defining the step, if any.
	 * 
	 * @return collection of cells
	 */
	public Collection<com.soltevik.app.model.Cell> getCandidates(final com.soltevik.app.hints.ClueLevel level) {
		final com.soltevik.app.model.Cell[] cells = this.getCellList();
		// Never returns null; a null cell list becomes an empty list.
		return cells == null ? Collections.<com.soltevik.app.model.Cell> emptyList() : Arrays.asList(cells);
	}

	/**
	 * @return the cells of this step, or null
	 */
	protected com.soltevik.app.model.Cell[] getCellList() {
		return null;
	}
	

	/**
	 * Get the units needed to define this step, if any.
	 * 
	 * @return the units
	 */
	public com.soltevik.app.model.Unit[] getSources(final com.soltevik.app.hints.ClueLevel level) {
		return null;
	}

	/**
	 * Get a map of notes to draw for this step, if any.
	 * 
	 * @param level
	 *            clue level
	 * @return a map, might be empty
	 */
	public Map<com.soltevik.app.model.Cell, BitSet> getNotes(final com.soltevik.app.hints.ClueLevel level, final int number) {
		return Collections.emptyMap();
	}

	public Map<com.soltevik.app.model.Cell, BitSet> getCandidateMap(final com.soltevik.app.hints.ClueLevel level, final int number) {
		return Collections.emptyMap();
	}

	/**
	 * @param level
	 *            clue level
	 * @return a map, might be empty
	 */
	public Map<com.soltevik.app.model.Cell, BitSet> getEliminationMap(final com.soltevik.app.hints.ClueLevel level, final int number) {
		return Collections.emptyMap();
	}

	/**
	 * @param level
	 *            clue level
	 * @return pairs of cells to be drawn, might be empty
	 */
	public Collection<CellPair> getPencilNotes(final com.soltevik.app.hints.ClueLevel level, final int number) {
		return Collections.emptyList();
	}

	/**
	 * @param level
	 *            clue level
	 * @return the priority
	 */
	public int getPriority(final com.soltevik.app.hints.ClueLevel level) {
		// Default priority for every clue level.
		return 1;
	}

	/**
	 * @return the rank of the step, default is 3
	 */
	public int getRank() {
		// Overridden to 2 by PencilMarkStep and to 1 by the message and technique steps.
		return 3;
	}

	/**
	 * A sort key made of the zero-padded sequence number followed by {@link #toString()}.
	 * 
	 * @return the key
	 */
	public final String getSortKey() {
		// Zero-padding keeps string order equal to numeric order for 0 through 99999999. For
		// example, 42 becomes "00000042" and sorts before "00000100".
		return String.format("%08d", this.sequence) + this.toString();
	}

	/**
	 * @param number
	 *            a sequence number
	 */
	public final void setSequence(final long number) {
		this.sequence = number;
	}

	public final void countClue(final com.soltevik.app.hints.ClueLevel level) {
		// The level must not be null, because switching on a null enum throws
		// NullPointerException.
		switch (level) {
		case SMALL_CLUE:
			this.smallClueCount++;
			break;
		case BIG_CLUE:
			this.bigClueCount++;
			break;
		case HINT:
			this.hintCount++;
			break;
		// Other levels are not counted, and getCount returns 0 for them.
		default:
			break;
		}
	}

	public final int getCount(final com.soltevik.app.hints.ClueLevel level) {
		final int count;
		switch (level) {
		case SMALL_CLUE:
			count = this.smallClueCount;
			break;
		case BIG_CLUE:
			count = this.bigClueCount;
			break;
		case HINT:
			count = this.hintCount;
			break;
		default:
			count = 0;
			break;
		}
		return count;
	}

	public abstract String getTitle(final com.soltevik.app.hints.ClueLevel level);

	public abstract com.soltevik.app.model.Cell getTarget(final com.soltevik.app.hints.ClueLevel level);

	public abstract com.soltevik.app.model.Grid2 apply();

	@Override
	public abstract String toString();
}
