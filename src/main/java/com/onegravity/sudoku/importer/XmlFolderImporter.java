/*
 * Imports folders of sudokus in the XML format shown below, reading from a string, an InputStream
 * or a URI, tested in that order. readDocument requires the root element onegravitysudoku with
 * version "1" or no version, then readFolderBody walks the rest of the document. Each folder
 * element finds or creates a folder. Each sudoku element is inserted with its own data, block
 * codes, note, type and difficulty. lastId keeps the id of the last accepted sudoku for the
 * result, each loop stops on cancellation, and a cancelled import returns null.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class imports files that use the following XML file format:
 * 
 * <onegravitysudoku version="1">
 * 		<folder name="TEST">
 * 			<nrofsudokus>2</nrofsudokus>
 * 			<sudoku data="000007009830000000502300700093000000000569018080042000604090300070008000008000005" blockcodes="123456123451234512346123457123456123457"/>
 * 			<sudoku data="000007009830000000502300700093000000000569018080042000604090300070008000008000005"/>
 * 		</folder>
 *	</onegravitysudoku>
 *
 */
public final class XmlFolderImporter extends SudokuImporter {

	/**
	 * True only for the string constructor; it is passed unchanged as the last argument of
	 * findOrCreateFolder.
	 */
	private boolean isStringSource;
	private String sourceString = null;
	private InputStream sourceStream = null;
	private long lastId;
	
	public XmlFolderImporter(Uri uri, ImportListener listener) {
		super(uri, listener);
		isStringSource = false;
	}
	
	/*
	 * imports from an XML document contained in a string
	 */
	public XmlFolderImporter(String sudokuString, ImportListener listener) {
		super(null, listener);
		sourceString = sudokuString;
		isStringSource = true;
	}
	
	/*
	 * imports from an XML document read from an input stream
	 */
	public XmlFolderImporter(InputStream sudokuStream, ImportListener listener) {
		// The URI is null here, so doImport tests sourceStream before touching the URI. Closing
		// the reader after parsing also closes this stream.
		super(null, listener);
		sourceStream = sudokuStream;
		isStringSource = false;
	}
	
