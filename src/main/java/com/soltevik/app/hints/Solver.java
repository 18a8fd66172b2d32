package com.soltevik.app.hints;

import android.content.Context;

import com.dravorio.sudoku.fish.FishStrategy;
import com.dravorio.sudoku.fish.LockedCandidatesStrategy;
import com.soltevik.app.als.AlmostLockedFinder;
import com.soltevik.app.als.FishFinder;
import com.soltevik.app.avoidable.AvoidableRectangleFinder;
import com.soltevik.app.checks.GivenCountChecker;
import com.soltevik.app.checks.MessageStep;
import com.soltevik.app.checks.PencilMarkFinder;
import com.soltevik.app.checks.SolutionStep;
import com.soltevik.app.checks.SolvingTechniquesStep;
import com.soltevik.app.hints.SolverStrategies.Technique;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.CellLookup;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.naked.NakedSingleFinder;
import com.soltevik.app.naked.NakedSubsetFinder;
import com.soltevik.app.solver.HintListener;
import com.soltevik.app.solver.PuzzleException;
import com.soltevik.app.step.BaseStep;
import com.soltevik.app.step.Checker;
import com.soltevik.app.step.Rated;
import com.soltevik.app.step.Step;
import com.soltevik.core.solutions.MultipleSolutionsStep;
import com.soltevik.hints.HiddenSingleProducer;
import com.soltevik.hints.HiddenSubsetProducer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks, solves and rates a puzzle, and runs the hint producers on it.
 */
public final class Solver {

	private final SolverStrategies techniques;
	private final Grid2 grid;
	private final boolean beyondNightmare;
	private final Grid2 solution;

	/**
	 * Keep the application context for the hint texts.
	 */
	public static void init(final Context context) {
		AppContext.set(context.getApplicationContext());
	}

	/**
	 * @param techniques
	 *            the enabled techniques, null to solve the puzzle only
	 * @param grid
	 *            the puzzle
	 * @param beyondNightmare
	 *            true if the puzzle is rated beyond nightmare: no logical analysis
	 * @param solution
	 *            the known solution, or null
	 */
	public Solver(final SolverStrategies techniques, final Grid2 grid, final boolean beyondNightmare, final Grid2 solution) {
		this.techniques = techniques;
		this.grid = grid;
		this.beyondNightmare = beyondNightmare;
		this.solution = solution;
	}

	public Grid2 getGrid() {
		return grid;
	}

	/**
	 * Without techniques: a {@link SolutionStep} for a unique solution, a
	 * {@link MultipleSolutionsStep} or a NO_SOLUTION message. With techniques: null if the grid's
	 * digits and pencil marks agree with the solution, else the error.
	 */
	public BaseStep solve() {
		if (techniques != null) {
			return new SolutionChecker(solution).findError(grid);
		}
		final Grid2 solved = grid.copy();
		final int count = countSolutions(grid, 2, solved);
		return count == 1 ? new SolutionStep(grid, solved) : count > 1 ? new MultipleSolutionsStep(grid) : new MessageStep(grid, HintType.NO_SOLUTION);
	}

	/**
	 * @return the checks, then the enabled producers by ascending score
	 */
	public List<Step> getProducers() {
		final List<Step> steps = new ArrayList<Step>();
		// a known solution tells wrong digits of a full grid before it counts as solved
		steps.add(solution != null ? new SolutionChecker(solution) : new GivenCountChecker());
		steps.add(solution != null ? new GivenCountChecker() : new SolutionChecker(solution));
		if (solution != null) {
			steps.add(new PencilMarkFinder(solution));
		}
		steps.addAll(getTechniqueProducers());
		return steps;
	}

