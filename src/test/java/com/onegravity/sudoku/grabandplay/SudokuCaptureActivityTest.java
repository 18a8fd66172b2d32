/*
 * Drives the capture activity end to end under Robolectric, using a shadow camera that returns
 * whatever JPEG the static ShadowCaptureCamera.picture holds. setUp registers one back camera,
 * gives every media player short media info, initialises the folder database and sets the picture
 * to a drawn puzzle. open starts the activity in a capture mode and fires its surface callbacks,
 * and pressCameraButton shoots. waitFor and press poll the main looper because recognition answers
 * from background threads. Each test then checks what reached the FolderStore, which buttons show
 * or which intent was started; the one open activity lives in screen and is destroyed after each
 * test.
 */
package com.onegravity.sudoku.grabandplay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.app.AlertDialog;
import android.preference.PreferenceManager;

import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGrid;
import com.database.folders.FolderStore;
import com.onegravity.sudoku.game.SudokuEditActivity;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.grabandplay.capture.PreviewSudoku;
import com.onegravity.sudoku.grabandplay.capture.ShadowCaptureCamera;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.SudokuSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

    /**
     * The tests read back through this store what the activity saved, by id or with
     * getFirstCapturedSudoku.
     */
    private final FolderStore store = new FolderStore();

    /**
     * Controller of the capture activity opened last; open ends the previous one before replacing
     * it, and tearDown ends whichever is left.
     */
    private ActivityController<SudokuCaptureActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Camera index 0 faces back with a sensor orientation of 90, the turn that SudokuPicture's
        // counter-clockwise drawing is made for.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Every data source reports a 100 ms duration and no preparation delay, so media players
        // set up during the tests get media info.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The database must be ready before any test saves; the progress callback ignores updates,
        // and the assertion stops setUp if initialisation reports failure.
        assertTrue(store.getDbHelper().initialize(progress -> { }, 1));
        // the camera's 800x600 picture: the Sudoku lies in the left square the screen shows
        ShadowCaptureCamera.picture = SudokuPicture.jpeg(SudokuPicture.draw(800, 600, 80, 60, 460, SudokuPicture.PUZZLE));
    }

    @After
    public void tearDown() {
        // Takes the last opened activity through pause, stop and destroy so that no activity
        // outlives its test.
        screen.pause().stop().destroy();
    }

    /** Opens the screen in the mode given and waits for its camera. */
    private SudokuCaptureActivity open(SudokuCaptureActivity.CaptureMode mode) {
        // The mode travels as its enum name, the same string the menu test later reads back, such
        // as "REAL_TIME".
        Intent intent = new Intent().putExtra(SudokuCaptureActivity.EXTRA_CAPTURE_MODE, mode.name());
        // Opening a second time in one test first ends the activity already open.
        if (screen != null) tearDown();
        // setup() takes the activity through create, start, resume and becoming visible.
        screen = Robolectric.buildActivity(SudokuCaptureActivity.class, intent).setup();
        SudokuCaptureActivity activity = screen.get();
        SurfaceView surface = activity.findViewById(R.id.surface_view);
        // Each callback registered on the fake holder is called here with the view's holder, so
        // the activity's surface-created handling runs as it would on a device.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Runs whatever that handling and the lifecycle posted to the main thread before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Shoots in CAMERA mode; recognition then continues on other threads, so callers await the
     * result with waitFor or press.
     */
    private SudokuCaptureActivity takePicture() {
        return pressCameraButton(open(SudokuCaptureActivity.CaptureMode.CAMERA));
    }

    private static SudokuCaptureActivity pressCameraButton(SudokuCaptureActivity activity) {
        // The button must be showing, and the click goes to its first child rather than to the
        // group itself.
        View cameraButton = activity.findViewById(R.id.camera_button);
        assertEquals(View.VISIBLE, cameraButton.getVisibility());
        ((ViewGroup) cameraButton).getChildAt(0).performClick();
        return activity;
    }

    /** Runs the main looper until the OCR engine's threads gave their answer (buttons or camera again). */
    private static View waitFor(SudokuCaptureActivity activity, int viewId) throws InterruptedException {
        View view = activity.findViewById(viewId);
        // Up to 600 rounds of 100 ms, about a minute; each round idles the looper so that results
        // posted by the OCR threads get delivered, and the assertion after the loop fails the test
        // when the view never appears.
        for (int i = 0; i < 600 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, view.getVisibility());
        return view;
    }

    private static void press(SudokuCaptureActivity activity, String action) throws InterruptedException {
        // Action buttons are found by tag, the message name passed in; the looper is idled
        // afterwards so the click's saving or activity start is done before the test checks.
        waitFor(activity, R.id.action_buttons).findViewWithTag(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveStoresTheRecognisedPuzzleForTheMainScreensPlayAndASecondSaveReplacesIt() throws Exception {
        SudokuCaptureActivity activity = takePicture();
        press(activity, "MESSAGE_SAVE_SUDOKU");
        SudokuGame saved = store.getFirstCapturedSudoku();
        assertEquals(SudokuPicture.PUZZLE, saved.toGridString());
        // After a save the screen goes back to shooting: camera button shown, action buttons
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_button).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.action_buttons).getVisibility());

        // a second capture replaces the first (deleted), and it is the one the main screen opens
        pressCameraButton(activity);
        press(activity, "MESSAGE_SAVE_SUDOKU");
        // Looking the first game up by its id shows that it was kept with state DELETED rather
        // than removed.
        assertEquals(SudokuGame.State.DELETED, store.getSudoku(saved.getSudokuId()).getState());
        saved = store.getFirstCapturedSudoku();
        assertEquals(SudokuGame.State.NOT_PLAYED, saved.getState());

        // the main screen's Play opens it
        ActivityController<SudokuGrabAndPlayActivity> mainScreen = Robolectric.buildActivity(SudokuGrabAndPlayActivity.class).setup();
        assertEquals(View.VISIBLE, mainScreen.get().findViewById(R.id.startscreen_play).getVisibility());
        mainScreen.get().findViewById(R.id.startscreen_play).performClick();
        Intent play = shadowOf(mainScreen.get()).getNextStartedActivity();
        // The main screen is ended here because tearDown ends only the capture screen.
        mainScreen.pause().stop().destroy();
        assertEquals(SudokuPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(saved.getSudokuId(), play.getLongExtra(SudokuPlayActivity.extraSudokuId, -1));
    }

    @Test
    public void playOpensTheRecognisedPuzzle() throws Exception {
        SudokuCaptureActivity activity = takePicture();
        press(activity, "MESSAGE_PLAY_SUDOKU");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(SudokuPlayActivity.class.getName(), play.getComponent().getClassName());
        // The id in the intent must point at a stored game whose grid is the drawn puzzle.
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
    public void exportHandsThePuzzleToAnotherApp() throws Exception {
        SudokuCaptureActivity activity = takePicture();
        press(activity, "MESSAGE_EXPORT_SUDOKU");
        Intent export = shadowOf(activity).getNextStartedActivity();
        // The export intent carries the app's own MIME type, an IMPORT action and, in import_data,
        // the grid written as data='...'.
        assertEquals("application/x-1gsudoku", export.getType());
        assertEquals("IMPORT", export.getStringExtra("import_action"));
        assertTrue(export.getStringExtra("import_data").contains("data='" + SudokuPicture.PUZZLE + "'"));
    }

    @Test
    public void withSolvingOnTheSolutionIsShownAndTheCapturedPuzzleSaved() throws Exception {
        // commit() writes at once, so the activity created next already sees solving switched on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("solve_sudoku", true).commit();
        SudokuCaptureActivity activity = takePicture();
        waitFor(activity, R.id.action_buttons);
        // The grid the preview shows is read from its private field by reflection.
        Field shown = PreviewSudoku.class.getDeclaredField("sudokuGrid");
        shown.setAccessible(true);
        SudokuGrid solution = (SudokuGrid) shown.get(activity.findViewById(R.id.preview_sudoku));
        StringBuilder values = new StringBuilder();
        // Cells are read row by row, the same order as the puzzle string: i = 10 reads column 1,
        // row 1.
        for (int i = 0; i < 81; i++) values.append(solution.cellAt(i % 9, i / 9).getValue());
        assertEquals("534678912672195348198342567859761423426853791713924856961537284287419635345286179", values.toString());
        press(activity, "MESSAGE_SAVE_SUDOKU");
        // Even with solving on, only the givens are stored, not the solution shown.
        assertEquals(SudokuPicture.PUZZLE, store.getFirstCapturedSudoku().toGridString());
    }

    @Test
    public void aPictureWithoutGridAsksForTheSudokuAgainAndTheNextPictureIsRecognised() throws Exception {
        // Kept so the grid picture can be put back for the second shot.
        byte[] sudoku = ShadowCaptureCamera.picture;
        Bitmap paper = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        paper.eraseColor(0xFFFFFFFF);
        // A blank white page of the same 800x600 size, holding no grid.
        ShadowCaptureCamera.picture = SudokuPicture.jpeg(paper);
        SudokuCaptureActivity activity = takePicture();
        // A failed recognition shows the camera button again while the action buttons stay hidden.
        waitFor(activity, R.id.camera_button);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.action_buttons).getVisibility());

        ShadowCaptureCamera.picture = sudoku;
        pressCameraButton(activity);
        press(activity, "MESSAGE_SAVE_SUDOKU");
        assertEquals(SudokuPicture.PUZZLE, store.getFirstCapturedSudoku().toGridString());
    }

    @Test
    public void realTimeScanningGoesOnAfterAFailedTryUntilThePreviewShowsASudoku() throws Exception {
        byte[] sudoku = ShadowCaptureCamera.picture;
        Bitmap paper = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        paper.eraseColor(0xFFFFFFFF);
        ShadowCaptureCamera.picture = SudokuPicture.jpeg(paper);
        // Real-time mode scans preview frames on its own, so the camera button is hidden and
        // nothing is pressed.
        SudokuCaptureActivity activity = open(SudokuCaptureActivity.CaptureMode.REAL_TIME);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.camera_button).getVisibility());
        // Ten rounds of 100 ms let blank frames be tried and fail before the picture changes; the
        // shadow camera builds a new frame once the picture reference differs.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowCaptureCamera.picture = sudoku;
        // press waits up to a minute for a later frame to be recognised.
        press(activity, "MESSAGE_SAVE_SUDOKU");
        assertEquals(SudokuPicture.PUZZLE, store.getFirstCapturedSudoku().toGridString());
    }

    /** Opens the capture menu with the menu button and gives its item with that id (null if hidden). */
    private static MenuItem menuItem(SudokuCaptureActivity activity, int id) {
        // Each call clicks anew and reads the most recent dialog, so its items come from the menu
        // just opened.
        activity.findViewById(6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            MenuItem item = (MenuItem) items.getItem(i);
            // An item matches on its own id, otherwise through its submenu one level deep; items
            // with neither give null and the search goes on.
            MenuItem found = item.getItemId() == id ? item : item.hasSubMenu() ? item.getSubMenu().findItem(id) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static WebView webView(View view) {
        // Depth-first search from the given view; the first WebView found wins, and null means
        // there is none in that tree.
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theMenuSwitchesTheModeAndTheRecognitionRateByRestartingTheScreen() {
        SudokuCaptureActivity activity = open(SudokuCaptureActivity.CaptureMode.CAMERA);
        // In CAMERA mode the item that switches to camera mode is hidden, and the rate GOOD is
        // checked.
        assertNull(menuItem(activity, R.id.menu_item_camera));
        assertTrue(menuItem(activity, R.id.submenu_recognition_rate_good).isChecked());
        // The item is handed straight to onContextItemSelected instead of being clicked in the
        // dialog's list.
        activity.onContextItemSelected(menuItem(activity, R.id.menu_item_real_time));
        assertTrue(activity.isFinishing());
        // A mode switch finishes this screen and starts it again with the new mode's name.
        assertEquals("REAL_TIME", shadowOf(activity).getNextStartedActivity().getStringExtra(SudokuCaptureActivity.EXTRA_CAPTURE_MODE));

        activity = open(SudokuCaptureActivity.CaptureMode.REAL_TIME);
        activity.onContextItemSelected(menuItem(activity, R.id.submenu_recognition_rate_lowest));
        assertTrue(activity.isFinishing());
        // The chosen rate is saved as its name under "recognition_rate", and the screen restarts.
        assertEquals("LOWEST", PreferenceManager.getDefaultSharedPreferences(activity).getString("recognition_rate", null));
        assertEquals(SudokuCaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMenuOpensTheSettingsTheHelpAndTheMainMenu() {
        SudokuCaptureActivity activity = open(SudokuCaptureActivity.CaptureMode.CAMERA);
        activity.onContextItemSelected(menuItem(activity, R.id.menu_item_setting));
        assertEquals(SudokuSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onContextItemSelected(menuItem(activity, R.id.menu_item_help));
        // Help appears in a dialog, and its WebView is found inside the window's decor view.
        WebView help = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals("file:///android_asset/html_resources/help/help_capture.html", shadowOf(help).getLastLoadedUrl());

        activity.onContextItemSelected(menuItem(activity, R.id.menu_item_main_menu));
        // The main menu item finishes the capture screen.
        assertTrue(activity.isFinishing());
    }
}
