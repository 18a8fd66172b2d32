/*
 * Read-only content provider that returns cursors of folders or puzzles from a FolderStore,
 * filtered by state, difficulty and mode sets encoded in the URI path. Callers build URIs with
 * buildFoldersUri or buildSudokusUri, and cursors are tied to the two base URIs, which
 * notifyChange signals. Insert, update, delete and getType all throw
 * UnsupportedOperationException.
 */
package com.onegravity.sudoku.manage;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.database.folders.FolderStore;
import com.onegravity.sudoku.util.DifficultySet;
import com.onegravity.sudoku.util.ModeSet;
import com.onegravity.sudoku.util.StateSet;
import com.onegravity.sudoku.SudokuApplication;

import java.util.List;

public class SudokuProvider extends ContentProvider {
	
	/**
	 * -1 is UriMatcher.NO_MATCH, so the root matches nothing and unknown paths match as -1, which
	 * query turns into null.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(-1);

	private static String authority = "com.onegravity.sudoku.grabandplay.free2.sudokuprovider";
	
	private static Uri sudokusUri;

	private static Uri foldersUri;

	static {
		// Both patterns need four segments after the collection name: state filter, difficulty
		// filter, mode filter, then an empty-folders flag for folders or a folder id for puzzles.
		uriMatcher.addURI(authority, "folders/*/*/*/*", 0);
		foldersUri = Uri.parse("content://" + authority + "/folders");

		uriMatcher.addURI(authority, "sudokus/*/*/*/*", 1);
		sudokusUri = Uri.parse("content://" + authority + "/sudokus");
	}
	
	public static Uri buildFoldersUri(String path) {
		return Uri.withAppendedPath(foldersUri, path);
	}
	
	public static Uri buildSudokusUri(String path) {
		return Uri.withAppendedPath(sudokusUri, path);
	}

	/**
	 * Folder observers are always notified; puzzle observers only when notifyChildren is set.
	 * Nothing is notified before the application context is available.
	 */
	public static void notifyChange(boolean notifyChildren) {
		if (SudokuApplication.getAppContext() != null) {
			ContentResolver resolver = SudokuApplication.getAppContext().getContentResolver();
			resolver.notifyChange(foldersUri, null);
			if (notifyChildren) {
				resolver.notifyChange(sudokusUri, null);
			}
		}
	}
	
	private FolderStore dao;

	@Override
	public boolean onCreate() {
		// Stores the provider's context as the app context, which notifyChange needs in order to
		// reach the content resolver.
		SudokuApplication.setAppContext(getContext());
		dao = new FolderStore();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> segments = uri.getPathSegments();
		int size = segments.size();

		// Fewer than five segments cannot carry all the filters, so null is returned before any
		// segment is read.
		if (segments == null || size < 5) {
			// illegal query
			return null;
		}

		StateSet stateFilter = new StateSet(segments.get(1));
		DifficultySet difficultyFilter = new DifficultySet(segments.get(2));
		ModeSet modeFilter = new ModeSet(segments.get(3));

		Cursor cursor;
		ContentResolver cr = getContext().getContentResolver();
		switch (uriMatcher.match(uri)) {
		case 0:
			// Only "true", in any letter case, shows empty folders; descSortOrder is true only for
			// "descending" ignoring case, and any other sortOrder, null included, leaves it false.
			boolean showEmptyFolders = Boolean.TRUE.toString().equalsIgnoreCase(segments.get(4));
			boolean descSortOrder = "descending".equalsIgnoreCase(sortOrder);
			cursor = dao.queryFolders(stateFilter, difficultyFilter, modeFilter, showEmptyFolders, descSortOrder);
			// Every folder cursor is tied to the base folders URI whatever its filters, so one
			// notifyChange call refreshes them all.
			cursor.setNotificationUri(cr, foldersUri);
			return cursor;
		case 1:
			cursor = null;
			try {
				// A non-numeric folder id, e.g. "abc", makes the parse fail and the query return
				// null.
				long folderId = Long.parseLong(segments.get(4));
				cursor = dao.querySudokus(folderId, stateFilter, difficultyFilter, modeFilter);
				cursor.setNotificationUri(cr, sudokusUri);
				return cursor;
			} catch (NumberFormatException e) {
				return cursor;
			}
		default:
			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
