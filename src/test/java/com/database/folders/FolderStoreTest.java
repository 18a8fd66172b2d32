/*
 * Exercises the puzzle database through FolderStore under Robolectric. setUp builds the database
 * with a no-op progress callback and adds one folder "f1", and the tests insert their games into
 * that folder by its row id. Games are built with only a grid and a difficulty, then stored, read
 * back and compared. Folder counts and statistics rows are checked after each state change.
 */
package com.database.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.app.core.grid.CellColor;
import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGame.Difficulty;
import com.app.core.grid.SudokuGame.State;
import com.app.core.grid.SudokuGame.Type;
import com.app.core.grid.SudokuGrid;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.onegravity.sudoku.util.StateSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.BitSet;

/**
 * The puzzle database made from the asset: folders, games with their moves, statistics and the
 * rules on counts, soft delete and the next unsolved puzzle.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderStoreTest {

    static final String PUZZLE = "530070000600195000098000060800060003400803001700020006060000280000419005000080079";
    static final String SOLUTION = "534678912672195348198342567859761423426853791713924856961537284287419635345286179";

    private FolderStore store;
    private long folderId;

    @Before
    public void setUp() throws Exception {
        store = new FolderStore();
        // initialize must return true, since every test relies on the tables and rows it creates.
        assertTrue(store.getDbHelper().initialize(progress -> { }, 1));
        folderId = store.createFolder("f1", 0, "Folder", false, false, Type.NORMAL, Difficulty.EASY).getPuzzleId();
    }

    static SudokuGame game(String grid, Difficulty difficulty) {
        return new SudokuGame.Builder().withGridString(grid).withDifficulty(difficulty).build();
    }

    @Test
    public void firstStartMakesTheDatabaseFromTheAsset() {
        // Checks the state a first start leaves: checkDB(false) passes, the settings record the
        // database as initialized at version 9, and statistics already holds 140 rows before any
        // game is solved.
        assertTrue(store.getDbHelper().checkDB(false));
        assertTrue(SettingsStore.getBoolean(Setting.DB_HAS_BEEN_INITIALIZED));
        assertEquals(9, SettingsStore.getInt(Setting.DB_VERSION));
        assertEquals(140, store.getAllStatistics().size());
    }

    @Test
    public void storedGameReadsBackWithMovesMarksColoursAndHistory() {
        SudokuGame game = game(PUZZLE, Difficulty.EASY);
        SudokuGrid grid = game.getGrid();
        grid.applyMark(2, 0, 4, true, false, false, false);
        // Three pencil marks are toggled in cell (3, 0), and the undo takes back only the last
        // one, 6. So 9 and 5 are stored along with a redo step.
        grid.applyCount(3, 0, 9, false);
        grid.applyCount(3, 0, 5, false);
        grid.applyCount(3, 0, 6, false);
        grid.undo(false, false);
        grid.applyColor(true, 4, 1, CellColor.COLOR2);
        grid.applyCellColor(true, 3, 0, 9, CellColor.COLOR3);

        long id = store.insertSudoku(folderId, game);
        SudokuGrid read = store.getSudoku(id).getGrid();
        assertEquals(grid, read);
        assertEquals(CellColor.COLOR2, read.cellAt(4, 1).getColor());
        assertEquals(CellColor.COLOR3, read.cellAt(3, 0).getColorAt(9));

        // The read-back grid still holds the undone step: redo brings 6 back, and two undos then
        // remove 6 and 5.
        read.redo(false, false);
        assertTrue(read.cellAt(3, 0).hasCandidate(6));
        read.undo(false, false);
        read.undo(false, false);
        // the pencil mark 9 set before survives the undo of the toggle of 5
        BitSet nine = new BitSet();
        nine.set(9);
        assertEquals(nine, read.cellAt(3, 0).getCandidates());
        SudokuGrid full = store.getSudokuWithData(id).getGrid();
        assertEquals(grid, full);
        assertTrue(full.hasUndo(false, false));
    }

    @Test
    public void solvingAGameAddsItToItsStatisticsRow() {
        SudokuGame game = game(PUZZLE, Difficulty.HARD);
        long id = store.insertSudoku(folderId, game);
        game = store.getSudoku(id);
        game.resume();
        SudokuGrid grid = game.getGrid();
        // Fills each empty cell with the solution digit at the same index; i = 10, for example,
        // goes to cellAt(1, 1) with the eleventh digit of SOLUTION.
        for (int i = 0; i < 81; i++) {
            if (grid.cellAt(i % 9, i / 9).isEmpty()) {
                grid.applyMark(i % 9, i / 9, SOLUTION.charAt(i) - '0', true, false, false, false);
            }
        }
        // No explicit solve call is made: the fills alone leave the game SOLVED, and updateSudoku
        // then stores that state.
        assertEquals(State.SOLVED, game.getState());
        assertTrue(store.updateSudoku(game, true));

        assertEquals(State.SOLVED, store.getSudoku(id).getState());
        assertEquals(1, store.getFolderById(folderId).getCount(State.SOLVED));
        SolveStats stats = null;
        // The solve must land in the statistics row for HARD and NORMAL, and summarize must report
        // one solve.
        for (SolveStats s : store.getAllStatistics()) {
            if (s.getLevel() == Difficulty.HARD && s.getType() == Type.NORMAL) stats = s;
        }
        assertNotNull(stats);
        assertEquals(1, stats.getCount());
        assertEquals(1, StatsRegistry.summarize(store).getCount());

        StatsRegistry.reset(store);
        assertEquals(0, StatsRegistry.find(store, Difficulty.HARD, Type.NORMAL).getCount());
    }

    @Test
    public void folderCountsFollowStatesAndDeletesAreSoft() {
        // After the three inserts, resuming b and storing it moves one game from NOT_PLAYED to
        // PLAYING, giving 2 and 1.
        long a = store.insertSudoku(folderId, game(PUZZLE, Difficulty.EASY));
        long b = store.insertSudoku(folderId, game(PUZZLE, Difficulty.EASY));
        store.insertSudoku(folderId, game(PUZZLE, Difficulty.EASY));
        SudokuGame playing = store.getSudoku(b);
        playing.resume();
        assertTrue(store.updateSudoku(playing, false));

        PuzzleStats folder = store.getFolderById(folderId);
        assertEquals(2, folder.getCount(State.NOT_PLAYED));
        assertEquals(1, folder.getCount(State.PLAYING));

        // Deleting is soft: the row stays readable with state DELETED and drops out of the
        // NOT_PLAYED count. A query over the other three states returns 2 of the 3 rows.
        assertTrue(store.deleteSudoku(a));
        folder = store.getFolderById(folderId);
        assertEquals(1, folder.getCount(State.NOT_PLAYED));
        assertEquals(State.DELETED, store.getSudoku(a).getState());
        StateSet live = new StateSet(false);
        live.add(State.NOT_PLAYED);
        live.add(State.PLAYING);
        live.add(State.SOLVED);
        Cursor cursor = store.querySudokus(folderId, live, null, null);
        assertEquals(2, cursor.getCount());
        cursor.close();

        // A deleted folder is also still found by id, flagged as deleted.
        assertTrue(store.deleteFolder(folderId));
        assertTrue(store.getFolderById(folderId).isDeleted());
    }

    @Test
    public void nextUnsolvedPuzzleHasTheSameTypeAndDifficultyAndWrapsAround() {
        long first = store.insertSudoku(folderId, game(PUZZLE, Difficulty.EASY));
        long hard = store.insertSudoku(folderId, game(PUZZLE, Difficulty.HARD));
        long second = store.insertSudoku(folderId, game(PUZZLE, Difficulty.EASY));
        long solved = store.insertSudoku(folderId, new SudokuGame.Builder().withGridString(SOLUTION)
                .withDifficulty(Difficulty.EASY).withState(State.SOLVED).build());

        // Traced: first leads to second, passing the HARD game. Second wraps around to first, and
        // the solved game also leads to first. The only HARD game leads back to itself.
        assertEquals(second, store.findNextSudokuId(store.getSudoku(first)));
        assertEquals(first, store.findNextSudokuId(store.getSudoku(second)));
        assertEquals(first, store.findNextSudokuId(store.getSudoku(solved)));
        assertEquals(hard, store.findNextSudokuId(store.getSudoku(hard)));
    }

    @Test
    public void nextPuzzleSkipsADeletedOne() {
        long first = store.insertSudoku(folderId, game(PUZZLE, Difficulty.EASY));
        long deleted = store.insertSudoku(folderId, game(PUZZLE, Difficulty.EASY));
        long third = store.insertSudoku(folderId, game(PUZZLE, Difficulty.EASY));
        assertTrue(store.deleteSudoku(deleted));
        // The deleted game between them is passed over, so first leads to third.
        assertEquals(third, store.findNextSudokuId(store.getSudoku(first)));
    }

    @Test
    public void statisticsTotalsAboveTheIntRangeReadBackWhole() {
        // 3000000000 exceeds Integer.MAX_VALUE (2147483647) and would wrap to -1294967296 if read
        // as an int, so every row must give back the whole value as a long.
        store.getDbHelper().getWritableDatabase().execSQL("update statistics set total_time=3000000000");
        for (SolveStats s : store.getAllStatistics()) {
            assertEquals(3000000000L, s.totalTime);
        }
    }

    @Test
    public void captureFolderIsMadeOnDemandAndKeepsItsFlag() {
        // The first call creates the capture folder as hidden. After it is stored, the next call
        // returns the same row instead of making another.
        PuzzleStats capture = store.getCaptureFolder();
        assertTrue(capture.isHidden());
        assertTrue(store.updateFolder(capture, false));
        assertEquals(capture.getPuzzleId(), store.getCaptureFolder().getPuzzleId());
    }
}
