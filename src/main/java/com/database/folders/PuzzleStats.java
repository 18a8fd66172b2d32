/*
 * Holds one entry's identity, deleted and hidden flags, type, level and its counts of puzzles per
 * game state, and turns those counts into a localized summary. The constructor sets the counts,
 * and increment and decrement then adjust them one step at a time as puzzles change state. setName
 * and setDeleted return the same object so calls can be chained. describe reads the counts through
 * getCount, optionally limited by a state filter, and builds its text from string resources of the
 * application context.
 */
package com.database.folders;

import android.content.Context;

import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.app.core.grid.SudokuGame;
import com.onegravity.sudoku.util.StateSet;

public final class PuzzleStats {
  private long puzzleId;
  private String uniqueId;
  private String name;
  private long modified;
  private boolean deleted;
  private boolean hidden;
  private SudokuGame.Type type;
  private SudokuGame.Difficulty level;
  /**
   * One count per game state; getCount, increment and decrement each map the three states onto
   * these fields with the same switch.
   */
  private int notStarted;
  private int playing;
  private int solved;

  private PuzzleStats() {
  }

  public PuzzleStats(long puzzleId, String uniqueId, long modified, String name, boolean isDeleted, boolean isHidden, SudokuGame.Type type, SudokuGame.Difficulty level, int notStarted, int playing, int solved) {
    this.puzzleId = puzzleId;
    this.uniqueId = uniqueId;
    this.modified = modified;
    this.name = name;
    this.deleted = isDeleted;
    this.hidden = isHidden;
    this.type = type;
    this.level = level;
    this.notStarted = notStarted;
    this.playing = playing;
    this.solved = solved;
  }

  /**
   * Two entries are equal when unique id, name, level and type all match; puzzleId, flags,
   * modified time and counts are ignored. This object's uniqueId and name must be non-null.
   */
  @Override
  public final boolean equals(Object other) {
    boolean result = false;
    if (other instanceof PuzzleStats) {
      PuzzleStats puzzle = (PuzzleStats) other;
      result = this.uniqueId.equals(puzzle.uniqueId) && this.name.equals(puzzle.name) && this.level == puzzle.level && this.type == puzzle.type;
    }
    return result;
  }

  public final long getPuzzleId() {
    return this.puzzleId;
  }

  public final String getUniqueId() {
    return this.uniqueId;
  }

  public final String getName() {
    return this.name;
  }

  public final long getModified() {
    return this.modified;
  }

  public final boolean isDeleted() {
    return this.deleted;
  }

  public final boolean isHidden() {
    return this.hidden;
  }

  public final SudokuGame.Type getType() {
    return this.type;
  }

  public final SudokuGame.Difficulty getLevel() {
    return this.level;
  }

  /**
   * Any state other than the three listed yields 0, and a null state throws NullPointerException
   * when the switch reads it.
   */
  public final int getCount(SudokuGame.State state) {
    int retValue = 0;
    switch (state) {
      case NOT_PLAYED:
        retValue = this.notStarted;
        break;
      case PLAYING:
        retValue = this.playing;
        break;
      case SOLVED:
        retValue = this.solved;
        break;
    }
    return retValue;
  }

  // A null filter counts puzzles in every state.
  public final String describe(StateSet statesFilter) {
    Context context = SudokuApplication.getAppContext();
    StringBuilder builder = new StringBuilder();
    // A state is counted only if the filter is null or contains it, so an excluded state
    // contributes 0 to the total and to the breakdown.
    boolean includesNotPlayed = statesFilter == null || statesFilter.contains(SudokuGame.State.NOT_PLAYED);
    int notPlayed = (!includesNotPlayed) ? 0 : this.getCount(SudokuGame.State.NOT_PLAYED);
    boolean includesPlaying = statesFilter == null || statesFilter.contains(SudokuGame.State.PLAYING);
    int playing = (!includesPlaying) ? 0 : this.getCount(SudokuGame.State.PLAYING);
    boolean includesSolved = statesFilter == null || statesFilter.contains(SudokuGame.State.SOLVED);
    int solved = (!includesSolved) ? 0 : this.getCount(SudokuGame.State.SOLVED);
    // Example: counts 2, 0 and 3 with no filter give a total of 5, so the text is the n_puzzles
    // string for 5 followed by a bracket with the not-started and solved parts, joined by a comma,
    // and no playing part because it is zero.
    int count = notPlayed + playing + solved;
    if (count == 0) {
      builder.append(context.getString(R.string.no_puzzles));
    }
    else {
      builder.append((count == 1) ? context.getString(R.string.one_puzzle) : context.getString(R.string.n_puzzles, count));
      // In this branch the total is nonzero, so at least one count is nonzero and the bracket is
      // added.
      if (notPlayed != 0 || playing != 0 || solved != 0) {
        builder.append(" (");
        // A comma follows a part only when a later nonzero part will be appended, so the list
        // never ends with a separator.
        if (notPlayed != 0) {
          builder.append(context.getString(R.string.n_notstarted, notPlayed));
          if (playing != 0 || solved != 0) {
            builder.append(", ");
          }
        }
        if (playing != 0) {
          builder.append(context.getString(R.string.n_playing, playing));
          if (solved != 0) {
            builder.append(", ");
          }
        }
        if (solved != 0) {
          builder.append(context.getString(R.string.n_solved, solved));
        }
        builder.append(")");
      }
    }
    return builder.toString();
  }

  public final PuzzleStats setName(String name) {
    this.name = name;
    return this;
  }

  public final PuzzleStats setDeleted(boolean isDeleted) {
    this.deleted = isDeleted;
    return this;
  }

  /**
   * No lower bound is kept, so decrementing a count that is already 0 makes it negative, and
   * describe then adds that negative value into the total.
   */
  public final void decrement(SudokuGame.State state) {
    switch (state) {
      case NOT_PLAYED:
        this.notStarted--;
        break;
      case PLAYING:
        this.playing--;
        break;
      case SOLVED:
        this.solved--;
        break;
    }
  }

  public final void increment(SudokuGame.State state) {
    switch (state) {
      case NOT_PLAYED:
        this.notStarted++;
        break;
      case PLAYING:
        this.playing++;
        break;
      case SOLVED:
        this.solved++;
        break;
    }
  }

  /**
   * Debug text only; it leaves out type, level, the hidden flag and the counts.
   */
  @Override
  public final String toString() {
    return "id=" + this.puzzleId + ",name=" + this.name + ",uniqueId=" + this.uniqueId + ",isDeleted=" + this.deleted + ",modified=" + this.modified;
  }

}
