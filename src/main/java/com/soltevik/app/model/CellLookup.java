package com.soltevik.app.model;

import java.util.Arrays;
import java.util.BitSet;

/**
 * Peers of the cells: the other cells sharing a row, column, block or extra region.
 */
public final class CellLookup {

	private CellLookup() {
	}

	/**
	 * @return the peer indices (row*9+column) of each cell, indexed by row*9+column
	 */
	public static int[][] build(final Saveable layout) {
		final byte[][] codes = layout.getBlockCodes();
		final int[][] extra = layout.isKiller() ? Regions.indicesOf(layout.getConstraints()) : new int[0][];
		final int[][] peers = new int[81][];
		for (int index = 0; index < 81; index++) {
			final int x = index % 9, y = index / 9;
			final BitSet set = new BitSet(81);
			for (int other = 0; other < 81; other++) {
				final int ox = other % 9, oy = other / 9;
				if (ox == x || oy == y || blockOf(codes, ox, oy) == blockOf(codes, x, y)) {
					set.set(other);
				}
			}
			for (final int[] region : extra) {
				if (Arrays.binarySearch(region, index) >= 0) {
					for (final int other : region) {
						set.set(other);
					}
				}
			}
			set.clear(index);
			peers[index] = new int[set.cardinality()];
			int i = 0;
			for (int other = set.nextSetBit(0); other >= 0; other = set.nextSetBit(other + 1)) {
				peers[index][i++] = other;
			}
		}
		return peers;
	}

	/**
	 * @return the block (box or jigsaw region) number of the cell (x=column, y=row)
	 */
	static int blockOf(final byte[][] codes, final int x, final int y) {
		return codes == null ? y / 3 * 3 + x / 3 : codes[x][y];
	}

	public static int[][] getPeers(final Grid2 grid) {
		return grid.getPeerTable();
	}

	public static int[] getPeerIndices(final Grid2 grid, final int index) {
		return grid.getPeerTable()[index];
	}

	public static int[] getVisibleIndices(final Grid2 grid, final int x, final int y) {
		return grid.getPeerTable()[y * 9 + x];
	}
}
