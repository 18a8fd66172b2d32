/*
 * Generates a puzzle with 90-degree rotational symmetry and a rating from 1.56 to 2.35. It checks
 * that the puzzle has one solution, rates within that range and has its givens placed
 * symmetrically. A second test pins the cell group of each Symmetry for sample cells.
 */
package com.soltevik.core.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soltevik.app.hints.Solver;
import com.soltevik.app.hints.SolverStrategies;
import com.soltevik.app.model.Constraints;
import com.soltevik.app.model.Grid2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.BitSet;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PuzzleGeneratorTest {

	@Test
	public void generatesUniquePuzzleInBandWithSymmetricGivens() throws Exception {
		Solver.init(RuntimeEnvironment.getApplication());
		final Grid2 puzzle = new PuzzleGenerator().generate(Collections.singletonList(Symmetry.Rotational90), 1.56, 2.35, Constraints.NONE, 500);
		assertNotNull(puzzle);
		assertEquals(1, Solver.countSolutions(puzzle, 2, null));
		final double rating = new Solver(new SolverStrategies(), puzzle, false, null).rate();
		assertTrue(rating >= 1.56 && rating <= 2.35);
		// Cells are numbered row * 9 + column, and getGroup takes column then row. Every cell must
		// be empty or filled just like all the cells of its group.
		for (int i = 0; i < 81; i++) {
			final BitSet group = Symmetry.Rotational90.getGroup(i % 9, i / 9);
			for (int j = group.nextSetBit(0); j >= 0; j = group.nextSetBit(j + 1)) {
				assertEquals(puzzle.getCell(i).isEmpty(), puzzle.getCell(j).isEmpty());
			}
		}
	}

	@Test
	public void symmetryGroupsMapCellsAsNamed() {
		// Cell (1, 1), index 10, turns by 90 degrees to 16, 70 and 64. A half turn maps row 0,
		// column 1 (index 1) to row 8, column 7 (index 79).
		assertEquals("{10, 16, 64, 70}", Symmetry.Rotational90.getGroup(1, 1).toString());
		assertEquals("{1, 79}", Symmetry.Rotational180.getGroup(1, 0).toString());
		// The anti-diagonal maps row 0, column 1 to row 7, column 8 (index 71). Mirroring both
		// ways adds 7 and 73, and the main diagonal adds 9. Full symmetry combines all of these
		// into 8 cells.
		assertEquals("{1, 71}", Symmetry.AntiDiagonal.getGroup(1, 0).toString());
		assertEquals("{1, 7, 73, 79}", Symmetry.Orthogonal.getGroup(1, 0).toString());
		assertEquals("{1, 9, 71, 79}", Symmetry.BiDiagonal.getGroup(1, 0).toString());
		assertEquals(8, Symmetry.Full.getGroup(1, 0).cardinality());
	}
}