	private List<Step> getTechniqueProducers() {
		final Map<Step, Technique[]> producers = new LinkedHashMap<Step, Technique[]>();
		producers.put(new HiddenSingleProducer(isEnabled(Technique.FULL_HOUSE), isEnabled(Technique.HIDDEN_SINGLE)),
				new Technique[] { Technique.FULL_HOUSE, Technique.HIDDEN_SINGLE });
		producers.put(new NakedSingleFinder(), new Technique[] { Technique.NAKED_SINGLE });
		producers.put(new LockedCandidatesStrategy(), new Technique[] { Technique.LOCKED_CANDIDATES });
		producers.put(new NakedSubsetFinder(2), new Technique[] { Technique.NAKED_PAIR });
		producers.put(new FishStrategy(2, false), new Technique[] { Technique.XWING });
		producers.put(new HiddenSubsetProducer(2), new Technique[] { Technique.HIDDEN_PAIR });
		producers.put(new FishStrategy(2, true), new Technique[] { Technique.FINNED_XWING });
		producers.put(new NakedSubsetFinder(3), new Technique[] { Technique.NAKED_TRIPLE });
		producers.put(new FishStrategy(3, false), new Technique[] { Technique.SWORDFISH });
		producers.put(new HiddenSubsetProducer(3), new Technique[] { Technique.HIDDEN_TRIPLE });
		producers.put(new FishStrategy(3, true), new Technique[] { Technique.FINNED_SWORDFISH });
		producers.put(new AlmostLockedFinder(2), new Technique[] { Technique.ALC_PAIRS });
		producers.put(new AvoidableRectangleFinder(), new Technique[] { Technique.AVOIDABLE_RECTANGLE });
		producers.put(new NakedSubsetFinder(4), new Technique[] { Technique.NAKED_QUAD });
		producers.put(new FishStrategy(4, false), new Technique[] { Technique.JELLYFISH });
		producers.put(new AlmostLockedFinder(3), new Technique[] { Technique.ALC_TRIPLE });
		producers.put(new HiddenSubsetProducer(4), new Technique[] { Technique.HIDDEN_QUAD });
		producers.put(new FishStrategy(4, true), new Technique[] { Technique.FINNED_JELLYFISH });
		producers.put(new AlmostLockedFinder(4), new Technique[] { Technique.ALC_QUAD });
		producers.put(new FishFinder(isEnabled(Technique.ALS_XZ), isEnabled(Technique.ALS_XY_WING)),
				new Technique[] { Technique.ALS_XZ, Technique.ALS_XY_WING });
		final List<Step> steps = new ArrayList<Step>();
		for (final Map.Entry<Step, Technique[]> producer : producers.entrySet()) {
			boolean enabled = false;
			for (final Technique technique : producer.getValue()) {
				enabled |= isEnabled(technique);
			}
			if (enabled) {
				steps.add(producer.getKey());
			}
		}
		return steps;
	}

	private boolean isEnabled(final Technique technique) {
		return techniques == null || techniques.isEnabled(technique);
	}

	/**
	 * @return the step to show when no producer found anything
	 */
	public BaseStep getFallback() {
		for (int i = 0; i < 81; i++) {
			final Cell cell = grid.getCell(i);
			if (cell.isEmpty() && cell.getCandidates().isEmpty()) {
				return new MessageStep(grid, HintType.MISSING_PENCIL_MARKS);
			}
		}
		if (solution != null) {
			for (int i = 0; i < 81; i++) {
				if (grid.getCell(i).isEmpty()) {
					return new BruteForceHint(grid.getCell(i), solution.getCell(i).getValue());
				}
			}
		}
		return new MessageStep(grid, HintType.NO_HINTS);
	}

	/**
	 * @return the techniques a logical solve of the puzzle needs, hardest first, or a message when
	 *         it is too difficult
	 */
	public BaseStep analyse() throws InterruptedException {
		if (beyondNightmare) {
			return new MessageStep(grid, HintType.ANALYSIS_PUZZLE_2_DIFFICULT);
		}
		final List<Rated> used = new ArrayList<Rated>();
		if (logicalSolve(used) < 0) {
			return new MessageStep(grid, HintType.ANALYSIS_FAILED);
		}
		final Map<String, Rated> techniquesUsed = new LinkedHashMap<String, Rated>();
		Collections.sort(used, Collections.reverseOrder(BY_SCORE));
		for (final Rated technique : used) {
			if (!techniquesUsed.containsKey(technique.getTitle())) {
				techniquesUsed.put(technique.getTitle(), technique);
			}
		}
		return new SolvingTechniquesStep(grid, new ArrayList<Rated>(techniquesUsed.values()));
	}

	/**
	 * @return the rating of the puzzle: the highest score of a logical solve, or the brute force
	 *         score where the techniques don't suffice
	 */
	public double rate() throws InterruptedException {
		final double score = logicalSolve(new ArrayList<Rated>());
		return score < 0 ? BruteForceHint.SCORE : score;
	}

	/**
	 * Sort hints by score, the steps without score first.
	 */
	public static final Comparator<Object> BY_SCORE = new Comparator<Object>() {
		@Override
		public int compare(final Object a, final Object b) {
			return Double.compare(a instanceof Rated ? ((Rated) a).getScore() : 0, b instanceof Rated ? ((Rated) b).getScore() : 0);
		}
	};

	/**
	 * Solve a copy of the grid by the enabled producers, easiest hint first.
	 * 
	 * @return the highest score used, -1 if the producers can't solve it
	 */
	private double logicalSolve(final List<Rated> used) throws InterruptedException {
		final Grid2 work = grid.copy();
		work.prepare();
		final List<Step> producers = getTechniqueProducers();
		double max = 0;
		for (int steps = 0; steps < 81 * 9 && !work.getCellsWithValue(0).isEmpty(); steps++) {
			final BaseStep step = findFirst(producers, work);
			if (!(step instanceof Rated)) {
				return -1;
			}
			step.apply();
			removePlacedFromPeers(work);
			used.add((Rated) step);
			max = Math.max(max, ((Rated) step).getScore());
		}
		return work.getCellsWithValue(0).isEmpty() ? max : -1;
	}

