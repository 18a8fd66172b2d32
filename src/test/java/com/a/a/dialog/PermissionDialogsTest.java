/*
 * Robolectric test that subscribes itself to the default EventBus and records the Result of every
 * PermissionResult event. Each click shows a dialog in a new activity, runs the main looper,
 * presses one button, and runs the looper again. After four clicks the recorded results must match
 * the expected list in order, and the subscriber is removed even when a click throws.
 */
package com.a.a.dialog;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.app.core.permission.PermissionResult;
import com.onegravity.sudoku.grabandplay.free2.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.app.core.permission.PermissionResult.Result.DENIED;
import static com.app.core.permission.PermissionResult.Result.GRANTED;
import static com.app.core.permission.PermissionResult.Result.RATIONALE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The permission dialogs' buttons reach the screens as PermissionResults. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogsTest {

    /**
     * Filled by onEvent in the order the events arrive; the final assertion compares against this
     * order.
     */
    private final List<PermissionResult.Result> results = new ArrayList<>();

    @Subscribe
    public void onEvent(PermissionResult result) {
        results.add(result.getResult());
    }

    private void click(DialogFragment dialog, int button) {
        // A new activity for each click keeps earlier dialogs out of the way.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        // Idling runs the fragment transaction, so the dialog exists before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling again lets the click's handlers and any posted event run before the next dialog
        // opens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void retryDenyOkAndSettings() {
        // Registering inside the test and unregistering in finally keeps this subscriber off the
        // shared default bus for other tests.
        EventBus.getDefault().register(this);
        try {
            click(PermissionRetryDialog.newInstance(R.string.permission_denied), DialogInterface.BUTTON_NEGATIVE);
            click(PermissionRetryDialog.newInstance(R.string.permission_denied), DialogInterface.BUTTON_POSITIVE);
            click(PermissionSettingsDialog.newInstance(R.string.permission_denied), DialogInterface.BUTTON_POSITIVE);
            click(PermissionSettingsDialog.newInstance(R.string.permission_denied), DialogInterface.BUTTON_NEUTRAL);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Expected: retry negative gives GRANTED, retry positive gives RATIONALE, settings
        // positive gives RATIONALE, settings neutral gives DENIED. The list equality demands
        // exactly one event per click.
        assertEquals(Arrays.asList(GRANTED, RATIONALE, RATIONALE, DENIED), results);
    }
}
