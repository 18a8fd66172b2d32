package com.soltevik.core.generator;

import com.soltevik.app.hints.Solver;
import com.soltevik.app.hints.SolverStrategies;
import com.soltevik.app.model.Constraints;
import com.soltevik.app.model.Grid2;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Generates puzzles with a unique solution, a rating in a given range and symmetric givens.
 */
public final class PuzzleGenerator {

	private final Random random = new Random();
	private volatile boolean cancelled;

	/**
	 * @param symmetries
	 *            one of them is picked at random for each attempt
	 * @param traceLimit
	 *            the number of attempts, 0 for no limit
	 * @return the puzzle (its givens), null if cancelled or none was found within the attempts
	 */
	public Grid2 generate(final List<Symmetry> symmetries, final double minRating, final double maxRating, final Constraints constraints,
			final int traceLimit) {
		cancelled = false;
		try {
			for (int attempt = 0; !cancelled && (traceLimit <= 0 || attempt < traceLimit); attempt++) {
				final Grid2 puzzle = newSolution(constraints);
				if (removeGivens(puzzle, symmetries.get(random.nextInt(symmetries.size())), maxRating) >= minRating && !cancelled) {
					return puzzle;
				}
			}
		} catch (final InterruptedException e) {
			// cancelled
		}
		return null;
	}

	public void cancel() {
		cancelled = true;
	}

	/**
	 * @return a random full grid, all cells given
	 */
	private Grid2 newSolution(final Constraints constraints) {
		while (true) {
			final Grid2 grid = new Grid2(constraints, false, null);
			for (int i = 0; i < 11; i++) {
				grid.getCell(random.nextInt(81)).setValue(1 + random.nextInt(9), true);
			}
			if (Solver.countSolutions(grid, 1, grid) == 1) {
				for (int i = 0; i < 81; i++) {
					grid.getCell(i).setValue(grid.getCell(i).getValue(), true);
				}
				return grid;
			}
		}
	}

	/**
	 * Take away symmetric groups of givens in random order as long as the solution stays unique
	 * and the rating stays at most maxRating.
	 * 
	 * @return the rating of the puzzle
	 */
	private double removeGivens(final Grid2 puzzle, final Symmetry symmetry, final double maxRating) throws InterruptedException {
		final List<BitSet> groups = new ArrayList<BitSet>();
		for (int i = 0; i < 81; i++) {
			final BitSet group = symmetry.getGroup(i % 9, i / 9);
			if (group.nextSetBit(0) == i) {
				groups.add(group);
			}
		}
		Collections.shuffle(groups, random);
		double rating = rate(puzzle);
		for (final BitSet group : groups) {
			if (cancelled) {
				break;
			}
			final int[] values = new int[81];
			for (int i = group.nextSetBit(0); i >= 0; i = group.nextSetBit(i + 1)) {
				values[i] = puzzle.getCell(i).getValue();
				puzzle.getCell(i).setValue(0, false);
			}
			final double newRating = Solver.countSolutions(puzzle, 2, null) == 1 ? rate(puzzle) : Double.MAX_VALUE;
			if (newRating <= maxRating) {
				rating = newRating;
			} else {
				for (int i = group.nextSetBit(0); i >= 0; i = group.nextSetBit(i + 1)) {
					puzzle.getCell(i).setValue(values[i], true);
				}
			}
		}
		return rating;
	}

	private static double rate(final Grid2 puzzle) throws InterruptedException {
		return new Solver(new SolverStrategies(), puzzle, false, null).rate();
	}
}
