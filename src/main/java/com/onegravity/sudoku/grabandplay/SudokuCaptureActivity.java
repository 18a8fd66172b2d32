/*
 * Runs one camera screen that captures a Sudoku, recognizes its digits, optionally solves it, and
 * then lets the user edit, play, save, export or dismiss it. Capture works either on continuous
 * auto-focused preview frames (REAL_TIME) or on full pictures (CAMERA). Control passes through
 * CaptureEvent objects posted on EventBus and handled on the main thread by onEventMainThread.
 * That handler acts as a state machine over State: focus, then image, then OCR, then waiting for
 * the user, then a restart. The lifecycle must run in order: onCreate reads settings and sizes the
 * preview, onStart creates the camera manager and OCR engine, onResume registers for events and
 * starts the camera once a surface exists, and onPause unregisters and stops everything again. OCR
 * progress comes back through the OCREngineListener methods, which forward it to the
 * CaptureViewController overlay and store the recognized game in the shared sudoku field.
 */
package com.onegravity.sudoku.grabandplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.database.folders.PuzzleStats;
import com.database.folders.FolderStore;
import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGrid;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.util.SolverTask;
import com.onegravity.sudoku.game.SudokuEditActivity;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.grabandplay.capture.CameraException;
import com.onegravity.sudoku.grabandplay.capture.CameraManager;
import com.onegravity.sudoku.grabandplay.capture.CaptureViewController;
import com.onegravity.sudoku.grabandplay.capture.PreviewManager;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.grabandplay.ocr.OCREngine;
import com.onegravity.sudoku.grabandplay.ocr.OCREngineListener;
import com.onegravity.sudoku.grabandplay.ocr.OCRException;
import com.onegravity.sudoku.grabandplay.ocr.result.Digit;
import com.onegravity.sudoku.grabandplay.ocr.result.Grid;
import com.onegravity.sudoku.grabandplay.util.Helper;
import com.onegravity.sudoku.importer.SudokuImportActivity;
import com.onegravity.sudoku.setting.SudokuSettingsActivity;

import java.io.IOException;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity registers itself with its OCREngine in onStart, so it receives the engine's grid,
 * digit and termination callbacks and forwards them to the capture overlay.
 */
