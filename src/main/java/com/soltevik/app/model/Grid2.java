/*
 * Builds the solver's model of a puzzle: 81 cells, nine rows, nine columns, nine blocks (3x3 boxes
 * or regions from block codes) and any extra regions of the variant, plus a per-cell peer table.
 * The constructor creates every cell first, groups the cells into units, then builds the peers
 * from the finished grid. prepare uses that table to set candidates from the placed values. copy
 * builds a new grid from the same constraints, jigsaw flag and block codes, and copyTo then moves
 * values, given flags and candidates into it. getUnits chooses an array by class token, and the
 * unit queries here all read those shared arrays.
 */
package com.soltevik.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The solver's grid: 81 cells (x=column, y=row, index=y*9+x) and their units.
 */
public class Grid2 implements Saveable, Serializable {

	private static final long serialVersionUID = -3016345934472627917L;

	/**
	 * Never null once the constructor has run, because null is stored as NONE.
	 */
	private final Constraints constraints;
	private final boolean jigsaw;
	/**
	 * Kept so that copy can build the same block layout again.
	 */
	private final byte[][] blockCodes;
	private final Cell[] cells = new Cell[81];
	private final Block[] blocks = new Block[9];
	private final Block2[] rows = new Block2[9];
	private final Column[] columns = new Column[9];
	/**
	 * One entry per extra region from Regions.indicesOf; empty for NONE.
	 */
	private final CageHint[] cages;
	/**
	 * Indexed by flat cell index; prepare reads each row as that cell's peer indices.
	 */
	private final int[][] peers;

	/**
	 * @param constraints
	 *            the variant
	 * @param jigsaw
	 *            true for jigsaw regions
	 * @param blockCodes
	 *            the region number of each cell as [column][row], null for 3x3 boxes
	 */
	public Grid2(final Constraints constraints, final boolean jigsaw, final byte[][] blockCodes) {
		this.constraints = constraints == null ? Constraints.NONE : constraints;
		this.jigsaw = jigsaw;
		this.blockCodes = blockCodes;
		for (int i = 0; i < 81; i++) {
			// Index i gives x = i % 9 and y = i / 9, so index 10 is x=1, y=1.
			cells[i] = new Cell(this, i % 9, i / 9);
		}
		for (int i = 0; i < 9; i++) {
			final Cell[] row = new Cell[9], column = new Cell[9];
			for (int j = 0; j < 9; j++) {
				// Row i takes indices i*9 to i*9+8, and column i takes i, i+9, and so on: column 2
				// is 2, 11, 20, …, 74.
				row[j] = cells[i * 9 + j];
				column[j] = cells[j * 9 + i];
			}
			rows[i] = new Block2(i, row);
			columns[i] = new Column(i, column);
			final List<Cell> block = new ArrayList<Cell>(9);
			// Each block scans all 81 cells in index order and keeps those whose region number
			// matches, so a block's size is the number of matches.
			for (final Cell cell : cells) {
				if (CellLookup.blockOf(blockCodes, cell.getX(), cell.getY()) == i) {
					block.add(cell);
				}
			}
			blocks[i] = new Block(i, block.toArray(new Cell[block.size()]));
		}
		// Each extra region arrives as nine sorted flat indices and is mapped straight to its
		// cells.
		final int[][] extra = Regions.indicesOf(this.constraints);
		cages = new CageHint[extra.length];
		for (int i = 0; i < extra.length; i++) {
			final Cell[] cage = new Cell[9];
			for (int j = 0; j < 9; j++) {
				cage[j] = cells[extra[i][j]];
			}
			cages[i] = new CageHint(i, cage);
		}
		// Runs after every cell and unit array is filled, so the grid it is given is complete.
		peers = CellLookup.build(this);
	}

	int[][] getPeerTable() {
		return peers;
	}

	public final Cell getCell(final int x, final int y) {
		return cells[y * 9 + x];
	}

	public final Cell getCell(final int index) {
		return cells[index];
	}

	public final Cell cellAt(final int x, final int y) {
		return getCell(x, y);
	}

	public final int getCellValue(final int x, final int y) {
		return getCell(x, y).getValue();
	}

	public final void setCell(final int x, final int y, final int value, final boolean given) {
		getCell(x, y).setValue(value, given);
	}

