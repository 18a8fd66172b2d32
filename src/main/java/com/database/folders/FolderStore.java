/*
 * Stores sudoku folders, puzzles and solve statistics in a SQLite database reached through a
 * DatabaseManager, and builds the filtered cursors that list them. The query and write methods
 * hold the FolderStore class monitor, and write methods open a transaction on the writable
 * database. When a write changes a puzzle's folder or state, it also adjusts that folder's cached
 * per-state counters through updateFolder. In that way a folder row keeps counts of its not
 * played, playing and solved puzzles. After a write is marked successful, most methods notify
 * SudokuProvider and record a last-modified time, and puzzle and statistics writes also start a
 * cloud save through notifyModified. Filter conditions for states, difficulties and types are
 * assembled as SQL text by appendFilters, buildDifficultyClause and buildTypeClause.
 */
package com.database.folders;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.cloudsync.sync.CloudSyncService;
import com.onegravity.sudoku.cloudsync.sync.NtpClock;
import com.onegravity.sudoku.cloudsync.sync.SyncOperation;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.manage.SudokuProvider;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGame.Builder;
import com.app.core.grid.SudokuGame.Difficulty;
import com.app.core.grid.SudokuGame.State;
import com.app.core.grid.SudokuGame.Type;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.util.DifficultySet;
import com.onegravity.sudoku.util.ModeSet;
import com.onegravity.sudoku.util.StateSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance owns its own DatabaseManager, but all instances share one lock: the class object.
 */
public final class FolderStore {
   private static final String logTag = FolderStore.class.getSimpleName();
   /**
    * Every operation asks this helper for a readable or writable database instead of caching one,
    * so a writable handle always comes from the same helper that beginTransaction and
    * endTransaction use.
    */
   private DatabaseManager dbHelper = new DatabaseManager();

   public final DatabaseManager getDbHelper() {
      return this.dbHelper;
   }

   /**
    * Returns a cursor over non-deleted folders, sorted by creation time; the caller must close it.
    * A folder matches a state when its counter for that state is above zero. Example: states
    * {NOT_PLAYED, SOLVED}, keepRegularFolders false, difficulties {EASY}, types {NORMAL} gives
    * "deleted=0 AND ((count_not_played>0 OR count_solved>0) AND (difficulty='EASY') AND
    * (sudoku_type=<NORMAL id>))". If any of the three sets is empty, the query matches nothing.
    */
   public final Cursor queryFolders(StateSet states, DifficultySet difficulties, ModeSet types, boolean keepRegularFolders, boolean descending) {
      // The lock is taken on the class, not on this instance. Java monitors are reentrant, so
      // methods here can call each other while holding it.
      synchronized (FolderStore.class) {
         SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
         builder.setTables("folder");
         StringBuffer where = new StringBuffer("deleted=0");
         StringBuffer filter = new StringBuffer();
         boolean hasClause = false;
         // Tracks whether the type clause needs a leading AND; it is only cleared when no
         // difficulty clause was written and no state clause came before.
         boolean needsAnd = true;
         if (!states.isEmpty() && !difficulties.isEmpty() && !types.isEmpty()) {
            // With keepRegularFolders set, a capture folder is listed only if it holds puzzles in
            // a chosen state, while every folder with capture_folder=0 is listed whatever its
            // counts.
            if (keepRegularFolders) {
               filter.append("(");
               if (!states.isEmpty()) {
                  if (states.contains(State.NOT_PLAYED)) {
                     filter.append("count_not_played>0");
                     hasClause = true;
                  }

                  if (states.contains(State.PLAYING)) {
                     filter.append((hasClause ? " OR " : "") + "count_playing>0");
                     hasClause = true;
                  }

                  if (states.contains(State.SOLVED)) {
                     filter.append((hasClause ? " OR " : "") + "count_solved>0");
                     hasClause = true;
                  }
               }

               // regular folders are listed regardless of their puzzle counts
               filter.append((hasClause ? " OR " : "") + "capture_folder=0");
               filter.append(")");
               hasClause = true;
            } else if (!states.isEmpty()) {
               filter.append("(");
               if (states.contains(State.NOT_PLAYED)) {
                  filter.append("count_not_played>0");
                  hasClause = true;
               }

               if (states.contains(State.PLAYING)) {
                  filter.append((hasClause ? " OR " : "") + "count_playing>0");
                  hasClause = true;
               }

               if (states.contains(State.SOLVED)) {
                  filter.append((hasClause ? " OR " : "") + "count_solved>0");
               }

               filter.append(")");
               hasClause = true;
            }

            if (!difficulties.isEmpty()) {
               // Difficulty is compared by enum name here because folder rows store
               // Difficulty.name() (see createFolder), while sudoku rows store the numeric level.
               filter.append(hasClause ? " AND (" : "(");
               filter.append(buildDifficultyClause(difficulties, "difficulty", false));
               filter.append(")");
            } else {
               needsAnd = hasClause;
            }

            if (!types.isEmpty()) {
               filter.append(needsAnd ? " AND (" : "(");
               // On folder rows the type column is sudoku_type; on sudoku rows, appendFilters uses
               // type.
               filter.append(buildTypeClause(types, "sudoku_type"));
               filter.append(")");
            }
         } else {
            // nothing can match an empty filter
            filter.append("_id=-1");
         }

         String filterText = null;
         if (filter.length() != 0) {
            filterText = filter.toString();
         }

         if (!filterText.isEmpty()) {
            where.append(" AND (" + filterText + ")");
         }

         // The filter text is appended in parentheses after deleted=0, so its OR terms cannot
         // bypass the deleted check.
         return builder.query(this.dbHelper.getReadableDatabase(), null, where.toString(), null, null, null, "created " + (descending ? "DESC" : "ASC"));
      }
   }

