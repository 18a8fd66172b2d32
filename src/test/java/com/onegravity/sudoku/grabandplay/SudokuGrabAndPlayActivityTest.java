/*
 * Checks that the main screen's start buttons follow the captured puzzle. With none stored only
 * the camera button shows, a NOT_PLAYED capture shows Play, and once it is updated to PLAYING it
 * shows Resume instead. MainScreen's start, shown and capture helpers create the screen, test
 * visibility and store a capture; the screen is started anew after each change so it reads the
 * store again.
 */
package com.onegravity.sudoku.grabandplay;

import android.content.Intent;

import com.app.core.grid.SudokuGame;
import com.database.folders.FolderStore;
import com.onegravity.sudoku.AppHost;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.grabandplay.free2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.onegravity.sudoku.grabandplay.MainScreen.capture;
import static com.onegravity.sudoku.grabandplay.MainScreen.shown;
import static com.onegravity.sudoku.grabandplay.MainScreen.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play and resume open the captured puzzle; both are hidden while none is captured. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SudokuGrabAndPlayActivityTest {

    @Test
    public void playAndResumeOpenTheCapturedPuzzle() {
        // One host serves all three starts.
        AppHost host = new AppHost();
        SudokuGrabAndPlayActivity a = start(host);
        assertTrue(shown(a, R.id.startscreen_camera));
        assertFalse(shown(a, R.id.startscreen_play));
        assertFalse(shown(a, R.id.startscreen_resume));

        long id = capture(SudokuGame.State.NOT_PLAYED);
        a = start(host);
        assertTrue(shown(a, R.id.startscreen_play));
        assertFalse(shown(a, R.id.startscreen_resume));
        a.findViewById(R.id.startscreen_play).performClick();
        // Play starts SudokuPlayActivity for a result, carrying the captured game's id.
        Intent play = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SudokuPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(id, play.getLongExtra(SudokuPlayActivity.extraSudokuId, -1));

        // Rewriting the same id with state PLAYING is what turns Play into Resume.
        new FolderStore().updateSudoku(new SudokuGame.Builder().withSudokuId(id).withGridString(MainScreen.PUZZLE)
                .withState(SudokuGame.State.PLAYING).build(), false);
        a = start(host);
        assertFalse(shown(a, R.id.startscreen_play));
        assertTrue(shown(a, R.id.startscreen_resume));
        a.findViewById(R.id.startscreen_resume).performClick();
        assertEquals(id, shadowOf(a).getNextStartedActivityForResult().intent.getLongExtra(SudokuPlayActivity.extraSudokuId, -1));
    }
}
