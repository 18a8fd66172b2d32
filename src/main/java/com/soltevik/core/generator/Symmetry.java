/*
 * Each constant holds the codes of the board mappings that make it up. getGroup marks a cell
 * together with every image of it under those mappings, and PuzzleGenerator removes or keeps
 * givens group by group.
 */
package com.soltevik.core.generator;

import java.util.BitSet;

/**
 * The symmetries of the givens of a generated puzzle.
 */
public enum Symmetry {
	AntiDiagonal(Symmetry.ANTI_DIAGONAL),
	BiDiagonal(Symmetry.DIAGONAL, Symmetry.ANTI_DIAGONAL, Symmetry.ROTATE_180),
	Orthogonal(Symmetry.MIRROR_X, Symmetry.MIRROR_Y, Symmetry.ROTATE_180),
	Rotational180(Symmetry.ROTATE_180),
	Rotational90(Symmetry.ROTATE_90, Symmetry.ROTATE_180, Symmetry.ROTATE_270),
	Full(Symmetry.MIRROR_X, Symmetry.MIRROR_Y, Symmetry.ROTATE_180, Symmetry.DIAGONAL, Symmetry.ANTI_DIAGONAL, Symmetry.ROTATE_90, Symmetry.ROTATE_270);

	/**
	 * Each code is one case in map, and the default branch serves ROTATE_270.
	 */
	private static final int MIRROR_X = 1, MIRROR_Y = 2, ROTATE_180 = 3, DIAGONAL = 4, ANTI_DIAGONAL = 5, ROTATE_90 = 6, ROTATE_270 = 7;

	private final int[] mappings;

	Symmetry(final int... mappings) {
		this.mappings = mappings;
	}

	/**
	 * @return the cells (row*9+column) the symmetry maps the cell (x=column, y=row) onto, itself
	 *         included
	 */
	public BitSet getGroup(final int x, final int y) {
		final BitSet group = new BitSet(81);
		// The cell itself is set first, so the group always holds it; the centre cell (4,4) maps
		// onto itself under every mapping, giving a group of one.
		group.set(y * 9 + x);
		for (final int mapping : mappings) {
			group.set(map(mapping, x, y));
		}
		return group;
	}

	private static int map(final int mapping, final int x, final int y) {
		switch (mapping) {
		case MIRROR_X:
			return y * 9 + 8 - x;
		case MIRROR_Y:
			return (8 - y) * 9 + x;
		case ROTATE_180:
			return (8 - y) * 9 + 8 - x;
		case DIAGONAL:
			return x * 9 + y;
		case ANTI_DIAGONAL:
			return (8 - x) * 9 + 8 - y;
		case ROTATE_90:
			// Example: x=0, y=0 maps to 8 (row 0, column 8), the top-right corner.
			return x * 9 + 8 - y;
		default:
			return (8 - x) * 9 + y;
		}
	}
}
