package com.soltevik.app.model;

import com.soltevik.app.hints.HintType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

/**
 * A region of 9 cells that holds every digit once: {@link Block}, {@link Block2} (row),
 * {@link Column} or {@link CageHint} (extra region).
 */
public abstract class Unit implements Serializable, Comparable<Unit> {

	private static final long serialVersionUID = -4551263410381420131L;

	private final int index;
	private final List<Cell> cells;

	Unit(final int index, final Cell[] cells) {
		this.index = index;
		this.cells = Collections.unmodifiableList(Arrays.asList(cells));
	}

	/** @return the order of the unit types: block, row, column, extra region */
	abstract int getOrder();

	/** @return the string id of the unit type's name */
	abstract int getNameId();

	public final List<Cell> getCells() {
		return cells;
	}

	public final List<Cell> copyCells() {
		return new ArrayList<Cell>(cells);
	}

	public final Cell getCell(final int i) {
		return cells.get(i);
	}

	public final int getIndex() {
		return index;
	}

	public final String getName() {
		return HintType.getFormattedString(getNameId(), index + 1);
	}

	public final String getLabel() {
		return getName();
	}

	public final boolean intersects(final Unit other) {
		return !Collections.disjoint(cells, other.cells);
	}

	/**
	 * Set in out the positions of the empty cells having the digit as candidate.
	 */
	public final void fillPositions(final BitSet out, final int digit) {
		out.clear();
		for (int i = 0; i < cells.size(); i++) {
			final Cell cell = cells.get(i);
			if (cell.isEmpty() && cell.hasCandidate(digit)) {
				out.set(i);
			}
		}
	}

	public final BitSet getPositions(final int digit) {
		final BitSet positions = new BitSet(9);
		fillPositions(positions, digit);
		return positions;
	}

	public final int countPositions(final int digit) {
		return getPositions(digit).cardinality();
	}

	public final int findPosition(final int digit) {
		return getPositions(digit).nextSetBit(0);
	}

	public final int getEmptyCount() {
		int count = 0;
		for (final Cell cell : cells) {
			if (cell.isEmpty()) {
				count++;
			}
		}
		return count;
	}

	public final int getEmptyCellCount() {
		return getEmptyCount();
	}

	@Override
	public final int compareTo(final Unit other) {
		return getOrder() != other.getOrder() ? getOrder() - other.getOrder() : index - other.index;
	}

	@Override
	public final boolean equals(final Object o) {
		return o instanceof Unit && compareTo((Unit) o) == 0;
	}

	@Override
	public final int hashCode() {
		return getOrder() * 100 + index;
	}

	@Override
	public String toString() {
		return getName();
	}
}
