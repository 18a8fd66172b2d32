/*
 * Holds one sudoku's metadata and its SudokuGrid, tracks play time and state, and passes solve
 * events on to listeners. A Builder collects fields with defaults and picks the grid from an
 * explicit grid, a grid string or a blank grid. The game registers itself with that grid, so every
 * grid change arrives in onChanged. resume and pause open and close timed runs measured with
 * SystemClock uptime and add each run to timePlayed. onChanged moves the state to SOLVED when the
 * grid is complete and valid, and back to PLAYING otherwise. The nested Type, Difficulty and State
 * enums map numeric ids or levels to constants and to localized names.
 */
package com.app.core.grid;

import android.content.Context;
import android.os.SystemClock;

import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.soltevik.app.model.Constraints;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.cloudsync.sync.NtpClock;
import com.onegravity.sudoku.grabandplay.free2.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Grid callbacks and the mutators that touch time or state are synchronized on this instance, so
 * those fields change under one lock; getters for fields fixed at construction are not
 * synchronized.
 */
public class SudokuGame implements Listener {

    private static final String TAG = SudokuGame.class.getSimpleName();

    /**
     * The id of the sudoku.
     */
    private final long sudokuId;

    /**
     * The unique id of the sudoku.
     */
    private final String uniqueId;

    /**
     * The state of the {@code Sudoku}.
     */
    private State state;

    /**
     * The type of the {@code Sudoku}
     */
    private Type type;

    /**
     * The difficulty of the {@code Sudoku}.
     */
    private final Difficulty difficulty;

    /**
     * The creation date of the {@code Sudoku}.
     */
    private final long created;

    /**
     * The last modification date of the {@code Sudoku}.
     */
    private long modified;

    /**
     * The time when the user last played the {@code Sudoku}.
     */
    private long lastPlayed;

    /**
     * The time how long the solution to this {@code Sudoku} has been played.
     */
    private long timePlayed;

    /**
     * User notes on the sudoku puzzle, if applicable.
     */
    private String notes;

    /**
     * The current state of the game.
     */
    private SudokuGrid grid;

    /**
     * The unique id of the folder this sudoku resides in.
     */
    private String folderUniqueId;

    /**
     * The uptime at which the current run started, 0 while not running. Used to add the actual
     * playing time to timePlayed.
     */
    private transient long runStartUptime = 0L;

    /**
     * The app is running (sudoku is active) as long as paused == false
     */
    private transient boolean paused;

    /**
     * Listeners notified when the sudoku is solved or resumed.
     * */
    private transient Vector<SudokuListener> listeners;

    /**
     * Ignores its second argument and delegates to the private constructor, so outside this
     * package a game can only be made through Builder.build.
     */
    SudokuGame(Builder builder, byte unused) {
        this(builder);
    }

    private SudokuGame(Builder builder) {
        sudokuId = builder.sudokuId;
        uniqueId = builder.uniqueId;
        state = builder.state;
        type = builder.type;
        difficulty = builder.difficulty;
        created = builder.created;
        modified = builder.modified;
        lastPlayed = builder.lastPlayed;
        timePlayed = builder.timePlayed;
        notes = builder.notes;
        // Grid precedence: an explicit grid wins, then a non-empty grid string parsed with the
        // type and seed, else a blank grid; for example a null grid with gridString "" gives
        // SudokuGrid.blank().
        grid = (builder.grid != null) ? builder.grid :
               (builder.gridString != null && builder.gridString.length() != 0) ? new SudokuGrid(type, builder.gridString, builder.gridSeed) :
               SudokuGrid.blank();
        // Registering here routes every grid change to onChanged, which keeps modified and state
        // in step with the cells.
        grid.addListener(this);
        folderUniqueId = builder.folderUniqueId;
        listeners = new Vector<>();
        // The game starts paused with no open run, so no time is counted until resume is called.
        paused = true;
    }