	/**
	 * Set the candidates of every empty cell to the digits its peers' values allow.
	 */
	public final void prepare() {
		for (final Cell cell : cells) {
			// Every cell is refreshed first, and only empty cells then lose the value of each of
			// their peers as a candidate.
			cell.update();
			if (cell.isEmpty()) {
				for (final int peer : peers[cell.getIndex()]) {
					cell.removeCandidate(cells[peer].getValue());
				}
			}
		}
	}

	/**
	 * Copy values, given flags and candidates into the target grid.
	 */
	public final void copyTo(final Grid2 target) {
		for (int i = 0; i < 81; i++) {
			target.cells[i].setValue(cells[i].getValue(), cells[i].isGiven());
			// Clearing before the or leaves the target with exactly the source's candidates and
			// none of its old ones.
			target.cells[i].candidates.clear();
			target.cells[i].candidates.or(cells[i].candidates);
		}
	}

	/**
	 * @return a new grid of the same layout with the same values and candidates
	 */
	public final Grid2 copy() {
		// Uses the same constraints, jigsaw flag and block-code array, so the copy has the same
		// units.
		final Grid2 copy = new Grid2(constraints, jigsaw, blockCodes);
		copyTo(copy);
		return copy;
	}

	@SuppressWarnings("unchecked")
	public final <T extends Unit> T[] getUnits(final Class<T> type) {
		// Any type other than Block, Block2 or Column, CageHint included, gets the extra regions.
		// The grid's own array is returned, not a copy.
		final Unit[] units = type == Block.class ? blocks : type == Block2.class ? rows : type == Column.class ? columns : cages;
		return (T[]) units;
	}

	public final List<Class<? extends Unit>> getUnitTypes() {
		final List<Class<? extends Unit>> types = new ArrayList<Class<? extends Unit>>();
		types.add(Block.class);
		types.add(Block2.class);
		types.add(Column.class);
		// CageHint is listed only when the variant added extra regions.
		if (hasCages()) {
			types.add(CageHint.class);
		}
		return types;
	}

	/**
	 * @return the unit of the type holding the cell, null if none
	 */
	public final <T extends Unit> T getUnitOf(final Class<T> type, final Cell cell) {
		// Linear scan that returns the first unit holding the cell. An extra-region type can yield
		// null, because not every cell is in one.
		for (final T unit : getUnits(type)) {
			if (unit.getCells().contains(cell)) {
				return unit;
			}
		}
		return null;
	}

	public final boolean hasCages() {
		return cages.length > 0;
	}

	public final boolean hasExtraRegions() {
		return hasCages();
	}

	@Override
	public final Constraints getConstraints() {
		return constraints;
	}

	@Override
	public final boolean isJigsaw() {
		return jigsaw;
	}

	public final boolean isDiagonal() {
		return constraints == Constraints.X;
	}

	@Override
	public final byte[][] getBlockCodes() {
		return blockCodes;
	}

	@Override
	public final boolean isKiller() {
		// True for every variant but NONE; each of those adds extra regions in Regions.indicesOf,
		// so this agrees with hasCages.
		return constraints != Constraints.NONE;
	}

	public final int countPlaced(final int digit) {
		return getCellsWithValue(digit).size();
	}

	/**
	 * @return the cells holding the digit
	 */
	public final Collection<Cell> getCellsWithValue(final int digit) {
		final List<Cell> result = new ArrayList<Cell>();
		for (final Cell cell : cells) {
			if (cell.getValue() == digit) {
				result.add(cell);
			}
		}
		return result;
	}

	public final Collection<Cell> getCellsFor(final int digit) {
		return getCellsWithValue(digit);
	}

	/**
	 * @return every empty cell having any of the digits as candidate, with those digits
	 */
	public final Map<Cell, BitSet> getRemovableCandidates(final Integer[] digits) {
		final Map<Cell, BitSet> result = new LinkedHashMap<Cell, BitSet>();
		for (final Cell cell : cells) {
			if (cell.isEmpty()) {
				// Bits are indexed by digit. A cell enters the map only if at least one of the
				// asked digits is still a candidate.
				final BitSet found = new BitSet(10);
				for (final Integer digit : digits) {
					if (cell.hasCandidate(digit)) {
						found.set(digit);
					}
				}
				if (!found.isEmpty()) {
					result.put(cell, found);
				}
			}
		}
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder text = new StringBuilder(90);
		for (final Cell cell : cells) {
			// Prints '.' for an empty cell, otherwise '0' plus the value, giving 81 characters in
			// row order.
			text.append(cell.isEmpty() ? '.' : (char) ('0' + cell.getValue()));
		}
		return text.toString();
	}
}
