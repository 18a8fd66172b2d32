-- Schema of the puzzle database at version 9 (DatabaseManager.DATABASE_VERSION), shipped as the
-- first entry of src/main/assets/sudokulibrary.zip. Remake the asset with:
--   rm -f /tmp/sudokugrabnplay && sqlite3 /tmp/sudokugrabnplay < src/main/db/schema.sql
--   (cd /tmp && zip -X -j - sudokugrabnplay) > src/main/assets/sudokulibrary.zip
CREATE TABLE folder (_id INTEGER PRIMARY KEY, name TEXT, created INTEGER, difficulty TEXT, capture_folder INTEGER DEFAULT 0,
  count_not_played INTEGER DEFAULT 0, count_playing INTEGER DEFAULT 0, count_solved INTEGER DEFAULT 0,
  sudoku_type INTEGER DEFAULT 1, modified INTEGER DEFAULT 0, unique_id TEXT, deleted INTEGER DEFAULT 0);
CREATE TABLE sudoku (_id INTEGER PRIMARY KEY, folder_id INTEGER, created INTEGER, data BLOB, last_played INTEGER,
  state INTEGER, difficulty INTEGER, time_played INTEGER, puzzle_note TEXT, type INTEGER DEFAULT 1,
  modified INTEGER DEFAULT 0, unique_id TEXT);
CREATE TABLE statistics (_id INTEGER PRIMARY KEY, difficulty INTEGER, sudoku_type INTEGER DEFAULT 1,
  completed_games INTEGER, total_time INTEGER, fastest_time INTEGER, slowest_time INTEGER,
  moving_average_t1 DEFAULT -1, moving_average_t2 DEFAULT -1, moving_average_t3 DEFAULT -1,
  moving_average_t4 DEFAULT -1, moving_average_t5 DEFAULT -1);
-- one statistics row per difficulty level (0..9) and type, ids in the order DatabaseManager uses
WITH RECURSIVE lv(l) AS (SELECT 0 UNION ALL SELECT l + 1 FROM lv WHERE l < 9),
  ty(i, t) AS (VALUES (0, 1), (1, 2), (2, 3), (3, 4), (4, 5), (5, 6), (6, 7), (7, 21), (8, 22), (9, 23), (10, 24), (11, 25), (12, 26), (13, 27))
INSERT INTO statistics (_id, difficulty, sudoku_type, completed_games, total_time, fastest_time, slowest_time)
  SELECT l * 14 + i + 1, l, t, 0, 0, 0, 0 FROM lv, ty;
