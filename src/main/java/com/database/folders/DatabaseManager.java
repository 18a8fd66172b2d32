/*
 * Manages the app's SQLite puzzle database: choosing between an sd card copy and an
 * internal-storage copy, extracting it from a zipped asset, checking it, and migrating older
 * schemas up to version 9. Open calls read DB_IS_ON_SDCARD on each call and reuse one cached
 * static helper per location. initialize tries the location in DB_WORKS_ON_SDCARD first and falls
 * back to internal storage, then records both settings. Extraction reports progress to a listener
 * and stops when cancel sets the volatile cancelled flag. migrate runs numbered steps inside one
 * transaction, and each step raises the version so the following steps run in turn.
 */
package com.database.folders;

import static com.onegravity.sudoku.setting.Setting.DATABASE_LAST_MODIFIED;
import static com.onegravity.sudoku.setting.Setting.DB_HAS_BEEN_INITIALIZED;
import static com.onegravity.sudoku.setting.Setting.DB_IS_ON_SDCARD;
import static com.onegravity.sudoku.setting.Setting.DB_VERSION;
import static com.onegravity.sudoku.setting.Setting.DB_WORKS_ON_SDCARD;
import static com.onegravity.sudoku.setting.Setting.EXTRA_PUZZLES_IMPORTED;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.app.core.grid.Cell;
import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGame.Builder;
import com.app.core.grid.SudokuGame.Difficulty;
import com.app.core.grid.SudokuGame.State;
import com.app.core.grid.SudokuGame.Type;
import com.app.core.grid.SudokuGrid;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.cloudsync.sync.NtpClock;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.SettingsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * Instances share the static paths and helpers but keep their own listener, progress counter and
 * cancellation flags.
 */
public class DatabaseManager {

	private static final String TAG = DatabaseManager.class.getSimpleName();

	/**
	 * These paths are static but are assigned in the constructor, so they stay null until an
	 * instance exists; each construction recomputes the same values.
	 */
	private static String sdcardDataDir;
	private static String sdcardDbPath;
	private static String internalDataDir;
	private static String internalDbPath;

	// cached helpers for the internal and the sd card database
	private static SQLiteOpenHelper sdcardHelper;
	private static SQLiteOpenHelper internalHelper;

	/**
	 * progress is the running total passed to the listener; initialize sets it back to 0 before
	 * each extraction attempt.
	 */
	private ProgressListener listener;
	private int progress;
	private final int maxRetries = 5;

	/**
	 * volatile makes a write from cancel on one thread visible to a copy loop or check running on
	 * another.
	 */
	private volatile boolean initializing = false;
	private volatile boolean cancelled = false;

	@SuppressLint("SdCardPath")
	DatabaseManager() {
		sdcardDataDir = "/sdcard/" + SudokuApplication.getAppContext().getPackageName();
		sdcardDbPath = sdcardDataDir + "/sudokugrabnplay";

		// The internal database is opened by bare name, which the platform resolves under the app
		// data directory's databases folder, the same file that internalDbPath names.
		internalDataDir = SudokuApplication.getAppContext().getApplicationInfo().dataDir + "/databases";
		internalDbPath = internalDataDir + "/sudokugrabnplay";
	}

	/**
	 * onCreate and onUpgrade are empty, so the helper never creates or alters tables: the schema
	 * comes from the extracted asset and version changes come from migrate.
	 */
	private final class OpenHelper extends SQLiteOpenHelper {
		public OpenHelper(Context context, String dbName) {
			// Version 9 is the same number that markInitialized and ensureInitialized store in
			// DB_VERSION.
			super(context, dbName, null, 9);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			AppLog.logDebug(TAG);
			try {
				// A failure to enable write-ahead logging is logged and the open still succeeds.
				if (AppUtils.isHoneycombOrLater()) {
					db.enableWriteAheadLogging();
				}
			} catch (Exception e) {
				AppLog.logException("appvendor", e.getMessage(), e);
			}
		}
	}

