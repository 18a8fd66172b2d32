/*
 * Reads an OpenSudoku XML export and stores every game as a normal sudoku through the inherited
 * findOrCreateFolder and insertSudoku calls. doImport opens the URI. readDocument requires the
 * first element to be opensudoku and passes the same parser to readFolders when its version
 * attribute is "2", or to readLooseGames when it has none; any other version fails. The lastId
 * field is reset in doImport, overwritten by each insert, and reported at the end unless it is
 * still -1. Every parse loop checks isCancelled, and a cancelled import returns null.
 */
package com.onegravity.sudoku.importer;

import android.content.ContentResolver;
import android.net.Uri;

import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.importer.ImportResult.ImportResultBuilder;
import com.onegravity.sudoku.importer.SudokuImporter.ImportListener;
import com.app.core.grid.SudokuGame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class imports the xml exports from OpenSudoku
 *
 */
public final class OpenSudokuImporter extends SudokuImporter {

	/**
	 * Return value of the most recent insertSudoku call, or -1 when nothing has been inserted
	 * during the current doImport.
	 */
	private long lastId;
	
	public OpenSudokuImporter(Uri uri, ImportListener listener) {
		super(uri, listener);
	}
	
	@Override
	protected final ImportResult doImport() throws ImportException {
		ImportResultBuilder builder = new ImportResultBuilder();
		
		Uri uri = getUri();
		
		// Reset on each run so that an id from an earlier import on this instance is not reported
		// again.
		lastId = -1;
		try {
			InputStreamReader is;
			// Content URIs have to be opened through the app's ContentResolver; every other scheme
			// is opened as a java.net URL.
			if (uri.getScheme().equals("content")) {
				ContentResolver cr = SudokuApplication.getAppContext().getContentResolver();
				is = new InputStreamReader(cr.openInputStream(uri));
			} else {
				// The multi-argument URI constructor quotes characters that are illegal in a URI,
				// such as spaces, so toURL gets a well-formed address.
				URI u = new URI(uri.getScheme(), uri.getSchemeSpecificPart(),uri.getFragment());
				URL url = u.toURL();
				is = new InputStreamReader(url.openStream());	
			}
			
			try {
				readDocument(is, builder);
			} finally {
				is.close();
			}
		} catch (MalformedURLException e) {
			throw new ImportException("Invalid URL: " + uri, e);
		} catch (URISyntaxException e) {
			throw new ImportException("Invalid URL: " + uri, e);
		} catch (IOException e) {
			throw new ImportException(e.getMessage(), e);
		} catch (final RuntimeException re) {
			throw new ImportException(re.getMessage(), re);
		}
		
		if (lastId != -1) {
			builder.addId(lastId);
		}
		
		return isCancelled() ? null : builder.setComplete().build();
	}

	
	private void readDocument(Reader reader, ImportResultBuilder builder) throws ImportException {
		BufferedReader buffered = new BufferedReader(reader);
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser parser = factory.newPullParser();
			
			parser.setInput(buffered);
			int eventType = parser.getEventType();
			// Events before the first start tag are skipped, and that first element is treated as
			// the root; the break ends the loop once a reader has returned.
			while (!isCancelled() && eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String rootTagName = parser.getName();
					if (!rootTagName.equals("opensudoku")) {
						throw new ImportException("Illegal file format", null);
					}
					String version = parser.getAttributeValue(null, "version");
					if (version == null) {
						readLooseGames(parser, builder); // file without version attribute
					} else if (version.equals("2")) {
						readFolders(parser, builder);
					} else {
						throw new ImportException("Version " + version + " not supported", null);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * A folder start tag finds or creates the folder named by its name attribute and restarts the
	 * per-folder count nsc, and the folder's end tag adds that name and count to the result.
	 * Example: folder "Easy" holds three games and insertSudoku rejects one with a negative id;
	 * the result gets "Easy" with level 2, and sudokuCounter, which drives progress across all
	 * folders, grows by 2. A folder id of -1 ends the whole read.
	 */
	private void readFolders(XmlPullParser parser, ImportResultBuilder builder) throws IOException, XmlPullParserException {
		SudokuGame.Type defaultType = SudokuGame.Type.NORMAL; // all OpenSudoku puzzles are imported as normal sudokus
		long newFolderId = -1;
		int eventType = parser.getEventType();
		int sudokuCounter = 0;
		int nsc = 0;
		String folderName = null;
		while (!isCancelled() && eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tag.equals("folder")) {
					folderName = parser.getAttributeValue(null, "name");
					newFolderId = findOrCreateFolder(folderName, defaultType, SudokuGame.Difficulty.UNKNOWN, false);
					if (newFolderId == -1) {
						break;
					}
					nsc = 0;
				} else if (tag.equals("game")) {
					String data = parser.getAttributeValue(null, "data");
					String puzzleNote = parser.getAttributeValue(null, "puzzle_note");
					lastId = insertSudoku(newFolderId, data, null, defaultType, SudokuGame.Difficulty.UNKNOWN, puzzleNote);
					if (lastId >= 0) {
						nsc++;
						sudokuCounter++;
						updateProgress(sudokuCounter);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("folder")) {
					if (folderName != null) {
						builder.addName(folderName);
						builder.addLevel(nsc);
					}
				}
			}
			
			eventType = parser.next();
		}
	}
	
	
	// file without version attribute
	private void readLooseGames(XmlPullParser parser, ImportResultBuilder builder) throws IOException, XmlPullParserException {
		// The name and level come from the TEXT of child elements. Each game uses the folder id
		// and difficulty read before it, so games ahead of the name element are inserted with
		// folder id -1 and games ahead of the level element get UNKNOWN.
		SudokuGame.Type defaultType = SudokuGame.Type.NORMAL; // all OpenSudoku puzzles are imported as normal sudokus
		long newFolderId = -1;
		String folderName = null;
		int eventType = parser.getEventType();
		String tag = "";
		SudokuGame.Difficulty difficulty = SudokuGame.Difficulty.UNKNOWN;
		int sudokuCounter = 0;
		while (!isCancelled() && eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				tag = parser.getName();
				if (tag.equals("game")) {
					String data = parser.getAttributeValue(null, "data");
					String puzzleNote = parser.getAttributeValue(null, "puzzle_note");
					lastId = insertSudoku(newFolderId, data, null, defaultType, difficulty, puzzleNote);
					if (lastId >= 0) {
						sudokuCounter++;
						updateProgress(sudokuCounter);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Clearing the tag keeps whitespace text between elements from being read as a
				// name or level.
				tag = "";
			} else if (eventType == XmlPullParser.TEXT) {
				if (tag.equals("name")) {
					folderName = parser.getText();
					// The folder gets the difficulty known at this point, so a level element
					// placed after the name does not reach the folder itself.
					newFolderId = findOrCreateFolder(folderName, defaultType, difficulty, false);
					if (newFolderId == -1) {
						return;
					}
				} else if (tag.equals("level")) {
					String level = parser.getText();
					// Starting from UNKNOWN keeps an unrecognised level from inheriting an earlier
					// one; the match ignores case, "medium" becomes MODERATE and "very_hard"
					// becomes FIENDISH.
					difficulty = SudokuGame.Difficulty.UNKNOWN;
					if (level != null) {
						if (level.equalsIgnoreCase("easy")) {
							difficulty = SudokuGame.Difficulty.EASY;
						} else if (level.equalsIgnoreCase("medium")) {
							difficulty = SudokuGame.Difficulty.MODERATE;
						} else if (level.equalsIgnoreCase("hard")) {
							difficulty = SudokuGame.Difficulty.HARD;
						} else if (level.equalsIgnoreCase("very_hard")) {
							difficulty = SudokuGame.Difficulty.FIENDISH;
						} 
					}
				}
			}
			
			eventType = parser.next();
		}
		
		// Only the last name read is reported, with the total of accepted games as its level.
		if (folderName != null) {
			builder.addName(folderName);
		}
		if (sudokuCounter > 0) {
			builder.addLevel(sudokuCounter);
		}
	}
	
}
