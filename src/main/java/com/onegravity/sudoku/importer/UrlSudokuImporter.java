/*
 * Imports puzzles from a URL, one per text line, into a NORMAL folder named after the last path
 * segment without its extension. doImport reads lines until end of input or cancellation, skips
 * lines that insertSudoku rejects with IllegalArgumentException, and counts the inserted ones for
 * progress. The result has one entry whose level is that count and, when exactly one puzzle was
 * inserted, that puzzle's id.
 */
package com.onegravity.sudoku.importer;

import android.net.Uri;

import com.app.core.grid.SudokuGame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public final class UrlSudokuImporter extends SudokuImporter {

    public UrlSudokuImporter(Uri source, ImportListener listener) {
        super(source, listener);
    }

    @Override
    protected ImportResult doImport() throws ImportException {
        ImportResult.ImportResultBuilder importResultBuilder = new ImportResult.ImportResultBuilder();
        // The greedy first group keeps everything before the last dot; e.g. "easy.v2.txt" becomes
        // "easy.v2". A name without a dot, or with only a leading one such as ".txt", is left
        // unchanged.
        String                           name     = getUri().getLastPathSegment().replaceFirst("(^.+)\\.(.*)", "$1");
        long                             folderId = findOrCreateFolder(name, SudokuGame.Type.NORMAL, SudokuGame.Difficulty.UNKNOWN, true);
        // Without a folder the import returns null rather than a result.
        if (folderId == -1) return null;
    
        try {
            long sudokuId = -1;
            int     count = 0;
            URL url = new URL(getUri().toString());
            InputStreamReader isr = new InputStreamReader(url.openStream());
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(isr);
                String line = null;
                while (!isCancelled() && ((line = reader.readLine()) != null)) {
                    if (line == null) continue;
                    // This is reset for every line, so a rejected line cannot overwrite the last
                    // accepted line's id. The id check after the loop depends on that.
                    long lineId = -1;
                    try {
                        lineId = insertSudoku(folderId, line, null, SudokuGame.Type.NORMAL, SudokuGame.Difficulty.UNKNOWN, null);
                    } catch (IllegalArgumentException e) {
                        // skip this line
                    }
                    if (lineId >= 0) {
                        sudokuId = lineId;
                        count++;
                        try {
                            updateProgress(count);
                        } catch (IllegalArgumentException e) {
                            // ignore
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                throw new ImportException(e.getMessage(), e);
            } finally {
                // Closing the BufferedReader also closes the wrapped URL stream.
                if (reader != null) reader.close();
            }
            importResultBuilder.setComplete().addName(name).addLevel(count);
            // An id is attached only for a single-puzzle import, such as a one-line file.
            if (count == 1 && sudokuId >= 0) {
                importResultBuilder.addId(sudokuId);
            }
            // A cancel during reading yields null instead of a partial result, and run then leaves
            // the transaction unmarked.
            return isCancelled() ? null : importResultBuilder.build();
        } catch (MalformedURLException e) {
            throw new ImportException(e.getMessage(), e);
        } catch (IOException e) {
            throw new ImportException(e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new ImportException(e.getMessage(), e);
        }
    }
}
