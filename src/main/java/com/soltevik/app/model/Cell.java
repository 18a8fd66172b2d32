/*
 * Models one grid cell: its column x, its row y, a digit value where 0 means empty, a given flag,
 * and a BitSet of candidate digits. Setting a nonzero value clears the candidates, and update
 * refills them for an empty cell. Peers come from the owning grid's peer table. Equality, hashing
 * and ordering use only the position index y*9+x, and the static describe variants all produce the
 * same comma-separated cell names.
 */
package com.soltevik.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * A cell of the solver grid: its value, given flag and candidates (pencil marks).
 */
public class Cell implements Serializable, Comparable<Cell> {

	private static final long serialVersionUID = 5146211618270283711L;

	private final Grid2 puzzle;
	private final int x;
	private final int y;
	private int value;
	private boolean given;
	/**
	 * Package-private so the Candidate subclass can take over another cell's bit set;
	 * getCandidates and getCandidateBits return this same object, so changes made by callers alter
	 * the cell.
	 */
	BitSet candidates;

	Cell(final Grid2 puzzle, final int x, final int y) {
		this.puzzle = puzzle;
		this.x = x;
		this.y = y;
		// Bits 1 to 9 stand for the digits; this class never sets bit 0.
		this.candidates = new BitSet(10);
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getColumn() {
		return x;
	}

	public final int getRow() {
		return y;
	}

	public final int getIndex() {
		// Row-major position from 0 to 80; for example x=2, y=4 gives 38.
		return y * 9 + x;
	}

	public int getValue() {
		return value;
	}

	public boolean isEmpty() {
		return value == 0;
	}

	public boolean isGiven() {
		return given;
	}

	/**
	 * @return the given flag
	 */
	public boolean getState() {
		return given;
	}

	/**
	 * Set the value (0 clears it); a filled cell has no candidates.
	 */
	public void setValue(final int value, final boolean given) {
		this.value = value;
		// A cleared cell (value 0) never keeps the given flag.
		this.given = value != 0 && given;
		if (value != 0) {
			candidates.clear();
		}
	}

	/**
	 * Reset the candidates: all digits for an empty cell, none for a filled one.
	 */
	public void update() {
		candidates.clear();
		if (value == 0) {
			candidates.set(1, 10);
		}
	}

	public BitSet getCandidates() {
		return candidates;
	}

	public BitSet getCandidateBits() {
		return candidates;
	}

	public boolean hasCandidate(final int digit) {
		return candidates.get(digit);
	}

	public void removeCandidate(final int digit) {
		candidates.clear(digit);
	}

	public void removeCandidates(final BitSet digits) {
		candidates.andNot(digits);
	}

	/**
	 * @return all other cells sharing a row, column, block or extra region with this cell
	 */
	public Collection<Cell> getPeers() {
		final int[] indices = CellLookup.getPeerIndices(puzzle, getIndex());
		final List<Cell> peers = new ArrayList<Cell>(indices.length);
		for (final int index : indices) {
			peers.add(puzzle.getCell(index));
		}
		return peers;
	}

	public Collection<Cell> getHouseCells() {
		return getPeers();
	}

	public Grid2 getPuzzle() {
		return puzzle;
	}

	public int getCount() {
		return 0;
	}

	@Override
	public final boolean equals(final Object o) {
		// Two cells are equal by position alone, even when they come from different grids or hold
		// different values.
		return o instanceof Cell && ((Cell) o).x == x && ((Cell) o).y == y;
	}

	@Override
	public final int hashCode() {
		return getIndex();
	}

	@Override
	public final int compareTo(final Cell other) {
		return getIndex() - other.getIndex();
	}

	@Override
	public String toString() {
		// Names are one-based: x=2, y=4 prints r5c3.
		return "r" + (y + 1) + "c" + (x + 1);
	}

	/**
	 * @return the cells' names, separated by commas
	 */
	public static String describe(final Collection<? extends Cell> cells) {
		final StringBuilder text = new StringBuilder();
		for (final Cell cell : cells) {
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(cell);
		}
		return text.toString();
	}

	public static String describe(final Cell[] cells) {
		return describe(Arrays.asList(cells));
	}

	public static String formatNames(final Set<? extends Cell> cells) {
		return describe(cells);
	}

	public static String formatCells(final SortedSet<? extends Cell> cells) {
		return describe(cells);
	}

	public static String toString(final Cell[] cells) {
		return describe(cells);
	}

	public static String join(final Cell[] cells) {
		return describe(cells);
	}

	public static String joinCells(final Cell[] cells) {
		return describe(cells);
	}
}
