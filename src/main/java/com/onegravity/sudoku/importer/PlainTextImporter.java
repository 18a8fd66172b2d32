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
 * Import plain text files where each sudoku of the folder is represented
 * by a single line.
 * <p/>
 * Filenames:
 * - names starting with "squiggly" (ignoring case) hold jigsaw sudokus, all others regular sudokus
 * - the variant is determined from the 3rd last char of the name (without extension):
 * - X: X
 * - P: Percent
 * - H: Hyper
 * - C: Color
 * - A: Asterisk
 * - D: Center Dot
 * <p/>
 * The difficulty is read from the last char as follows:
 * 1: very easy
 * 2: easy
 * 3: moderate
 * 4: advanced
 * 5: hard
 * 6: very hard
 * 7: fiendish
 * 8: nightmare
 * <p/>
 * Lines with at least 163 chars hold the block codes of a jigsaw sudoku behind the puzzle.
 * The variant of each sudoku is read from the last char of its line.
 */

public final class PlainTextImporter extends SudokuImporter {

	public PlainTextImporter(final Uri uri, final ImportListener listener) {
		super(uri, listener);
	}

	@Override
	protected final ImportResult doImport() throws ImportException {
		// the folder name is taken from the last path segment of the uri
		ImportResultBuilder builder = new ImportResultBuilder();
		// we only use the name up to the last dot, anything behind will be removed
		String folderName = getUri().getLastPathSegment().replaceFirst("(^.+)\\.(.*)", "$1");

		// Names starting with "squiggly" in any case select the jigsaw family, and the 3rd last
		// char selects the variant. Names under 3 chars use '-', which matches no variant.
		// Example: "SquigglyX_5" gives JIGSAW_X.
		Type type = variantFrom(folderName.toUpperCase().startsWith("SQUIGGLY"),
				folderName.length() < 3 ? '-' : folderName.toUpperCase().charAt(folderName.length() - 3));
		// Only the last char counts, and anything other than 1 to 8 gives UNKNOWN. Example:
		// "SquigglyX_5" is HARD.
		Difficulty difficulty =
				folderName.endsWith("1") ? Difficulty.VERY_EASY :
						folderName.endsWith("2") ? Difficulty.EASY :
								folderName.endsWith("3") ? Difficulty.MODERATE :
										folderName.endsWith("4") ? Difficulty.ADVANCED :
												folderName.endsWith("5") ? Difficulty.HARD :
														folderName.endsWith("6") ? Difficulty.VERY_HARD :
																folderName.endsWith("7") ? Difficulty.FIENDISH :
																		folderName.endsWith("8") ? Difficulty.NIGHTMARE :
																				Difficulty.UNKNOWN;

		// A folder id of -1 ends the import with a null result before the file is opened.
		long folderId = findOrCreateFolder(folderName, type, difficulty, true);
		if (folderId == -1) {
			return null;
		}

		int sudokuCounter = 0;
		long commitedId = -1;
		try {
			URL url = new URL(getUri().toString());
			InputStreamReader is = new InputStreamReader(url.openStream());

			BufferedReader reader = null;
			try {
				reader = new BufferedReader(is);
				String line;
				while (!isCancelled()
						&& ((line = reader.readLine()) != null)) {
					if (line != null && line.length() >= 81 && !line.trim().startsWith("#")) {
						try {
							// Each line picks its own type, independent of the folder type. Lines
							// of 163 or more chars hold the puzzle in chars 0 to 80, skip char 81
							// and hold block codes in 82 to 162.
							boolean hasSolution = line.length() >= 163;
							Type t = variantFrom(hasSolution, line.toUpperCase().charAt(line.length() - 1));
							String solution = null;
							if (hasSolution) {
								solution = line.substring(82, 163); // 2nd sequence of 81 chars = block codes of the jigsaw
								line = line.substring(0, 81); // 1st sequence of 81 chars = puzzle
							}
							long lineId = insertSudoku(folderId, line, solution, t, difficulty, null);
							if (lineId >= 0) {
								commitedId = lineId;
								sudokuCounter += 1;
								updateProgress(sudokuCounter);
							}
						} catch (IllegalArgumentException iae) {
							// skip lines that can't be imported
						}
					}
				}

				builder.
						setComplete().
						addName(folderName).
						addLevel(sudokuCounter);
				// The id is reported only when exactly one puzzle was imported.
				if (sudokuCounter == 1 && commitedId >= 0) {
					builder.addId(commitedId);
				}
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		} catch (IllegalArgumentException iae) {
			throw new ImportException(iae.getMessage(), iae);
		} catch (MalformedURLException mue) {
			// MalformedURLException is an IOException and IllegalArgumentException is a
			// RuntimeException, so these catches must stay ahead of the broader ones.
			throw new ImportException(mue.getMessage(), mue);
		} catch (IOException ioe) {
			throw new ImportException(ioe.getMessage(), ioe);
		} catch (RuntimeException re) {
			throw new ImportException(re.getMessage(), re);
		}

		return isCancelled() ? null : builder.build();
	}

	/**
	 * @param solved        - true for jigsaw sudokus
	 * @param lastVariation - variation of the sudoku
	 * @return the sudoku type for the variation
	 */
	private static Type variantFrom(boolean solved, char lastVariation) {
		// Expects an upper case char, and both callers convert first. Any other char falls back to
		// plain JIGSAW or NORMAL.
		return solved ?
				(lastVariation == 'X' ? Type.JIGSAW_X :
						lastVariation == 'P' ? Type.JIGSAW_PERCENT :
								lastVariation == 'H' ? Type.JIGSAW_HYPER :
										lastVariation == 'C' ? Type.JIGSAW_COLOR :
												lastVariation == 'A' ? Type.JIGSAW_ASTERISK :
														lastVariation == 'D' ? Type.JIGSAW_CENTERDOT :
																Type.JIGSAW) :
				(lastVariation == 'X' ? Type.NORMAL_X :
						lastVariation == 'P' ? Type.NORMAL_PERCENT :
								lastVariation == 'H' ? Type.NORMAL_HYPER :
										lastVariation == 'C' ? Type.NORMAL_COLOR :
												lastVariation == 'A' ? Type.NORMAL_ASTERISK :
														lastVariation == 'D' ? Type.NORMAL_CENTERDOT :
																Type.NORMAL);
	}

}
