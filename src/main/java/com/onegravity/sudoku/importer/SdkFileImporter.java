/*
 * Imports one sudoku from an sdk-format text file into a folder named after the file name without
 * its extension. The first nine lines of exactly nine characters inside a puzzle section are
 * joined into an 81-character string and inserted as a normal sudoku. Lines starting with '#' are
 * skipped, and a line starting with '[' turns the section on only if it begins with "[Puzzle]".
 * Lines before any section header count as puzzle lines.
 */
package com.onegravity.sudoku.importer;

import android.net.Uri;

import com.onegravity.sudoku.importer.ImportResult.ImportResultBuilder;
import com.onegravity.sudoku.importer.SudokuImporter.ImportListener;
import com.app.core.grid.SudokuGame.Difficulty;
import com.app.core.grid.SudokuGame.Type;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Import a single sudoku from a file in sdk format
 * (9 lines of 9 chars, optionally in a [Puzzle] section, '#' starts a comment line)
 *
 */

public final class SdkFileImporter extends SudokuImporter {
	
	public SdkFileImporter(final Uri uri, final ImportListener listener) {
		super(uri, listener);
	}
	
	@Override
	protected final ImportResult doImport() throws ImportException {
		// the folder name is taken from the last path segment of the uri
		ImportResultBuilder builder = new ImportResultBuilder();
		// we only use the name up to the last dot, anything behind will be removed
		String folderName = getUri().getLastPathSegment().replaceFirst("(^.+)\\.(.*)", "$1");
		
		// A folder id of -1 returns null before the file is opened.
		long folderId = findOrCreateFolder(folderName, Type.NORMAL, Difficulty.UNKNOWN, true);
		if (folderId == -1) {
			return null;
		}
		
		long commitedId = -1;
		try {
			URL url = new URL(getUri().toString());
			InputStreamReader is = new InputStreamReader(url.openStream());
			
			int sudokuCounter = 0;
			int sudokuLineCounter = 0;
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(is);
				String line;
				StringBuffer puzzle = new StringBuffer();
				boolean isPuzzle = true;
				// Reading stops at the ninth puzzle line, so nothing after the grid is read.
				while (!isCancelled()
						&& sudokuLineCounter < 9 
						&& ((line = reader.readLine()) != null)) {
					
					if (line != null && line.length() > 0) {
						switch (line.charAt(0)) {
						case '#':
							continue;
						case '[':
							isPuzzle = line.startsWith("[Puzzle]");
							continue;
						default:
							// Lines of any other length, such as a row with spaces between the
							// digits, are ignored rather than rejected.
							if (isPuzzle && line.length() == 9) {
								++sudokuLineCounter;
								puzzle.append(line);
							}
						}
					}
				} 
				
				// Example: a file with only eight valid rows reaches end of input with
				// sudokuLineCounter at 8 and fails with "no valid sdk format".
				if (sudokuLineCounter == 9) {
					commitedId = insertSudoku(folderId, puzzle.toString(), null, Type.NORMAL, Difficulty.UNKNOWN, null);
					if (commitedId >= 0) {
						sudokuCounter += 1;
					}
				} else {
					throw new IllegalArgumentException("no valid sdk format");
				}
				
				// If insertSudoku rejects the puzzle, the builder stays empty and is built without
				// setComplete.
				if (commitedId >= 0) {
					builder.
						setComplete().
						addName(folderName).
						addLevel(sudokuCounter).
						addId(commitedId);
				}
			} catch (IllegalArgumentException iae) {
				throw new ImportException(iae.getMessage(), iae);
			} finally { 
				if (reader != null) {
					reader.close();
				}
			}
		} catch (MalformedURLException mue) {
			throw new ImportException(mue.getMessage(), mue);
		} catch (IOException ioe) {
			throw new ImportException(ioe.getMessage(), ioe);
		} catch (final RuntimeException re) {
			throw new ImportException(re.getMessage(), re);
		}
		
		return isCancelled() ? null : builder.build();
	}

}
