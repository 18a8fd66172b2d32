/*
 * Runs SudokuImportService on each supported file format and checks the ImportResult, the error,
 * and what ended up in the puzzle database. runImport builds the service and registers a listener
 * that copies each result and error into fields. It then runs onHandleIntent on a worker thread
 * and, while that thread is alive, calls allowImport on the bound binder about every 50 ms, so an
 * import waiting for permission is let through. The loop ends only once isAlive reports the worker
 * finished, which also makes the listener's field writes visible to the test thread. count and
 * rows are helpers over the store and over the 81-character grid strings.
 */
package com.onegravity.sudoku.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.app.core.grid.SudokuGame.Difficulty;
import com.app.core.grid.SudokuGame.State;
import com.database.folders.FolderStore;
import com.database.folders.PuzzleStats;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Each puzzle file format through SudokuImportService, as SudokuImportActivity drives it: the
 * listener is registered, the import is allowed, the result or error comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class SudokuImportServiceTest {

    /**
     * Grids as 81-digit row-major strings with 0 for an empty cell; SudokuImportActivityTest
     * reuses both.
     */
    static final String PUZZLE = "530070000600195000098000060800060003400803001700020006060000280000419005000080079";
    static final String PUZZLE2 = "000000010400000000020000000000050407008000300001090000300400200050100000000806000";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FolderStore store;
    /**
     * JUnit makes a new instance per test, so both fields start null; a second import within one
     * test overwrites them only if onResult is called again.
     */
    private ImportResult result;
    private Exception error;

    @Before
    public void setUp() throws Exception {
        store = new FolderStore();
        assertTrue(store.getDbHelper().initialize(progress -> { }, 1));
    }

    private void runImport(Intent intent) throws Exception {
        // create() runs the service's onCreate; the service is never started, and onHandleIntent
        // is called directly on the worker thread below.
        SudokuImportService service = Robolectric.buildService(SudokuImportService.class, intent).create().get();
        // Registered before the worker starts, so a result sent early still finds the listener.
        service.listeners.add(new SudokuImportService.ImportListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onResult(ImportResult r, Exception e) {
                result = r;
                error = e;
            }
        });
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        // onBind is called after the worker starts; the returned binder is the handle the test
        // uses to permit the import.
        SudokuImportService.ImportBinder binder = (SudokuImportService.ImportBinder) service.onBind(intent);
        // allowImport is repeated on every pass until the worker ends, with join(50) pausing up to
        // 50 ms between calls; an import that never finishes keeps this loop running.
        while (worker.isAlive()) {
            binder.allowImport();
            worker.join(50);
        }
    }

    private void importFile(String name, String content) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        runImport(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
    }

    /**
     * Counts only NOT_PLAYED puzzles, the state fresh imports are expected to have.
     */
    private int count(String folder) {
        return store.getFolderByName(folder).getCount(State.NOT_PLAYED);
    }

    /**
     * Builds the .sdk layout: "530070000…" becomes the first line "53..7....", and so on for nine
     * lines, each ended by a newline.
     */
    private static String rows(String puzzle) {
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < 9; row++) {
            sb.append(puzzle.substring(row * 9, row * 9 + 9).replace('0', '.')).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void sdkFileAddsOnePuzzleToPlay() throws Exception {
        // A comment line and a [Puzzle] header come before the grid; the result entry is named
        // after the file without its extension, "a".
        importFile("a.sdk", "#comment\n[Puzzle]\n" + rows(PUZZLE));
        assertNull(error);
        assertEquals(1, result.getSudokus().size());
        assertEquals("a", result.getSudokus().get(0).getName());
        assertEquals(1, result.getSudokus().get(0).getLevel());
        long id = result.getSudokus().get(0).getIds().get(0);
        // The stored grid must match the source exactly, read back through the id the result
        // reports.
        assertEquals(PUZZLE, store.getSudoku(id).toGridString());
        assertEquals(1, count("a"));
    }

    @Test
    public void malformedSdkFileGivesAnError() throws Exception {
        // Dropping the first 10 characters removes the first row and its newline, leaving only
        // eight rows, which must fail with an ImportException and no result.
        importFile("bad.sdk", rows(PUZZLE).substring(10));
        assertNull(result);
        assertTrue(error instanceof ImportException);
    }

    @Test
    public void unknownFileTypeGivesAnError() throws Exception {
        // A .txt name is no known format, so the service reports an IllegalArgumentException
        // instead of a result.
        importFile("a.txt", PUZZLE);
        assertNull(result);
        assertTrue(error instanceof IllegalArgumentException);
    }

    @Test
    public void openSudokuFileAddsItsFolders() throws Exception {
        importFile("x.opensudoku", "<opensudoku version=\"2\">"
                + "<folder name=\"One\"><game data=\"" + PUZZLE + "\"/><game data=\"" + PUZZLE2 + "\"/><game data=\"" + PUZZLE + "\"/></folder>"
                + "<folder name=\"Two\"><game data=\"" + PUZZLE2 + "\" puzzle_note=\"n\"/><game data=\"" + PUZZLE + "\"/></folder>"
                + "</opensudoku>");
        assertNull(error);
        // One result entry per folder gives 2, while folder One stores all three of its games even
        // though PUZZLE appears twice in it.
        assertEquals(2, result.getSudokus().size());
        assertEquals(3, count("One"));
        assertEquals(2, count("Two"));
    }

    @Test
    public void folderWithoutNameEndsTheImportWithoutAnError() throws Exception {
        // Both XML formats are tried with a folder that has no name attribute; only the absence of
        // an error is checked.
        importFile("n.opensudoku", "<opensudoku version=\"2\"><folder><game data=\"" + PUZZLE + "\"/></folder></opensudoku>");
        assertNull(error);
        importFile("n.1gsudoku", "<onegravitysudoku version=\"1\"><folder><sudoku data=\"" + PUZZLE + "\"/></folder></onegravitysudoku>");
        assertNull(error);
    }

    @Test
    public void sdmListAddsEachFullLine() throws Exception {
        // The "short" line is not a full grid and is skipped; the three full lines, PUZZLE twice
        // among them, give a count of 3.
        importFile("list.sdm", PUZZLE + "\n" + PUZZLE2 + "\nshort\n" + PUZZLE + "\n");
        assertNull(error);
        assertEquals(3, count("list"));
    }

    @Test
    public void listWithOnePuzzleAndARejectedLineStillReportsThePuzzleId() throws Exception {
        // The rejected line comes after the good one, and the first reported id must still point
        // at PUZZLE.
        importFile("one.sdm", PUZZLE + "\nshort\n");
        assertEquals(PUZZLE, store.getSudoku(result.getSudokus().get(0).getIds().get(0)).toGridString());
        // PUZZLE2 followed by X is an 82-character line, rejected like "short", so again only
        // PUZZLE is reported.
        importFile("single.adk", PUZZLE + "\n" + PUZZLE2 + "X\n");
        assertEquals(PUZZLE, store.getSudoku(result.getSudokus().get(0).getIds().get(0)).toGridString());
    }

    @Test
    public void adkListTakesItsDifficultyFromTheName() throws Exception {
        // A file named list_2 gives folder "list_2" with level EASY; the # line is not counted as
        // a puzzle.
        importFile("list_2.adk", "# two puzzles\n" + PUZZLE + "\n" + PUZZLE2 + "\n");
        assertNull(error);
        PuzzleStats folder = store.getFolderByName("list_2");
        assertEquals(2, folder.getCount(State.NOT_PLAYED));
        assertEquals(Difficulty.EASY, folder.getLevel());
    }

    @Test
    public void oneGravityFileAddsFoldersWithTypeAndDifficulty() throws Exception {
        // The folder's difficulty sets its level to HARD, and the second sudoku's BOGUS difficulty
        // does not keep it from being stored, as the count of 2 shows.
        importFile("x.1gsudoku", "<onegravitysudoku version=\"1\"><folder name=\"G\" type=\"NORMAL\" difficulty=\"HARD\">"
                + "<nrofsudokus>2</nrofsudokus><sudoku data=\"" + PUZZLE + "\" difficulty=\"HARD\"/>"
                + "<sudoku data=\"" + PUZZLE2 + "\" difficulty=\"BOGUS\"/></folder></onegravitysudoku>");
        assertNull(error);
        assertEquals(2, count("G"));
        assertEquals(Difficulty.HARD, store.getFolderByName("G").getLevel());
    }

    @Test
    public void inlineXmlFromTheCaptureScreenAddsOnePuzzle() throws Exception {
        // No file here: the XML travels in the "import_data" extra, and with no data URI the MIME
        // type is the only format hint given.
        Intent intent = new Intent(Intent.ACTION_VIEW).setType("application/x-1gsudoku")
                .putExtra("import_data", "<onegravitysudoku><folder name=\"Captured\"><sudoku data=\"" + PUZZLE + "\"/></folder></onegravitysudoku>");
        runImport(intent);
        assertNull(error);
        assertEquals(1, count("Captured"));
        // One folder holding one sudoku yields exactly one id in the result's first entry.
        assertEquals(1, result.getSudokus().get(0).getIds().size());
    }
}
