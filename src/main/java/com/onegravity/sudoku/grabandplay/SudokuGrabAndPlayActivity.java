/*
 * Start screen that sizes its five image buttons from the measured layout and shows either play or
 * resume, depending on the state of the first captured sudoku in FolderStore. Clicks lead to
 * capture, play, help or settings, and the camera path first checks the camera permission.
 * openCaptureScreen either starts the capture activity at once or starts a permission request. The
 * outcome then returns as a sticky PermissionEvent or a PermissionResult over EventBus, which is
 * registered only between onResume and onPause. Returning from settings replaces this activity
 * with a fresh instance.
 */
package com.onegravity.sudoku.grabandplay;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import com.database.folders.FolderStore;
import com.a.a.dialog.PermissionRetryDialog;
import com.a.a.dialog.PermissionSettingsDialog;
import com.a.a.dialogs.AboutDialog;
import com.a.a.dialogs.ChangeLog;
import com.a.a.dialogs.HtmlDialog;
import com.a.a.dialogs.ReleaseNotesDialog;
import com.a.a.dialogs.StatisticsDialog;
import com.app.core.grid.SudokuGame;
import com.app.core.permission.PermissionResult;
import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.BaseActivity;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.grabandplay.ocr.OCREngine;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.onegravity.sudoku.setting.SudokuSettingsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.onegravity.sudoku.BaseActivity.PermissionEvent.PermissionState.DENIED;
import static com.onegravity.sudoku.BaseActivity.PermissionEvent.PermissionState.GRANTED;
import static com.onegravity.sudoku.BaseActivity.PermissionEvent.PermissionState.RATIONALE;

public class SudokuGrabAndPlayActivity extends BaseActivity {

    /**
     * Request codes matched in onActivityResult; play and capture both use RESULT_ANIMATION, so
     * each plays the zoom transition on return.
     */
    private static final int RESULT_ANIMATION = 0;
    private static final int RESULT_SETTINGS = 1;

    /**
     * The only permission this screen checks; PermissionEvents for other permissions are ignored.
     */
    private static final String PERMISSION = Manifest.permission.CAMERA;

