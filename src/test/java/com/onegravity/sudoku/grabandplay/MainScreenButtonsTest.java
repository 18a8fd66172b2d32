/*
 * Robolectric tests of the main screen's buttons, each starting the app through MainScreen.start.
 * The first test clicks settings, help and camera on one activity and reads the activities started
 * for result. The camera is tried twice, first refused, then with the permission granted. The
 * second test runs the settings screen inside AppHost and checks that going back brings up a new
 * main screen.
 */
package com.onegravity.sudoku.grabandplay;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.onegravity.sudoku.AppHost;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.SudokuSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.onegravity.sudoku.grabandplay.MainScreen.dialog;
import static com.onegravity.sudoku.grabandplay.MainScreen.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera, settings and help buttons, and the camera permission when it is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenButtonsTest {

    @Test
    public void buttonsOpenTheirScreens() {
        SudokuGrabAndPlayActivity a = start(new AppHost());

        a.findViewById(R.id.startscreen_setting).performClick();
        // Settings is started for a result; only its class name is checked.
        assertEquals(SudokuSettingsActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

        a.findViewById(R.id.startscreen_help).performClick();
        // The help dialog is tagged with the help button's id.
        WebView help = dialog(a, R.id.startscreen_help).getDialog().findViewById(R.id.webView);
        assertEquals("file:///android_asset/help/help_main.html", shadowOf(help).getLastLoadedUrl());

        // refused: the system asks, the user says no, the app offers its settings page
        a.findViewById(R.id.startscreen_camera).performClick();
        // The denial is passed straight to onRequestPermissionsResult, as if the system prompt had
        // been answered.
        a.onRequestPermissionsResult(662, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        // The refusal dialog is found under the tag dialog builds from 123.
        AlertDialog refused = (AlertDialog) dialog(a, 123).getDialog();
        refused.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button opens the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        // granted: the capture screen opens
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted beforehand, the camera button goes straight to the capture
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.startscreen_camera).performClick();
        assertEquals(SudokuCaptureActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void leavingTheSettingsRestartsTheMainScreenSoTheChangesApply() {
        AppHost host = new AppHost();
        SudokuGrabAndPlayActivity a = start(host);
        a.findViewById(R.id.startscreen_setting).performClick();
        // After this, the settings screen must be on top.
        host.runUntilIdle(5000);
        assertTrue(host.top() instanceof SudokuSettingsActivity);
        host.top().onBackPressed();
        host.runUntilIdle(5000);
        // The old screen finishes, and a different main screen instance is on top.
        assertTrue(a.isFinishing());
        assertTrue(host.top() instanceof SudokuGrabAndPlayActivity && host.top() != a);
    }
}
