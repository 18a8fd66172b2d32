/*
 * Keeps solve-time statistics for one difficulty and game type: number of solves, total time,
 * fastest, slowest, a rounded average and a trend over up to five recent times. The constructor
 * restores these from stored values and recomputes average and trend. record then adds each newly
 * solved game that matches, keeping the derived values current. Getters return the count or trend
 * as raw numbers and the time values as text from TimeFormatter, and StatsRegistry reads the
 * package-private fields directly when it combines entries.
 */
package com.database.folders;

import com.app.core.grid.SudokuGame;
import com.onegravity.sudoku.util.TimeFormatter;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class SolveStats {
  private final long gameId;
  private final SudokuGame.Difficulty level;
  private final SudokuGame.Type type;
  /**
   * Package-private so StatsRegistry.summarize can read them directly. A fastest value of 0 stands
   * for no solve yet, in record here and in summarize.
   */
  long count;
  long totalTime;
  long fastest;
  long slowest;
  private long average;
  private long trend;
  // Times of the most recent solves (at most five); -1 marks an unused slot in the constructor.
  ConcurrentLinkedQueue<Long> recentTimes;

  SolveStats(long gameId, SudokuGame.Difficulty level, SudokuGame.Type type, long count, long totalTime, long fastest, long slowest, long recent1, long recent2, long recent3, long recent4, long recent5) {
    this.gameId = gameId;
    this.level = level;
    this.type = type;
    this.count = count;
    this.totalTime = totalTime;
    this.fastest = fastest;
    this.slowest = slowest;
    this.updateAverage();
    this.recentTimes = new ConcurrentLinkedQueue<Long>();
    if (recent1 != -1L) {
      this.recentTimes.offer(Long.valueOf(recent1));
    }
    if (recent2 != -1L) {
      this.recentTimes.offer(Long.valueOf(recent2));
    }
    if (recent3 != -1L) {
      this.recentTimes.offer(Long.valueOf(recent3));
    }
    if (recent4 != -1L) {
      this.recentTimes.offer(Long.valueOf(recent4));
    }
    if (recent5 != -1L) {
      this.recentTimes.offer(Long.valueOf(recent5));
    }
    this.updateTrend();
  }

  public final long getGameId() {
    return this.gameId;
  }

  public final SudokuGame.Difficulty getLevel() {
    return this.level;
  }

  public final SudokuGame.Type getType() {
    return this.type;
  }

  public final long getCount() {
    return this.count;
  }

  public final String getFormattedTotalTime() {
    return TimeFormatter.formatDuration(this.totalTime);
  }

  public final String getFormattedAverage() {
    return TimeFormatter.formatDuration(this.average);
  }

  public final String getFormattedTrend() {
    return TimeFormatter.formatDuration(this.trend);
  }

  public final long getTrend() {
    return this.trend;
  }

  public final String getFormattedFastest() {
    return TimeFormatter.formatDuration(this.fastest);
  }

  public final String getFormattedSlowest() {
    return TimeFormatter.formatDuration(this.slowest);
  }

  /**
   * Games that are not solved, or whose difficulty or type differ from this entry, leave every
   * value unchanged, so a caller may pass any finished game.
   */
  final void record(SudokuGame game) {
    if (game.getState() == SudokuGame.State.SOLVED && game.getDifficulty() == this.level && game.getType() == this.type) {
      this.count++;
      long timePlayed = game.getTimePlayed();
      this.totalTime += timePlayed;
      this.slowest = Math.max(this.slowest, timePlayed);
      // Because 0 means unset, the first recorded solve always becomes the fastest time.
      if (this.fastest == 0L || timePlayed < this.fastest) {
        this.fastest = timePlayed;
      }
      this.updateAverage();
      // Removes the oldest time once five are held, so only the last five remain: after 5, 6, 7, 8
      // and 9, recording 10 leaves 6 through 10.
      if (this.recentTimes.size() > 4) {
        this.recentTimes.poll();
      }
      this.recentTimes.offer(timePlayed);
      this.updateTrend();
    }

  }

  /**
   * Rounds total over count to the nearest unit: total 10 and count 4 give 2.5, which becomes 3.
   * With total and count both 0 the division gives NaN, and Math.round turns NaN into 0.
   */
  private void updateAverage() {
    this.average = Math.round(1.0D * (double) this.totalTime / (double) this.count);
  }

  // The trend is the average of the recent solve times.
  private void updateTrend() {
    long sum = 0L;
    for (Long time : recentTimes) {
      sum += time;
    }
    int size = recentTimes.size();
    // sum / size is long division, so the fraction is dropped before Math.round: times 10 and 11
    // give 10. An empty queue gives 0.
    this.trend = size > 0 ? Math.round(sum / size) : 0;
  }
}