	/**
	 * Returns null instead of throwing when opening fails, so callers must handle a null database.
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		boolean isOnSdcard = SettingsStore.getBoolean(DB_IS_ON_SDCARD);

		SQLiteDatabase db = null;
		try {
			db = openReadableDatabase(isOnSdcard);
		} catch (Exception e) {
			AppLog.logException(TAG, "getReadableDatabase(" + isOnSdcard + ") failed", e);
		}

		return db;
	}

	/**
	 * A new helper is cached only after its open succeeds; if the open throws, the next call
	 * builds a fresh helper. The sd card helper gets an absolute path, while the internal one gets
	 * a bare name.
	 */
	private synchronized SQLiteDatabase openReadableDatabase(boolean isOnSdcard) {
		SQLiteDatabase db;
		if (isOnSdcard) {
			// database on sdcard
			SQLiteOpenHelper helper = sdcardHelper != null ? sdcardHelper : new OpenHelper(SudokuApplication.getAppContext(), sdcardDbPath);
			db = helper.getReadableDatabase();
			sdcardHelper = helper;
		} else {
			// default database on internal storage
			SQLiteOpenHelper helper = internalHelper != null ? internalHelper : new OpenHelper(SudokuApplication.getAppContext(), "sudokugrabnplay");
			db = helper.getReadableDatabase();
			internalHelper = helper;
		}
		AppLog.logDebug(TAG);
		return db;
	}

	/**
	 * Same location choice and null-on-failure behaviour as getReadableDatabase, but opens for
	 * writing.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		boolean isOnSdcard = SettingsStore.getBoolean(DB_IS_ON_SDCARD);

		SQLiteDatabase db = null;
		try {
			db = openWritableDatabase(isOnSdcard);
		} catch (Exception e) {
			AppLog.logException(TAG, "getWritableDatabase(" + isOnSdcard + ") failed", e);
		}

		return db;
	}

	private synchronized SQLiteDatabase openWritableDatabase(boolean isOnSdcard) {
		SQLiteDatabase db;
		if (isOnSdcard) {
			// database on sdcard
			SQLiteOpenHelper helper = sdcardHelper != null ? sdcardHelper : new OpenHelper(SudokuApplication.getAppContext(), sdcardDbPath);
			db = helper.getWritableDatabase();
			sdcardHelper = helper;
		} else {
			// default database on internal storage
			SQLiteOpenHelper helper = internalHelper != null ? internalHelper : new OpenHelper(SudokuApplication.getAppContext(), "sudokugrabnplay");
			db = helper.getWritableDatabase();
			internalHelper = helper;
		}
		AppLog.logDebug(TAG);
		return db;
	}

	/** Initialize the database from the zipped asset, returns true on success. */
	public boolean initialize(ProgressListener listener, int databaseSize) throws WrappedException {
		AppLog.logDebug(TAG);

		// Clearing cancelled here keeps a cancel from an earlier run from aborting this one;
		// cancel only sets the flag while initializing is true.
		initializing = true;
		cancelled = false;

		this.listener = listener;

		// Starts as the stored value and is written back unchanged only when the first attempt is
		// cancelled.
		boolean writingToSdcard = SettingsStore.getBoolean(DB_IS_ON_SDCARD);
		boolean worksOnSdcard = SettingsStore.getBoolean(DB_WORKS_ON_SDCARD);

		// state 1: write the database to the location that worked before (sdcard or internal storage)
		// state 2: if state 1 fails, write the database to the internal storage
		// if state 2 fails too, initialization fails

		int state = 0;
		boolean success;

		try {
			// The first target follows DB_WORKS_ON_SDCARD, not DB_IS_ON_SDCARD. Example: works is
			// true and the sd card extraction fails, so state 2 writes to internal storage and
			// both settings end up false.
			String dataDir = worksOnSdcard ? sdcardDataDir : internalDataDir;
			String dbPath = worksOnSdcard ? sdcardDbPath : internalDbPath;

			progress = 0;
			state = 1;
			// Extraction is checked against the sdcard copy directly through
			// checkDB(worksOnSdcard), because DB_IS_ON_SDCARD is only updated after both
			// attempts.
			if (extractDatabaseOrFail(databaseSize, dataDir, dbPath)
					&& checkDB(worksOnSdcard)
					&& !cancelled) {
				success = markInitialized();
				// in case of success: write the database's location to the settings
				writingToSdcard = worksOnSdcard;
			} else if (!cancelled) {

				// Progress restarts at 0 so the listener sees the second copy run from the
				// beginning.
				progress = 0;
				state = 2;
				dataDir = internalDataDir;
				dbPath = internalDbPath;

				// The internal-storage fallback is not verified with checkDB; only a complete
				// extraction and a committed settings write count as success.
				success = extractDatabase(databaseSize, dataDir, dbPath)
													&& !cancelled
													&& markInitialized();
				writingToSdcard = false;
				worksOnSdcard = false;
			} else {
				// Cancelled during the first attempt: no fallback, and the old location values are
				// written back below.
				success = false;
			}
		} catch (Exception e) {
			initializing = false;
			AppLog.logException(TAG, e.getMessage(), e);
			// The state in the message shows which attempt threw. An IOException from the fallback
			// extraction ends up here because that attempt calls extractDatabase directly. No
			// settings are written on this path.
			throw new WrappedException(SudokuApplication.getAppContext().getString(R.string.dbinit_exception_initdb, Integer.valueOf(state)), e);
		}

		// These are written even when success is false, so a failed fallback still records that
		// the sd card is not to be used.
		SettingsStore.setBoolean(DB_IS_ON_SDCARD, writingToSdcard, false);
		SettingsStore.setBoolean(DB_WORKS_ON_SDCARD, worksOnSdcard, true);
		initializing = false;

		return success;
	}

