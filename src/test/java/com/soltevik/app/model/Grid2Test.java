/*
 * Checks Grid2's geometry. It covers which cells count as a cell's peers in plain, diagonal and
 * jigsaw layouts, and the extra regions Regions.forVariant gives for each Constraints value. It
 * also checks how units index their cells and that prepare() removes a given's digit from its
 * peers' candidates.
 */
package com.soltevik.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Grid2Test {

	@Test
	public void peersFollowBlocksAndExtraRegions() {
		// The centre cell sees 8 cells in its row, 8 in its column and 4 more in its box that are
		// in neither: 20.
		assertEquals(20, new Grid2(Constraints.NONE, false, null).getCell(4, 4).getPeers().size());
		// both diagonals cross the centre: 12 more cells outside its row, column and box
		final Grid2 x = new Grid2(Constraints.X, false, null);
		assertEquals(32, x.getCell(4, 4).getPeers().size());
		assertTrue(x.getCell(0, 0).getPeers().contains(x.getCell(8, 8)));
		assertFalse(x.getCell(4, 4).getPeers().contains(x.getCell(4, 4)));
		// jigsaw: regions are the rows, so a cell sees only its row and column
		final byte[][] codes = new byte[9][9];
		for (int column = 0; column < 9; column++) {
			for (int row = 0; row < 9; row++) {
				codes[column][row] = (byte) row;
			}
		}
		final Grid2 jigsaw = new Grid2(Constraints.NONE, true, codes);
		assertEquals(16, jigsaw.getCell(0, 0).getPeers().size());
		assertEquals(jigsaw.getUnits(Block2.class)[3].getCells(), jigsaw.getUnits(Block.class)[3].getCells());
	}

	@Test
	public void variantsHaveTheirExtraRegions() {
		// counts[i] is the expected region count for the Constraints value of ordinal i. A new
		// Constraints value needs an entry here, or the lookup throws
		// ArrayIndexOutOfBoundsException.
		int[] counts = { 0, 2, 4, 3, 1, 1, 9 };
		for (final Constraints constraints : Constraints.values()) {
			int regions = 0;
			for (final CageHint region : Regions.forVariant(constraints)) {
				assertEquals(9, region.getCells().size());
				regions++;
			}
			assertEquals(constraints.name(), counts[constraints.ordinal()], regions);
		}
		final CageHint colour = Regions.forVariant(Constraints.COLOR).iterator().next();
		assertEquals(0, colour.getCell(1).getRow());
		assertEquals(3, colour.getCell(1).getColumn());
	}

	@Test
	public void unitsIndexCellsByRowAndColumn() {
		final Grid2 grid = new Grid2(Constraints.NONE, false, null);
		// getCell takes column then row. The centre Block 4 starts at column 3, row 3, so its
		// position 1 is column 4, row 3.
		assertEquals(grid.getCell(5, 2), grid.getUnits(Block2.class)[2].getCell(5));
		assertEquals(grid.getCell(2, 5), grid.getUnits(Column.class)[2].getCell(5));
		assertEquals(grid.getCell(4, 3), grid.getUnits(Block.class)[4].getCell(1));
		grid.getCell(0, 0).setValue(5, true);
		// prepare() derives candidates from the givens. (8, 0) shares row 0 with the 5 and loses
		// it, while (8, 8) shares no row, column or box with it and keeps it. The filled cell has
		// no candidates.
		grid.prepare();
		assertFalse(grid.getCell(8, 0).hasCandidate(5));
		assertTrue(grid.getCell(8, 8).hasCandidate(5));
		assertTrue(grid.getCell(0, 0).getCandidates().isEmpty());
	}
}
