/*
 * One long test walks the main screen's release notes, about dialog and statistics in order, each
 * step relying on what the one before left behind. The app is started again on the same AppHost as
 * a relaunch, and each later check uses the newest activity a. For statistics, a captured game is
 * marked solved and the dialog's HTML is read. A confirmed reset must then bring the count back to
 * zero.
 */
package com.onegravity.sudoku.grabandplay;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.a.a.dialogs.ChangeLog;
import com.app.core.grid.SudokuGame;
import com.database.folders.FolderStore;
import com.onegravity.sudoku.AppHost;
import com.onegravity.sudoku.grabandplay.free2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.onegravity.sudoku.grabandplay.MainScreen.capture;
import static com.onegravity.sudoku.grabandplay.MainScreen.dialog;
import static com.onegravity.sudoku.grabandplay.MainScreen.start;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The release notes after an update, and the menu: about, statistics (and their reset). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenMenuTest {

    @Test
    public void releaseNotesAboutAndStatistics() {
        AppHost host = new AppHost();
        SudokuGrabAndPlayActivity a = start(host);

        // release notes: none on a new install; after an update until confirmed
        assertNull(dialog(a, R.id.menu_item_release_notes));
        // Storing 0 as the last version code makes the next start look like the first one after an
        // update. commit writes it before start reads it.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putInt("K-10_ChangeLog_last_version_code", 0).commit();
        a = start(host);
        AlertDialog notes = (AlertDialog) dialog(a, R.id.menu_item_release_notes).getDialog();
        // Confirming the notes records the current version, so the ChangeLog no longer reports a
        // first run.
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new ChangeLog(a).isFirstRun());
        // A further start shows no notes.
        a = start(host);
        assertNull(dialog(a, R.id.menu_item_release_notes));

        shadowOf(a).clickMenuItem(R.id.menu_item_about);
        TextView version = dialog(a, R.id.menu_item_about).getDialog().findViewById(R.id.about_version);
        // The version text is checked and also serves as the failure message.
        assertTrue(version.getText().toString(), version.getText().toString().contains("3.10"));

        // one solved game
        long id = capture(SudokuGame.State.PLAYING);
        new FolderStore().updateSudoku(new SudokuGame.Builder().withSudokuId(id).withGridString(MainScreen.PUZZLE)
                .withState(SudokuGame.State.SOLVED).withTimePlayed(61000).build(), true);
        shadowOf(a).clickMenuItem(R.id.menu_item_statistics);
        // The statistics WebView is found by walking the dialog's decor view.
        WebView web = findWebView(dialog(a, R.id.menu_item_statistics).getDialog().getWindow().getDecorView());
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The Overall row counts the one solved game.
        assertTrue(html, html.contains("<td>Overall</td><td>1</td>"));

        // reset, after confirmation
        ((AlertDialog) dialog(a, R.id.menu_item_statistics).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same WebView is read again and now shows 0.
        html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<td>Overall</td><td>0</td>"));
    }

    /**
     * Depth-first search in child order; returns the first WebView found, or null when there is
     * none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
