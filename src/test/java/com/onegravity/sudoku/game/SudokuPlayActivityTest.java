/*
 * Robolectric tests that open the play screen on a stored puzzle and drive it through the views a
 * player touches, then read the resulting grid, dialogs, toasts and settings. setUp empties the
 * puzzle table, resets the settings the tests change and inserts one puzzle. start stores the
 * input method, then builds and shows the activity and fills the activity field that tap, click,
 * menu and cell all read, so each test calls start, directly or through finishAndChoose, before
 * using them. Each helper idles the main looper after acting, so work the screen posts has run
 * before the next assertion. tearDown winds the controller down so nothing from one test runs on
 * into the next.
 */
package com.onegravity.sudoku.game;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.core.grid.Cell;
import com.app.core.grid.CellColor;
import com.app.core.grid.SudokuGame;
import com.database.folders.FolderStore;
import com.database.folders.PuzzleStats;
import com.onegravity.sudoku.game.input.HandlerType;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.soltevik.engine.game.PencilMarkMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The play screen's jobs, run as the player does them: keypad clicks, board taps, the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SudokuPlayActivityTest {

    /**
     * Row-major grid of 81 digits, 0 for an empty cell, so cell (col, row) is character row * 9 +
     * col. Most tests work on (2,0), index 2, which is empty here and whose digit in SOLUTION is
     * 4. Cell (2,1), index 11, is also empty and shares its column and box.
     */
    static final String PUZZLE = "530070000600195000098000060800060003400803001700020006060000280000419005000080079";
    /**
     * The solved grid in the same layout. LAST_CELL_MISSING is built from it, and solve is
     * expected to yield its digits, e.g. 3 at index 1 and 4 at index 2.
     */
    static final String SOLUTION = "534678912672195348198342567859761423426853791713924856961537284287419635345286179";

    /**
     * Opened anew in each setUp; insert and the next-game tests go through it.
     */
    FolderStore store;
    /**
     * The folder made in setUp, into which insert puts each puzzle.
     */
    long folderId;
    /**
     * The puzzle inserted in setUp and opened by start(inputMethod); the next-game tests expect it
     * as the one unsolved puzzle left.
     */
    long sudokuId;
    /**
     * Null until start builds the activity; tearDown winds it down only when it is set.
     */
    ActivityController<SudokuPlayActivity> controller;
    /**
     * The running screen: cell reads gameBoard from it, and tap, click and menu act on it.
     */
    SudokuPlayActivity activity;

    @Before
    public void setUp() throws Exception {
        store = new FolderStore();
        store.getDbHelper().initialize(null, 100);
        // the database helper is kept across tests: start each test with no puzzles
        store.getDbHelper().getWritableDatabase().delete("sudoku", null, null);
        // so are the settings: those the tests change start at their defaults
        for (Setting setting : new Setting[] {Setting.AUTO_PENCIL_MODE, Setting.CHECK_FUNCTION_MODE,
                Setting.SOLVING_TECHNIQUES_FIRST, Setting.HINT_BUTTON, Setting.LEFTY_PLAYER, Setting.LNF_THEME}) {
            SettingsStore.setDefault(setting, true, false);
        }
        // The compact keypad is switched off so each test gets the regular control area, unless it
        // turns the setting on itself, as compactKeypadLayoutTakesInput does.
        SettingsStore.setBoolean(Setting.USE_7X2_KEYPAD, false, true);
        // The folder id is read through getPuzzleId and kept for insert.
        PuzzleStats folder = store.createFolder("test", 0, "Test", false, false, SudokuGame.Type.NORMAL, SudokuGame.Difficulty.EASY);
        folderId = folder.getPuzzleId();
        // The only puzzle in the folder after setUp, since the table was emptied above.
        sudokuId = insert(PUZZLE);
    }

    /** the screen is left, so that its hint search and bus subscriptions end with the test */
    @After
    public void tearDown() {
        if (controller != null) {
            // The same order as a player leaving the screen: pause, stop, then destroy.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds an easy, normal game from an 81-digit grid string, stores it in the test folder and
     * returns its new id.
     */
    long insert(String grid) {
        return store.insertSudoku(folderId, new SudokuGame.Builder().withDifficulty(SudokuGame.Difficulty.EASY)
                .withType(SudokuGame.Type.NORMAL).withGridString(grid).build());
    }

    /**
     * The input method is stored before the activity is built, so the new screen finds it in the
     * settings. setup() takes the activity through creation to resumed, and visible() attaches its
     * window, which gives the board the width and height that tap divides. Returns the activity
     * and also keeps it in the activity field.
     */
    SudokuPlayActivity start(HandlerType inputMethod, long id) {
        SettingsStore.setEnum(Setting.INPUT_METHOD, inputMethod, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SudokuPlayActivity.class);
        intent.putExtra(SudokuPlayActivity.extraSudokuId, id);
        controller = Robolectric.buildActivity(SudokuPlayActivity.class, intent).setup().visible();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Opens the puzzle that setUp inserted.
     */
    SudokuPlayActivity start(HandlerType inputMethod) {
        return start(inputMethod, sudokuId);
    }

    /**
     * Runs the tasks already due on the main looper without moving the clock; tests that need time
     * to pass use idleFor instead.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the centre of cell (col, row). For a board 900 px wide, col 2 gives x = 2.5 * 900 / 9 =
     * 250. Down and up come 50 ms apart at the same point, making a short tap.
     */
    void tap(int col, int row) {
        SudokuBoard board = (SudokuBoard) activity.findViewById(R.id.sudoku_board);
        float x = (col + 0.5f) * board.getWidth() / 9, y = (row + 0.5f) * board.getHeight() / 9;
        long t = SystemClock.uptimeMillis();
        board.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        board.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Clicks a view of the screen by id and lets the posted work run; the view must exist in the
     * current layout, or findViewById returns null.
     */
    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Hands a fake item with the given id straight to onOptionsItemSelected, so the item need not
     * be visible in a shown menu.
     */
    void menu(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    /**
     * Presses the positive button of the latest dialog, so it must follow the step that opened a
     * confirmation dialog.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** the text of the app's toast (a layout with an image and a text) */
    static String toastText() {
        // Null when no toast has been shown; otherwise the text of the view with id text inside
        // the toast's own view.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /**
     * Column first, then row, as in tap.
     */
    Cell cell(int col, int row) {
        return activity.gameBoard.cellAt(col, row);
    }

    /**
     * The digit is chosen once and stays chosen: two taps fill two cells, (2,0) and the empty cell
     * below it.
     */
    @Test
    public void digitFirstEntersTheSelectedDigitIntoTappedCells() {
        start(HandlerType.DIGIT_FIRST);
        click(R.id.button_4);
        tap(2, 0);
        tap(2, 0 + 1);
        assertEquals(4, cell(2, 0).getValue());
        assertEquals(4, cell(2, 1).getValue());
    }

    /**
     * The other order: the cell is picked first, then the digit goes into it.
     */
    @Test
    public void cellFirstEntersTheDigitIntoTheSelectedCell() {
        start(HandlerType.CELL_FIRST);
        tap(2, 0);
        click(R.id.button_4);
        assertEquals(4, cell(2, 0).getValue());
    }

    /**
     * A cancelled long press on 2 must not leave 2 as the chosen digit. The later click on 4 wins,
     * and the tap enters 4.
     */
    @Test
    public void aTapAfterALongPressThatEndedWithoutClickEntersItsDigit() {
        start(HandlerType.DIGIT_FIRST);
        View two = activity.findViewById(R.id.button_2), four = activity.findViewById(R.id.button_4);
        long t = SystemClock.uptimeMillis();
        // the finger rests on 2 until the press is long, then slides off the keypad
        two.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Moves the clock a second forward so the long-press timeout fires while the finger is
        // still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // CANCEL rather than UP, so the press ends without a click on 2.
        two.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        t = SystemClock.uptimeMillis();
        four.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        four.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        tap(2, 0);
        assertEquals(4, cell(2, 0).getValue());
    }

    /**
     * Tapping a cell opens a dialog whose digit buttons use the same ids as the keypad's.
     */
    @Test
    public void popupEntersTheDigitPickedInThePopup() {
        start(HandlerType.POPUP);
        tap(2, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.button_4).performClick();
        idle();
        assertEquals(4, cell(2, 0).getValue());
    }

    /**
     * A luminance below 0.2 means dark text. The popup digit, the keypad digit and the pencil
     * digit are each checked.
     */
    @Test
    public void inTheDarkThemeTheDigitButtonsKeepDarkTextOnTheirLightBackground() {
        SettingsStore.setString(Setting.LNF_THEME, "dark", true);
        start(HandlerType.POPUP);
        tap(2, 0);
        // The popup is opened first so its button can be read here.
        TextView popupDigit = ShadowDialog.getLatestDialog().findViewById(R.id.button_4);
        for (TextView digit : new TextView[] {popupDigit, activity.findViewById(R.id.button_4), activity.findViewById(R.id.pencilbutton_4)}) {
            assertTrue(Color.luminance(digit.getCurrentTextColor()) < 0.2f);
        }
    }

    /**
     * Pencil mode is switched on before the cell is picked. The marks go in while the cell's value
     * stays empty.
     */
    @Test
    public void mixedPencilKeypadEditsTheMarksOfTheSelectedCell() {
        start(HandlerType.MIXED);
        click(R.id.button_pencil);
        tap(2, 0);
        click(R.id.pencilbutton_2);
        click(R.id.pencilbutton_4);
        assertTrue(cell(2, 0).isEmpty());
        assertTrue(cell(2, 0).hasCandidate(2));
        assertTrue(cell(2, 0).hasCandidate(4));
    }

    /**
     * The same digit on the same cell twice adds the mark and then takes it off.
     */
    @Test
    public void pencilModeTogglesACandidate() {
        start(HandlerType.DIGIT_FIRST);
        click(R.id.button_pencil);
        click(R.id.pencilbutton_3);
        tap(2, 0);
        assertTrue(cell(2, 0).hasCandidate(3));
        assertTrue(cell(2, 0).isEmpty());
        tap(2, 0);
        assertFalse(cell(2, 0).hasCandidate(3));
    }

    /**
     * (2,1) is in the same column and box as (2,0), so placing 4 at (2,0) must erase 4 from its
     * marks but leave 2, its own solution digit.
     */
    @Test
    public void autoEraseRemovesAPlacedDigitFromThePeersMarks() {
        SettingsStore.setString(Setting.AUTO_PENCIL_MODE, PencilMarkMode.AUTO_ERASE.name(), true);
        start(HandlerType.DIGIT_FIRST);
        // Marks are computed first so (2,1) has a 4 to lose.
        menu(R.id.menu_item_compute_pencil_marks);
        assertTrue(cell(2, 1).hasCandidate(4));
        click(R.id.button_4);
        tap(2, 0);
        assertFalse(cell(2, 1).hasCandidate(4));
        assertTrue(cell(2, 1).hasCandidate(2));
    }

    /**
     * With AUTO_SET the marks are present without any menu call: (2,0) gets 1 and 4 but not 5,
     * which row 0 already holds at index 0.
     */
    @Test
    public void autoSetFillsTheMarksAtStart() {
        SettingsStore.setString(Setting.AUTO_PENCIL_MODE, PencilMarkMode.AUTO_SET.name(), true);
        start(HandlerType.DIGIT_FIRST);
        assertTrue(cell(2, 0).hasCandidate(1));
        assertTrue(cell(2, 0).hasCandidate(4));
        assertFalse(cell(2, 0).hasCandidate(5));
    }

    /**
     * In coloring mode, a tap after colorbutton_2 paints COLOR2 and leaves the value empty.
     */
    @Test
    public void coloringPaintsTheTappedCell() {
        start(HandlerType.DIGIT_FIRST);
        menu(R.id.menu_item_toggle_coloring);
        click(R.id.colorbutton_2);
        tap(2, 0);
        assertEquals(CellColor.COLOR2, cell(2, 0).getColor());
        assertTrue(cell(2, 0).isEmpty());
    }

    /**
     * Undo empties (2,0) again, and redo puts the 4 back.
     */
    @Test
    public void undoAndRedoRestoreTheGrid() {
        start(HandlerType.DIGIT_FIRST);
        click(R.id.button_4);
        tap(2, 0);
        click(R.id.button_undo);
        assertTrue(cell(2, 0).isEmpty());
        click(R.id.button_redo);
        assertEquals(4, cell(2, 0).getValue());
    }

    /**
     * Computing gives (2,0) candidates; clearing removes them all.
     */
    @Test
    public void computeAndClearPencilMarks() {
        start(HandlerType.DIGIT_FIRST);
        menu(R.id.menu_item_compute_pencil_marks);
        assertTrue(cell(2, 0).hasCandidates());
        menu(R.id.menu_item_clear_pencil_marks);
        assertFalse(cell(2, 0).hasCandidates());
    }

    /**
     * 2 at (2,0) is wrong, since the solution has 4 there, so a toast must appear and differ from
     * the correct message.
     */
    @Test
    public void checkReportsAWrongDigit() {
        SettingsStore.setString(Setting.CHECK_FUNCTION_MODE, "INCORRECT", true);
        start(HandlerType.DIGIT_FIRST);
        click(R.id.button_2);
        tap(2, 0);
        menu(R.id.menu_item_check);
        String message = toastText();
        assertNotNull(message);
        assertNotEquals(activity.getString(R.string.toast_sudoku_correct), message);
    }

    /**
     * The panel replaces the keypad, which becomes INVISIBLE rather than GONE. The clue arrives
     * later, so waitForClue polls for it.
     */
    @Test
    public void hintOpensThePanelWithTheClue() throws Exception {
        start(HandlerType.DIGIT_FIRST);
        menu(R.id.menu_item_hint);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sudoku_hint_area).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sudoku_keypad).getVisibility());
        assertTrue(waitForClue().data.length() > 0);

        click(R.id.sudoku_hint_button_done);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sudoku_hint_area).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sudoku_keypad).getVisibility());
    }

    /**
     * idleFor moves the fake clock 3 s so the timer can tick. The paused text is read once after
     * pausing and must be unchanged 3 s later. After resume, it must change again.
     */
    @Test
    public void pauseStopsTheTimer() {
        start(HandlerType.DIGIT_FIRST);
        TextView timer = (TextView) activity.findViewById(R.id.timerTitleText);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String running = timer.getText().toString();
        // After 3 s of play the timer shows some text.
        assertNotEquals("", running);
        menu(R.id.menu_item_pause);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String paused = timer.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(paused, timer.getText().toString());
        menu(R.id.menu_item_resume);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(paused, timer.getText().toString());
    }

    /**
     * Solving needs a confirmation. Afterwards the given 3 at (1,0) remains, the empty (2,0) holds
     * 4, and the dialog tagged FRAGMENT5050 is present, the same one finishAndChoose presses.
     */
    @Test
    public void solveAfterConfirmFillsTheGridAndEndsTheGame() {
        start(HandlerType.DIGIT_FIRST);
        menu(R.id.menu_item_solve);
        confirm();
        assertEquals(3, cell(1, 0).getValue());
        assertEquals(4, cell(2, 0).getValue());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT5050"));
    }

    /**
     * The 4 the player entered is gone after a confirmed restart.
     */
    @Test
    public void restartAfterConfirmClearsTheEntries() {
        start(HandlerType.DIGIT_FIRST);
        click(R.id.button_4);
        tap(2, 0);
        menu(R.id.menu_item_restart);
        confirm();
        assertTrue(cell(2, 0).isEmpty());
    }

    /**
     * The help dialog is tagged FRAGMENT plus the menu item's id. Opening the loaded url as an
     * asset proves the file ships with the app, since AssetManager.open throws an IOException when
     * the file is absent.
     */
    @Test
    public void helpShowsThePlayHelp() throws Exception {
        start(HandlerType.DIGIT_FIRST);
        menu(R.id.menu_item_help);
        DialogFragment help = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT" + R.id.menu_item_help);
        String url = shadowOf((WebView) help.getDialog().findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url.endsWith("help_play.html"));
        activity.getAssets().open(url.replace("file:///android_asset/", "")).close();
    }

    /** the puzzle solved but for cell (2,0), whose digit is 4 */
    static final String LAST_CELL_MISSING = "53" + "0" + SOLUTION.substring(3);

    /** plays the last digit and presses the game-over dialog's button */
    void finishAndChoose(int button) {
        start(HandlerType.DIGIT_FIRST, insert(LAST_CELL_MISSING));
        click(R.id.button_4);
        tap(2, 0);
        DialogFragment congrats = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT5050");
        assertNotNull(congrats);
        ((AlertDialog) congrats.getDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * The positive button starts the same puzzle again: (2,0) is empty and the screen stays open.
     */
    @Test
    public void gameOverPlayAgainRestartsThePuzzle() {
        finishAndChoose(DialogInterface.BUTTON_POSITIVE);
        assertTrue(cell(2, 0).isEmpty());
        assertFalse(activity.isFinishing());
    }

    /**
     * The negative button finishes the screen.
     */
    @Test
    public void gameOverCloseLeavesTheScreen() {
        finishAndChoose(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    /**
     * The neutral button opens the next unsolved puzzle. The folder holds only the just-solved
     * puzzle and the one from setUp, so the new intent must carry sudokuId, and this screen
     * finishes.
     */
    @Test
    public void gameOverNextGameOpensTheNextUnsolvedPuzzle() {
        finishAndChoose(DialogInterface.BUTTON_NEUTRAL);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(sudokuId, next.getLongExtra(SudokuPlayActivity.extraSudokuId, 0));
        assertTrue(activity.isFinishing());
    }

    /**
     * With the setUp puzzle deleted, the solved one is all the folder holds, so there is no next
     * game. A dialog tagged FRAGMENT314 appears and the screen stays open.
     */
    @Test
    public void gameOverNextGameWithoutAnotherPuzzleSaysSo() {
        store.deleteSudoku(sudokuId);
        finishAndChoose(DialogInterface.BUTTON_NEUTRAL);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT314"));
        assertFalse(activity.isFinishing());
    }

    /**
     * The bookmark is set before the 4 is entered, so going back to it empties (2,0).
     */
    @Test
    public void bookmarkBringsBackTheGridOfThatTime() {
        start(HandlerType.DIGIT_FIRST);
        menu(R.id.menu_item_set_bookmark);
        click(R.id.button_4);
        tap(2, 0);
        menu(R.id.menu_item_goto_bookmark);
        assertTrue(cell(2, 0).isEmpty());
    }

    /**
     * Each check prepares a new RoboMenu. While playing, resume is absent and solve is offered.
     * Once paused, pause and solve are absent and resume is offered.
     */
    @Test
    public void optionsMenuOffersPauseOrResume() {
        start(HandlerType.DIGIT_FIRST);
        RoboMenu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        assertNull(menu.findItem(R.id.menu_item_resume));
        assertNotNull(menu.findItem(R.id.menu_item_solve));
        menu(R.id.menu_item_pause);
        menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        assertNull(menu.findItem(R.id.menu_item_pause));
        assertNotNull(menu.findItem(R.id.menu_item_resume));
        assertNull(menu.findItem(R.id.menu_item_solve));
    }

    /**
     * Turns the compact keypad back on after setUp switched it off. The control area must then be
     * the 7x2 class and still take a digit.
     */
    @Test
    public void compactKeypadLayoutTakesInput() {
        SettingsStore.setBoolean(Setting.USE_7X2_KEYPAD, true, true);
        start(HandlerType.DIGIT_FIRST);
        assertTrue(activity.findViewById(R.id.sudoku_control_area) instanceof SudokuPlayLayout_ControlArea_7x2);
        click(R.id.button_4);
        tap(2, 0);
        assertEquals(4, cell(2, 0).getValue());
    }

    /**
     * The per-method qualifiers replace the class ones. On this landscape screen the lefty setting
     * must give the landscape root layout.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void leftHandedLandscapeLayoutTakesInput() {
        SettingsStore.setBoolean(Setting.LEFTY_PLAYER, true, true);
        start(HandlerType.DIGIT_FIRST);
        assertTrue(activity.findViewById(R.id.sudoku_root_layout) instanceof SudokuPlayLayout_Land);
        click(R.id.button_4);
        tap(2, 0);
        assertEquals(4, cell(2, 0).getValue());
    }

    /**
     * An extra-large landscape screen, where the extended control area must be used.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void wideControlAreaOnLargeScreensTakesInput() {
        start(HandlerType.DIGIT_FIRST);
        assertTrue(activity.findViewById(R.id.sudoku_control_area) instanceof SudokuPlayLayout_ControlArea_Extended);
        click(R.id.button_4);
        tap(2, 0);
        assertEquals(4, cell(2, 0).getValue());
    }

    /** the clue is searched for in the background; returns the HTML the hint panel shows */
    ShadowWebView.LoadDataWithBaseURL waitForClue() throws InterruptedException {
        // The clue's WebView is the first child of the hint view.
        WebView clue = (WebView) ((ViewGroup) activity.findViewById(R.id.sudoku_hint_view)).getChildAt(0);
        for (int i = 0; i < 1200 && shadowOf(clue).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return shadowOf(clue).getLastLoadDataWithBaseURL();
    }

    /**
     * Counts non-empty cells. i % 9 is the column and i / 9 the row, so i = 11 reads (2,1).
     */
    int filled() {
        int n = 0;
        for (int i = 0; i < 81; i++) if (!cell(i % 9, i / 9).isEmpty()) n++;
        return n;
    }

    /**
     * Two presses of more add exactly one digit, and one press of less takes it out again.
     */
    @Test
    public void hintMoreAppliesTheStepAndLessTakesItBack() throws Exception {
        start(HandlerType.DIGIT_FIRST);
        menu(R.id.menu_item_hint);
        waitForClue();
        int before = filled();
        click(R.id.sudoku_hint_button_more);
        click(R.id.sudoku_hint_button_more);
        assertEquals(before + 1, filled());
        click(R.id.sudoku_hint_button_less);
        assertEquals(before, filled());
    }

    /**
     * After those same two presses, the previous button is enabled.
     */
    @Test
    public void afterMoreAppliedTheStepPreviousIsOffered() throws Exception {
        start(HandlerType.DIGIT_FIRST);
        menu(R.id.menu_item_hint);
        waitForClue();
        click(R.id.sudoku_hint_button_more);
        click(R.id.sudoku_hint_button_more);
        assertTrue(activity.findViewById(R.id.sudoku_hint_button_previous).isEnabled());
    }

    /**
     * With techniques first, the hint is offered in a snackbar while the panel stays hidden. The
     * snackbar is polled for like the clue, up to about 60 s, and its action opens the panel.
     */
    @Test
    public void techniquesFirstHintOffersTheClueInASnackbar() throws Exception {
        SettingsStore.setBoolean(Setting.SOLVING_TECHNIQUES_FIRST, true, true);
        start(HandlerType.DIGIT_FIRST);
        menu(R.id.menu_item_hint);
        for (int i = 0; i < 1200 && activity.findViewById(R.id.snackbar_action) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sudoku_hint_area).getVisibility());
        click(R.id.snackbar_action);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sudoku_hint_area).getVisibility());
        assertNotNull(waitForClue());
    }

    /**
     * With HINT_BUTTON off, the keypad's hint button checks instead: a toast shows and the panel
     * stays hidden.
     */
    @Test
    public void keypadHintButtonChecksUnlessSetToHint() {
        SettingsStore.setBoolean(Setting.HINT_BUTTON, false, true);
        start(HandlerType.DIGIT_FIRST);
        click(R.id.button_hint);
        assertNotNull(toastText());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sudoku_hint_area).getVisibility());
    }

    /**
     * Picking the dark theme stores dark and restarts the screen on the same puzzle. The restart
     * shows as a new intent carrying sudokuId while this activity finishes.
     */
    @Test
    public void darkThemeIsStoredAndTheScreenRelaunched() {
        start(HandlerType.DIGIT_FIRST);
        menu(R.id.menu_item_theme_dark);
        assertEquals("dark", SettingsStore.getString(Setting.LNF_THEME));
        assertEquals(sudokuId, shadowOf(activity).getNextStartedActivity().getLongExtra(SudokuPlayActivity.extraSudokuId, 0));
        assertTrue(activity.isFinishing());
    }

    /**
     * The keypad toggle hides the color buttons (GONE) and brings back the digits, which then go
     * into cells as usual.
     */
    @Test
    public void keypadColoringButtonSwitchesBetweenColorsAndDigits() {
        start(HandlerType.DIGIT_FIRST);
        menu(R.id.menu_item_toggle_coloring);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colorbutton_1).getVisibility());
        click(R.id.button_colortoggle);
        assertEquals(View.GONE, activity.findViewById(R.id.colorbutton_1).getVisibility());
        click(R.id.button_4);
        tap(2, 0);
        assertEquals(4, cell(2, 0).getValue());
    }
}
