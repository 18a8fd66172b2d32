/*
 * Base for puzzle importers: run wraps the subclass's doImport in one FolderStore transaction,
 * marking it successful only if not cancelled, and turns any other exception into an
 * ImportException after logging it. Subclasses get or create a folder with findOrCreateFolder, add
 * puzzles with insertSudoku, and report through the listener via updateProgress and notifyDone.
 * Cancellation is a volatile flag that cancel may set from another thread; run returns null if it
 * is already set, and subclasses poll isCancelled while working.
 */
package com.onegravity.sudoku.importer;

import android.net.Uri;

import com.database.folders.FolderStore;
import com.database.folders.PuzzleStats;
import com.app.core.grid.SudokuGame;
import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.cloudsync.sync.NtpClock;

public abstract class SudokuImporter {
    
    private static final String TAG = SudokuImporter.class.getSimpleName();

    private Uri uri;

    private ImportListener listener;

    private FolderStore session;
    
    private volatile boolean cancelled;
    
    private int lastProgress;
    
    public SudokuImporter(Uri uri, ImportListener listener) {
        this.uri = uri;
        this.listener = listener;
        session = new FolderStore();
        cancelled = false;
    }
    
    public final ImportResult run() throws ImportException {
        if (cancelled) return null;
        try {
            session.beginTransaction();
            ImportResult importResult = doImport();
            // A cancelled import reaches endTransaction in finally without the success mark.
            if (!cancelled) session.setTransactionSuccessful();
            return importResult;
        } catch (ImportException e) {
            AppLog.logException(TAG, e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            AppLog.logException(TAG, e.getMessage(), e);
            throw new ImportException(e.getMessage(), e);
        } finally {
            try {
                // Errors while ending the transaction are swallowed so they cannot replace the
                // result or the exception already leaving the method.
                session.endTransaction();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public final void cancel() {
        cancelled = true;
    }
    
    protected final boolean isCancelled() {
        return cancelled;
    }
    
    protected final Uri getUri() {
        return uri;
    }

    protected abstract ImportResult doImport() throws ImportException;
    
    /**
     * Returns -1 for a null name or when no folder results. With find true, a folder of that name
     * is reused unless it is marked deleted. Otherwise a new folder is created with a generated id
     * and the NtpClock time as last-modified, and its puzzle id is returned.
     */
    protected final long findOrCreateFolder(String name, SudokuGame.Type type, SudokuGame.Difficulty difficulty, boolean find) {
        long folderId = -1;
        if (name == null) return folderId;
        PuzzleStats folder = find ? session.getFolderByName(name) : null;
        if (folder == null || folder.isDeleted()) {
            String folderPuzzleId = AppUtils.generateId();
            long lastModified = NtpClock.currentTime();
            final boolean ignoreLastPlayedMillis = false;
            final boolean systemEditable = false;
            folder = session.createFolder(folderPuzzleId, lastModified, name, ignoreLastPlayedMillis, systemEditable, type, difficulty);
        }
        folderId = folder != null ? folder.getPuzzleId() : -1;
        return folderId;
    }

    protected final long insertSudoku(long folderId, String source, String gridSeed, SudokuGame.Type type, SudokuGame.Difficulty difficulty, String notes) {
        long sudokuId = -1;
        if (folderId == -1) return sudokuId;
        // Puzzles of a type other than NORMAL are inserted only when AppInfo.hasExtraPuzzles()
        // holds; otherwise nothing is inserted and -1 is returned.
        if (type.equals(SudokuGame.Type.NORMAL) || AppInfo.hasExtraPuzzles()) {
            SudokuGame.Builder builder = new SudokuGame.Builder()
                    .withDifficulty(difficulty)
                    .withGridString(source)
                    .withType(type)
                    .withGridSeed(gridSeed);
            if (notes != null && notes.length() > 0) {
                builder = builder.withNotes(notes);
            }
            SudokuGame sudokuGame = builder.build();
            sudokuId = session.insertSudoku(folderId, sudokuGame);
            // Only an insert that returns an id other than -1 is reported to the listener.
            if (sudokuId != -1) {
                listener.onSudokuAdded(sudokuId);
            }
        }
        return sudokuId;
    }

    protected final void notifyDone() {
        if (listener != null) listener.onDone();
    }
    
    protected final void updateProgress(int progress) {
        // Reports only multiples of 10 that exceed the previous value; e.g. calls with 9, 10, 10,
        // 11 and 20 notify 10 and 20. lastProgress is updated on every call, including calls that
        // are not reported.
        if (progress % 10 == 0 && progress > lastProgress) {
            if (listener != null) listener.onProgress(progress);
        }
        lastProgress = progress;
    }
    
    
    public interface ImportListener {
        void onSudokuAdded(long sudokuId);
        void onProgress(int count);
        void onDone();
    }
}
