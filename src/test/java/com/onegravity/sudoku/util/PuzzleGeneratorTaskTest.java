/*
 * Runs PuzzleGeneratorTask end to end against a freshly initialized folder database. It creates a
 * folder, starts the task for an easy puzzle, and waits for the completion callback. The single
 * stored puzzle's givens are copied into a plain Grid2, which must have exactly one solution, and
 * the stored difficulty must be EASY.
 */
package com.onegravity.sudoku.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;

import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGame.Difficulty;
import com.app.core.grid.SudokuGame.Type;
import com.database.folders.FolderStore;
import com.soltevik.app.hints.Solver;
import com.soltevik.app.model.Constraints;
import com.soltevik.app.model.Grid2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PuzzleGeneratorTaskTest {

	@Test
	public void generatedPuzzleIsStoredInTheFolder() throws Exception {
		final FolderStore store = new FolderStore();
		assertTrue(store.getDbHelper().initialize(progress -> { }, 1));
		final long folderId = store.createFolder("generated", 0, "Generated", false, false, Type.NORMAL, Difficulty.EASY).getPuzzleId();
		final boolean[] done = { false };
		new PuzzleGeneratorTask(Robolectric.buildActivity(Activity.class).setup().get(), folderId, Difficulty.EASY, store, () -> done[0] = true)
				.execute();
		// Polls up to 600 times at 100 ms, about a minute, idling the main looper each round so
		// that work posted to the main thread can run and set done. On timeout the loop simply
		// ends and the count assert below fails.
		for (int i = 0; i < 600 && !done[0]; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		final Cursor sudokus = store.querySudokus(folderId, null, null, null);
		assertEquals(1, sudokus.getCount());
		sudokus.moveToFirst();
		final SudokuGame game = store.getSudoku(sudokus.getLong(sudokus.getColumnIndex("_id")));
		sudokus.close();
		final Grid2 puzzle = new Grid2(Constraints.NONE, false, null);
		// Cell index i is passed to cellAt as (i % 9, i / 9); for example, i = 11 gives (2, 1),
		// the same order getCell(i) uses in the Grid2.
		for (int i = 0; i < 81; i++) {
			if (game.getGrid().cellAt(i % 9, i / 9).isGiven()) {
				puzzle.getCell(i).setValue(game.getGrid().cellAt(i % 9, i / 9).getValue(), true);
			}
		}
		// A count of 1 under a bound of 2 shows that the copied givens fix a single solution.
		assertEquals(1, Solver.countSolutions(puzzle, 2, null));
		assertEquals(Difficulty.EASY, game.getDifficulty());
	}
}
