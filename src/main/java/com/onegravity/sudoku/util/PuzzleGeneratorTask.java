/*
 * Generates one normal puzzle of a chosen difficulty off the UI thread and stores it through the
 * FolderStore under the given puzzle id. onPreExecute shows a progress dialog with a cancel
 * button. doInBackground runs PuzzleGenerator and copies its givens into a new SudokuGame, and
 * onPostExecute closes the dialog and notifies the listener. The dialog's button, the dialog
 * cancel callback, cancel() and AsyncTask's onCancelled all lead to one cancel path, which the
 * cancelled flag makes run only once.
 */
package com.onegravity.sudoku.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.soltevik.core.generator.PuzzleGenerator;
import com.soltevik.core.generator.Symmetry;
import com.soltevik.app.model.Constraints;
import com.soltevik.app.model.Grid2;
import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGame.Difficulty;
import com.app.core.grid.SudokuGame.Type;
import com.app.core.grid.SudokuGrid;
import com.database.folders.FolderStore;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class PuzzleGeneratorTask extends AsyncTask<Object, Object, Object> implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    
    /**
     * Volatile because it is set on the UI thread and read by doInBackground on the worker thread.
     */
    private volatile boolean cancelled = false;

    private CompletionListener listener;

    private PuzzleGenerator generator;
    
    private long puzzleId;
    private Difficulty difficulty;
    private FolderStore resultHandler;

    public interface CompletionListener {
        public void onComplete();
    }

    public PuzzleGeneratorTask(final Context context, final long puzzleId, final Difficulty difficulty, final FolderStore resultHandler, final CompletionListener listener) {
        this.context = context;
        this.puzzleId = puzzleId;
        this.difficulty = difficulty;
        this.resultHandler = resultHandler;
        this.listener = listener;
    }

    @Override
    protected final void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.dialog_generator_running_title));
        progressDialog.setMessage(context.getString(R.string.dialog_generator_running_message));
        progressDialog.setIndeterminate(true);
        // Back presses and outside touches cannot dismiss the dialog, so cancelling goes through
        // the button, which calls onClick.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(this);
        progressDialog.setButton(context.getString(android.R.string.cancel), this);
        progressDialog.show();
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        final SudokuGame newGame = new SudokuGame.Builder().withDifficulty(difficulty).withType(Type.NORMAL).build();
        final SudokuGrid grid = newGame.getGrid();
        
        final EnumSet<Symmetry> set = EnumSet.noneOf(Symmetry.class);
        set.add(Symmetry.AntiDiagonal);
        set.add(Symmetry.BiDiagonal);
        set.add(Symmetry.Orthogonal);
        set.add(Symmetry.Rotational180);
        set.add(Symmetry.Rotational90);
        set.add(Symmetry.Full);
        final List<Symmetry> symmetries = new ArrayList<Symmetry>(set);
        
        generator = new PuzzleGenerator();
        
        // Difficulties not listed in the switch, such as BEYOND_NIGHTMARE and UNKNOWN, keep a
        // trace limit of 0; HARD, for example, maps to 2000.
        int traceLimit = 0;
        switch (difficulty) {
        case VERY_EASY:
        case EASY:
            traceLimit = 500;
            break;
        case MODERATE:
        case ADVANCED:
            traceLimit = 1000;
            break;
            
        case HARD:
        case VERY_HARD:
            traceLimit = 2000;
            break;

        case FIENDISH:
        case NIGHTMARE:
            traceLimit = 5000;
            break;
        }

        final Grid2 puzzle = generator.generate(symmetries, difficulty.getMinRating(), difficulty.getMaxRating(), Constraints.NONE, traceLimit);
        // Checking cancelled here discards a result that finishes after the user cancelled,
        // including when the cancel came before generator existed and so could not stop it.
        if (!cancelled && puzzle != null) {
            for (int y = 0; y < 9; y++) {
                for (int x = 0; x < 9; x++) {
                    final int value = puzzle.getCellValue(x, y);
                    // Only values 1 to 9 are copied into the grid; any other value leaves the cell
                    // unset.
                    if (0 < value && value <= 9) {
                        grid.cellAt(x, y).setValue(value, true);
                    }
                }
            }
            resultHandler.insertSudoku(puzzleId, newGame);
        }
            
        return null;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        dismissDialog();

        // cancel() stops the generator and sets the flag but does not cancel the AsyncTask, so
        // this still runs after such a cancel and the listener is notified either way.
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        onCancelled();
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        onCancelled();
    }

    public final void cancel() {
        onCancelled();
    }

    @Override
    protected final void onCancelled() {
        if (!cancelled) {
            if (generator != null) {
                generator.cancel();
            }
            // The dialog is dismissed before cancelled is set, because dismissDialog does nothing
            // once the flag is true.
            this.dismissDialog();
            cancelled = true;
        }
    }

    private void dismissDialog() {
        if (!cancelled) {
            try {
                // Any exception from dismiss is ignored.
                progressDialog.dismiss();
            } catch (final Exception ignore) {
            }
        }
    }

    private ProgressDialog progressDialog;
    private Context context;

} // class PuzzleGeneratorTask
