/*
 * Helpers for the main-screen tests. start launches the app the way the launcher does and waits
 * for the main screen. capture stores a game in the capture folder. dialog finds a dialog fragment
 * by the tag the screen gives it.
 */
package com.onegravity.sudoku.grabandplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.app.core.grid.SudokuGame;
import com.database.folders.FolderStore;
import com.onegravity.sudoku.AppHost;
import com.onegravity.sudoku.SudokuInitializeActivity;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the main screen as the launcher opens it, and a captured puzzle. */
final class MainScreen {

    /**
     * 81 digits row by row, 0 for an empty cell.
     */
    static final String PUZZLE =
            "530070000600195000098000060800060003400803001700020006060000280000419005000080079";

    static SudokuGrabAndPlayActivity start(AppHost host) {
        Intent launcher = new Intent(RuntimeEnvironment.getApplication(), SudokuInitializeActivity.class)
                .setAction(Intent.ACTION_MAIN);
        Activity top = host.start(launcher, 60000);
        // the database is made in the background: wait for the screen it leads to
        for (int i = 0; i < 60 && top instanceof SudokuInitializeActivity; i++) {
            host.runUntilIdle(1000);
            top = host.top();
        }
        // The message lists host.started and the activity on top, to show where the start stopped.
        assertTrue(host.started + " " + top, top instanceof SudokuGrabAndPlayActivity);
        return (SudokuGrabAndPlayActivity) top;
    }

    /**
     * Builds the game from PUZZLE with the given state and returns its new id.
     */
    static long capture(SudokuGame.State state) {
        FolderStore store = new FolderStore();
        SudokuGame game = new SudokuGame.Builder().withGridString(PUZZLE).withState(state).build();
        return store.insertSudoku(store.getCaptureFolder().getPuzzleId(), game);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Idles first so a pending fragment transaction has run; returns null when no fragment has
     * that tag.
     */
    static DialogFragment dialog(SudokuGrabAndPlayActivity a, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("FRAGMENT" + id);
    }
}