   /**
    * Lists every folder row, including soft-deleted ones, in _id order. Each row is read again by
    * a second query through getFolderById. An exception stops the loop; it is logged, and the
    * folders read so far are returned.
    */
   public final List<PuzzleStats> getAllFolders() {
      List<PuzzleStats> folders = new ArrayList<>();
      synchronized (FolderStore.class) {
         SQLiteDatabase db = this.dbHelper.getReadableDatabase();
         Cursor cursor = null;
         try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("folder");
            cursor = builder.query(db, null, null, null, null, null, "_id ASC");
            cursor.moveToFirst();
            // Moving to the first row and then back one leaves the cursor before the first row, so
            // the while loop's moveToNext visits every row and does nothing on an empty result.
            cursor.moveToPrevious();
            while (cursor.moveToNext()) {
               folders.add(this.getFolderById(cursor.getLong(cursor.getColumnIndex("_id"))));
            }
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            AppUtils.closeCursor(cursor);
         }

         return folders;
      }
   }

   /**
    * The numeric id is concatenated straight into the WHERE text. Deleted folders are not filtered
    * out, and null comes back when no row matches or reading fails.
    */
   public final PuzzleStats getFolderById(long folderId) {
      synchronized (FolderStore.class) {
         SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
         builder.setTables("folder");
         builder.appendWhere("_id=" + folderId);
         return this.readFolder(builder);
      }
   }

   /**
    * appendWhereEscapeString quotes the value as an SQL string literal. Because of String.valueOf,
    * a null uniqueId searches for the literal text "null" rather than for SQL NULL.
    */
   public final PuzzleStats getFolderByUniqueId(String uniqueId) {
      synchronized (FolderStore.class) {
         SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
         builder.setTables("folder");
         builder.appendWhere("unique_id=");
         builder.appendWhereEscapeString(String.valueOf(uniqueId));
         return this.readFolder(builder);
      }
   }

   public final PuzzleStats getFolderByName(String name) {
      synchronized (FolderStore.class) {
         SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
         builder.setTables("folder");
         builder.appendWhere("name=");
         builder.appendWhereEscapeString(String.valueOf(name));
         return this.readFolder(builder);
      }
   }

   /**
    * Returns the folder flagged capture_folder=1, creating it on first use with a fresh generated
    * id, the localized captured-folder name, type NORMAL and difficulty UNKNOWN. The lookup
    * ignores the deleted flag, so a soft-deleted capture folder is still returned rather than
    * created again.
    */
   public final PuzzleStats getCaptureFolder() {
      synchronized (FolderStore.class) {
         SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
         builder.setTables("folder");
         builder.appendWhere("capture_folder=1");
         PuzzleStats folder = this.readFolder(builder);
         if (folder == null) {
            folder = this.createFolder(AppUtils.generateId(), NtpClock.currentTime(),
                  SudokuApplication.getAppContext().getString(R.string.foldername_captured), false, true,
                  Type.NORMAL, Difficulty.UNKNOWN);
         }

         return folder;
      }
   }

   /**
    * Two-step lookup: the first query reads the puzzle row's folder_id, and the second loads that
    * folder. Null means the puzzle row is missing, the folder is missing, or a read failed.
    */
   private PuzzleStats getFolderForSudoku(long sudokuId) {
      synchronized (FolderStore.class) {
         SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
         builder.setTables("sudoku");
         builder.appendWhere("_id=" + sudokuId);
         Cursor cursor = null;
         try {
            cursor = builder.query(this.dbHelper.getReadableDatabase(), null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
               return this.getFolderById(cursor.getLong(cursor.getColumnIndex("folder_id")));
            }
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            AppUtils.closeCursor(cursor);
         }

         return null;
      }
   }

   /**
    * Builds a PuzzleStats from the first row of the builder's query and ignores any further rows.
    * Null is returned on an empty result, and also on any exception, which is logged.
    */
   private PuzzleStats readFolder(SQLiteQueryBuilder builder) {
      synchronized (FolderStore.class) {
         Cursor cursor = null;
         try {
            cursor = builder.query(this.dbHelper.getReadableDatabase(), null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
               long folderId = cursor.getLong(cursor.getColumnIndex("_id"));
               String uniqueId = cursor.getString(cursor.getColumnIndex("unique_id"));
               long modified = cursor.getLong(cursor.getColumnIndex("modified"));
               String name = cursor.getString(cursor.getColumnIndex("name"));
               boolean deleted = cursor.getLong(cursor.getColumnIndex("deleted")) == 1L;
               boolean captureFolder = cursor.getLong(cursor.getColumnIndex("capture_folder")) == 1L;
               // Folder difficulty is stored as the enum name, so Difficulty.valueOf throws on an
               // unknown name; the catch below then turns it into a null result.
               Difficulty difficulty = Difficulty.valueOf(cursor.getString(cursor.getColumnIndex("difficulty")));
               Type type = Type.fromId(cursor.getInt(cursor.getColumnIndex("sudoku_type")));
               int countNotPlayed = cursor.getInt(cursor.getColumnIndex("count_not_played"));
               int countPlaying = cursor.getInt(cursor.getColumnIndex("count_playing"));
               int countSolved = cursor.getInt(cursor.getColumnIndex("count_solved"));
               return new PuzzleStats(folderId, uniqueId, modified, name, deleted, captureFolder, type, difficulty, countNotPlayed, countPlaying, countSolved);
            }
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            AppUtils.closeCursor(cursor);
         }

         return null;
      }
   }

   /**
    * Inserts a new folder with all three counters at zero. created is always the current NTP time,
    * while modified is whatever the caller passes. Returns the new PuzzleStats, or null if the
    * insert fails or throws, in which case nothing is committed.
    */
   public final PuzzleStats createFolder(String uniqueId, long modified, String name, boolean deleted, boolean captureFolder, Type type, Difficulty difficulty) {
      synchronized (FolderStore.class) {
         long now = NtpClock.currentTime();
         ContentValues values = new ContentValues();
         values.put("unique_id", uniqueId);
         values.put("created", Long.valueOf(now));
         values.put("modified", Long.valueOf(modified));
         values.put("deleted", Boolean.valueOf(deleted));
         values.put("name", name);
         values.put("capture_folder", Integer.valueOf(captureFolder ? 1 : 0));
         values.put("sudoku_type", Integer.valueOf(type.getId()));
         values.put("difficulty", difficulty.name());
         values.put("count_not_played", Integer.valueOf(0));
         values.put("count_playing", Integer.valueOf(0));
         values.put("count_solved", Integer.valueOf(0));
         SQLiteDatabase db = this.dbHelper.getWritableDatabase();
         try {
            db.beginTransaction();
            // insert returns -1 on failure. The return below still runs the finally block, which
            // ends the transaction without setTransactionSuccessful and so rolls it back.
            long folderId = db.insert("folder", "_id", values);
            if (folderId < 0L) {
               return null;
            }

            db.setTransactionSuccessful();
            SudokuProvider.notifyChange(false);
            // Records the creation time as the database's last-modified setting, but unlike
            // notifyModified it starts no cloud sync.
            SettingsStore.setLong(Setting.DATABASE_LAST_MODIFIED, now, true);
            return new PuzzleStats(folderId, uniqueId, modified, name, deleted, captureFolder, type, difficulty, 0, 0, 0);
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            try {
               // A return inside finally replaces any earlier return value. If endTransaction
               // throws, a folder already built in the try block is discarded and the caller gets
               // null.
               db.endTransaction();
            } catch (Exception e) {
               return null;
            }
         }

         return null;
      }
   }

   /**
    * Overwrites every mutable column of the folder row with the values in the PuzzleStats object,
    * matched by getPuzzleId. With touch false, the folder's own modified time is kept, which lets
    * counter-only updates from puzzle writes leave the folder timestamp alone. Succeeds only when
    * exactly one row changes.
    */
   public final boolean updateFolder(PuzzleStats folder, boolean touch) {
      synchronized (FolderStore.class) {
         ContentValues values = new ContentValues();
         long modified;
         if (touch) {
            modified = NtpClock.currentTime();
         } else {
            modified = folder.getModified();
         }

         values.put("modified", Long.valueOf(modified));
         values.put("name", folder.getName());
         values.put("deleted", Integer.valueOf(folder.isDeleted() ? 1 : 0));
         // isHidden is what fills the capture_folder flag, as a 1 or a 0.
         values.put("capture_folder", Integer.valueOf(folder.isHidden() ? 1 : 0));
         // The name is stored, not the level, matching what readFolder parses with
         // Difficulty.valueOf.
         values.put("difficulty", folder.getLevel().name());
         values.put("sudoku_type", Integer.valueOf(folder.getType().getId()));
         values.put("count_not_played", Integer.valueOf(folder.getCount(State.NOT_PLAYED)));
         values.put("count_playing", Integer.valueOf(folder.getCount(State.PLAYING)));
         values.put("count_solved", Integer.valueOf(folder.getCount(State.SOLVED)));
         SQLiteDatabase db = this.dbHelper.getWritableDatabase();
         try {
            db.beginTransaction();
            // When called from insertSudoku, moveSudoku and similar methods, this transaction is
            // nested in theirs. A false return here makes the outer call fail as well, and with
            // Android nested transactions, an inner end without success makes the outer
            // transaction roll back.
            if (db.update("folder", values, "_id=" + folder.getPuzzleId(), null) != 1) {
               return false;
            }

            db.setTransactionSuccessful();
            SudokuProvider.notifyChange(false);
            // With touch false this stores the folder's existing modified value, which can be
            // older than the current last-modified setting.
            SettingsStore.setLong(Setting.DATABASE_LAST_MODIFIED, modified, true);
            return true;
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            try {
               db.endTransaction();
            } catch (Exception e) {
               return false;
            }
         }

         return false;
      }
   }

   /**
    * Soft delete: sets deleted=1 and stamps the current time, and queryFolders then hides the
    * folder. Its puzzle rows and counters are left as they are. Returns false unless exactly one
    * row is updated.
    */
   public final boolean deleteFolder(long folderId) {
      synchronized (FolderStore.class) {
         SQLiteDatabase db = this.dbHelper.getWritableDatabase();
         try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("deleted", Integer.valueOf(1));
            values.put("modified", Long.valueOf(NtpClock.currentTime()));
            if (db.update("folder", values, "_id=" + folderId, null) != 1) {
               return false;
            }

            db.setTransactionSuccessful();
            SudokuProvider.notifyChange(true);
            notifyModified();
            return true;
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            try {
               db.endTransaction();
            } catch (Exception e) {
               return false;
            }
         }

         return false;
      }
   }

   /**
    * Returns every puzzle whose modified column is non-zero, in _id order, including puzzles in
    * the DELETED state. Each is read again with grid data through readSudoku, so a row can cost a
    * second query.
    */
   public final List<SudokuGame> getModifiedSudokus() {
      List<SudokuGame> sudokus = new ArrayList<>();
      synchronized (FolderStore.class) {
         SQLiteDatabase db = this.dbHelper.getReadableDatabase();
         Cursor cursor = null;
         try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("sudoku");
            builder.appendWhere("modified<> 0");
            cursor = builder.query(db, null, null, null, null, null, "_id ASC");
            cursor.moveToFirst();
            cursor.moveToPrevious();
            while (cursor.moveToNext()) {
               sudokus.add(this.readSudoku(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), true, false));
            }
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            AppUtils.closeCursor(cursor);
         }

         return sudokus;
      }
   }

   /**
    * Returns a cursor over one folder's puzzles, in _id order, narrowed by the optional sets. A
    * null or empty set adds no condition. The caller must close the cursor.
    */
   public final Cursor querySudokus(long folderId, StateSet states, DifficultySet difficulties, ModeSet types) {
      synchronized (FolderStore.class) {
         SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
         builder.setTables("sudoku");
         builder.appendWhere("folder_id=" + folderId);
         // prefixAnd is true because folder_id is already in the WHERE text, and the state clause
         // must join it with AND.
         appendFilters(builder, states, difficulties, types, true);
         return builder.query(this.dbHelper.getReadableDatabase(), null, null, null, null, null, "_id ASC");
      }
   }

   /**
    * Reads the grid blob but passes fullData false to Builder.fromBytes; getSudokuWithoutData
    * skips the blob entirely and getSudokuWithData passes fullData true.
    */
   public final SudokuGame getSudoku(long sudokuId) {
      return this.readSudoku(sudokuId, true, false);
   }

   public final SudokuGame getSudokuWithoutData(long sudokuId) {
      return this.readSudoku(sudokuId, false, false);
   }

   public final SudokuGame getSudokuWithData(long sudokuId) {
      return this.readSudoku(sudokuId, true, true);
   }

   /**
    * Finds the puzzle's _id by its quoted unique id, then loads it through readSudoku so the
    * folder join and grid parsing stay in one place.
    */
   public final SudokuGame getSudokuByUniqueId(String uniqueId) {
      synchronized (FolderStore.class) {
         SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
         builder.setTables("sudoku");
         builder.appendWhere("unique_id=");
         builder.appendWhereEscapeString(String.valueOf(uniqueId));
         Cursor cursor = null;
         try {
            cursor = builder.query(this.dbHelper.getReadableDatabase(), null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
               return this.readSudoku(cursor.getLong(cursor.getColumnIndex("_id")), true, false);
            }
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            AppUtils.closeCursor(cursor);
         }

         return null;
      }
   }

   /**
    * Loads one puzzle with its folder's unique id through an inner join on folder_id, so a puzzle
    * whose folder row is missing comes back as null. The id is bound as a selection argument, not
    * concatenated. Unlike folder rows, puzzle difficulty is a numeric level read with
    * Difficulty.fromLevel. Any exception is logged and yields null.
    */
   private SudokuGame readSudoku(long sudokuId, boolean withData, boolean fullData) {
      synchronized (FolderStore.class) {
         Cursor cursor = null;
         SudokuGame game = null;
         try {
            cursor = this.dbHelper.getReadableDatabase().rawQuery("SELECT s._id as _id,s.unique_id as sunique_id,s.created as created,s.modified as modified,s.data as data,s.last_played as last_played,s.state as state,s.type as type,s.difficulty as difficulty,s.time_played as time_played,s.puzzle_note as puzzle_note,f.unique_id as funique_id FROM sudoku s INNER JOIN folder f ON s.folder_id=f._id WHERE s._id=?", new String[]{String.valueOf(sudokuId)});
            if (cursor.moveToFirst()) {
               long id = cursor.getLong(cursor.getColumnIndex("_id"));
               String uniqueId = cursor.getString(cursor.getColumnIndex("sunique_id"));
               long created = cursor.getLong(cursor.getColumnIndex("created"));
               long modified = cursor.getLong(cursor.getColumnIndex("modified"));
               // When withData is false, the blob column is never read and builder.fromBytes is
               // skipped, which keeps listing cheap.
               byte[] data = withData ? cursor.getBlob(cursor.getColumnIndex("data")) : null;
               long lastPlayed = cursor.getLong(cursor.getColumnIndex("last_played"));
               State state = State.fromLevel(cursor.getInt(cursor.getColumnIndex("state")));
               Type type = Type.fromId(cursor.getInt(cursor.getColumnIndex("type")));
               Difficulty difficulty = Difficulty.fromLevel(cursor.getInt(cursor.getColumnIndex("difficulty")));
               long timePlayed = cursor.getLong(cursor.getColumnIndex("time_played"));
               String notes = cursor.getString(cursor.getColumnIndex("puzzle_note"));
               String folderUniqueId = cursor.getString(cursor.getColumnIndex("funique_id"));
               Builder builder = new Builder().withSudokuId(id).withUniqueId(uniqueId).withState(state).withType(type).withDifficulty(difficulty).withCreated(created).withModified(modified).withLastPlayed(lastPlayed).withTimePlayed(timePlayed).withNotes(notes).withFolderUniqueId(folderUniqueId);
               if (withData) {
                  builder.fromBytes(data, fullData);
               }

               game = builder.build();
            }
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
            return null;
         } finally {
            AppUtils.closeCursor(cursor);
         }

         return game;
      }
   }

   /**
    * Picks the next playable puzzle of the same type and difficulty across all folders, or returns
    * -1. Example: current id 10 is EASY NORMAL. If id 11 is SOLVED, the fast path fails; the first
    * NOT_PLAYED or PLAYING EASY NORMAL id above 10, say 15, is returned. If none exists above 10,
    * the wrap search takes the lowest matching id, which can be 10 itself if that puzzle is still
    * NOT_PLAYED or PLAYING.
    */
   public final long findNextSudokuId(SudokuGame game) {
      synchronized (FolderStore.class) {
         long sudokuId = game.getSudokuId();
         Difficulty difficulty = game.getDifficulty();
         Type type = game.getType();
         // Fast path: the very next id is accepted in any state except SOLVED and DELETED, like
         // the query below, which only accepts NOT_PLAYED and PLAYING.
         SudokuGame next = this.readSudoku(1L + sudokuId, false, false);
         // The fast path needs only a single readSudoku by id, rather than a filtered query, when
         // puzzles of one kind sit in consecutive rows.
         if (next != null && next.getState() != State.SOLVED && next.getState() != State.DELETED && next.getType().equals(type) && next.getDifficulty().equals(difficulty)) {
            return next.getSudokuId();
         }

         StateSet states = new StateSet(false);
         states.add(State.NOT_PLAYED);
         states.add(State.PLAYING);
         DifficultySet difficulties = new DifficultySet(false);
         difficulties.add(difficulty);
         ModeSet types = new ModeSet();
         types.add(type);
         SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
         builder.setTables("sudoku");
         // A strict greater-than keeps the current puzzle out of the first search.
         builder.appendWhere("_id>" + sudokuId);
         appendFilters(builder, states, difficulties, types, true);
         Cursor cursor = null;
         SQLiteDatabase db = null;
         try {
            db = this.dbHelper.getReadableDatabase();
            cursor = builder.query(db, new String[]{"_id"}, null, null, null, null, "_id ASC");
            if (cursor.moveToFirst()) {
               long foundId = cursor.getLong(cursor.getColumnIndex("_id"));
               // The _id values from this query are non-negative, so the -1 return is reserved for
               // nothing found.
               if (foundId >= 0L) {
                  return foundId;
               }
            }
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            AppUtils.closeCursor(cursor);
         }

         // nothing found after the current sudoku, search again from the start
         SQLiteQueryBuilder wrapBuilder = new SQLiteQueryBuilder();
         wrapBuilder.setTables("sudoku");
         // prefixAnd is false because this builder has no earlier condition. The state set is
         // non-empty, so the state clause comes first and the difficulty and type clauses can
         // still add their own leading and.
         appendFilters(wrapBuilder, states, difficulties, types, false);
         try {
            cursor = wrapBuilder.query(db, new String[]{"_id"}, null, null, null, null, "_id ASC");
            if (cursor.moveToFirst()) {
               long foundId = cursor.getLong(cursor.getColumnIndex("_id"));
               if (foundId >= 0L) {
                  return foundId;
               }
            }
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            try {
               cursor.close();
            } catch (Exception ignored) {
            }
         }

         return -1L;
      }
   }

   /**
    * Returns the first puzzle (with grid data) of the capture folder that is not DELETED, or null
    * when there is none or a read fails. The cursor from querySudokus is closed here.
    */
   public final SudokuGame getFirstCapturedSudoku() {
      SudokuGame game = null;
      synchronized (FolderStore.class) {
         Cursor cursor = null;
         try {
            PuzzleStats folder = this.getCaptureFolder();
            if (folder != null) {
               // Every state but DELETED. The puzzle with the lowest _id is taken. This call may
               // create the capture folder as a side effect.
               cursor = this.querySudokus(folder.getPuzzleId(), new StateSet(true), null, null);
               if (cursor.moveToFirst()) {
                  game = this.readSudoku(cursor.getLong(cursor.getColumnIndex("_id")), true, false);
               }
            }
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            AppUtils.closeCursor(cursor);
         }

         return game;
      }
   }

   /**
    * Appends puzzle filters to the builder's WHERE text. Example: states {PLAYING}, difficulties
    * {HARD}, types {NORMAL}, prefixAnd true gives " and (state=<PLAYING level>) and
    * (difficulty='<HARD level>') and (type=<NORMAL id>)". Only the state clause honours prefixAnd;
    * the difficulty and type clauses always begin with " and", so they rely on an earlier
    * condition being present. Null or empty sets add nothing.
    */
   private static void appendFilters(SQLiteQueryBuilder builder, StateSet states, DifficultySet difficulties, ModeSet types, boolean prefixAnd) {
      StringBuffer where = new StringBuffer();
      if (states != null && !states.isEmpty()) {
         boolean hasClause = false;
         if (prefixAnd) {
            where.append(" and");
         }

         where.append(" (");
         if (states.contains(State.NOT_PLAYED)) {
            where.append("state=" + State.NOT_PLAYED.getLevel());
            hasClause = true;
         }

         if (states.contains(State.PLAYING)) {
            where.append((hasClause ? " OR " : "") + "state=" + State.PLAYING.getLevel());
            hasClause = true;
         }

         // The last term does not set hasClause, since no state term follows it.
         if (states.contains(State.SOLVED)) {
            where.append((hasClause ? " OR " : "") + "state=" + State.SOLVED.getLevel());
         }

         where.append(")");
      }

      if (difficulties != null && !difficulties.isEmpty()) {
         where.append(" and (");
         where.append(buildDifficultyClause(difficulties, "difficulty", true));
         where.append(")");
      }

      if (types != null && !types.isEmpty()) {
         where.append(" and (");
         where.append(buildTypeClause(types, "type"));
         where.append(")");
      }

      if (where.length() > 0) {
         builder.appendWhere(where);
      }
   }

   /**
    * Inserts a puzzle into a folder and raises that folder's counter for the puzzle's state, all
    * in one transaction. Returns the new row id, or -1 if the insert fails, the folder is missing
    * or the counter update fails. Any of these leaves the transaction unmarked, so the row insert
    * is rolled back too.
    */
   public final long insertSudoku(long folderId, SudokuGame game) {
      synchronized (FolderStore.class) {
         SQLiteDatabase db = this.dbHelper.getWritableDatabase();
         try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("unique_id", game.getUniqueId());
            values.put("data", game.serializeGrid());
            values.put("created", Long.valueOf(game.getCreated()));
            values.put("modified", Long.valueOf(game.getModified()));
            values.put("last_played", Long.valueOf(game.getLastPlayed()));
            values.put("state", Integer.valueOf(game.getState().getLevel()));
            values.put("type", Integer.valueOf(game.getType().getId()));
            values.put("difficulty", Integer.valueOf(game.getDifficulty().getLevel()));
            values.put("time_played", Long.valueOf(game.getTimePlayed()));
            values.put("puzzle_note", game.getNotes());
            values.put("folder_id", Long.valueOf(folderId));
            long sudokuId = db.insert("sudoku", "name", values);
            if (sudokuId < 0L) {
               return -1L;
            }

            // The folder is read inside the same transaction, after the insert, so the counters it
            // returns have not yet been raised for the new puzzle.
            PuzzleStats folder = this.getFolderById(folderId);
            if (folder == null) {
               return -1L;
            }

            folder.increment(game.getState());
            // touch false keeps the folder's modified time, so adding a puzzle does not count as
            // editing the folder.
            if (!this.updateFolder(folder, false)) {
               return -1L;
            }

            db.setTransactionSuccessful();
            SudokuProvider.notifyChange(true);
            notifyModified();
            return sudokuId;
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            try {
               db.endTransaction();
            } catch (Exception e) {
               return -1L;
            }
         }

         return -1L;
      }
   }

   /**
    * Uses the game's own id as the row to update.
    */
   public final boolean updateSudoku(SudokuGame game, boolean updateStats) {
      return this.updateSudokuRecord(game.getSudokuId(), game, updateStats);
   }

   /**
    * Writes the game's mutable fields to row sudokuId; unique_id, created and folder_id are left
    * unchanged. It also locks the game object, so another thread holding that lock cannot change
    * the game while it is serialized. Returns false, with everything rolled back, if the row is
    * missing or the folder or statistics update fails.
    */
   public final boolean updateSudokuRecord(long sudokuId, SudokuGame game, boolean updateStats) {
      synchronized (FolderStore.class) {
         synchronized (game) {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            try {
               db.beginTransaction();
               // The stored copy is read before the update, because comparing the old and new
               // state decides the counter and statistics work below.
               SudokuGame stored = this.readSudoku(sudokuId, false, false);
               ContentValues values = new ContentValues();
               values.put("data", game.serializeGrid());
               values.put("modified", Long.valueOf(game.getModified()));
               values.put("last_played", Long.valueOf(game.getLastPlayed()));
               values.put("state", Integer.valueOf(game.getState().getLevel()));
               values.put("type", Integer.valueOf(game.getType().getId()));
               values.put("difficulty", Integer.valueOf(game.getDifficulty().getLevel()));
               values.put("time_played", Long.valueOf(game.getTimePlayed()));
               values.put("puzzle_note", game.getNotes());
               int updated = db.update("sudoku", values, "_id=" + sudokuId, null);
               boolean stateChanged = stored != null && stored.getState() != game.getState();
               if (updated != 1) {
                  return false;
               }

               // Example: a puzzle going from PLAYING to SOLVED lowers count_playing by one and
               // raises count_solved by one. Deleted puzzles take no part in the counters, so
               // DELETED to NOT_PLAYED only increments, and NOT_PLAYED to DELETED only decrements.
               if (stateChanged) {
                  // move the puzzle from the old state's count to the new one
                  PuzzleStats folder = this.getFolderForSudoku(sudokuId);
                  if (folder != null) {
                     if (!stored.isDeleted()) {
                        folder.decrement(stored.getState());
                     }

                     if (!game.isDeleted()) {
                        folder.increment(game.getState());
                     }

                     if (!this.updateFolder(folder, false)) {
                        return false;
                     }
                  }
               }

               // A solve is recorded only when the stored row existed, the new state is SOLVED,
               // and either updateStats is set or the state just changed. Re-saving an already
               // solved puzzle with updateStats false therefore does not count it twice. A null
               // from StatsRegistry.find skips recording.
               if (stored != null && (updateStats || stateChanged)) {
                  SolveStats stats = StatsRegistry.find(this, game.getDifficulty(), game.getType());
                  if (stats != null && game.getState() == State.SOLVED) {
                     stats.record(game);
                     if (!this.updateStatistics(stats)) {
                        return false;
                     }
                  }
               }

               db.setTransactionSuccessful();
               SudokuProvider.notifyChange(true);
               notifyModified();
               return true;
            } catch (Exception e) {
               AppLog.error(logTag, e.getMessage(), e);
            } finally {
               try {
                  db.endTransaction();
               } catch (Exception e) {
                  return false;
               }
            }

            return false;
         }
      }
   }

   /**
    * Moves a puzzle to another folder and stamps it with the caller's modified time, shifting one
    * count of its state from the source folder to the target. Returns false if the puzzle or
    * either folder is missing. A move within the same folder commits nothing new but still starts
    * a cloud save.
    */
   public final boolean moveSudoku(long sudokuId, long targetFolderId, long modified) {
      synchronized (FolderStore.class) {
         SQLiteDatabase db = this.dbHelper.getWritableDatabase();
         try {
            db.beginTransaction();
            SudokuGame game = this.readSudoku(sudokuId, false, false);
            PuzzleStats sourceFolder = this.getFolderForSudoku(sudokuId);
            PuzzleStats targetFolder = this.getFolderById(targetFolderId);
            if (game == null || targetFolder == null || sourceFolder == null) {
               return false;
            }

            if (sourceFolder.getPuzzleId() == targetFolder.getPuzzleId()) {
               db.setTransactionSuccessful();
               notifyModified();
               return true;
            }

            ContentValues values = new ContentValues();
            values.put("folder_id", Long.valueOf(targetFolderId));
            values.put("modified", Long.valueOf(modified));
            // For a deleted puzzle the update does run, but the method then returns false without
            // marking success, so the move is rolled back and deleted puzzles stay where they are.
            if (db.update("sudoku", values, "_id=" + sudokuId, null) != 1 || game.isDeleted()) {
               return false;
            }

            sourceFolder.decrement(game.getState());
            targetFolder.increment(game.getState());
            // Both folders are rewritten inside this transaction, so a failure on the second one
            // also undoes the first.
            if (!this.updateFolder(sourceFolder, false) || !this.updateFolder(targetFolder, false)) {
               return false;
            }

            db.setTransactionSuccessful();
            SudokuProvider.notifyChange(true);
            notifyModified();
            return true;
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            try {
               db.endTransaction();
            } catch (Exception e) {
               return false;
            }
         }

         return false;
      }
   }

   public final boolean deleteSudoku(long sudokuId) {
      return this.markSudokuDeleted(sudokuId, NtpClock.currentTime());
   }

   /**
    * Soft delete of a puzzle: its state becomes DELETED with the given modified time, and the
    * folder's counter for its previous state drops by one. Example: a SOLVED puzzle in a folder
    * with count_solved 4 leaves it at 3. The row is kept, so getModifiedSudokus can still report
    * it.
    */
   public final boolean markSudokuDeleted(long sudokuId, long modified) {
      synchronized (FolderStore.class) {
         SQLiteDatabase db = this.dbHelper.getWritableDatabase();
         try {
            db.beginTransaction();
            SudokuGame game = this.readSudoku(sudokuId, false, false);
            PuzzleStats folder = this.getFolderForSudoku(sudokuId);
            if (game == null || folder == null) {
               return false;
            }

            ContentValues values = new ContentValues();
            values.put("state", Integer.valueOf(State.DELETED.getLevel()));
            values.put("modified", Long.valueOf(modified));
            if (db.update("sudoku", values, "_id=" + sudokuId, null) != 1) {
               return false;
            }

            folder.decrement(game.getState());
            if (!this.updateFolder(folder, false)) {
               return false;
            }

            db.setTransactionSuccessful();
            SudokuProvider.notifyChange(true);
            notifyModified();
            return true;
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            try {
               db.endTransaction();
            } catch (Exception e) {
               return false;
            }
         }

         return false;
      }
   }

   /**
    * Resets every PLAYING or SOLVED puzzle in a folder through game.reset(true), saving each with
    * updateSudoku, all inside one outer transaction. The first failed save returns false and rolls
    * back every reset already made. Folder counters follow through updateSudokuRecord's
    * state-change handling.
    */
   public final boolean resetFolderSudokus(long folderId) {
      synchronized (FolderStore.class) {
         StateSet states = new StateSet(false);
         states.add(State.PLAYING);
         states.add(State.SOLVED);
         SQLiteDatabase db = this.dbHelper.getWritableDatabase();
         Cursor cursor = null;
         try {
            db.beginTransaction();
            // The cursor is filled from rows as they are before any reset, and each puzzle is then
            // read again by id with full data.
            cursor = this.querySudokus(folderId, states, null, null);
            cursor.moveToFirst();
            int count = cursor.getCount();
            // The loop runs getCount times from the first row and moves at the end of each pass,
            // so an empty cursor runs it zero times.
            for (int i = 1; i <= count; i++) {
               SudokuGame game = this.readSudoku(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), true, true);
               game.reset(true);
               // updateStats is false, so statistics are recorded only if a puzzle is still SOLVED
               // after its reset.
               if (!this.updateSudoku(game, false)) {
                  return false;
               }

               cursor.moveToNext();
            }

            db.setTransactionSuccessful();
            SudokuProvider.notifyChange(true);
            notifyModified();
            return true;
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            try {
               // The cursor is closed before the transaction ends, and a failure in either is
               // logged and turns the result into false.
               AppUtils.closeCursor(cursor);
               db.endTransaction();
            } catch (Exception e) {
               AppLog.error(logTag, e.getMessage(), e);
               return false;
            }
         }

         return false;
      }
   }

   /**
    * Reads every statistics row into a SolveStats. A fresh cursor starts before its first row, so
    * the while loop alone visits all rows. Errors are logged and the rows read so far are
    * returned.
    */
   public final List<SolveStats> getAllStatistics() {
      synchronized (FolderStore.class) {
         List<SolveStats> statistics = new ArrayList<>();
         SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
         builder.setTables("statistics");
         Cursor cursor = null;
         try {
            cursor = builder.query(this.dbHelper.getReadableDatabase(), null, null, null, null, null, null);
            while (cursor.moveToNext()) {
               long statsId = cursor.getLong(cursor.getColumnIndex("_id"));
               Difficulty difficulty = Difficulty.fromLevel(cursor.getInt(cursor.getColumnIndex("difficulty")));
               Type type = Type.fromId(cursor.getInt(cursor.getColumnIndex("sudoku_type")));
               long completedGames = cursor.getLong(cursor.getColumnIndex("completed_games"));
               long totalTime = cursor.getLong(cursor.getColumnIndex("total_time"));
               long fastestTime = cursor.getLong(cursor.getColumnIndex("fastest_time"));
               long slowestTime = cursor.getLong(cursor.getColumnIndex("slowest_time"));
               long average1 = cursor.getLong(cursor.getColumnIndex("moving_average_t1"));
               long average2 = cursor.getLong(cursor.getColumnIndex("moving_average_t2"));
               long average3 = cursor.getLong(cursor.getColumnIndex("moving_average_t3"));
               long average4 = cursor.getLong(cursor.getColumnIndex("moving_average_t4"));
               long average5 = cursor.getLong(cursor.getColumnIndex("moving_average_t5"));
               statistics.add(new SolveStats(statsId, difficulty, type, completedGames, totalTime, fastestTime, slowestTime, average1, average2, average3, average4, average5));
            }
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            AppUtils.closeCursor(cursor);
         }

         return statistics;
      }
   }

   /**
    * Writes one SolveStats back to the statistics row matching getGameId, and fails unless exactly
    * one row changes. It starts a cloud save but does not notify SudokuProvider.
    */
   private boolean updateStatistics(SolveStats stats) {
      synchronized (FolderStore.class) {
         ContentValues values = new ContentValues();
         values.put("difficulty", Integer.valueOf(stats.getLevel().getLevel()));
         values.put("sudoku_type", Integer.valueOf(stats.getType().getId()));
         values.put("completed_games", Long.valueOf(stats.count));
         values.put("total_time", Long.valueOf(stats.totalTime));
         values.put("fastest_time", Long.valueOf(stats.fastest));
         values.put("slowest_time", Long.valueOf(stats.slowest));
         // Non-null recent times fill the moving-average columns in order, and nulls are skipped.
         // Example: recentTimes [120, null, 95] writes t1=120 and t2=95 and leaves t3 to t5
         // unchanged.
         int column = 1;
         for (Long time : stats.recentTimes) {
            if (time != null) {
               values.put("MOVING_AVERAGE_t" + column, time);
               column++;
            }
         }

         SQLiteDatabase db = this.dbHelper.getWritableDatabase();
         try {
            db.beginTransaction();
            if (db.update("statistics", values, "_id=" + stats.getGameId(), null) != 1) {
               return false;
            }

            db.setTransactionSuccessful();
            notifyModified();
            return true;
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            try {
               db.endTransaction();
            } catch (Exception e) {
               return false;
            }
         }

         return false;
      }
   }

   /**
    * Clears every statistics row in one statement. The counters and times become 0, and all five
    * moving-average columns become -1.
    */
   public final boolean resetStatistics() {
      synchronized (FolderStore.class) {
         SQLiteDatabase db = this.dbHelper.getWritableDatabase();
         try {
            db.beginTransaction();
            db.execSQL("update statistics set completed_games=0,total_time=0,fastest_time=0,slowest_time=0,moving_average_t1=-1,moving_average_t2=-1,moving_average_t3=-1,moving_average_t4=-1,moving_average_t5=-1");
            db.setTransactionSuccessful();
            notifyModified();
            return true;
         } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
         } finally {
            try {
               db.endTransaction();
            } catch (Exception e) {
               return false;
            }
         }

         return false;
      }
   }

   /**
    * Builds an OR list in a fixed order from VERY_EASY to UNKNOWN, with one term per selected
    * difficulty. Example: {EASY, HARD}, column difficulty, numeric false gives "difficulty='EASY'
    * OR difficulty='HARD'". Difficulties outside these ten never appear, and a null or empty set
    * gives an empty buffer.
    */
   private static StringBuffer buildDifficultyClause(DifficultySet difficulties, String column, boolean numeric) {
      boolean appended = false;
      StringBuffer clause = new StringBuffer();
      if (difficulties != null && !difficulties.isEmpty()) {
         if (appendDifficulty(difficulties, column, numeric, clause, Difficulty.VERY_EASY, false)) {
            appended = true;
         }

         if (appendDifficulty(difficulties, column, numeric, clause, Difficulty.EASY, appended)) {
            appended = true;
         }

         if (appendDifficulty(difficulties, column, numeric, clause, Difficulty.MODERATE, appended)) {
            appended = true;
         }

         if (appendDifficulty(difficulties, column, numeric, clause, Difficulty.ADVANCED, appended)) {
            appended = true;
         }

         if (appendDifficulty(difficulties, column, numeric, clause, Difficulty.HARD, appended)) {
            appended = true;
         }

         if (appendDifficulty(difficulties, column, numeric, clause, Difficulty.VERY_HARD, appended)) {
            appended = true;
         }

         if (appendDifficulty(difficulties, column, numeric, clause, Difficulty.FIENDISH, appended)) {
            appended = true;
         }

         if (appendDifficulty(difficulties, column, numeric, clause, Difficulty.NIGHTMARE, appended)) {
            appended = true;
         }

         if (appendDifficulty(difficulties, column, numeric, clause, Difficulty.BEYOND_NIGHTMARE, appended)) {
            appended = true;
         }

         appendDifficulty(difficulties, column, numeric, clause, Difficulty.UNKNOWN, appended);
      }

      return clause;
   }

   /**
    * Returns whether a term was written, so the caller knows whether the next term needs a leading
    * OR. The value is always quoted, even in the numeric form.
    */
   private static boolean appendDifficulty(DifficultySet difficulties, String column, boolean numeric, StringBuffer clause, Difficulty difficulty, boolean needsOr) {
      if (difficulties.contains(difficulty)) {
         Object value = numeric ? (Object) Integer.valueOf(difficulty.getLevel()) : (Object) difficulty.name();
         clause.append((needsOr ? " OR " : "") + column + "='" + value + "'");
         return true;
      }

      return false;
   }

   /**
    * Builds an OR list of type ids in a fixed order. Example: {NORMAL_X, JIGSAW} gives
    * "type=<JIGSAW id> OR type=<NORMAL_X id> OR type=<JIGSAW_X id>". Without JIGSAW in the set,
    * only the normal variants' ids are written. Types not checked here add nothing, and a null or
    * empty set gives an empty buffer.
    */
   private static StringBuffer buildTypeClause(ModeSet types, String column) {
      StringBuffer clause = new StringBuffer();
      if (types != null && !types.isEmpty()) {
         boolean hasClause = false;
         if (types.contains(Type.NORMAL)) {
            clause.append(column + "=" + Type.NORMAL.getId());
            hasClause = true;
         }

         // with jigsaw selected, each variant also matches its jigsaw counterpart
         boolean jigsaw = types.contains(Type.JIGSAW);
         if (jigsaw) {
            clause.append((hasClause ? " OR " : "") + column + "=" + Type.JIGSAW.getId());
            hasClause = true;
         }

         if (types.contains(Type.NORMAL_ASTERISK)) {
            clause.append((hasClause ? " OR " : "") + column + "=" + Type.NORMAL_ASTERISK.getId());
            if (jigsaw) {
               clause.append(" OR " + column + "=" + Type.JIGSAW_ASTERISK.getId());
            }

            hasClause = true;
         }

         if (types.contains(Type.NORMAL_CENTERDOT)) {
            clause.append((hasClause ? " OR " : "") + column + "=" + Type.NORMAL_CENTERDOT.getId());
            if (jigsaw) {
               clause.append(" OR " + column + "=" + Type.JIGSAW_CENTERDOT.getId());
            }

            hasClause = true;
         }

         if (types.contains(Type.NORMAL_COLOR)) {
            clause.append((hasClause ? " OR " : "") + column + "=" + Type.NORMAL_COLOR.getId());
            if (jigsaw) {
               clause.append(" OR " + column + "=" + Type.JIGSAW_COLOR.getId());
            }

            hasClause = true;
         }

         if (types.contains(Type.NORMAL_HYPER)) {
            clause.append((hasClause ? " OR " : "") + column + "=" + Type.NORMAL_HYPER.getId());
            if (jigsaw) {
               clause.append(" OR " + column + "=" + Type.JIGSAW_HYPER.getId());
            }

            hasClause = true;
         }

         if (types.contains(Type.NORMAL_PERCENT)) {
            clause.append((hasClause ? " OR " : "") + column + "=" + Type.NORMAL_PERCENT.getId());
            if (jigsaw) {
               clause.append(" OR " + column + "=" + Type.JIGSAW_PERCENT.getId());
            }

            hasClause = true;
         }

         if (types.contains(Type.NORMAL_X)) {
            clause.append((hasClause ? " OR " : "") + column + "=" + Type.NORMAL_X.getId());
            if (jigsaw) {
               clause.append(" OR " + column + "=" + Type.JIGSAW_X.getId());
            }
         }
      }

      return clause;
   }

   /**
    * These expose the writable database's transaction, so a caller can group several store calls.
    * Every method here then runs nested inside it. Each beginTransaction must be paired with
    * endTransaction, and setTransactionSuccessful must be called before the end or the whole
    * group is rolled back.
    */
   public final void beginTransaction() {
      this.dbHelper.getWritableDatabase().beginTransaction();
   }

   public final void setTransactionSuccessful() {
      this.dbHelper.getWritableDatabase().setTransactionSuccessful();
   }

   /**
    * Ends the outermost group; the group commits only if every nested transaction and the caller
    * marked success.
    */
   public final void endTransaction() {
      this.dbHelper.getWritableDatabase().endTransaction();
   }

   /**
    * Records the current time as the database's last-modified setting and starts a SAVE_GAMES
    * cloud sync. Callers run it after setTransactionSuccessful but before their finally block ends
    * the transaction, and possibly inside a caller's outer transaction.
    */
   private static void notifyModified() {
      SettingsStore.setLong(Setting.DATABASE_LAST_MODIFIED, NtpClock.currentTime(), true);
      CloudSyncService.start(SyncOperation.SAVE_GAMES);
   }
}
