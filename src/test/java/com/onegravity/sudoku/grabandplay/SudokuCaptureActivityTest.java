package com.onegravity.sudoku.grabandplay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.app.core.grid.SudokuGame;
import com.database.folders.FolderStore;
import com.onegravity.sudoku.game.SudokuEditActivity;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.grabandplay.capture.ShadowCaptureCamera;
import com.onegravity.sudoku.grabandplay.free2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The capture screen on the host's camera: a picture of a printed puzzle is taken, recognised and
 * then saved, played or edited; a picture without a grid lets the user capture again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-mdpi", shadows = ShadowCaptureCamera.class)
public class SudokuCaptureActivityTest {

    private final FolderStore store = new FolderStore();

    private ActivityController<SudokuCaptureActivity> screen;

    @Before
    public void setUp() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        assertTrue(store.getDbHelper().initialize(progress -> { }, 1));
        // the camera's 800x600 picture: the Sudoku lies in the left square the screen shows
        ShadowCaptureCamera.picture = SudokuPicture.jpeg(SudokuPicture.draw(800, 600, 80, 60, 460, SudokuPicture.PUZZLE));
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
    }

    /** Opens the screen, waits for its camera and takes a picture. */
    private SudokuCaptureActivity takePicture() {
        screen = Robolectric.buildActivity(SudokuCaptureActivity.class).setup();
        SudokuCaptureActivity activity = screen.get();
        SurfaceView surface = activity.findViewById(R.id.surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        return pressCameraButton(activity);
    }

    private static SudokuCaptureActivity pressCameraButton(SudokuCaptureActivity activity) {
        View cameraButton = activity.findViewById(R.id.camera_button);
        assertEquals(View.VISIBLE, cameraButton.getVisibility());
        ((ViewGroup) cameraButton).getChildAt(0).performClick();
        return activity;
    }

    /** Runs the main looper until the OCR engine's threads gave their answer (buttons or camera again). */
    private static View waitFor(SudokuCaptureActivity activity, int viewId) throws InterruptedException {
        View view = activity.findViewById(viewId);
        for (int i = 0; i < 600 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, view.getVisibility());
        return view;
    }

    private static void press(SudokuCaptureActivity activity, String action) throws InterruptedException {
        waitFor(activity, R.id.action_buttons).findViewWithTag(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveStoresTheRecognisedPuzzleInTheCapturedFolderAndCapturesAgain() throws Exception {
        SudokuCaptureActivity activity = takePicture();
        press(activity, "MESSAGE_SAVE_SUDOKU");
        SudokuGame saved = store.getFirstCapturedSudoku();
        assertEquals(SudokuPicture.PUZZLE, saved.toGridString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_button).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.action_buttons).getVisibility());
    }

    @Test
    public void playOpensTheRecognisedPuzzle() throws Exception {
        SudokuCaptureActivity activity = takePicture();
        press(activity, "MESSAGE_PLAY_SUDOKU");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(SudokuPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(SudokuPicture.PUZZLE, store.getSudoku(play.getLongExtra(SudokuPlayActivity.extraSudokuId, -1)).toGridString());
    }

    @Test
    public void editOpensTheRecognisedPuzzle() throws Exception {
        SudokuCaptureActivity activity = takePicture();
        press(activity, "MESSAGE_EDIT_SUDOKU");
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(SudokuEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(SudokuPicture.PUZZLE, store.getSudoku(edit.getLongExtra(SudokuEditActivity.EXTRA_SUDOKU_ID, -1)).toGridString());
    }

    @Test
    public void aPictureWithoutGridAsksForTheSudokuAgainAndTheNextPictureIsRecognised() throws Exception {
        byte[] sudoku = ShadowCaptureCamera.picture;
        Bitmap paper = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        paper.eraseColor(0xFFFFFFFF);
        ShadowCaptureCamera.picture = SudokuPicture.jpeg(paper);
        SudokuCaptureActivity activity = takePicture();
        waitFor(activity, R.id.camera_button);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.action_buttons).getVisibility());

        ShadowCaptureCamera.picture = sudoku;
        pressCameraButton(activity);
        press(activity, "MESSAGE_SAVE_SUDOKU");
        assertEquals(SudokuPicture.PUZZLE, store.getFirstCapturedSudoku().toGridString());
    }
}