public class SudokuCaptureActivity
        extends Activity
        implements OCREngineListener {

    /**
     * Dialog id passed to showDialog from the help menu item and matched again in onCreateDialog.
     */
    private static final int DIALOG_HELP = 99;
    /**
     * Asset page loaded into the WebView of the help dialog.
     */
    private static final String HELP_LOCATION = "file:///android_asset/html_resources/help/help_capture.html";


    // duration of the vibration in millis if the vibrate setting is set
    private static final long VIBRATE_DURATION = 200L;

    // volume of the beep if the beep setting is set
    private static final float BEEP_VOLUME = 0.10f;

    // Capture activity life cycle states
    private static enum State {
        /**
         * Set in onCreate, at the start of onStart and in onPause. Focus, frame and picture events
         * are ignored in this state.
         */
        IDLE,
        /**
         * A capture is running and an image is awaited. Focus requests, preview frames and
         * pictures are acted on only in this state.
         */
        RETRIEVE_IMAGE,
        /**
         * The OCR engine accepted an image. Further focus requests and images are dropped until
         * onOCRTerminated or the solver moves the state on.
         */
        PROCESSING,
        /**
         * A result is shown. The edit, play, export, save and dismiss events act only in this
         * state.
         */
        WAITING_FOR_INPUT,
    }

    // current life cycle state
    private State state;

    // beep sound
    private MediaPlayer mediaPlayer;

    // Camera
    private boolean hasSurface;

    // result of the recognition process gets stored in here
    private SudokuGame sudoku;

    // set when the activity can't work and is finishing
    private boolean isTerminating;

    // events are ignored while the activity is paused
    private boolean isPaused;

    // feedback after a capture
    private boolean vibrateWhenCaptured;
    /**
     * Both feedback flags are read from preferences in onCreate (default true) and checked in
     * playBeepSoundAndVibrate once digits are recognized.
     */
    private boolean beepWhenCaptured;

    // define if the Sudoku solver dialog is displayed automatically
    private boolean solveSudoku;

    // define if we use the form to edit, play or save the Sudoku (if false)
    // or if we use the 3rd party app Sudoku10k (if true)
    private boolean useSudoku10k;

    // solver running in the background
    SolverTask sudokuSolverTask;

    // database access
    private FolderStore sudokuDatabase;

    // Capture mode, recognition rate and camera resolution
    private CaptureMode captureMode;

    /**
     * Taken from the intent extra or the preference. It sizes the preview in onCreate and is
     * passed to every recognizeSudoku call. Changing it from the menu restarts the activity.
     */
    private RecognitionRate recognitionRate;

    /******************************************************************************
     **************************** Extras and Setting ******************************
     ******************************************************************************/

    // Intent extras for this activity
    public static final String EXTRA_CAPTURE_MODE = "capture_mode";
    /**
     * Both extras carry the name() of an enum constant, which onCreate parses with Enum.valueOf. A
     * name that is not a constant throws IllegalArgumentException.
     */
    public static final String EXTRA_RECOGNITION_RATE = "recognition_rate";

    // folder name used in the export and the store link of the 3rd party app Sudoku10k
    private static final String CAPTURE_FOLDER = "Captured Sudokus";
    /**
     * Store page opened by startSudoku10k when no installed activity accepts the export intent.
     */
    private static final String SUDOKU10K_URI = "market://details?id=com.onegravity.sudoku.sudoku10kfree";

    // request codes passed in with startActivityForResult
    private static final int REQUEST_SETTINGS = 1;
    /**
     * Request code for the edit and play screens. Like REQUEST_SETTINGS, its return makes
     * onActivityResult restart this activity.
     */
    private static final int UPDATE_SUDOKU = 2;

    // request code the indicates we want an animation when this activity is finished
    private static final int RESULT_ANIMATION = 0;

/******************************************************************************
 ********************************* Activity LifeCycle *************************
 ******************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All per-instance flags are reset first, because onStart, onResume and onPause branch on
        // them.
        super.onCreate(savedInstanceState);

        // Turns true only when PreviewManager cannot be created. Later lifecycle methods then
        // return early instead of touching a camera that was never set up.
        isTerminating = false;
        state = State.IDLE;
        hasSurface = false;

        // landscape only, orientation changes are not supported
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // No Title/Status bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Do not allow the screen to turn off
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Store used by saveSudoku and the save handler to find the capture folder and insert or
        // delete captured games.
        sudokuDatabase = new FolderStore();

        // retrieve preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // capture mode
        String captureMode = getIntent().getStringExtra(SudokuCaptureActivity.EXTRA_CAPTURE_MODE);
        // An intent extra wins over the preference. For example, the real-time menu item restarts
        // with extra REAL_TIME, so the capture_method preference is bypassed. onActivityResult
        // removes the extra so the preference applies again.
        if (captureMode == null) {
            captureMode = prefs.getString("capture_method", CaptureMode.CAMERA.name());
        }
        // An unknown stored name makes Enum.valueOf throw here, before any camera work starts.
        this.captureMode = Enum.valueOf(CaptureMode.class, captureMode);

        // a camera orientation of 270 degrees only supports the camera mode
        if (CameraManager.getCameraOrientation() == 270) {
            // An orientation of 270 forces CAMERA over both the extra and the preference.
            // onCreateContextMenu likewise offers real time only at 90 degrees.
            this.captureMode = CaptureMode.CAMERA;
        }

        // recognition rate
        String recognitionRate = getIntent().getStringExtra(SudokuCaptureActivity.EXTRA_RECOGNITION_RATE);
        // Same precedence as the capture mode: the extra first, then the preference, with GOOD as
        // the default.
        if (recognitionRate == null) {
            recognitionRate = prefs.getString("recognition_rate", RecognitionRate.GOOD.name());
        }
        this.recognitionRate = Enum.valueOf(RecognitionRate.class, recognitionRate);

        // create a new instance, asks for the preview size based on the camera capabilities
        try {
            // The preview size depends on the recognition rate and the camera capabilities. This
            // must happen before onResume, which lays out the preview, and before any frame asks
            // PreviewManager for an area.
            PreviewManager.createNewInstance(this, this.recognitionRate);
        } catch (Exception e) {
            AppLog.error("SudokuCapture", e.getMessage(), e);
            // On failure the error is shown and the activity finishes. isTerminating keeps
            // onStart, onResume and onPause from using camMgr and ocrEngine, which stay null.
            Helper.displayErrorMessageAndFinish(this, getString(R.string.camera_exception, e.getMessage()), false);
            isTerminating = true;
        }

        // solve Sudoku
        solveSudoku = prefs.getBoolean("solve_sudoku", false);

        // beep after capture
        beepWhenCaptured = prefs.getBoolean("beep_when_captured", true);

        // vibrate after capture
        vibrateWhenCaptured = prefs.getBoolean("vibrate_when_captured", true);

        // use Sudoku10k
        useSudoku10k = prefs.getBoolean("use_sudoku10k", false);
    }

    @Override
    protected void onStart() {
        // Runs again after each stop, recreating the engine that onStop shut down.
        super.onStart();

        // see onCreate()
        if (isTerminating) {
            // Leaves camMgr and ocrEngine null. onPause returns early for the same flag, and
            // onStop checks ocrEngine for null.
            return;
        }

        // init layout
        state = State.IDLE;

        // create beep sound
        initBeepSound();

        // Camera manager creates the camera object
        camMgr = CameraManager.getInstance();

        // OCR engine
        ocrEngine = new OCREngine(this);
        // Registering this activity routes the engine's grid, digit and termination callbacks to
        // the listener methods at the end of the class.
        ocrEngine.addListener(this);
    }

    @Override
    protected void onResume() {
        // Registration on EventBus must come before any postEvent here, otherwise the start event
        // posted below would not reach onEventMainThread.
        super.onResume();

        // see onCreate()
        if (isTerminating) {
            return;
        }

        // register the EventBus
        EventBus.getDefault().register(this);

        // no pause
        isPaused = false;

        // Set before the camera starts, so the focus and picture events that follow are accepted.
        state = State.RETRIEVE_IMAGE;
        // The theme is applied before setContentView so that the inflated capture layout uses it.
        setTheme(R.style.Theme_Capture);
        setContentView(R.layout.sudoku_capture);

        captureViewController = (CaptureViewController) findViewById(R.id.capture_view_controller);
        // The controller learns the capture mode and whether a solve step follows, so its overlay
        // matches the flow run by the event handler.
        captureViewController.initialize(captureMode, solveSudoku);

        // Since we also need the camera if we are going to be paused and resumed,
        // the camera preparation is in onResume()

        // Camera Feed (surfaceCreated() starts the camera when the surface is created)
        SurfaceView cameraFeed = (SurfaceView) findViewById(R.id.surface_view);
        SurfaceHolder surfaceHolder = cameraFeed.getHolder();
        // hasSurface is still true when the surface outlived the pause, since only
        // surfaceDestroyed clears it. Both branches end the same way: startCameraView, then
        // MESSAGE_START_CAPTURE_PROCESS. In the else branch surfaceCreated does both later.
        if (hasSurface) {
            // The surface still exists, so we start the camera here in onResume()
            startCameraView(surfaceHolder);

            postEvent(CaptureEvent.Type.MESSAGE_START_CAPTURE_PROCESS);
        } else {
            // Install the callback and wait for surfaceCreated() to be called
            surfaceHolder.addCallback(surfaceHolderCallback);
            // The holder type is set alongside installing the callback, before the surface is
            // created.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onPause() {
        // Undoes onResume in roughly reverse order: the event bus first, so no further capture
        // events are delivered, then the camera, the OCR engine and the solver.
        super.onPause();

        // see onCreate()
        if (isTerminating) {
            return;
        }

        // unregister the EventBus
        EventBus.getDefault().unregister(this);

        // Together with isPaused, this makes any still-queued event a no-op until onResume sets
        // RETRIEVE_IMAGE again.
        state = State.IDLE;

        // stop the camera
        camMgr.stopPreview();
        // The driver is closed on each pause. startCameraView reopens it on the next resume.
        camMgr.closeDriver();

        // Stops work on the current image. The engine itself is shut down later in onStop.
        ocrEngine.stopProcessing();

        // cancel the solver
        if (sudokuSolverTask != null) {
            // The solver handle is kept in the field only so it can be cancelled here when the
            // screen is left mid-solve.
            sudokuSolverTask.cancel(true);
        }

        isPaused = true;
    }

    @Override
    protected void onStop() {
        // Runs even after a failed onCreate, hence the null checks on both resources.
        super.onStop();

        // the engine isn't created when onCreate() failed
        if (ocrEngine != null) {
            // The engine is created anew in the next onStart.
            ocrEngine.shutdown();
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Setting the field to null lets initBeepSound build a fresh player on the next
            // onStart.
            mediaPlayer = null;
        }
    }

    /******************************************************************************
     ************************************ Option menu *****************************
     ******************************************************************************/


    /**
     * Called when the context menu of the menu button is about to display.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        // Only the menu button registers for a context menu (in MESSAGE_SHOW_MENU), so other views
        // get no items.
        if (view.getId() == R.id.menu_button) {
            getMenuInflater().inflate(R.menu.menu_capture_sudoku, menu);

            // real time mode is only offered for a camera orientation of 90 degrees
            int rotation = CameraManager.getCameraOrientation();

            // update the settings menu
            boolean realTimeMode = captureMode == CaptureMode.REAL_TIME;
            // Mode switching goes one way at a time. Outside real time, the real-time item appears
            // only at camera orientation 90. Inside real time, only the camera item appears.
            menu.findItem(R.id.menu_item_real_time).setVisible(!realTimeMode && rotation == 90);
            // The nested conditional below checks the radio item matching the current rate. The
            // last branch covers LOWEST, the only constant left.
            menu.findItem(R.id.menu_item_camera).setVisible(realTimeMode);

            // select the preferred option
            (recognitionRate == RecognitionRate.HIGHEST ?
                    menu.findItem(R.id.submenu_recognition_rate_highest) :
                    recognitionRate == RecognitionRate.HIGHER ?
                            menu.findItem(R.id.submenu_recognition_rate_higher) :
                            recognitionRate == RecognitionRate.GOOD ?
                                    menu.findItem(R.id.submenu_recognition_rate_good) :
                                    recognitionRate == RecognitionRate.LOWER ?
                                            menu.findItem(R.id.submenu_recognition_rate_lower) :
                                            menu.findItem(R.id.submenu_recognition_rate_lowest))
                    .setChecked(true);
        }
    }

    /**
     * Called when the user selects an item from the context menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Each branch sets result. Mode and rate changes restart this activity instead of
        // reconfiguring it in place.
        boolean result;
        if (item.getItemId() == R.id.menu_item_main_menu) {
            finish();
            result = true;
        } else if (item.getItemId() == R.id.menu_item_real_time) {
            // The same intent is reused with a new mode extra and launched as a new instance. This
            // one then finishes, so onCreate of the new instance applies the mode.
            Intent intent = getIntent();
            intent.putExtra(SudokuCaptureActivity.EXTRA_CAPTURE_MODE, CaptureMode.REAL_TIME.name());
            startActivityForResult(intent, RESULT_ANIMATION);
            AppUtils.playZoomTransition(this);
            finish();
            result = true;
        } else if (item.getItemId() == R.id.menu_item_camera) {
            Intent intent = getIntent();
            intent.putExtra(SudokuCaptureActivity.EXTRA_CAPTURE_MODE, CaptureMode.CAMERA.name());
            startActivityForResult(intent, RESULT_ANIMATION);
            AppUtils.playZoomTransition(this);
            finish();
            result = true;
        } else if (item.getItemId() == R.id.submenu_recognition_rate_highest) {
            // setRecognitionRate returns true for every rate, so the item always counts as
            // handled.
            result = setRecognitionRate(RecognitionRate.HIGHEST);
        } else if (item.getItemId() == R.id.submenu_recognition_rate_higher) {
            result = setRecognitionRate(RecognitionRate.HIGHER);
        } else if (item.getItemId() == R.id.submenu_recognition_rate_good) {
            result = setRecognitionRate(RecognitionRate.GOOD);
        } else if (item.getItemId() == R.id.submenu_recognition_rate_lower) {
            result = setRecognitionRate(RecognitionRate.LOWER);
        } else if (item.getItemId() == R.id.submenu_recognition_rate_lowest) {
            result = setRecognitionRate(RecognitionRate.LOWEST);
        } else if (item.getItemId() == R.id.menu_item_setting) {
            // On return, onActivityResult restarts the capture so the changed settings are read
            // again in onCreate.
            startActivityForResult(new Intent(this, SudokuSettingsActivity.class), REQUEST_SETTINGS);
            AppUtils.playZoomTransition(this);
            result = true;
        } else if (item.getItemId() == R.id.menu_item_help) {
            // Builds the dialog through onCreateDialog with this id.
            showDialog(DIALOG_HELP);
            result = true;
        } else {
            // Ids not matched above go to the superclass handler.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The help opened from the capture menu.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the help id is built here. Any other id goes to the superclass.
        if (id == DIALOG_HELP) {
            WebView help = new WebView(this);
            help.loadUrl(HELP_LOCATION);
            // The OK button has a null listener, so pressing it only closes the dialog.
            return new AlertDialog.Builder(this).setView(help).setPositiveButton(android.R.string.ok, null).create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * An unchanged rate does nothing but still reports the item as handled. A new rate is written
     * with commit, which writes synchronously before the restarted instance reads the
     * recognition_rate preference.
     */
    private boolean setRecognitionRate(RecognitionRate recognitionRate) {
        if (recognitionRate != this.recognitionRate) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("recognition_rate", recognitionRate.name());
            editor.commit();
            startActivityForResult(getIntent(), RESULT_ANIMATION);
            AppUtils.playZoomTransition(this);
            finish();
        }
        return true;
    }

    /**
     * Restart the activity (and apply changed settings) when the settings
     * or a Sudoku activity return.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This code only adds the zoom transition; no restart follows.
        if (requestCode == RESULT_ANIMATION) {
            AppUtils.playZoomTransition(this);
            return;
        }

        // The capture mode extra is removed so the restarted instance reads the capture_method
        // preference again, which settings may have changed. The intent is started as a new
        // activity and this one finishes.
        if (requestCode == REQUEST_SETTINGS || requestCode == UPDATE_SUDOKU) {
            Intent intent = getIntent();
            intent.removeExtra(SudokuCaptureActivity.EXTRA_CAPTURE_MODE);
            startActivity(intent);
            AppUtils.playZoomTransition(this);
            finish();
        }
    }

    /*****************************************************************************
     ******************************** Messaging **********************************
     *****************************************************************************/

    private void postEvent(CaptureEvent.Type msgId) {
        // These overloads wrap CaptureEvent.getEvent and post the result on EventBus. Missing
        // arguments become 0 and a null object. Delivery reaches onEventMainThread only while this
        // activity is registered, which is between onResume and onPause.
        EventBus.getDefault().post(CaptureEvent.getEvent(msgId));
    }

    /**
     * The two int arguments carry flags such as success and uniqueness, or the width and height of
     * a preview frame.
     */
    private void postEvent(CaptureEvent.Type msgId, int arg1, int arg2) {
        EventBus.getDefault().post(CaptureEvent.getEvent(msgId, arg1, arg2, null));
    }

    /**
     * Used for payloads such as an error message string.
     */
    private void postEvent(CaptureEvent.Type msgId, Object obj) {
        EventBus.getDefault().post(CaptureEvent.getEvent(msgId, 0, 0, obj));
    }

    /**************************************************************************
     ************************************ Camera ******************************
     **************************************************************************/

    // handles the capture events on the main thread
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onEventMainThread(CaptureEvent event) {
        // Drops events that arrive after onPause, when the camera and engine are stopped.
        if (isPaused) {
            return;
        }

        // Typical real-time path: START, then REQUEST_AUTO_FOCUS, then CAMERA_AUTO_FOCUSED, then
        // PREVIEW_TAKEN, then OCR. The CAMERA path is the same but begins with TAKE_PICTURE and
        // receives PICTURE_TAKEN. After OCR comes either SOLVE_SUDOKU and SUDOKU_SOLVED or direct
        // WAITING_FOR_INPUT, and finally a user action and RESTART.
        switch (event.type()) {
            case MESSAGE_START_CAPTURE_PROCESS:
                new StringBuilder("handleMessage() called: MESSAGE_START_CAPTURE_PROCESS: ").append(state.name());
                AppLog.debug("SudokuCapture");

                // Clearing sudoku discards the previous result, so save, edit and export have
                // nothing to use until onDigitsRecognized stores a new one.
                state = State.RETRIEVE_IMAGE;
                sudoku = null;
                captureViewController.onCaptureStarted();

                // For real time capture take continuous auto focus preview pictures
                if (captureMode == CaptureMode.REAL_TIME) {
                    // Real time starts the focus loop by itself. CAMERA mode waits for
                    // MESSAGE_TAKE_PICTURE.
                    postEvent(CaptureEvent.Type.MESSAGE_REQUEST_AUTO_FOCUS);
                }
                break;

            case MESSAGE_RESTART_CAPTURE_PROCESS:
                new StringBuilder("handleMessage() called: MESSAGE_RESTART_CAPTURE_PROCESS: ").append(state.name());
                AppLog.debug("SudokuCapture");

                // For camera capture we have to restart the preview
                if (captureMode == CaptureMode.CAMERA) {
                    // In CAMERA mode the preview is stopped and started again before the next
                    // capture.
                    camMgr.stopPreview();
                    camMgr.startPreview();
                }
                // a finished or failed capture starts the next one
                if (state != State.RETRIEVE_IMAGE) {
                    postEvent(CaptureEvent.Type.MESSAGE_START_CAPTURE_PROCESS);
                }
                break;

            case MESSAGE_TAKE_PICTURE:
                new StringBuilder("handleMessage() called: MESSAGE_TAKE_PICTURE: ").append(state.name());
                AppLog.debug("SudokuCapture");

                // The picture is not taken here. It is requested in MESSAGE_CAMERA_AUTO_FOCUSED
                // once focus completes.
                postEvent(CaptureEvent.Type.MESSAGE_REQUEST_AUTO_FOCUS);

                break;

            case MESSAGE_SHOW_MENU:
                new StringBuilder("handleMessage() called: MESSAGE_SHOW_MENU: ").append(state.name());
                AppLog.debug("SudokuCapture");
                View button = findViewById(R.id.menu_button);
                // The button is registered before openContextMenu, so onCreateContextMenu fills
                // the menu for it.
                registerForContextMenu(button);
                openContextMenu(button);
                break;

            case MESSAGE_REQUEST_AUTO_FOCUS:
                new StringBuilder("handleMessage() called: MESSAGE_RESTART_AUTO_FOCUS: ").append(state.name());
                AppLog.debug("SudokuCapture");
                // The event type handed over, MESSAGE_CAMERA_AUTO_FOCUSED, is the next case
                // handled below. Outside RETRIEVE_IMAGE no focus is requested, which pauses the
                // real-time loop until a restart.
                if (state == State.RETRIEVE_IMAGE) {
                    camMgr.requestAutoFocus(CaptureEvent.Type.MESSAGE_CAMERA_AUTO_FOCUSED);
                }
                break;

            case MESSAGE_CAMERA_AUTO_FOCUSED:
                new StringBuilder("handleMessage() called: MESSAGE_CAMERA_AUTO_FOCUSED: ").append(state.name());
                AppLog.debug("SudokuCapture");
                if (state == State.RETRIEVE_IMAGE) {
                    // Real time asks for a preview frame, delivered as raw bytes with their size
                    // in arg1 and arg2. CAMERA mode asks for a full picture, delivered as encoded
                    // bytes.
                    if (captureMode == CaptureMode.REAL_TIME) {
                        camMgr.requestPreviewFrame(CaptureEvent.Type.MESSAGE_PREVIEW_TAKEN);
                    } else {
                        camMgr.requestPicture(CaptureEvent.Type.MESSAGE_PICTURE_TAKEN);
                    }
                }
                break;

            case MESSAGE_PREVIEW_TAKEN: {
                new StringBuilder("handleMessage() called: MESSAGE_PREVIEW_TAKEN: ").append(state.name());
                AppLog.debug("SudokuCapture");

                if (state == State.RETRIEVE_IMAGE && captureMode == CaptureMode.REAL_TIME) {
                    // Data is a byte[] containing a preview picture.
                    PreviewManager pm = PreviewManager.getInstance();
                    // The preview picture size is updated only when frame data came with the
                    // event. arg1 and arg2 are its width and height.
                    if (event.obj() != null) {
                        pm.setPreviewPictureSize(event.arg1(), event.arg2());
                    }
                    // The visible square, in preview-frame coordinates, tells the engine where to
                    // look for the grid.
                    Rect grid = pm.getArea(PreviewManager.Target.PREVIEW, PreviewManager.Area.PREVIEW_SQUARE_VISIBLE);
                    // True means the engine accepted the frame and is processing it. False keeps
                    // state at RETRIEVE_IMAGE and requests focus again, so real-time capture keeps
                    // looping.
                    if (ocrEngine.recognizeSudoku((byte[]) event.obj(), event.arg1(), event.arg2(), grid, recognitionRate, CameraManager.getCameraOrientation())) {
                        state = State.PROCESSING;
                        captureViewController.onGridFinderStarted();
                    } else {
                        // this shouldn't happen in real time mode, anyway we continue requesting auto focus pictures
                        AppLog.info("SudokuCapture");
                        camMgr.requestAutoFocus(CaptureEvent.Type.MESSAGE_CAMERA_AUTO_FOCUSED);
                    }
                }
                break;
            }

            case MESSAGE_PICTURE_TAKEN: {
                new StringBuilder("handleMessage() called: MESSAGE_PICTURE_TAKEN: ").append(state.name());
                AppLog.debug("SudokuCapture");

                if (state == State.RETRIEVE_IMAGE && captureMode == CaptureMode.CAMERA) {
                    // decode the picture data into a bitmap
                    byte[] data = (byte[]) event.obj();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                    options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
                    options.inScaled = false;
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    } catch (OutOfMemoryError e) {
                        // The decode is retried once after requesting a garbage collection. A
                        // second OutOfMemoryError shows the error and finishes, and the break
                        // skips the rest with state unchanged.
                        System.gc();
                        try {
                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        } catch (OutOfMemoryError e2) {
                            AppLog.error("SudokuCapture", e2.getMessage(), e2);
                            Helper.displayErrorMessageAndFinish(this, getString(R.string.ocr_exception, e2.getMessage()), true);
                            break;
                        }
                    }

                    // Called once the bytes are decoded and no longer used here.
                    event.destroyObj();

                    // rotate the image if necessary
                    int rotation = CameraManager.getCameraOrientation();
                    // A 270-degree camera is handled by turning the bitmap 180 degrees and then
                    // treating it as 90 degrees. For example, orientation 270 yields a rotated
                    // bitmap and rotation 90 for both setCameraPictureSize and recognizeSudoku.
                    if (rotation == 270) {
                        bitmap = Helper.rotateBitmap(bitmap, 180f);
                        rotation = 90;
                    }

                    // set the picture size so that we can compute the square
                    PreviewManager pm = PreviewManager.getInstance();
                    // decodeByteArray returns null for data it cannot decode. The picture size is
                    // then left as it was, and the else branch below requests focus again.
                    if (bitmap != null) {
                        pm.setCameraPictureSize(bitmap.getWidth(), bitmap.getHeight(), rotation);
                    }

                    // calculate the square of the preview
                    Rect grid = pm.getArea(PreviewManager.Target.CAMERA_PICTURE, PreviewManager.Area.PREVIEW_SQUARE_VISIBLE);

                    // As in real time, acceptance moves the state to PROCESSING. A null bitmap or
                    // a refusal restarts focusing while state stays RETRIEVE_IMAGE.
                    if (bitmap != null && ocrEngine.recognizeSudoku(bitmap, grid, recognitionRate, false, rotation)) {
                        state = State.PROCESSING;
                        captureViewController.onGridFinderStarted();
                    } else {
                        AppLog.info("SudokuCapture");
                        camMgr.requestAutoFocus(CaptureEvent.Type.MESSAGE_CAMERA_AUTO_FOCUSED);
                    }
                }
                break;
            }

            case MESSAGE_SOLVE_SUDOKU: {
                // arg1 is the OCR success flag (1 or 0) posted by onOCRTerminated. Both listener
                // methods pass it on unchanged as arg1 of MESSAGE_SUDOKU_SOLVED.
                final boolean successful = event.arg1() == 1;
                SolverTask.SolverListener sl = new SolverTask.SolverListener() {
                    @Override
                    public void onSolved(SudokuGrid solution, int solutionCount) {
                        AppLog.debug("SudokuCapture");
                        // arg2 is 1 only for exactly one solution. For example, solutionCount 2
                        // posts 0, so the overlay is told the solution is not unique.
                        postEvent(CaptureEvent.Type.MESSAGE_SUDOKU_SOLVED, successful ? 1 : 0, solutionCount == 1 ? 1 : 0);
                    }

                    @Override
                    public void onCancelled() {
                        AppLog.debug("SudokuCapture");
                        // A cancelled solve reports no unique solution.
                        postEvent(CaptureEvent.Type.MESSAGE_SUDOKU_SOLVED, successful ? 1 : 0, 0);
                    }
                };

                // Runs in the background on the recognized grid and its difficulty. The handle is
                // kept so onPause can cancel it.
                sudokuSolverTask = SolverTask.start(this, captureViewController, sudoku.getGrid(), sudoku.getDifficulty(), true, false, 0, 0, false, sl);
                break;
            }

            case MESSAGE_SUDOKU_SOLVED: {
                boolean successful = event.arg1() == 1;
                boolean uniqueSolution = event.arg2() == 1;
                new StringBuilder("handleMessage() called: MESSAGE_SUDOKU_SOLVED: ").append(state.name())
                        .append("/").append(successful).append("/").append(uniqueSolution);
                AppLog.debug("SudokuCapture");
                // The solution is applied to a copy, so sudoku keeps only the recognized givens
                // for saving, playing or export.
                SudokuGrid solution = sudoku.getGrid().copy(true, true);
                solution.applySolution();
                captureViewController.onSudokuSolved(solution, uniqueSolution);
                captureViewController.onCaptureTerminated(successful);
                // Capture ends here when solving is on. The action buttons now take effect.
                state = State.WAITING_FOR_INPUT;
                break;
            }

            case MESSAGE_EDIT_SUDOKU:
                new StringBuilder("handleMessage() called: MESSAGE_EDIT_SUDOKU: ").append(state.name());
                AppLog.debug("SudokuCapture");
                // With the external app chosen, the Sudoku goes out as an export intent. Otherwise
                // it is saved and its id opened in the editor. EXCLUDE_FROM_RECENTS keeps the
                // editor out of the recents list, and UPDATE_SUDOKU makes its return restart
                // capture.
                if (state == State.WAITING_FOR_INPUT) {
                    if (useSudoku10k) {
                        startSudoku10k(SudokuImportActivity.ImportAction.EDIT);
                        postEvent(CaptureEvent.Type.MESSAGE_RESTART_CAPTURE_PROCESS);
                    } else {
                        // store the Sudoku
                        final long sudokuId = saveSudoku();
                        // A negative id means nothing was stored (no result or no capture folder).
                        // Dismissing then simply restarts capture.
                        if (sudokuId >= 0) {
                            final Intent intent = new Intent(this, SudokuEditActivity.class);
                            intent.putExtra(SudokuEditActivity.EXTRA_SUDOKU_ID, sudokuId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivityForResult(intent, UPDATE_SUDOKU);
                            postEvent(CaptureEvent.Type.MESSAGE_RESTART_CAPTURE_PROCESS);
                        } else {
                            postEvent(CaptureEvent.Type.MESSAGE_DISMISS_SUDOKU);
                        }
                    }
                }
                break;

            case MESSAGE_PLAY_SUDOKU:
                new StringBuilder("handleMessage() called: MESSAGE_PLAY_SUDOKU: ").append(state.name());
                AppLog.debug("SudokuCapture");
                // Same flow as edit, but opens the play screen with the saved id.
                if (state == State.WAITING_FOR_INPUT) {
                    if (useSudoku10k) {
                        startSudoku10k(SudokuImportActivity.ImportAction.PLAY);
                        postEvent(CaptureEvent.Type.MESSAGE_RESTART_CAPTURE_PROCESS);
                    } else {
                        final long sudokuId = saveSudoku();

                        if (sudokuId >= 0) {
                            final Intent intent = new Intent(this, SudokuPlayActivity.class);
                            intent.putExtra(SudokuPlayActivity.extraSudokuId, sudokuId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivityForResult(intent, UPDATE_SUDOKU);
                            postEvent(CaptureEvent.Type.MESSAGE_RESTART_CAPTURE_PROCESS);
                        } else {
                            postEvent(CaptureEvent.Type.MESSAGE_DISMISS_SUDOKU);
                        }
                    }
                }
                break;

            case MESSAGE_EXPORT_SUDOKU:
                new StringBuilder("handleMessage() called: MESSAGE_EXPORT_SUDOKU: ").append(state.name());
                AppLog.debug("SudokuCapture");
                // Export needs a recognized result. Without one it falls back to dismissing, which
                // restarts capture.
                if (state == State.WAITING_FOR_INPUT) {
                    if (sudoku != null) {
                        startSudoku10k(SudokuImportActivity.ImportAction.IMPORT);
                        postEvent(CaptureEvent.Type.MESSAGE_RESTART_CAPTURE_PROCESS);
                    } else {
                        postEvent(CaptureEvent.Type.MESSAGE_DISMISS_SUDOKU);
                    }
                }
                break;

            case MESSAGE_SAVE_SUDOKU: {
                new StringBuilder("handleMessage() called: MESSAGE_SAVE_SUDOKU: ").append(state.name());
                AppLog.debug("SudokuCapture");
                // saveSudoku returns a non-negative id only when a capture folder existed, so the
                // folder check before the toast holds whenever this branch is reached.
                if (state == State.WAITING_FOR_INPUT) {
                    long id = saveSudoku();
                    if (id >= 0) {
                        if (sudokuDatabase.getCaptureFolder() != null) {
                            String s = getString(R.string.capture_toast_saved);
                            // The confirmation toast stays for 4000 ms while capture restarts
                            // underneath.
                            long duration = 4000L;
                            captureViewController.showToast("", s, duration);
                        }
                        postEvent(CaptureEvent.Type.MESSAGE_RESTART_CAPTURE_PROCESS);
                    } else {
                        postEvent(CaptureEvent.Type.MESSAGE_DISMISS_SUDOKU);
                    }
                }
                break;
            }

            case MESSAGE_DISMISS_SUDOKU:
                new StringBuilder("handleMessage() called: MESSAGE_DISMISS_SUDOKU: ").append(state.name());
                AppLog.debug("SudokuCapture");
                // Only a shown result can be dismissed. The restart then clears it and captures
                // again.
                if (state == State.WAITING_FOR_INPUT) {
                    postEvent(CaptureEvent.Type.MESSAGE_RESTART_CAPTURE_PROCESS);
                }
                break;

            case MESSAGE_SHOW_ERROR:
                new StringBuilder("handleMessage() called: MESSAGE_SHOW_ERROR_AND_EXIT: ").append(state.name());
                AppLog.debug("SudokuCapture");
                // The message text travels in the event object. Showing it also finishes the
                // activity.
                Helper.displayErrorMessageAndFinish(this, (String) event.obj(), true);
                break;
        }
    }

    // shows the camera overlay and the capture progress
    CaptureViewController captureViewController;

    // Camera Manager
    private CameraManager camMgr;

    /**
     * Any CameraException or RuntimeException from opening the driver shows an error and finishes
     * without starting the preview. The preview starts only after a successful open.
     */
    private void startCameraView(SurfaceHolder surfaceHolder) {
        try {
            // make CameraManager open the camera (throws an exception if camera is not available!)
            camMgr.openDriver(surfaceHolder);
        } catch (CameraException e) {
            AppLog.error("SudokuCapture", e.getMessage(), e);
            e.printStackTrace();
            Helper.displayErrorMessageAndFinish(this, getString(R.string.camera_exception, e.getMessage()), false);
            return;
        } catch (RuntimeException e) {
            AppLog.error("SudokuCapture", e.toString(), e);
            e.printStackTrace();
            Helper.displayErrorMessageAndFinish(this, getString(R.string.camera_exception, e.getMessage()), false);
            return;
        }

        // start the camera view itself
        camMgr.startPreview();
    }

    // Surface CallBack used in onResume
    private final SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

        // Only the first creation starts the camera and the capture. Later resumes with a living
        // surface take the path in onResume instead.
        public void surfaceCreated(SurfaceHolder holder) {
            AppLog.debug("SudokuCapture");
            if (!hasSurface) {
                hasSurface = true;
                startCameraView(holder);
                postEvent(CaptureEvent.Type.MESSAGE_START_CAPTURE_PROCESS);
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int i, int width, int height) {
            // Each size change posts a restart. This restarts the preview in CAMERA mode and
            // begins a new capture unless one is already retrieving an image.
            new StringBuilder("surfaceChanged() called (w/h): ").append(width).append("/").append(height);
            AppLog.debug("SudokuCapture");
            postEvent(CaptureEvent.Type.MESSAGE_RESTART_CAPTURE_PROCESS);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            AppLog.debug("SudokuCapture");
            // The callback is removed and the flag cleared, so the next onResume installs the
            // callback again and waits for a new surface.
            holder.removeCallback(this);
            hasSurface = false;
        }

    };

    /******************************************************************************
     ************************************ OCRING **********************************
     ******************************************************************************/

    // OCR Engine
    private OCREngine ocrEngine;

    /**
     * Builds an XML document holding one folder named CAPTURE_FOLDER with one Sudoku: the grid
     * from toGridString and a note containing the formatted current time. The grid and note are
     * inserted into the markup as they are. Requires sudoku to be non-null.
     */
    private Intent createExportIntent(SudokuImportActivity.ImportAction importAction) {
        String msg = getString(R.string.capture_sudoku_note, AppUtils.formatDate(System.currentTimeMillis()));

        String xml =
                "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" +
                        "<!DOCTYPE onegravitysudoku SYSTEM \"http://www.sudoku-format.example/sudoku.dtd\"><onegravitysudoku version=\"1\"><folder name=\"" +
                        CAPTURE_FOLDER + "\" difficulty=\"UNKNOWN\">" +
                        "<sudoku difficulty='UNKNOWN' data='" + sudoku.toGridString() + "' puzzle_note='" + msg +
                        "'/></folder></onegravitysudoku>";

        // The document travels in the import_data extra and the action name in import_action. The
        // custom MIME type selects which app can handle the ACTION_VIEW intent.
        return new Intent(Intent.ACTION_VIEW).setType("application/x-1gsudoku").putExtra("import_data", xml).putExtra("import_action", importAction.name()).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    }

    // opens Sudoku10k or, if it isn't installed, its store page
    private void startSudoku10k(SudokuImportActivity.ImportAction importAction) {
        // If no app accepts the export, the store page is tried. If that fails too, the call
        // returns silently with nothing opened.
        Intent intent = createExportIntent(importAction);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Uri uri = Uri.parse(SUDOKU10K_URI);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ignore) {
            }
        }
    }

    /**
     * @return the id of the inserted Sudoku or -1 for "nothing inserted / error"
     */
    private long saveSudoku() {
        // Stays -1 when there is no recognized Sudoku or no capture folder.
        long id = -1;

        if (sudoku != null) {
            // clean up old captures
            SudokuGame sudokuGame = sudokuDatabase.getFirstCapturedSudoku();
            if (sudokuGame != null) {
                sudokuDatabase.deleteSudoku(sudokuGame.getSudokuId());
            }

            // store the new Sudoku
            PuzzleStats folder = sudokuDatabase.getCaptureFolder();
            if (folder != null) {
                String capture = AppUtils.formatDate(System.currentTimeMillis());
                // The note carries the capture time and is set on the game object itself before it
                // is inserted.
                sudoku.setNotes(getString(R.string.capture_sudoku_note, capture));
                id = sudokuDatabase.insertSudoku(folder.getPuzzleId(), sudoku);
            }
        }

        return id;
    }

    // implements OCREngineListener
    public void onGridFound(Grid grid) {
        // The OCR callbacks below only pass progress to the overlay. onDigitsRecognized also keeps
        // the result and gives feedback.
        AppLog.debug("SudokuCapture");
        captureViewController.onGridFound(grid);
    }

    // implements OCREngineListener
    public void onDigitImagesFound() {
        AppLog.debug("SudokuCapture");
        captureViewController.onDigitImagesFound();
    }

    // implements OCREngineListener
    public void onDigitRecognized(Digit digit) {
        captureViewController.onDigitRecognized(digit);
    }

    // implements OCREngineListener
    public void onDigitsRecognized(TreeSet<Digit> digitSquares, SudokuGame sudoku) {
        AppLog.debug("SudokuCapture");
        // Stored result used by the solver, save, edit, play and export paths. It stays until the
        // next MESSAGE_START_CAPTURE_PROCESS clears it.
        this.sudoku = sudoku;
        captureViewController.onDigitsRecognized(digitSquares, sudoku);
        // Feedback comes as soon as the digits are known, before any solving.
        playBeepSoundAndVibrate();
        // Hands the recognized digit squares to Helper.printGrid.
        Helper.printGrid(digitSquares);
    }

    // implements OCREngineListener
    public void onOCRTerminated(boolean successful, OCRException exception) {
        // Success with solving on and a stored result leads to MESSAGE_SOLVE_SUDOKU while state
        // stays PROCESSING. Success otherwise goes straight to WAITING_FOR_INPUT. Failure with an
        // exception shows an error and finishes. Failure without one just restarts capture.
        AppLog.debug("SudokuCapture");
        captureViewController.onOCRTerminated(successful, exception);
        if (successful) {
            // solve the Sudoku;
            if (solveSudoku && sudoku != null) {
                // arg1 carries the success flag into the solver case, which passes it to
                // MESSAGE_SUDOKU_SOLVED.
                postEvent(CaptureEvent.Type.MESSAGE_SOLVE_SUDOKU, successful ? 1 : 0, 0);
            } else {
                captureViewController.onCaptureTerminated(successful);
                state = State.WAITING_FOR_INPUT;
            }
        } else {
            // show an error and exit, or restart without an exception
            captureViewController.onCaptureTerminated(successful);
            if (exception != null) {
                postEvent(CaptureEvent.Type.MESSAGE_SHOW_ERROR, getString(R.string.ocr_exception, exception.getMessage(this)));
            } else {
                postEvent(CaptureEvent.Type.MESSAGE_RESTART_CAPTURE_PROCESS);
            }
        }
    }

    /**************************************************************************
     ******************************* Sounds & Vibration ***********************
     **************************************************************************/

    private MediaPlayer.OnCompletionListener beepListener = new BeepListener();

    /**
     * Does nothing if a player already exists. It is rebuilt only after onStop has released it.
     */
    private void initBeepSound() {
        if (mediaPlayer == null) {
            // play the beep on the music stream
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor is closed once the player has its data source.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // Preparing here lets playBeepSoundAndVibrate call start() without further setup.
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On an IOException the player is dropped. playBeepSoundAndVibrate checks for
                // null, so capture then runs silently.
                mediaPlayer = null;
            }
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private static class BeepListener implements MediaPlayer.OnCompletionListener {
        /**
         * Rewinding after each play lets the next start() play the beep from the beginning.
         */
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.seekTo(0);
                } catch (IllegalStateException e) {
                    AppLog.error(getClass().getName(), e.getMessage(), e);
                }
            }
        }
    }

    /**
     * The beep needs both the setting and a prepared player. The vibration needs only its setting
     * and lasts VIBRATE_DURATION ms.
     */
    private void playBeepSoundAndVibrate() {
        if (beepWhenCaptured && mediaPlayer != null) {
            mediaPlayer.start();
        }

        if (vibrateWhenCaptured) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }


    /**
     * REAL_TIME recognizes auto-focused preview frames in a loop. CAMERA recognizes one full
     * picture per MESSAGE_TAKE_PICTURE. The constant names are stored in preferences and intent
     * extras.
     */
    public enum CaptureMode {
        REAL_TIME,
        CAMERA,
    }

    /**
     * The constant names are stored in the recognition_rate preference and the extra. Each
     * constant also carries an index, from 4 for HIGHEST down to 0 for LOWEST.
     */
    public enum RecognitionRate {
        HIGHEST(4),
        HIGHER(3),
        GOOD(2),
        LOWER(1),
        LOWEST(0);

        private int index;

        private RecognitionRate(int i) {
            index = i;
        }

        /**
         * Returns the number given to the constant, for example 2 for GOOD.
         */
        public final int getIndex() {
            return index;
        }

    }

}
