/*
 * Opens the edit screen on one stored puzzle at a phone-sized configuration and drives it by taps
 * on the board, button clicks and menu items. Results are read back through a new FolderStore.
 * setUp empties the puzzle table, creates an edit folder, stores the puzzle shared with the play
 * test, and sets digit-first input, so that a digit button followed by a cell tap sets that cell.
 * Each interaction idles the main looper, so that posted work finishes before the checks.
 */
package com.onegravity.sudoku.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.app.core.grid.Cell;
import com.app.core.grid.SudokuGame;
import com.database.folders.FolderStore;
import com.database.folders.PuzzleStats;
import com.onegravity.sudoku.game.input.HandlerType;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The edit screen's jobs: set givens, save, leave without saving, check by the solver, input method. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SudokuEditActivityTest {

    FolderStore store;
    long sudokuId;
    ActivityController<SudokuEditActivity> controller;
    SudokuEditActivity activity;

    @Before
    public void setUp() throws Exception {
        store = new FolderStore();
        store.getDbHelper().initialize(null, 100);
        // After the delete, the only puzzle in the table is the one inserted below.
        store.getDbHelper().getWritableDatabase().delete("sudoku", null, null);
        PuzzleStats folder = store.createFolder("edit", 0, "Edit", false, false, SudokuGame.Type.NORMAL, SudokuGame.Difficulty.EASY);
        sudokuId = store.insertSudoku(folder.getPuzzleId(), new SudokuGame.Builder().withDifficulty(SudokuGame.Difficulty.EASY)
                .withType(SudokuGame.Type.NORMAL).withGridString(SudokuPlayActivityTest.PUZZLE).build());
        SettingsStore.setEnum(Setting.INPUT_METHOD, HandlerType.DIGIT_FIRST, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SudokuEditActivity.class);
        intent.putExtra(SudokuEditActivity.EXTRA_SUDOKU_ID, sudokuId);
        // visible() attaches the views to a window, so the board gets the size that tap divides.
        controller = Robolectric.buildActivity(SudokuEditActivity.class, intent).setup().visible();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(int col, int row) {
        SudokuBoard board = (SudokuBoard) activity.findViewById(R.id.sudoku_board);
        // Aims at the centre of a cell: on a board 900 px wide, column 2 gives x = 2.5 × 900 / 9 =
        // 250.
        float x = (col + 0.5f) * board.getWidth() / 9, y = (row + 0.5f) * board.getHeight() / 9;
        long t = SystemClock.uptimeMillis();
        board.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and then an up 50 ms later at the same spot make a single tap for the board.
        board.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    Cell stored(int col, int row) {
        // A new store reads what was written to the database, not what the activity holds in
        // memory.
        return new FolderStore().getSudoku(sudokuId).getGrid().cellAt(col, row);
    }

    @Test
    public void savedGivensAreWhatThePlayScreenShows() {
        click(R.id.button_7);
        tap(2, 0);
        click(R.id.button_save);
        assertEquals(7, stored(2, 0).getValue());
        assertTrue(stored(2, 0).isGiven());

        // The play item starts the play screen; its intent is taken from the shadow, and the
        // activity is built from it.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_play_sudoku));
        Intent play = shadowOf(activity).getNextStartedActivity();
        SudokuPlayActivity playActivity = Robolectric.buildActivity(SudokuPlayActivity.class, play).setup().get();
        idle();
        assertEquals(7, playActivity.gameBoard.cellAt(2, 0).getValue());
        assertTrue(playActivity.gameBoard.cellAt(2, 0).isGiven());
    }

    @Test
    public void leavingWithoutSavingDropsTheChangesAfterConfirm() {
        click(R.id.button_7);
        tap(2, 0);
        click(R.id.button_pause);
        // Pausing with unsaved changes shows a confirmation kept under this fragment tag.
        DialogFragment cancel = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT123");
        assertNotNull(cancel);
        ((AlertDialog) cancel.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // The activity is paused before the read, so even if it saves on the way out, the empty
        // cell shows the changes were dropped.
        controller.pause();
        assertTrue(stored(2, 0).isEmpty());
    }

    @Test
    public void checkRunsTheSolver() {
        click(R.id.button_check);
        // The check ends in the toast that reports the stored puzzle as correct.
        assertEquals(activity.getString(R.string.toast_sudoku_correct), SudokuPlayActivityTest.toastText());
    }

    @Test
    public void inputMethodChosenInTheMenuTakesEffect() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.submenu_cell_first));
        idle();
        assertEquals(HandlerType.CELL_FIRST, SettingsStore.getEnum(Setting.INPUT_METHOD));
        // With cell-first input the cell is tapped before the digit, the reverse of the order in
        // the other tests.
        tap(2, 0);
        click(R.id.button_7);
        click(R.id.button_save);
        assertEquals(7, stored(2, 0).getValue());
    }

    @Test
    public void helpShowsTheEditHelp() throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_help));
        idle();
        // The help dialog is kept under FRAGMENT followed by the menu item's id.
        DialogFragment help = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT" + R.id.menu_item_help);
        String url = shadowOf((WebView) help.getDialog().findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url.endsWith("help_edit.html"));
        // Opening the asset confirms that the loaded file is packaged with the app; open throws if
        // it is missing.
        activity.getAssets().open(url.replace("file:///android_asset/", "")).close();
    }
}