	@Override
	protected final ImportResult doImport() throws ImportException {
		ImportResultBuilder builder = new ImportResultBuilder();
		
		lastId = -1;
		// A string source takes precedence over both a stream and a URI.
		if (sourceString != null) {
			readDocument(new StringReader(sourceString), builder);
		} else {
			Uri uri = getUri();
			
			try {
				InputStreamReader is;
				if (sourceStream != null) { // if there's an inputstream, we take that over the uri
					is = new InputStreamReader(sourceStream);
				} else if (uri.getScheme().equals("content")) {
					ContentResolver cr = SudokuApplication.getAppContext().getContentResolver();
					is = new InputStreamReader(cr.openInputStream(uri));
				} else {
					// The multi-argument constructor quotes illegal characters, such as spaces,
					// before the conversion to URL.
					URI u = new URI(uri.getScheme(), uri.getSchemeSpecificPart(), uri.getFragment());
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
		}
		
		// lastId holds the id of the last puzzle inserted.
		if (lastId != -1) {
			builder.addId(lastId);
		}
		
		// Only an import that was not cancelled is marked complete.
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
			while (!isCancelled() && eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String rootTagName = parser.getName();
					if (!rootTagName.equals("onegravitysudoku")) {
						throw new ImportException("Illegal file format", null);
					}
					String version = parser.getAttributeValue(null, "version");
					// A missing version attribute is accepted as the current format.
					if (version != null && !version.equals("1")) {
						throw new ImportException("Version " + version + " not supported", null);
					}
					readFolderBody(parser, builder);
					break;
				}
				// nextToken also reports comments, whitespace and similar tokens, which this loop
				// passes over until the root start tag.
				eventType = parser.nextToken();
			}
		} catch (XmlPullParserException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	
	private void readFolderBody(XmlPullParser parser, ImportResultBuilder builder) throws IOException, XmlPullParserException {
		long newFolderId = -1;
		int eventType = parser.getEventType();
		String tag = "";
		String folderName = null;
		int nsc = 0;
		int nrofsudokus = 0;
		while (!isCancelled() && eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				tag = parser.getName();
				boolean handled = false;
				if (tag.equals("folder")) {
					handled = true;
					folderName = parser.getAttributeValue(null, "name");
					
					String typeString = parser.getAttributeValue(null, "type");
					SudokuGame.Type type = SudokuGame.Type.NORMAL;
					try {
						// Enum valueOf is case-sensitive and throws on a null name, so a missing
						// or differently spelled attribute falls back to the default:
						// type="JIGSAW" gives JIGSAW, while "jigsaw" or no attribute gives NORMAL.
						type = SudokuGame.Type.valueOf(typeString);
					} catch (Exception e) {
						// ignore exception => use normal sudoku as default
					}

					String diffString = parser.getAttributeValue(null, "difficulty");
					SudokuGame.Difficulty difficulty = SudokuGame.Difficulty.UNKNOWN;
					try {
						difficulty = SudokuGame.Difficulty.valueOf(diffString);
					} catch (Exception e) {
						// ignore exception => use unknown Difficulty as default
					}
					
					// On -1 the loop ends at once, so this folder's name and count never reach the
					// result and later folders are not read.
					newFolderId = findOrCreateFolder(folderName, type, difficulty, isStringSource);
					if (newFolderId == -1) {
						break;
					}

					nsc = 0;
				} else if (tag.equals("sudoku")) {
					handled = true;
					
					String data = parser.getAttributeValue(null, "data");
					String blockCodes = parser.getAttributeValue(null, "blockcodes");
					String puzzleNote = parser.getAttributeValue(null, "puzzle_note");
					String diffString = parser.getAttributeValue(null, "difficulty");
					String typeString = parser.getAttributeValue(null, "type");
					SudokuGame.Type type = SudokuGame.Type.NORMAL;
					try {
						type = SudokuGame.Type.valueOf(typeString);
					} catch (Exception e) {
						// ignore exception => use normal sudoku as default
					}
					SudokuGame.Difficulty difficulty = SudokuGame.Difficulty.UNKNOWN;
					try {
						difficulty = SudokuGame.Difficulty.valueOf(diffString);
					} catch (Exception e) {
						// ignore exception => use unknown Difficulty as default
					}
					// Type and difficulty come from the sudoku's own attributes, not from its
					// folder; a sudoku that appears before any folder is inserted with folder id
					// -1.
					long id = insertSudoku(newFolderId, data, blockCodes, type, difficulty, puzzleNote);
					if (id >= 0) {
						// Only accepted inserts change lastId and the counts: nsc counts per
						// folder, and nrofsudokus counts across all folders for progress.
						lastId = id;
						nsc++;
						nrofsudokus++;
						updateProgress(nrofsudokus);
					}
				}
				if (handled) {
					eventType = parser.nextToken();
					continue;
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Each folder is reported when it closes; a folder without a name attribute adds
				// neither a name nor a count.
				if (parser.getName().equals("folder")) {
					if (folderName != null) {
						builder.addName(folderName);
						builder.addLevel(nsc);
					}
				}
				
				// Clearing the tag keeps whitespace after a closing tag from being read as
				// nrofsudokus text.
				tag = "";
			} else if (eventType == XmlPullParser.TEXT) {
				// a valid number of sudokus triggers notifyDone()
				if (tag.equals("nrofsudokus")) {
					String nrofSudokusString = parser.getText();
					if (nrofSudokusString != null) {
						try {
							// parseInt does not trim, so text such as " 2 " fails and notifyDone
							// is not called. The parsed value is not used otherwise, and since the
							// count comes before the sudokus, notifyDone runs before any of them
							// is inserted.
							int count = Integer.parseInt(nrofSudokusString);
							count = count; // avoid compiler warnings
							notifyDone();
						} catch (NumberFormatException e) {
							// just ignore
						}
					}
				}
			}

			eventType = parser.nextToken();
		} 
	}

}