	private static BaseStep findFirst(final List<Step> producers, final Grid2 work) throws InterruptedException {
		for (final Step producer : producers) {
			final List<BaseStep> found = new ArrayList<BaseStep>();
			try {
				producer.check(work, new HintListener() {
					@Override
					public void addHint(final BaseStep step) throws PuzzleException {
						found.add(step);
						throw new PuzzleException("found");
					}
				});
			} catch (final PuzzleException e) {
				// the first hint stops the producer
			}
			if (!found.isEmpty()) {
				return found.get(0);
			}
		}
		return null;
	}

	private static void removePlacedFromPeers(final Grid2 work) {
		final int[][] peers = CellLookup.getPeers(work);
		for (int i = 0; i < 81; i++) {
			final Cell cell = work.getCell(i);
			if (cell.isEmpty()) {
				for (final int peer : peers[i]) {
					cell.removeCandidate(work.getCell(peer).getValue());
				}
			}
		}
	}

	/**
	 * Count the solutions of the grid's digits by search, up to the limit.
	 * 
	 * @param first
	 *            receives the first solution found, may be null
	 * @return the number of solutions found, at most limit
	 */
	public static int countSolutions(final Grid2 grid, final int limit, final Grid2 first) {
		final int[] values = new int[81];
		final int[][] peers = CellLookup.getPeers(grid);
		for (int i = 0; i < 81; i++) {
			values[i] = grid.getCell(i).getValue();
		}
		for (int i = 0; i < 81; i++) {
			for (final int peer : peers[i]) {
				if (values[i] != 0 && values[peer] == values[i]) {
					return 0;
				}
			}
		}
		final int[] count = new int[1];
		search(values, peers, limit, count, grid, first);
		return count[0];
	}

	private static boolean search(final int[] values, final int[][] peers, final int limit, final int[] count, final Grid2 grid, final Grid2 first) {
		int best = -1;
		int bestOptions = 0;
		int bestCount = 10;
		for (int i = 0; i < 81 && bestCount > 1; i++) {
			if (values[i] == 0) {
				int options = 0x3FE;
				for (final int peer : peers[i]) {
					options &= ~(1 << values[peer]);
				}
				final int n = Integer.bitCount(options);
				if (n < bestCount) {
					best = i;
					bestOptions = options;
					bestCount = n;
				}
			}
		}
		if (best < 0) {
			if (++count[0] == 1 && first != null) {
				for (int i = 0; i < 81; i++) {
					first.getCell(i).setValue(values[i], grid.getCell(i).isGiven());
				}
			}
			return count[0] >= limit;
		}
		for (int digit = 1; digit <= 9; digit++) {
			if ((bestOptions & (1 << digit)) != 0) {
				values[best] = digit;
				if (search(values, peers, limit, count, grid, first)) {
					values[best] = 0;
					return true;
				}
			}
		}
		values[best] = 0;
		return false;
	}

	/**
	 * Compares the grid with its solution (the known one, else the solution of its givens).
	 */
	static final class SolutionChecker implements Checker {

		private final Grid2 knownSolution;

		SolutionChecker(final Grid2 knownSolution) {
			this.knownSolution = knownSolution;
		}

		@Override
		public String getTitle() {
			return null;
		}

		@Override
		public void check(final Grid2 puzzle, final HintListener listener) throws PuzzleException {
			final BaseStep error = findError(puzzle);
			if (error != null) {
				listener.addStep(error);
			}
		}

		BaseStep findError(final Grid2 puzzle) {
			Grid2 solved = knownSolution;
			if (solved == null) {
				final Grid2 givens = new Grid2(puzzle.getConstraints(), puzzle.isJigsaw(), puzzle.getBlockCodes());
				for (int i = 0; i < 81; i++) {
					if (puzzle.getCell(i).isGiven()) {
						givens.getCell(i).setValue(puzzle.getCell(i).getValue(), true);
					}
				}
				solved = givens.copy();
				final int count = countSolutions(givens, 2, solved);
				if (count != 1) {
					return count == 0 ? new MessageStep(puzzle, HintType.NO_SOLUTION) : new MultipleSolutionsStep(puzzle);
				}
			}
			final List<Cell> wrongDigits = new ArrayList<Cell>();
			final List<Cell> wrongMarks = new ArrayList<Cell>();
			for (int i = 0; i < 81; i++) {
				final Cell cell = puzzle.getCell(i);
				final int digit = solved.getCell(i).getValue();
				if (!cell.isEmpty() && cell.getValue() != digit) {
					wrongDigits.add(cell);
				} else if (cell.isEmpty() && !cell.getCandidates().isEmpty() && !cell.hasCandidate(digit)) {
					wrongMarks.add(cell);
				}
			}
			if (wrongDigits.size() == 1) {
				return new MessageStep(puzzle, HintType.INCORRECT_DIGIT, wrongDigits.get(0));
			} else if (!wrongDigits.isEmpty()) {
				return new MessageStep(puzzle, HintType.INCORRECT_DIGITS, wrongDigits.size(), Cell.describe(wrongDigits));
			} else if (!wrongMarks.isEmpty()) {
				return new MessageStep(puzzle, HintType.INCORRECT_PENCIL_MARKS, wrongMarks.size(), Cell.describe(wrongMarks));
			}
			return null;
		}
	}
}