    /**
     * Three cases: NOT_PLAYED becomes PLAYING with timePlayed reset to 0 and a run opened; a
     * paused PLAYING game opens a new run and keeps its stored time; any other state, such as
     * SOLVED, DELETED or a PLAYING game already running, only clears paused. A second resume in a
     * row opens no new run, because it sees paused already false.
     */
    public synchronized final void resume() {
        if (state == State.NOT_PLAYED) {
            state = State.PLAYING;
            lastPlayed = System.currentTimeMillis();
            timePlayed = 0L;
            runStartUptime = SystemClock.uptimeMillis();
            // lastPlayed comes from the device clock while modified comes from NtpClock, so the
            // two can disagree.
            modified = NtpClock.currentTime();
        } else if (state == State.PLAYING && paused) {
            lastPlayed = System.currentTimeMillis();
            runStartUptime = SystemClock.uptimeMillis();
            modified = NtpClock.currentTime();
        }
        paused = false;
    }

    /**
     * Closes the open run by adding its uptime span to timePlayed; for example 60000 stored, with
     * a run opened at uptime 100000 and paused at 130000, gives 90000. Outside a running PLAYING
     * game it only sets paused.
     */
    public synchronized final void pause() {
        if (state == State.PLAYING && !paused) {
            lastPlayed = System.currentTimeMillis();
            timePlayed += currentRunMillis();
            runStartUptime = 0L;
            modified = NtpClock.currentTime();
        }
        paused = true;
    }

    /**
     * Clears the grid through grid.reset and zeroes both time counters and the run. Setting
     * NOT_PLAYED together with paused makes the next resume take its first branch and start the
     * clock again at 0.
     */
    public synchronized final void reset(boolean includeHistory) {
        grid.reset(includeHistory);
        lastPlayed = 0L;
        timePlayed = 0L;
        runStartUptime = 0L;
        state = State.NOT_PLAYED;
        paused = true;
        modified = NtpClock.currentTime();
    }

    /**
     * Folds the open run plus the given extra into timePlayed, then restarts an open run at now so
     * the folded part is not counted twice. Example: 60000 stored, a 5000 ms run and time=1000 give
     * 66000, with a new run starting at 0 ms.
     */
    public synchronized final void addTimePlayed(long time) {
        timePlayed += (currentRunMillis() + time);
        // A run is restarted only if one was open, so on a paused game the extra time is added
        // without starting the clock.
        runStartUptime = runStartUptime != 0L ? SystemClock.uptimeMillis() : 0L;
        modified = NtpClock.currentTime();
    }

    public final long getSudokuId() {
        return sudokuId;
    }

    public final String getUniqueId() {
        return uniqueId;
    }

    public final State getState() {
        return state;
    }

    public final boolean isDeleted() {
        return state == State.DELETED;
    }

    public final Type getType() {
        return type;
    }

    public final Difficulty getDifficulty() {
        return difficulty;
    }

    public final long getCreated() {
        return created;
    }

    public final long getModified() {
        return modified;
    }

    public synchronized final long getLastPlayed() {
        return lastPlayed;
    }

    /**
     * Adds the open run to the stored total without changing the field; for example 60000 stored
     * plus a run open for 2500 ms returns 62500, and the result keeps growing while the game runs.
     */
    public synchronized final long getTimePlayed() {
        return timePlayed + currentRunMillis();
    }

    public final String getNotes() {
        return notes;
    }

    public final SudokuGrid getGrid() {
        return grid;
    }

