package com.soltevik.solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soltevik.app.checks.MessageStep;
import com.soltevik.app.checks.SolvingTechniquesStep;
import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.Puzzles;
import com.soltevik.app.hints.Solver;
import com.soltevik.app.hints.SolverStrategies;
import com.soltevik.app.model.Block;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.step.BaseStep;
import com.soltevik.app.step.Rated;
import com.soltevik.app.step.Step;
import com.soltevik.hints.SingleHint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HintNavigatorTest {

	@Before
	public void setUp() {
		Solver.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * @return the first clue the navigator reports
	 */
	private static BaseStep firstClue(final HintNavigator[] navigator, final Grid2 grid, final boolean analysis, final boolean sort)
			throws InterruptedException {
		final BlockingQueue<BaseStep> clues = new ArrayBlockingQueue<BaseStep>(1000);
		navigator[0] = new HintNavigator(new Solver(new SolverStrategies(), grid, false, null), new HintListener() {
			@Override
			public void onClue(final BaseStep hint) {
				clues.add(hint);
			}

			@Override
			public void onMessage(final Step producer) {
			}
		}, analysis, sort);
		navigator[0].start();
		return clues.poll(60, TimeUnit.SECONDS);
	}

	@Test
	public void hintNamesHiddenSingleAndItsCell() throws Exception {
		final BaseStep hint = firstClue(new HintNavigator[1], Puzzles.grid(Puzzles.EASY), false, false);
		assertTrue(hint instanceof SingleHint);
		assertTrue(((Rated) hint).getTitle().startsWith(HintType.HIDDEN_SINGLE.getName()));
		final Cell target = hint.getTarget(ClueLevel.HINT);
		assertEquals(Puzzles.EASY_SOLUTION.charAt(target.getIndex()) - '0', ((SingleHint) hint).getIndex());
		assertTrue(hint.getTitle(ClueLevel.HINT).contains(target.toString()));
	}

	@Test
	public void analysisByDifficultyOrdersHintsAndFindsPairAndXWing() throws Exception {
		final Grid2 grid = Puzzles.grid(Puzzles.PAIR_AND_XWING);
		grid.prepare();
		final HintNavigator[] navigator = new HintNavigator[1];
		final List<String> found = new ArrayList<String>();
		double score = 0;
		for (BaseStep hint = firstClue(navigator, grid, true, true); hint != null; hint = navigator[0].next(hint)) {
			assertTrue(((Rated) hint).getScore() >= score);
			score = ((Rated) hint).getScore();
			found.add(hint.toString());
		}
		assertTrue(found.contains(HintType.NAKED_PAIR.getName() + ": r3c8, r3c9: 2,4 in " + grid.getUnits(Block.class)[2].getName()));
		boolean xWing = false;
		for (final String hint : found) {
			xWing |= hint.startsWith(HintType.XWING.getName() + ": r2c4, r6c4, r2c5, r6c5: 9 ");
		}
		assertTrue(xWing);
	}

	@Test
	public void analysisTellsTechniquesNeeded() throws Exception {
		final BaseStep analysis = firstClue(new HintNavigator[1], Puzzles.grid(Puzzles.HARD), true, false);
		assertTrue(analysis instanceof SolvingTechniquesStep);
		assertTrue(analysis.getTitle(ClueLevel.SMALL_CLUE).contains(HintType.HIDDEN_PAIR.getName()));
	}

	@Test
	public void checksStopTheSearch() throws Exception {
		final Grid2 grid = Puzzles.grid(Puzzles.EASY);
		grid.getCell(3, 0).setValue(7, false);
		final HintNavigator[] navigator = new HintNavigator[1];
		final BaseStep error = firstClue(navigator, grid, false, false);
		assertTrue(error instanceof MessageStep);
		Thread.sleep(500);
		assertFalse(navigator[0].canGoNext(error));
	}
}
