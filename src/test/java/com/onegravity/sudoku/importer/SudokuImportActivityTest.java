/*
 * Drives SudokuImportActivity under Robolectric with a VIEW intent that points at a temporary
 * puzzle file, then checks what the screen does next. Depending on the case, that is a result
 * dialog whose positive button leads to SudokuPlayActivity, a direct play when the "import_action"
 * extra is "PLAY", or a finishing screen when that play request meets a file with two puzzles.
 * setUp initializes the puzzle database and writes a one-puzzle file before each test. playedId
 * reads the next started activity and returns its puzzle id extra, so a positive id means a stored
 * puzzle was handed to the play screen.
 */
package com.onegravity.sudoku.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.database.folders.FolderStore;
import com.onegravity.sudoku.AppHost;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.grabandplay.free2.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The import screen: result dialog, then the imported puzzle is played.
 */
@RunWith(RobolectricTestRunner.class)
public class SudokuImportActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Intent intent;

    @Before
    public void setUp() throws Exception {
        // The database must exist before the activity starts, because the played id is later
        // looked up in the same store; the assert fails the test at once if initialize returns
        // false.
        assertTrue(new FolderStore().getDbHelper().initialize(progress -> { }, 1));
        File file = tmp.newFile("one.sdk");
        // Nine rows of nine cells with dots for empty cells; the .sdk extension matters, since the
        // service test shows an unknown extension is rejected.
        Files.write(file.toPath(), ("53..7....\n6..195...\n.98....6.\n8...6...3\n4..8.3..1\n7...2...6\n.6....28.\n...419..5\n....8..79\n")
                .getBytes(StandardCharsets.UTF_8));
        // setClassName targets the import activity explicitly, so no intent resolution is
        // involved; tests mutate or copy this intent, which setUp rebuilds for every test.
        intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClassName(RuntimeEnvironment.getApplication(), SudokuImportActivity.class.getName());
    }

    private static long playedId(Activity screen) {
        // getNextStartedActivity returns the earliest intent the screen started, or null if none,
        // in which case the next line throws.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SudokuPlayActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 means a missing extra also fails the callers' "greater than 0" checks.
        return next.getLongExtra(SudokuPlayActivity.extraSudokuId, -1);
    }

    @Test
    public void resultDialogThenThePuzzleIsPlayed() {
        Activity screen = new AppHost().start(intent, 30000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(new AppHost().screenTexts().contains(screen.getString(R.string.dialog_import_success_title1)));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click queued, so the play screen's start is
        // recorded before playedId reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playedId(screen) > 0);
    }

    @Test
    public void eachOfTwoImportsThroughOneHostRunsOnceAndShowsItsOwnResult() throws Exception {
        AppHost host = new AppHost();
        long start = System.currentTimeMillis();
        host.start(intent, 30000);
        // The first start must come back in less than the same 30000 limit it was given, measured
        // with the wall clock.
        assertTrue(System.currentTimeMillis() - start < 30000);
        File two = tmp.newFile("two.sdk");
        Files.write(two.toPath(), "..3.2.6..\n9..3.5..1\n..18.64..\n..81.29..\n7.......8\n..67.82..\n..26.95..\n8..2.3..9\n..5.1.3..\n".getBytes(StandardCharsets.UTF_8));
        // new Intent(intent) keeps the explicit class and extras and swaps only the data URI, so
        // the second import runs through the same host.
        Activity screen = host.start(new Intent(intent).setData(Uri.fromFile(two)), 30000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Expected value is the second file's rows joined with dots turned to zeros, which shows
        // the played puzzle came from the second import and not the first.
        assertEquals("003020600900305001001806400008102900700000008006708200002609500800203009005010300",
                new FolderStore().getSudoku(playedId(screen)).toGridString());
    }

    @Test
    public void playActionOpensThePuzzleOnThePlayScreen() {
        // No dialog is clicked here; with the PLAY action the play screen must already have been
        // started when start returns.
        Activity screen = new AppHost().start(intent.putExtra("import_action", "PLAY"), 30000);
        assertTrue(playedId(screen) > 0);
    }

    @Test
    public void playActionWithSeveralPuzzlesClosesTheScreen() throws Exception {
        File two = tmp.newFile("two.sdm");
        // Two full 81-digit lines in an .sdm list, reusing the service test's puzzles.
        Files.write(two.toPath(), (SudokuImportServiceTest.PUZZLE + "\n" + SudokuImportServiceTest.PUZZLE2 + "\n").getBytes(StandardCharsets.UTF_8));
        Activity screen = new AppHost().start(intent.setData(Uri.fromFile(two)).putExtra("import_action", "PLAY"), 30000);
        // With two puzzles there is no single one to open, and the screen is expected to be
        // finishing instead of starting play.
        assertTrue(screen.isFinishing());
    }
}