    @SuppressWarnings("unused")
    public synchronized final String toGridString() {
        // Writes the 81 cells row by row, with y outer and x inner, putting '0' for an empty cell
        // and each value as its decimal text; a grid whose first row starts with an empty cell and
        // then a 5 begins "05".
        SudokuGrid g = grid;
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                Cell cell = g.cellAt(x, y);
                if (cell.isEmpty()) {
                    sb.append('0');
                } else {
                    sb.append(cell.getValue());
                }
            }
        }
        return sb.toString();
    }

    public final String getFolderUniqueId() {
        return folderUniqueId;
    }

    /**
     * Saves the grid through grid.save into an in-memory object stream and returns the bytes; an
     * IOException from save propagates after the stream is closed.
     */
    public synchronized final byte[] serializeGrid() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(bytes);
            grid.save(out);
        } finally {
            AppUtils.closeQuietly(out);
        }
        // The bytes are read only after the finally block has closed the object stream, because
        // ObjectOutputStream buffers its data until it is flushed or closed.
        byte[] gridAsBytes = bytes.toByteArray();
        new StringBuilder("getSerializedGrid, length = ").append(gridAsBytes.length);
        AppLog.logVerbose("SudokuLog");
        return gridAsBytes;
    }

    public final void setNotes(String notes) {
        this.notes = notes;
        modified = NtpClock.currentTime();
    }

    /**
     * A Vector accepts duplicates, so a listener added twice is notified twice, and a single
     * removeListener call removes only one of its entries.
     */
    public synchronized final void addListener(SudokuListener listener) {
        listeners.add(listener);
    }

    public synchronized final void removeListener(SudokuListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized final void onChanged() {
        // Every grid change bumps modified first, whatever the outcome.
        modified = NtpClock.currentTime();
        SudokuGrid grid = this.grid;
        // Solved means complete and also valid; a full grid with a conflict takes the else branch.
        if (grid.isComplete() && grid.isValid()) {
            // Time is added and grid.bumpLevel is called only when a running PLAYING game becomes
            // solved, so a grid that was already SOLVED, or is solved while paused, adds no time.
            if (state == State.PLAYING && !paused) {
                lastPlayed = System.currentTimeMillis();
                timePlayed += currentRunMillis();
                grid.bumpLevel();
            }
            // The run is closed in every solved case, so getTimePlayed stops growing from here on.
            runStartUptime = 0L;
            state = State.SOLVED;
            // trigger callbacks
            Vector<SudokuListener> listeners = new Vector<>();
            // Every listener's onSolved is called while this lock is held, and it is called again
            // on later changes that leave the grid solved; its boolean result is not read here.
            for (SudokuListener listener : this.listeners) {
                listener.onSolved();
            }
            for (SudokuListener listener : listeners) {
                removeListener(listener);
            }
        }
        else {
            // Any change that leaves the grid unsolved moves SOLVED back to PLAYING; paused and
            // the run field are left as they are.
            if (state == State.SOLVED) {
                state = State.PLAYING;
            }
            // undo solved
            for (SudokuListener listener : this.listeners) {
                listener.onResumed();
            }
        }
    }

    /**
     * Length of the open run in uptime milliseconds, or 0 while runStartUptime holds its 0
     * sentinel; SystemClock.uptimeMillis pauses during deep sleep, so sleep time is not counted.
     */
    private long currentRunMillis() {
        return runStartUptime != 0L ? SystemClock.uptimeMillis() - runStartUptime : 0L;
    }

    /**
     * Calls grid.clearHistory(true) and bumps modified; state, the run and the time counters are
     * left unchanged.
     */
    public final synchronized void revealSolution() {
        grid.clearHistory(true);
        modified = NtpClock.currentTime();
    }

    /**
     * The {@code Builder} lets you set the attributes of the {@code Sudoku} to build.
     */
    public static class Builder {

        private static final String TAG = Builder.class.getSimpleName();

        /**
         * The default id is a random non-negative long from Math.random scaled to Long.MAX_VALUE;
         * withSudokuId replaces it.
         */
        private long sudokuId = (long) Math.floor(Math.random() * Long.MAX_VALUE);

        private String folderUniqueId;

        /**
         * Each new Builder draws a fresh default id from AppUtils.generateId.
         */
        private String uniqueId = AppUtils.generateId();

        private State state = State.NOT_PLAYED;

        private Type type = Type.NORMAL;

        private Difficulty difficulty = Difficulty.EASY;

        /**
         * created defaults to the device clock while modified defaults to NtpClock, so the two
         * defaults come from different clocks.
         */
        private long created = System.currentTimeMillis();

        private long modified = NtpClock.currentTime();

        private long lastPlayed = 0L;

        private long timePlayed = 0L;

        private String notes = "";

        /**
         * gridString and gridSeed are used only when grid is still null at build time, and an
         * empty gridString counts as absent.
         */
        private String gridString = null;

        private String gridSeed = null;

        private SudokuGrid grid = null;

        /**
         * Returns a {@code Builder} instance.
         */
        public Builder() { }

        public final Builder withSudokuId(long sudokuId) {
            this.sudokuId = sudokuId;
            return this;
        }

        public final Builder withUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public final Builder withState(State state) {
            this.state = state;
            return this;
        }

        public final Builder withType(Type type) {
            this.type = type;
            return this;
        }

        public final Builder withDifficulty(Difficulty difficulty) {
            this.difficulty = difficulty;
            return this;
        }

        public final Builder withCreated(long created) {
            this.created = created;
            return this;
        }

        public final Builder withModified(long modified) {
            this.modified = modified;
            return this;
        }

        public final Builder withLastPlayed(long lastPlayed) {
            this.lastPlayed = lastPlayed;
            return this;
        }

        public final Builder withTimePlayed(long timePlayed) {
            this.timePlayed = timePlayed;
            return this;
        }

        public final Builder withNotes(String notes) {
            this.notes = notes;
            return this;
        }

        @SuppressWarnings("unused")
        public final Builder withGridSeed(String seed) {
            this.gridSeed = seed;
            return this;
        }

        public final Builder withGridString(String gridString) {
            this.gridString = gridString;
            return this;
        }

        /**
         * An explicit grid overrides any grid string or seed when build runs.
         */
        public final Builder withGrid(SudokuGrid grid) {
            this.grid = grid;
            return this;
        }

        /**
         * On any IOException grid ends up null, and build then falls back to the grid string or a
         * blank grid. The whole grid is read, moves and solution included: readGrid's flag skips
         * them, which no stored game wants.
         */
        public final Builder fromBytes(byte[] bytes, boolean includeHistory) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new ByteArrayInputStream(bytes));
                readGrid(in, false);
            } catch (IOException e) {
                AppLog.logError(TAG, e.getMessage(), e);
                grid = null;
            } finally {
                AppUtils.closeQuietly(in);
            }
            return this;
        }

        /**
         * Builds the grid with the builder's current type, so withType must be called before this
         * or fromBytes, or NORMAL is used. On IOException grid becomes null and build falls back
         * to the grid string or a blank grid; other exceptions propagate.
         */
        public final Builder readGrid(ObjectInputStream in, boolean includeHistory) {
            try {
                grid = new SudokuGrid(in, includeHistory, type);
            } catch (IOException e) {
                AppLog.logError(TAG, e.getMessage(), e);
                grid = null;
            }
            return this;
        }

        public final Builder withFolderUniqueId(String folderUniqueId) {
            this.folderUniqueId = folderUniqueId;
            return this;
        }

        /**
         * Creates a {@code Sudoku} with the arguments supplied to this builder.
         */
        public final SudokuGame build() {
            // Each call makes a new game from the builder's current values; a grid set through
            // withGrid or readGrid is passed by reference, so games built from one builder share
            // it.
            return new SudokuGame(this);
        }

    }

    /**
     * Sudoku types, each with its id, constraint variant and name resource.
     */
    public enum Type {

        /**
         * Ids 1 to 7 are the normal layouts and 21 to 27 the jigsaw ones; each pairs a Constraints
         * variant with its name string.
         */
        NORMAL(1,                              // id
                Constraints.NONE,              // variant
                R.string.sudoku_type_normal),  // name resource id
        NORMAL_X(2,
                Constraints.X,
                R.string.sudoku_type_normal_x),
        NORMAL_HYPER(3,
                Constraints.HYPER,
                R.string.sudoku_type_normal_hyper),
        NORMAL_PERCENT(4,
                Constraints.PERCENT,
                R.string.sudoku_type_normal_percent),
        NORMAL_CENTERDOT(5,
                Constraints.CENTERDOT,
                R.string.sudoku_type_normal_centerdot),
        NORMAL_ASTERISK(6,
                Constraints.ASTERISK,
                R.string.sudoku_type_normal_asterisk),
        NORMAL_COLOR(7,
                Constraints.COLOR,
                R.string.sudoku_type_normal_color),

        JIGSAW(21,
                Constraints.NONE,
                R.string.sudoku_type_jigsaw),
        JIGSAW_X(22,
                Constraints.X,
                R.string.sudoku_type_jigsaw_x),
        JIGSAW_HYPER(23,
                Constraints.HYPER,
                R.string.sudoku_type_jigsaw_hyper),
        JIGSAW_PERCENT(24,
                Constraints.PERCENT,
                R.string.sudoku_type_jigsaw_percent),
        JIGSAW_CENTERDOT(25,
                Constraints.CENTERDOT,
                R.string.sudoku_type_jigsaw_centerdot),
        JIGSAW_ASTERISK(26,
                Constraints.ASTERISK,
                R.string.sudoku_type_jigsaw_asterisk),
        JIGSAW_COLOR(27,
                Constraints.COLOR,
                R.string.sudoku_type_jigsaw_color);

        /**
         * Filled on the first getName call and then reused for the life of the process.
         */
        private String cachedName;

        private int id;

        private Constraints variant;

        private int nameResId;

        Type(int id, Constraints variant, int nameResId) {
            this.id = id;
            this.variant = variant;
            this.nameResId = nameResId;
        }

        public final String getName() {
            if (cachedName == null) {
                Context c = SudokuApplication.getAppContext();
                cachedName = c.getString(nameResId);
            }
            return cachedName;
        }

        public final int getId() {
            return id;
        }

        /**
         * True for exactly the seven JIGSAW constants, ids 21 to 27.
         */
        public final boolean isJigsaw() {
            return this.equals(JIGSAW) || this.equals(JIGSAW_X) || this.equals(JIGSAW_HYPER) ||
                   this.equals(JIGSAW_PERCENT) || this.equals(JIGSAW_CENTERDOT) || this.equals(JIGSAW_ASTERISK) ||
                   this.equals(JIGSAW_COLOR);
        }

        public final boolean isColor() {
            return this.equals(JIGSAW_COLOR) || this.equals(NORMAL_COLOR);
        }

        /**
         * True for every type except the two whose variant is Constraints.NONE, NORMAL and JIGSAW.
         */
        public final boolean isVariant() {
            return !this.equals(NORMAL) && !this.equals(JIGSAW);
        }

        public final Constraints getVariant() {
            return variant;
        }

        /**
         * Joins all 14 names with 13 colons; with omitNormal the NORMAL slot is left empty, so the
         * result starts with ":NORMAL_X" and still has 14 fields.
         */
        public static final String listNames(boolean omitNormal) {
            return (omitNormal ? "" : NORMAL.name()) + ":" +
                    NORMAL_X.name() + ":" +
                    NORMAL_HYPER.name() + ":" +
                    NORMAL_PERCENT.name() + ":" +
                    NORMAL_CENTERDOT.name() + ":" +
                    NORMAL_ASTERISK.name() + ":" +
                    NORMAL_COLOR.name() + ":" +
                    JIGSAW.name() + ":" +
                    JIGSAW_X.name() + ":" +
                    JIGSAW_HYPER.name() + ":" +
                    JIGSAW_PERCENT.name() + ":" +
                    JIGSAW_CENTERDOT.name() + ":" +
                    JIGSAW_ASTERISK.name() + ":" +
                    JIGSAW_COLOR.name();
        }

        /**
         * Reverse of getId; any other id, for example 0 or 8, falls back to NORMAL.
         */
        public static final Type fromId(int level) {
            switch (level) {
                case 1: return NORMAL;
                case 2: return NORMAL_X;
                case 3: return NORMAL_HYPER;
                case 4: return NORMAL_PERCENT;
                case 5: return NORMAL_CENTERDOT;
                case 6: return NORMAL_ASTERISK;
                case 7: return NORMAL_COLOR;
                case 21: return JIGSAW;
                case 22: return JIGSAW_X;
                case 23: return JIGSAW_HYPER;
                case 24: return JIGSAW_PERCENT;
                case 25: return JIGSAW_CENTERDOT;
                case 26: return JIGSAW_ASTERISK;
                case 27: return JIGSAW_COLOR;
                default: return NORMAL;
            }
        }

    }

    public enum Difficulty {

        /**
         * Rating ranges rise in steps of 0.01 alongside levels 1 to 9, while UNKNOWN has level 0
         * and the range 0.0 to 0.0.
         */
        UNKNOWN        (0.0,  0.0,  R.string.sudoku_difficulty_unknown,         R.string.sudoku_difficulty_unknown_en, 0),
        VERY_EASY      (0.99, 1.25, R.string.sudoku_difficulty_veryeasy,        R.string.sudoku_difficulty_veryeasy_en, 1),
        EASY           (1.26, 1.55, R.string.sudoku_difficulty_easy,            R.string.sudoku_difficulty_easy_en, 2),
        MODERATE       (1.56, 2.35, R.string.sudoku_difficulty_moderate,        R.string.sudoku_difficulty_moderate_en, 3),
        ADVANCED       (2.36, 2.85, R.string.sudoku_difficulty_advanced,        R.string.sudoku_difficulty_advanced_en, 4),
        HARD           (2.86, 3.55, R.string.sudoku_difficulty_hard,            R.string.sudoku_difficulty_hard_en, 5),
        VERY_HARD      (3.56, 4.45, R.string.sudoku_difficulty_veryhard,        R.string.sudoku_difficulty_veryhard_en, 6),
        FIENDISH       (4.46, 6.25, R.string.sudoku_difficulty_fiendish,        R.string.sudoku_difficulty_fiendish_en, 7),
        NIGHTMARE      (6.26, 10.05, R.string.sudoku_difficulty_nightmare,       R.string.sudoku_difficulty_nightmare_en, 8),
        BEYOND_NIGHTMARE(10.06, 99.90, R.string.sudoku_difficulty_beyond_nightmare, R.string.sudoku_difficulty_beyond_nightmare_en, 9);

        private double minRating;

        private double maxRating;

        private int nameResId;

        private int englishNameResId;

        private int level;

        Difficulty(double minRating, double maxRating, int nameResId, int englishNameResId, int level) {
            this.minRating = minRating;
            this.maxRating = maxRating;
            this.nameResId = nameResId;
            this.englishNameResId = englishNameResId;
            this.level = level;
        }

        public final double getMinRating() {
            return minRating;
        }

        public final double getMaxRating() {
            return maxRating;
        }

        /**
         * Resolved on each call rather than cached the way Type.getName is.
         */
        public final String getEnglishName() {
            Context c = SudokuApplication.getAppContext();
            return c.getString(englishNameResId);
        }

        public final String getName() {
            Context c = SudokuApplication.getAppContext();
            return c.getString(nameResId);
        }

        public final int getLevel() {
            return level;
        }

        /**
         * UNKNOWN is listed last, after BEYOND_NIGHTMARE, even though its level is 0.
         */
        public static final String listNames() {
            return VERY_EASY.name() + ":" +
                    EASY.name() + ":" +
                    MODERATE.name() + ":" +
                    ADVANCED.name() + ":" +
                    HARD.name() + ":" +
                    VERY_HARD.name() + ":" +
                    FIENDISH.name() + ":" +
                    NIGHTMARE.name() + ":" +
                    BEYOND_NIGHTMARE.name() + ":" +
                    UNKNOWN.name();
        }

        /**
         * Reverse of getLevel for 1 to 9; 0 and any other value return UNKNOWN.
         */
        public static final Difficulty fromLevel(int level) {
            switch (level) {
                case 1: return VERY_EASY;
                case 2: return EASY;
                case 3: return MODERATE;
                case 4: return ADVANCED;
                case 5: return HARD;
                case 6: return VERY_HARD;
                case 7: return FIENDISH;
                case 8: return NIGHTMARE;
                case 9: return BEYOND_NIGHTMARE;
                default: return UNKNOWN;
            }
        }

    }

    public enum State {

        /**
         * Levels 1 to 4 map back to these constants through fromLevel.
         */
        NOT_PLAYED(R.string.sudoku_state_not_played, 1),
        PLAYING(R.string.sudoku_state_playing, 2),
        SOLVED(R.string.sudoku_state_solved, 3),
        DELETED(R.string.toast_sudoku_deleted, 4);

        private int nameResId;

        private int level;

        State(int nameResId, int level) {
            this.nameResId = nameResId;
            this.level = level;
        }

        public final String getName() {
            Context c = SudokuApplication.getAppContext();
            return c.getString(nameResId);

        }

        public final int getLevel() {
            return level;
        }

        /**
         * Lists three of the four states; DELETED is left out.
         */
        public static final String listNames() {
            return (NOT_PLAYED.name() + ":" +
                    PLAYING.name() + ":" +
                    SOLVED.name());
        }

        /**
         * Unknown levels, for example 0 or 5, fall back to NOT_PLAYED.
         */
        public static final State fromLevel(int level) {
            switch (level) {
                case 1: return NOT_PLAYED;
                case 2: return PLAYING;
                case 3: return SOLVED;
                case 4: return DELETED;
                default: return NOT_PLAYED;
            }
        }

    }

    /**
     * Type and difficulty are not included, and timePlayed is the stored total without the open
     * run; the grid is appended using its own toString.
     */
    @Override
    public String toString() {
        return "sudoku id=" + sudokuId +
                ",sudoku unique id=" + uniqueId +
                ",folder unique id=" + folderUniqueId +
                ",state=" + state +
                ",created=" + created +
                ",modified=" + modified +
                ", lastPlayed=" + lastPlayed +
                ", timePlayed=" + timePlayed +
                ", notes=" + notes +
                ", grid=" + grid;
    }
}