    /**
     * Recreated in every onStart and read by the click listener and handleViewVisibility, which
     * runs in onResume after onStart.
     */
    private FolderStore savedGameManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsStore.setBoolean(Setting.USE_INTERSTITIALS, false, true);
        AppUtils.initActivity(this, true);
        setContentView(R.layout.startscreen_with_toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        OCREngine.loadCharacterRecognition(this);

        AppUtils.updateAds(this, false);

        setTitle(AppInfo.getTitle() + " V3.10");

        // the release notes are shown after an update, until they are confirmed
        if (savedInstanceState == null && new ChangeLog(this).isFirstRun()) {
            openDialogFragment(R.id.menu_item_release_notes, new ReleaseNotesDialog());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.initActivity(this, false);
        // Must exist before onResume calls handleViewVisibility, which reads the first captured
        // sudoku from it.
        savedGameManager = new FolderStore();

        // the buttons are sized once the layout has been measured
        final View view = findViewById(R.id.startscreen);
        final ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Sizes come from the shorter side, e.g. portrait width 1080 px at density 3 gives
                // a button of 1080/5 + 90 = 306 px and a text size of 18 + 1080/144 = 25.5.
                // TextView.setTextSize(float) treats that text size as sp.
                DisplayMetrics metrics = AppUtils.getDisplayMetrics();
                float width = view.getWidth();
                float height = view.getHeight();
                // A square view is not portrait, so the height branch runs, which gives the same
                // numbers.
                boolean isPortrait = width < height;

                // layout buttons
                float button_size_px;
                float text_size_px;
                if (isPortrait) {
                    button_size_px = width / 5.0f + 30.0f * metrics.density;
                    text_size_px = 18.0f + width / (48.0f * metrics.density);
                } else {
                    button_size_px = height / 5.0f + 30.0f * metrics.density;
                    text_size_px = 18.0f + height / (48.0f * metrics.density);
                }
                initButton(R.id.startscreen_camera, button_size_px, R.id.startscreen_camera_text, text_size_px);
                initButton(R.id.startscreen_play, button_size_px, R.id.startscreen_play_text, text_size_px);
                initButton(R.id.startscreen_resume, button_size_px, R.id.startscreen_resume_text, text_size_px);
                initButton(R.id.startscreen_setting, button_size_px, R.id.startscreen_setting_text, text_size_px);
                initButton(R.id.startscreen_help, button_size_px, R.id.startscreen_help_text, text_size_px);

                //noinspection deprecation
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Gives the button the shared click listener and a square size rounded to whole pixels, e.g.
     * 306.4 becomes 306.
     */
    private void initButton(int id, float button_size_px, int text_id, float text_size_px) {
        ImageButton button = findViewById(id);
        button.setOnClickListener(onClickListener);
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        layoutParams.height = Math.round(button_size_px);
        layoutParams.width = Math.round(button_size_px);
        button.setLayoutParams(layoutParams);
        TextView textView = findViewById(text_id);
        textView.setTextSize(text_size_px);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here means a sticky PermissionEvent posted while paused is delivered as soon
        // as the screen resumes.
        EventBus.getDefault().register(this);
        // When the theme changed, the activity restarts and the ad and visibility setup is skipped
        // for this instance.
        if (!AppUtils.restartIfThemeChanged(this)) {
            AppUtils.initActivity(this, false);
            AppUtils.resumeAd(this);
            handleViewVisibility();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.pauseAd(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.destroyAd(this);
        AppUtils.unbindDrawables(this, R.id.startscreen);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    // event bus listeners

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(PermissionEvent event) {
        // Events for other permissions are neither handled nor removed.
        if (PERMISSION.equals(event.getPermission())) {
            // Without the removal, the sticky event would be delivered again on the next
            // registration in onResume and would act a second time, e.g. starting capture again.
            EventBus.getDefault().removeStickyEvent(event); // remove sticky broadcast
            switch (event.getCode()) {
            case GRANTED:
                startCaptureActivity();
                break;
            case RATIONALE:
                // RATIONALE offers a retry dialog, while DENIED below shows a dialog that points
                // to the system settings.
                openDialogFragment(124, PermissionRetryDialog.newInstance(R.string.permission_denied_camera));
                break;
            case DENIED:
                openDialogFragment(123, PermissionSettingsDialog.newInstance(R.string.permission_denied_camera_ultimate));
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PermissionResult result) {
        // Clears the in-progress flag first, so openCaptureScreen can start a new request.
        endPermissionsInProcess();
        if (result.getResult() == PermissionResult.Result.GRANTED) {
            // GRANTED goes through openCaptureScreen, which checks the permission again before
            // starting capture.
            openCaptureScreen();
        } else if (result.getResult() == PermissionResult.Result.RATIONALE) {
            setUserDeniedPermissionAfterRationale(PERMISSION);
        } else if (result.getResult() == PermissionResult.Result.DENIED) {
            // Opens the system details page for this package, e.g. "package:" followed by
            // getPackageName(). The result returns with REQUEST_OPEN_SETTINGS, which only the
            // superclass handles.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivityForResult(intent, REQUEST_OPEN_SETTINGS);
        }
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.startscreen_camera) {
                openCaptureScreen();
            } else if (id == R.id.startscreen_resume || id == R.id.startscreen_play) {
                Intent intent = new Intent();
                // Play and resume both open the same first captured sudoku by its id, the one
                // handleViewVisibility used to choose which button to show.
                SudokuGame sudoku = savedGameManager.getFirstCapturedSudoku();
                if (sudoku != null) {
                    intent.setClass(SudokuGrabAndPlayActivity.this, SudokuPlayActivity.class);
                    intent.putExtra(SudokuPlayActivity.extraSudokuId, sudoku.getSudokuId());
                }
                // The play screen is started with RESULT_ANIMATION, so the zoom transition
                // also plays on return.
                startActivityForResult(intent, RESULT_ANIMATION);
                AppUtils.playZoomTransition(SudokuGrabAndPlayActivity.this);
            } else if (id == R.id.startscreen_help) {
                HtmlDialog helpDialog = HtmlDialog.newInstance(AppInfo.getHelpAssetsPath() + "help_main.html");
                openDialogFragment(id, helpDialog);
            } else if (id == R.id.startscreen_setting) {
                Intent intent = new Intent(SudokuGrabAndPlayActivity.this, SudokuSettingsActivity.class);
                startActivityForResult(intent, RESULT_SETTINGS);
                AppUtils.playZoomTransition(SudokuGrabAndPlayActivity.this);
            }
        }
    };

    private void openCaptureScreen() {
        // Without the permission, a request starts unless one is already running, and the method
        // returns either way. Capture then starts from the permission event handlers.
        if (!hasPermission(PERMISSION)) {
            if (!requestPermissionsInProcess()) {
                checkPermissions(PERMISSION);
            }
            return;
        }
        startCaptureActivity();
    }

    /*
     * Start the activity that takes a picture of a Sudoku, reads and interprets the picture, 
     * locates the characters, converts the whole thing into a Sudoku and returns it for play here.
     */
    private void startCaptureActivity() {
        Intent intent = new Intent(this, SudokuCaptureActivity.class);
        startActivityForResult(intent, RESULT_ANIMATION);
        AppUtils.playZoomTransition(this);
    }

    //
    // Options menu
    //

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass runs first, so its menu items come before menu_main's.
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean handled = true;
        if (id == R.id.menu_item_statistics) {
            openDialogFragment(id, StatisticsDialog.newInstance());
        } else if (id == R.id.menu_item_about) {
            openDialogFragment(id, new AboutDialog());
        } else if (id == R.id.menu_item_release_notes) {
            openDialogFragment(id, new ReleaseNotesDialog());
        } else {
            // Items not listed here fall back to the superclass, whose return value is passed on.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than these two get only the superclass handling.
        switch (requestCode) {
        case RESULT_ANIMATION:
            AppUtils.playZoomTransition(this);
            break;

        case RESULT_SETTINGS:
            // start the main activity, this will pick up any changes to the
            // settings
            startActivity(getIntent());
            AppUtils.playZoomTransition(this);
            finish();
            break;
        }
    }


    /**
     * Maps the first captured sudoku to one of three states: none hides both buttons, NOT_PLAYED
     * shows play, and any other state shows resume.
     */
    private void handleViewVisibility() {
        ImageButton play = findViewById(R.id.startscreen_play);
        TextView play_text = findViewById(R.id.startscreen_play_text);
        ImageButton resume = findViewById(R.id.startscreen_resume);
        TextView resume_text = findViewById(R.id.startscreen_resume_text);

        SudokuGame data = savedGameManager.getFirstCapturedSudoku();

        // no captured sudoku - hide play and resume
        if (data == null) {
            // Play turns INVISIBLE and keeps its space, while resume turns GONE and takes none.
            play.setVisibility(View.INVISIBLE);
            play_text.setVisibility(View.INVISIBLE);
            resume.setVisibility(View.GONE);
            resume_text.setVisibility(View.GONE);
        } else

            // sudoku not played yet - show play
            if (data.getState() == SudokuGame.State.NOT_PLAYED) {
                play.setVisibility(View.VISIBLE);
                play_text.setVisibility(View.VISIBLE);
                resume.setVisibility(View.GONE);
                resume_text.setVisibility(View.GONE);
            } else

                // game in progress - show resume
                {
                    play.setVisibility(View.GONE);
                    play_text.setVisibility(View.GONE);
                    resume.setVisibility(View.VISIBLE);
                    resume_text.setVisibility(View.VISIBLE);
                }
    }
}
