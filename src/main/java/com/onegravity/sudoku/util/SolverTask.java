/*
 * Solves a Sudoku grid on a background thread and reports the outcome to a listener on the UI
 * thread. start wraps the caller's listener in one that can show a Snackbar, then runs the task.
 * onPreExecute can show a progress dialog whose Cancel button sets a shared cancelled flag.
 * doInBackground copies the grid into the solver's model, runs the solver and writes a unique
 * solution back into the game, using a static set so tasks for the same grid wait for each other.
 * onPostExecute closes the dialog, calls the listener and releases the grid.
 */
package com.onegravity.sudoku.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.soltevik.engine.game.CheckMode;
import com.soltevik.engine.game.GameController;
import com.soltevik.app.model.Grid2;
import com.soltevik.bitset.Logger;
import com.app.core.grid.Cell;
import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGrid;
import com.soltevik.core.solutions.MultipleSolutionsStep;
import com.soltevik.app.checks.SolutionStep;
import com.soltevik.app.hints.Solver;
import com.soltevik.app.step.BaseStep;

import java.util.HashSet;
import java.util.Set;

public final class SolverTask extends AsyncTask<Boolean, Void, Void> implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    /**
     * Grids currently claimed by a running task. Access is synchronized on the set itself, and a
     * grid is removed only in onPostExecute.
     */
    private static final Set<SudokuGrid> solvingGames = new HashSet<>();

    /** SolverTask listener (for status updates) */
    public interface SolverListener {
        void onSolved(SudokuGrid game, int result);

        void onCancelled();
    }

    private String tag = getClass().getSimpleName();

    private ProgressDialog progressDialog;
    private boolean showProgress;

    private Context context;
    private SudokuGrid game;

    private boolean beyondNightmare;
    /**
     * Outcome passed to the listener: 1 for a unique solution, 2 when the solver reports multiple
     * solutions, 0 otherwise.
     */
    private int result;

    /**
     * Set by the progress dialog's Cancel button or cancel event. The background work checks it
     * before solving and before writing the solution back, and onPostExecute then reports
     * cancellation instead of a result.
     */
    private boolean cancelled;

    private SolverListener listener;

    /**
     * Static method to start this task
     */
    public static SolverTask start(Context context, View view, SudokuGrid game, SudokuGame.Difficulty difficulty, boolean clearBoard,
            boolean notify, int message, int defMessage, boolean progress, SolverListener listener) {
        SolverTask.SolverListener myListener = new SolverTask.SolverListener() {

            final boolean showSolvedMessage = false;
            final int matchedMessageRes = 0;
            final GameController controller = null;
            final CheckMode checkMode = null;

            @Override
            public void onSolved(SudokuGrid solvedGame, int result) {
                if (showSolvedMessage && result == 1) {
                    String text = context.getString(game.matchesSolution() ? matchedMessageRes : message);
                    if (view != null) {
                        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
                    }
                } else if (notify && result != 1) {
                    String text = context.getString(result == 0 ? message : defMessage);
                    if (view != null) {
                        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
                    }
                }
                if (checkMode != null && result != 1) {
                    controller.setCheckMode(checkMode);
                }
                // The caller's listener may be null. The wrapper itself is never null, which is
                // why onPostExecute calls it without a check.
                if (listener != null) {
                    listener.onSolved(solvedGame, result);
                }
            }

            @Override
            public void onCancelled() {
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        };

        SolverTask task = new SolverTask(context, game, difficulty, myListener, progress);
        // The second flag is always false here, so tasks started this way never reach
        // applySolution. The notify argument only controls the Snackbar.
        task.execute(clearBoard, false);
        return task;
    }

    /**
     * Constructor
     * 
     * @param context      calling Activity
     * @param game         the Sudoku game to be solved
     * @param difficulty   the puzzle's difficulty
     * @param listener     listener to get solver state updates
     * @param progress     whether to show a progress dialog or not
     */
    private SolverTask(Context context, SudokuGrid game, SudokuGame.Difficulty difficulty, SolverListener listener, boolean progress) {
        this.context = context;
        this.game = game;
        // Only BEYOND_NIGHTMARE turns this on; a null difficulty leaves it off.
        this.beyondNightmare = difficulty != null && difficulty.equals(SudokuGame.Difficulty.BEYOND_NIGHTMARE);

        this.listener = listener;

        this.showProgress = progress;
    }

    @Override
    protected final void onPreExecute() {
        cancelled = false;
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(context.getString(R.string.dialog_solver_running_title));
            progressDialog.setMessage(context.getString(R.string.dialog_solver_running_message));
            progressDialog.setIndeterminate(true);
            // Back presses and outside touches cannot close the dialog, so its Cancel button is
            // the only way to stop it.
            progressDialog.setCancelable(false);

            progressDialog.setOnCancelListener(this);
            // The button and the cancel event both call back into this task, whose onClick and
            // onCancel only set cancelled.
            progressDialog.setButton(context.getString(android.R.string.cancel), this);

            progressDialog.show();
        }
    }

    @Override
    protected final Void doInBackground(Boolean... flags) {
        // if someone else is already solving this game then wait for them
        // to finish solving it
        while (!game.isSolutionKnown()) {
            synchronized (solvingGames) {
                // claims the grid, so other tasks for it wait here
                if (solvingGames.add(game)) {
                    break;
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }

        // Reuses a solution found by an earlier task and reports it as unique without running the
        // solver.
        if (game.isSolutionKnown()) {
            result = 1;

            final boolean notify = flags[1];
            if (notify) {
                game.applySolution();
            }

            return null;
        }

        boolean clearBoard = flags[0];
        boolean notify = flags[1];

        if (game != null) {
            // The solver works on a copy, so the live game's values are replaced only through
            // setValuesFrom after a unique solution is found.
            SudokuGrid g = game.copy(false, false);
            SudokuGame.Type type = game.getVariant();
            Grid2 grid = new Grid2(type.getVariant(), type.isJigsaw(), game.getBlockCodes());
            // The grid is a fixed 9 by 9. With clearBoard, every non-given cell is emptied so the
            // solver starts from the givens alone; otherwise the player's entries are passed in as
            // non-given values.
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 9; j++) {
                    Cell cell = g.cellAt(j, i);
                    if (!cell.isGiven() && clearBoard) {
                        cell.clearValue();
                    }
                    grid.setCell(j, i, cell.getValue(), cell.isGiven());
                }
            }

            if (!cancelled) {
                Solver solver = new Solver(null, grid, beyondNightmare, null);
                grid.prepare();
                BaseStep r = solver.solve();

                result = 0;
                if (r != null) {
                    // Maps the returned step type to the result code; for example, a
                    // MultipleSolutionsStep gives 2, and a null or any other step gives 0.
                    result = r instanceof SolutionStep ? 1 : r instanceof MultipleSolutionsStep ? 2 : 0;
                }

                if (!cancelled && result == 1) {
                    // Applying the step fills the solver grid, which is then copied cell by cell
                    // into g. A value of 0 means empty and clears the cell.
                    r.apply();

                    for (int y = 0; y < 9; y++) {
                        for (int x = 0; x < 9; x++) {
                            int value = grid.getCell(x, y).getValue();
                            Cell cell = g.cellAt(x, y);
                            if (value == 0) {
                                cell.clearValue();
                            } else {
                                cell.setValue(value);
                            }
                        }
                    }

                    game.setValuesFrom(g);
                    if (notify) {
                        game.applySolution();
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected final void onPostExecute(Void value) {
        try {
            // The dialog exists only when showProgress was set. A failure to dismiss it is logged
            // instead of thrown, so the listener is still called.
            if (showProgress) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.error(tag, e.getMessage(), e);
        }

        // A cancelled task or a null game reports onCancelled, even when cancellation came after
        // the solution was already written to the game.
        if (!cancelled && game != null) {
            listener.onSolved(game, result);
        } else {
            listener.onCancelled();
        }

        synchronized (solvingGames) {
            // Releases the claim so that tasks polling in doInBackground for this grid can go on.
            solvingGames.remove(game);
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        cancelled = true;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        cancelled = true;
    }
}
