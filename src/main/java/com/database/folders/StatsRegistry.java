/*
 * Caches every SolveStats entry from a FolderStore in a static map, keyed first by difficulty and
 * then by type. Each public method except reset loads the map from store.getAllStatistics when it
 * is null. The first store passed therefore fixes the contents until reset clears both the cache
 * and the store's statistics. summarize combines all cached entries into one SolveStats.
 */
package com.database.folders;

import com.app.core.grid.SudokuGame;

import java.util.HashMap;
import java.util.Map;

public final class StatsRegistry {
  /**
   * Null before first use and again after reset; shared by every caller of this class.
   */
  private static Map<SudokuGame.Difficulty, Map<SudokuGame.Type, SolveStats>> statsByLevel;

  public static Map<SudokuGame.Difficulty, Map<SudokuGame.Type, SolveStats>> getAll(FolderStore store) {
    ensureLoaded(store);
    return statsByLevel;
  }

  public static SolveStats find(FolderStore store, SudokuGame.Difficulty level, SudokuGame.Type type) {
    ensureLoaded(store);
    // Throws NullPointerException when no entry of that level was loaded, and returns null when
    // the level exists but the type does not.
    return statsByLevel.get(level).get(type);
  }

  public static SolveStats summarize(FolderStore store) {
    ensureLoaded(store);
    long gameCount = 0;
    long totalTime = 0;
    long fastest = 0;
    long slowest = 0;
    long recentCount = 0;
    long recentTime = 0;

    for (Map<SudokuGame.Type, SolveStats> map : statsByLevel.values()) {
      for (SolveStats stats : map.values()) {
        gameCount += stats.count;
        totalTime += stats.totalTime;
        long recent = stats.recentTimes.size();
        // The trend multiplied by its number of recent times gives back about the sum of those
        // times, so the combined trend weights each entry by how many recent solves it holds.
        recentTime += stats.getTrend() * recent;
        recentCount += recent;
        // A fastest value of 0 means the entry has no solves, so it is skipped and cannot become
        // the minimum.
        if (stats.fastest > 0 && (fastest == 0 || stats.fastest < fastest)) {
          fastest = stats.fastest;
        }
        slowest = Math.max(slowest, stats.slowest);
      }
    }
    long trend = (recentCount > 0) ? Math.round(recentTime / recentCount) : 0;
    long unknownId = 0;
    // The combined trend is passed as the only recent time, so the new object's trend equals it.
    // Its average is recomputed from the summed count and total.
    return new SolveStats(unknownId, SudokuGame.Difficulty.UNKNOWN, SudokuGame.Type.NORMAL, gameCount, totalTime, fastest, slowest, trend, -1, -1, -1, -1);
  }

  public static void reset(FolderStore store) {
    // Clearing the cache makes the next call reload from the store after its statistics have been
    // reset.
    statsByLevel = null;
    store.resetStatistics();
  }

  private static void ensureLoaded(FolderStore store) {
    if (statsByLevel == null) {
      statsByLevel = new HashMap<SudokuGame.Difficulty, Map<SudokuGame.Type, SolveStats>>();
      for (SolveStats stats : store.getAllStatistics()) {
        SudokuGame.Difficulty level = stats.getLevel();
        SudokuGame.Type type = stats.getType();
        Map<SudokuGame.Type, SolveStats> map = statsByLevel.get(level);
        if (map == null) {
          map = new HashMap<SudokuGame.Type, SolveStats>();
          statsByLevel.put(level, map);
        }
        map.put(type, stats);
      }
    }
  }
}