	/**
	 * Extract the zip containing the database to the given location. Returns true if the database file was written completely.
	 */
	private boolean extractDatabase(int databaseSize, String dataDir, String dbPath) throws IOException {
		boolean success = false;

		AppLog.logDebug(TAG);
		ZipInputStream zipStream = null;
		InputStream assetStream = null;
		FileOutputStream fileStream = null;
		try {
			assetStream = SudokuApplication.getAppContext().getAssets().open("sudokulibrary.zip");
			zipStream = new ZipInputStream(assetStream);
			// The progress bar is split into 20 units. Example: an entry of 2,000,000 bytes gives
			// 100,000 bytes per unit, and a databaseSize of 100 gives 5 per unit, so the total
			// reaches 100 at the end. Only the first zip entry is read.
			int bytesPerUnit = (int) zipStream.getNextEntry().getSize() / 20;
			int progressPerUnit = databaseSize / 20;

			// create database file
			new File(dataDir).mkdirs();
			File dbFile = new File(dbPath);
			// createNewFile does nothing if the file exists; the FileOutputStream below truncates
			// it, so an older copy is overwritten.
			dbFile.createNewFile();

			// copy the database
			fileStream = new FileOutputStream(dbFile);
			success = copyWithProgress(zipStream, fileStream, bytesPerUnit, progressPerUnit);
			// A copy that finished syncing still counts as failed if a cancel arrived meanwhile.
			success = success && !cancelled;
		} finally {
			AppUtils.closeQuietly(zipStream);
			AppUtils.closeQuietly(assetStream);
			AppUtils.closeQuietly(fileStream);
		}
		return success;
	}

	/**
	 * Tries to get a readable database and checks it for integrity
	 */
	public boolean ensureInitialized() throws WrappedException {
		AppLog.logDebug(TAG);

		initializing = true;
		cancelled = false;

		boolean success;
		try {
			// get a readable database
			getReadableDatabase();

			success = checkDB(false) && !cancelled;
		} catch (Exception e) {
			initializing = false;
			throw new WrappedException(SudokuApplication.getAppContext().getString(R.string.dbinit_exception_initdb, Integer.valueOf(0)), e);
		}

		SettingsStore.setBoolean(DB_HAS_BEEN_INITIALIZED, success, true);
		if (success) {
			SettingsStore.setInt(DB_VERSION, 9, true);
		}

		initializing = false;
		return success;
	}

	/** Migrate the database to the new version. */
	public boolean migrate(int databaseVersion) throws WrappedException {
		boolean success = true;
		AppLog.logDebug(TAG);
		cancelled = false;

		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			// Nothing is committed unless setTransactionSuccessful below runs; nested transactions
			// such as the one in addFolderCounts join this one.
			db.beginTransaction();

			if (databaseVersion <= 1) {
				AppLog.logDebug(TAG);
				reencodePuzzles(db);
				databaseVersion = 2;
			}

			if (databaseVersion == 2 || databaseVersion == 3) {
				AppLog.logDebug(TAG);

				// fix three built-in puzzles
				applyToPuzzle(db, 28, new PuzzleUpdater() {
					@Override
					public void apply(SudokuGame game) {
						SudokuGrid grid = game.getGrid();

						// cellAt takes the column first, so this is column 0, row 8. An unsolved
						// game always gets 5. A solved game is changed only if the cell already
						// holds 5, so a value the player entered is not replaced.
						Cell cell = grid.cellAt(0, 8);
						grid.clearSolution();
						if (game.getState() != State.SOLVED) {
							cell.setValue(5, true);
						} else {
							if (cell.getValue() == 5) {
								cell.setValue(5, true);
							}
						}
					}
				});
				applyToPuzzle(db, 65, new PuzzleUpdater() {
					@Override
					public void apply(SudokuGame game) {
						SudokuGrid grid = game.getGrid();

						// Column 8, row 8, handled the same way as puzzle 28 but with the value 1.
						Cell cell = grid.cellAt(8, 8);
						grid.clearSolution();
						if (game.getState() != State.SOLVED) {
							cell.setValue(1, true);
						} else {
							if (cell.getValue() == 1) {
								cell.setValue(1, true);
							}
						}
					}
				});
				applyToPuzzle(db, 366, new PuzzleUpdater() {
					@Override
					public void apply(SudokuGame game) {
						SudokuGrid grid = game.getGrid();

						SudokuGrid newGrid = SudokuGrid.blank();
						int[][] digits = new int[][]{
								{9, 4, 5, 0, 0, 0, 0, 7, 0},
								{0, 0, 6, 0, 0, 9, 1, 8, 4},
								{8, 2, 0, 3, 0, 0, 0, 0, 9},
								{0, 0, 0, 0, 0, 0, 0, 0, 7},
								{4, 1, 0, 7, 6, 2, 0, 3, 8},
								{2, 0, 0, 0, 0, 0, 0, 0, 0},
								{7, 0, 0, 0, 0, 4, 0, 9, 1},
								{6, 9, 2, 1, 0, 0, 7, 0, 0},
								{0, 3, 0, 0, 0, 0, 8, 6, 2},
						};

						// copy values from "digits" to the new SudokuGrid
						for (int r = 0; r < 9; r++) {
							for (int c = 0; c < 9; c++) {
								// digits is written row by row, while cellAt takes the column
								// first, hence cellAt(c, r) paired with digits[r][c].
								Cell cell = newGrid.cellAt(c, r);
								int value = digits[r][c];
								// Zeros in the table, or any value outside 1 to 9, become empty
								// cells.
								if (value <= 0 || value > 9) {
									cell.clearValue();
								} else {
									cell.setValue(value, true);
								}
							}
						}

						// The new givens are copied in, then the stale solution is cleared, then
						// the game is reset, so no old progress is left over the replaced grid.
						grid.copyFrom(newGrid, true);
						grid.clearSolution();
						game.reset(true);
					}

				});
				databaseVersion = 4;
			}

			if (databaseVersion == 4) {
				AppLog.logDebug(TAG);
				addFolderCounts(db, databaseVersion);
				databaseVersion = 5;
			}

			if (databaseVersion == 5) {
				AppLog.logDebug(TAG);
				createStatisticsTable(db, databaseVersion);
				databaseVersion = 6;
			}

			if (databaseVersion == 6) {
				AppLog.logDebug(TAG);
				rebuildStatistics(db, databaseVersion);
				databaseVersion = 7;
			}

			if (databaseVersion == 7) {
				AppLog.logDebug(TAG);

				// add moving average fields to the statistics table
				try {
					// The columns are added without a type and default to -1.
					db.execSQL("ALTER TABLE statistics ADD moving_average_t1 DEFAULT -1");
					db.execSQL("ALTER TABLE statistics ADD moving_average_t2 DEFAULT -1");
					db.execSQL("ALTER TABLE statistics ADD moving_average_t3 DEFAULT -1");
					db.execSQL("ALTER TABLE statistics ADD moving_average_t4 DEFAULT -1");
					db.execSQL("ALTER TABLE statistics ADD moving_average_t5 DEFAULT -1");
					databaseVersion = 8;
				} catch (Exception e) {
					throw new WrappedException(SudokuApplication.getAppContext().getString(R.string.dbmigrate_exception_specific, Integer.valueOf(databaseVersion), Integer.valueOf(9)), e);
				}
			}

			if (databaseVersion == 8) {
				AppLog.logDebug(TAG);

				// add sync columns to the folder and sudoku tables
				try {
					db.execSQL("alter table folder add modified INTEGER default 0");
					db.execSQL("alter table folder add unique_id TEXT");
					// Each existing row gets its own _id as unique_id, so all rows start with
					// distinct values.
					db.execSQL("update folder set unique_id = _id");
					db.execSQL("alter table folder add deleted INTEGER default 0");

					db.execSQL("alter table sudoku add modified INTEGER default 0");
					db.execSQL("alter table sudoku add unique_id TEXT");
					db.execSQL("update sudoku set unique_id = _id");
				} catch (Exception e) {
					throw new WrappedException(SudokuApplication.getAppContext().getString(R.string.dbmigrate_exception_specific, Integer.valueOf(databaseVersion), Integer.valueOf(9)), e);
				}
			}

			// When cancelled, the transaction is ended without being marked successful, which
			// rolls every step back, and false is returned.
			if (!cancelled) {
				db.setTransactionSuccessful();
				// The modification time is taken from NtpClock and stored only when the migration
				// commits.
				SettingsStore.setLong(DATABASE_LAST_MODIFIED, NtpClock.currentTime(), true);
				AppLog.logDebug(TAG);
			} else {
				AppLog.logDebug(TAG);
				success = false;
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e.getMessage(), e);
			throw new WrappedException(SudokuApplication.getAppContext().getString(R.string.dbmigrate_exception_general), e);
		} finally {
			try {
				db.endTransaction();
				AppUtils.closeQuietly(db);
			} catch (Exception e) {
				// only reported when the migration itself succeeded
				success = false;
			}
		}
		return success;
	}

	/**
	 * Callback that changes a loaded game in place before applyToPuzzle writes it back.
	 */
	interface PuzzleUpdater {
		void apply(SudokuGame game);
	}

	/** Load the Puzzle, hand it to the PuzzleUpdater for migration and save it back. */
	private static boolean applyToPuzzle(SQLiteDatabase db, long id, PuzzleUpdater updater) {
		SudokuGame game = loadPuzzle(db, id);
		if (game != null) {
			updater.apply(game);

			try {
				ContentValues values = new ContentValues();
				values.put("data", game.serializeGrid());
				values.put("last_played", Long.valueOf(game.getLastPlayed()));
				values.put("state", game.getState().name());
				values.put("difficulty", game.getDifficulty().name());
				values.put("time_played", Long.valueOf(game.getTimePlayed()));
				values.put("puzzle_note", game.getNotes());
				return db.update("sudoku", values, "_id=" + game.getSudokuId(), null) == 1;
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null when no row matches. valueOf throws if the stored state or difficulty text is
	 * not an enum name, and that exception propagates to migrate.
	 */
	private static SudokuGame loadPuzzle(SQLiteDatabase db, long id) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("sudoku");
		builder.appendWhere("_id=" + id);
		
		Cursor c = null;
		SudokuGame game = null;
		try {
			c = builder.query(
					db, null, null, null, null, null, null);
			if (c.moveToFirst()) {
				long sudokuId = c.getLong(c.getColumnIndex("_id"));
				long created = c.getLong(c.getColumnIndex("created"));
				byte[] data = c.getBlob(c.getColumnIndex("data"));

				long lastPlayed = c.getLong(c.getColumnIndex("last_played"));
				State state = State.valueOf(c.getString(c.getColumnIndex("state")));
				Difficulty difficulty = Difficulty.valueOf(c.getString(c.getColumnIndex("difficulty")));
				long timePlayed = c.getLong(c.getColumnIndex("time_played"));
				String notes = c.getString(c.getColumnIndex("puzzle_note"));

				game = new Builder().withSudokuId(sudokuId).withState(state).withDifficulty(difficulty)
				 					.withCreated(created).withLastPlayed(lastPlayed).withTimePlayed(timePlayed)
				 					.withNotes(notes)
				 					.fromBytes(data, false)
				 					.build();
			}
		} finally {
			AppUtils.closeQuietly(c);
		}
		return game;
	}

	/**
	 * Get statistics for a folder, store data into the folder table. This is done to speed up the folder list (i.e. in
	 * order to show puzzle counts we do not need to retrieve the puzzles themselves).
	 */
	private static void addFolderCounts(SQLiteDatabase db, int databaseVersion) throws WrappedException {
		Cursor cursor = null;
		db.beginTransaction();
		try {

			try {
				// create the new columns
				db.execSQL("alter table folder add count_not_played INTEGER default 0");
				db.execSQL("alter table folder add count_playing INTEGER default 0");
				db.execSQL("alter table folder add count_solved INTEGER default 0");

				// iterate over all puzzles to get the puzzle counts of all folders
				cursor = db.rawQuery("select folder._id as _id, sudoku.state as state, count(state) as count from folder left join sudoku on folder._id = sudoku.folder_id group by _id, state",
						null);
				// -1 marks that nothing has been collected yet. Consecutive rows with the same _id
				// are summed as one folder and written out when the id changes. Example: rows (3,
				// NOT_PLAYED, 2) and (3, SOLVED, 1) store 2, 0 and 1 for folder 3.
				long prevFolderId = -1;
				int notPlayed = 0;
				int playing = 0;
				int solved = 0;
				while (cursor.moveToNext()) {
					long folderId = cursor.getLong(cursor.getColumnIndex("_id"));
					if (folderId != prevFolderId && prevFolderId != -1) {
						// new folder => store collected current data
						updateFolderCounts(db, prevFolderId, notPlayed, playing, solved);
						notPlayed = playing = solved = 0;
					}
					prevFolderId = folderId;

					int count = cursor.getInt(cursor.getColumnIndex("count"));
					// Skipping rows with a zero count avoids calling valueOf on the null state of
					// an empty folder.
					if (count > 0) {
						State state = State.valueOf(cursor.getString(cursor.getColumnIndex("state")));
						switch (state) {
						case NOT_PLAYED:
							notPlayed += count;
							break;
						case PLAYING:
							playing += count;
							break;
						case SOLVED:
							solved += count;
						}
					}
				}

				// Writes out the last folder, which the loop itself never reaches; skipped when
				// the query returned no rows.
				if (prevFolderId != -1) {
					updateFolderCounts(db, prevFolderId, notPlayed, playing, solved);
				}

				// fix the difficulty for built in libraries
				setDifficultyRange(db, 1, 100, Difficulty.EASY);
				setDifficultyRange(db, 101, 200, Difficulty.MODERATE);
				setDifficultyRange(db, 201, 300, Difficulty.HARD);
				setDifficultyRange(db, 301, 400, Difficulty.FIENDISH);

				setDifficultyRange(db, 401, 2800, Difficulty.EASY);
				setDifficultyRange(db, 2801, 5200, Difficulty.MODERATE);
				setDifficultyRange(db, 5201, 7600, Difficulty.HARD);
				setDifficultyRange(db, 7601, 10000, Difficulty.FIENDISH);

				db.setTransactionSuccessful();
			} catch (SQLException e) {
				throw new WrappedException(SudokuApplication.getAppContext().getString(R.string.dbmigrate_exception_specific, Integer.valueOf(databaseVersion), Integer.valueOf(9)), e);
			}

		} finally {
			AppUtils.closeQuietly(cursor);

			try {
				db.endTransaction();
			} catch (Exception e) {
				// ignored, the transaction end may fail on a closed database
			}
		}
	}

	/** Set the difficulty for all puzzle with an id between minId and maxId. We do this on migration to build-in
	 * libraries. */
	private static void setDifficultyRange(SQLiteDatabase db, long minId, long maxId, Difficulty difficulty) {
		// Stores the enum name as text, the same form loadPuzzle parses.
		db.execSQL("update sudoku set difficulty=\"" + difficulty.name() + "\" where _id>=" + minId + " and _id<=" + maxId);
	}

	/** Store the puzzle counts into the folder's own table. */
	private static void updateFolderCounts(SQLiteDatabase db, long folderId, int notPlayed, int playing, int solved) {
		// Overwrites all three counts of one folder.
		db.execSQL("update folder set count_not_played=" + notPlayed
				+ ", count_playing=" + playing
				+ ", count_solved=" + solved + " where _id=" + folderId);
	}

	/** Create statistics tables to store puzzle statistics by Type and Difficulty. */
	private static void createStatisticsTable(SQLiteDatabase db, int databaseVersion) throws WrappedException {
		try {
			String createStatisticsTable = "CREATE TABLE statistics ("
							+ "_id INTEGER PRIMARY KEY,"
							+ "difficulty INTEGER,"
							+ "sudoku_type INTEGER default " + Type.NORMAL.getId() + ","
							+ "completed_games INTEGER,"
							+ "total_time INTEGER,"
							+ "fastest_time INTEGER,"
							+ "slowest_time INTEGER"
							+ ");";

			// The inserts below supply seven values in the column order of this table.
			db.execSQL(createStatisticsTable);

			// init the statistics table
			int i = 1;
			Difficulty[] difficulties = Difficulty.values();
			for (Difficulty difficulty : difficulties) {
				for (Type type : Type.values()) {
					db.execSQL("insert into statistics values("
							+ (i++) + ", "
							+ difficulty.getLevel() + ", "
							+ type.getId() + ", "
							+ "0, 0, 0, 0);");
				}
			}

			// add Type to the folder and sudoku table
			db.execSQL("alter table folder add sudoku_type INTEGER default " + Type.NORMAL.getId());				
			db.execSQL("alter table sudoku add type INTEGER default " + Type.NORMAL.getId());

			// store integer values for difficulty and state to the sudoku table
			for (Difficulty difficulty : Difficulty.values()) {
				updateSudokuField(db, "difficulty", difficulty.name(), difficulty.getLevel());
			}
			for (State state : State.values()) {
				updateSudokuField(db, "state", state.name(), state.getLevel());
			}
		} catch (Exception e) {
			throw new WrappedException(SudokuApplication.getAppContext().getString(R.string.dbmigrate_exception_specific, Integer.valueOf(databaseVersion), Integer.valueOf(9)), e);
		}
	}

	/**
	 * Every field in the Sudoku table that affects statistics is filled with integer data. This is needed to group
	 * the data in the where part of the query.
	 */
	private static void updateSudokuField(SQLiteDatabase db, String fieldName, String fieldValue, int fieldLevel) {
		// Example: for difficulty EASY, every row whose difficulty text is 'EASY' gets EASY's
		// level. Rows already holding a level do not match any name and stay unchanged.
		db.execSQL("update sudoku set " + fieldName + "=\"" + fieldLevel + "\" where " + fieldName + "='" + fieldValue + "'");
	}

	/**
	 * Rebuild the statistics table if it contains untyped rows: the rows are deleted and re-inserted empty with
	 * their difficulty and type.
	 */
	private static void rebuildStatistics(SQLiteDatabase db, int databaseVersion) throws WrappedException {
		try {
			if (hasUntypedStatistics(db)) {
				Difficulty[] difficulties = Difficulty.values();

				// without forcing it the Types array within the inner for loop is recreated over and over again
				Type[] types = Type.values();

				int id = 1;
				for (Difficulty difficulty : difficulties) {
					for (Type type : types) {
						// delete old statistics data
						db.execSQL("delete from statistics where _id=" + id + ";");
						db.execSQL("insert into statistics values("
								+ id + ", "
								+ difficulty.getLevel() + ", "
								+ type.getId() + ", "
								+ "0, 0, 0, 0);");
						id++;
					}
				}
			}
		} catch (Exception e) {
			throw new WrappedException(SudokuApplication.getAppContext().getString(R.string.dbmigrate_exception_specific, Integer.valueOf(databaseVersion), Integer.valueOf(9)), e);
		}
	}

	/** Query the Statistics table: are there statistics that are untyped. */
	private static boolean hasUntypedStatistics(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			// Any query failure, such as a missing table, is logged and read as false, so
			// rebuildStatistics then does nothing.
			cursor = db.rawQuery("select * from statistics where sudoku_type=0;", null);
			return cursor.getCount() > 0;
		} catch (Exception e) {
			AppLog.logException(TAG, e.getMessage(), e);
			return false;
		} finally {
			AppUtils.closeQuietly(cursor);
		}
	}

	/** Checks for the existence of the sudoku_type column. */
	public boolean hasSudokuTypeColumn() {
		AppLog.logDebug(TAG);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.rawQuery("select * from folder where _id>0 limit 1", null);
			if (cursor.moveToFirst()) {
				cursor.getInt(cursor.getColumnIndex("sudoku_type"));
			}
			return true;
		} catch (Exception e) {
			AppLog.logException(TAG, "Error in dbHasSudokuType()", e);
		} finally {
			AppUtils.closeQuietly(cursor);
			AppUtils.closeQuietly(db);
		}
		return false;
	}

	/**
	 * Query one record on the folder and one record on the sudoku table
	 * (indexed fields can be queried very fast), try to access the data.
	 */
	public boolean checkDB(boolean checkSdCard) {
		AppLog.logDebug(TAG);
		SQLiteDatabase db = null;
		Cursor cFolder = null;
		Cursor cSudoku = null;
		try {
			if (checkSdCard)
				db = openReadableDatabase(true);
			else 
				db = getReadableDatabase();
			
			cFolder = db.rawQuery("select * from folder where _id>0 limit 1", null);
			cSudoku = db.rawQuery("select * from sudoku where _id>0 limit 1", null);
	
			if (cFolder.moveToFirst() && cSudoku.moveToFirst()) {
				cFolder.getLong(cFolder.getColumnIndex("_id"));
				cFolder.getString(cFolder.getColumnIndex("difficulty"));
	
				cSudoku.getLong(cSudoku.getColumnIndex("_id"));
				cSudoku.getLong(cSudoku.getColumnIndex("created"));
			}
		} catch (Exception e) {
			AppLog.logException(TAG, "Error in checkDB()", e);
			return false;
		} finally {
			AppUtils.closeQuietly(cFolder);
			AppUtils.closeQuietly(cSudoku);
			AppUtils.closeQuietly(db);
		}
	
		return true;
	}
	
			
	/**
	 * Stops at end of stream or on cancel, and the remainder of each unit carries over. Example:
	 * with 100,000 bytes per unit and 4096-byte reads, the 25th read reaches 102,400, adds one
	 * unit and keeps 2,400. The result reflects only the sync, so callers check cancelled
	 * themselves.
	 */
	private boolean copyWithProgress(InputStream in, FileOutputStream out, int bytesPerUnit, int progressPerUnit) throws IOException {
		final byte[] buffer = new byte[4096];
		int count;
		int progressCount = 0;
		while ((count = in.read(buffer)) > 0 && !cancelled) {
			out.write(buffer, 0, count);

			progressCount += count;
			int units = progressCount / bytesPerUnit;
			if (units > 0) {
				progress += units * progressPerUnit;
				if (listener != null) {
					listener.onChanged(progress);
				}
				progressCount -= units * bytesPerUnit;
			}
		}
		out.flush();
		return syncFile(out);
	}

	/**
	 * Turning an IOException into false lets the first attempt fall through to the
	 * internal-storage fallback instead of the exception handler in initialize.
	 */
	private boolean extractDatabaseOrFail(int databaseSize, String dataDir, String dbPath) {
		try {
			return extractDatabase(databaseSize, dataDir, dbPath);
		} catch (IOException e) {
			AppLog.logException(TAG, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Forces the written bytes to storage before the copy counts as successful; a null stream
	 * counts as success.
	 */
	private static boolean syncFile(FileOutputStream fos) {
		try {
			if (fos != null) {
				fos.getFD().sync();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Mark the database as initialized in the settings, returns the result of the commit. */
	private static boolean markInitialized() {
		SettingsStore.setInt(DB_VERSION, 9, false);
		SettingsStore.setBoolean(DB_HAS_BEEN_INITIALIZED, true, false);
		SettingsStore.setBoolean(EXTRA_PUZZLES_IMPORTED, true, false);
		return SettingsStore.commit(false);
	}

	/**
	 * Only acts while initialize or ensureInitialized is running; both clear the flag again when
	 * they start.
	 */
	public synchronized void cancel() {
		if (initializing) {
			cancelled = true;
		}
	}

	/** Re-encode all Puzzles with the new SudokuGrid format. */
	private static void reencodePuzzles(SQLiteDatabase db) throws WrappedException {

		ContentValues values = new ContentValues();
		Cursor c = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("sudoku");

			c = builder.query(db, null, null, null, null, null, "_id ASC");
			c.moveToFirst();
			int nbRows = c.getCount();

			for (int row = 1; row <= nbRows; row++) {
				long rowId = c.getLong(c.getColumnIndexOrThrow("_id"));
				byte[] data = c.getBlob(c.getColumnIndex("data"));
				SudokuGame game = new Builder().fromBytes(data, false).build();
				data = game.serializeGrid();
				values.put("data", data);
				db.update("sudoku", values, "_id=" + rowId, null);

				c.moveToNext();
			}
		} catch (Exception e) {
			throw new WrappedException(SudokuApplication.getAppContext().getString(R.string.dbmigrate_exception_specific, Integer.valueOf(1), Integer.valueOf(2)), e);
		} finally {
			AppUtils.closeQuietly(c);
		}
	}
}
