/*
 * Drives the cloud sync setup screen as a user would: pick a provider row, press the second button
 * for Next and again for Connect, sign in, and read the texts and settings that result. Each test
 * gets its own temporary cloud folder through the cloud.folder property. The static provider slots
 * of CloudProviders are cleared before and after each test, so that they are loaded from that
 * test's own settings. Sign-in flows are played out by building the activities the screen started
 * from the intents it queued.
 */
package com.onegravity.sudoku.cloudsync.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.app.core.cloud2.CloudProviders;
import com.app.core.cloud2.ProviderSlot;
import com.app.core.cloud.CloudCredentials;
import com.app.core.snapshot.SnapshotSaver;
import com.cloud.host.DropboxSignInActivity;
import com.cloud.host.GoogleAccountPickerActivity;
import com.cloud.sync.snapshot.SnapshotLoader;
import com.dropbox.core.android.AuthActivity;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<CloudSyncActivity> controller;

    @Before
    public void setUp() throws Exception {
        System.setProperty("cloud.folder", folder.getRoot().getPath());
        // the slots are loaded again from this test's settings
        forgetProviders();
        // the sign-in result the Dropbox SDK keeps from an earlier test
        AuthActivity.result = null;
        // Granted up front so that the default flow passes the accounts check; the permission test
        // denies it again to see the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        controller = Robolectric.buildActivity(CloudSyncActivity.class).setup();
    }

    /** The providers of the slots are loaded again from the settings of the next test's app. */
    @After
    public void forgetProviders() throws Exception {
        Field slots = CloudProviders.class.getDeclaredField("slots");
        slots.setAccessible(true);
        // The field is private and static, so it is made accessible and null is written with no
        // instance.
        slots.set(null, null);
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
        // Idling runs the messages the click posted, such as page changes, before the caller reads
        // the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /** Choose a provider, Next, Connect. */
    private void connect(int providerRow) {
        // The click goes to the row's own control view, not to the row itself.
        controller.get().findViewById(providerRow).findViewById(R.id.control).performClick();
        // The same button serves as Next on the provider page and as Connect on the instructions
        // page, so it is pressed twice.
        click(R.id.button2);
        click(R.id.button2);
    }

    /** The Dropbox sign-in through the SDK's AuthActivity and the stand-in sign-in page. */
    private void signInToDropbox() {
        // The screen only queues the intent for the SDK's AuthActivity, so that activity is built
        // here from the intent taken off the application's queue.
        Intent auth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<AuthActivity> authController = Robolectric.buildActivity(AuthActivity.class, auth).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("www.dropbox.com", page.getData().getHost());
        Robolectric.buildActivity(DropboxSignInActivity.class, page).setup();
        // The intent that the sign-in page started carries the result back into the running
        // AuthActivity, which finishes once it has it.
        authController.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(authController.get().isFinishing());
        // back in the setup screen, which finishes the sign-in
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectingWithAProviderReachesTheConnectedPage() {
        connect(R.id.drop_box);
        assertEquals("Dropbox", text(R.id.instructions_title));
        signInToDropbox();

        assertTrue(text(R.id.connection_established_desc).contains("Dropbox"));
        assertEquals("DROPBOX", CloudProviders.getProviderName(ProviderSlot.ACTIVE));
        click(R.id.button2);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void syncOptionsAreStoredAndTheSwitchGreysOutTheRest() {
        controller.get().findViewById(R.id.drop_box).findViewById(R.id.control).performClick();
        // Choosing a provider alone enables the second button, so its disabled state at the end
        // comes from the switch.
        assertTrue(controller.get().findViewById(R.id.button2).isEnabled());
        controller.get().findViewById(R.id.provider_puzzles).findViewById(R.id.control).performClick();
        controller.get().findViewById(R.id.provider_switch).findViewById(R.id.control).performClick();

        assertFalse(SettingsStore.getBoolean(Setting.CLOUD_SYNC_PUZZLES_ENABLED));
        assertFalse(SettingsStore.getBoolean(Setting.CLOUD_SYNC_ENABLED));
        assertFalse(controller.get().findViewById(R.id.provider_settings).findViewById(R.id.control).isEnabled());
        assertFalse(controller.get().findViewById(R.id.button2).isEnabled());
    }

    @Test
    public void theAccountsPermissionIsAskedBeforeTheOneDriveInstructions() {
        // Denied here so that pressing Next for OneDrive has to ask for the accounts permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        controller.get().findViewById(R.id.one_drive).findViewById(R.id.control).performClick();
        click(R.id.button2);
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);
        // The instructions page is not shown yet; the screen waits for the permission result.
        assertNull(controller.get().findViewById(R.id.instructions_title));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Robolectric does not answer the request itself, so the grant is delivered by hand, after
        // the shadow also grants it so that a later permission check passes.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OneDrive", text(R.id.instructions_title));
    }

    @Test
    public void googleDriveSignsInWithThePickedAccountAndKeepsTheSnapshotsInItsFolder() throws Exception {
        connect(R.id.google_drive);
        // Connecting with Google Drive starts the account picker for a result, with request code
        // 301.
        ShadowActivity.IntentForResult picker = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(301, picker.requestCode);
        ActivityController<GoogleAccountPickerActivity> pick = Robolectric.buildActivity(GoogleAccountPickerActivity.class, picker.intent).setup();
        // The picker's result code and intent are handed back to the setup screen as if the picker
        // had returned.
        shadowOf(controller.get()).receiveResult(picker.intent, shadowOf(pick.get()).getResultCode(), shadowOf(pick.get()).getResultIntent());
        // Sleeps 50 ms and idles the main looper up to 600 times, about 30 seconds in all, and
        // stops as soon as the view of the connected page exists.
        for (int i = 0; i < 600 && controller.get().findViewById(R.id.connection_established_desc) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(text(R.id.connection_established_desc).contains("Google Drive"));
        assertTrue(SnapshotSaver.saveUserId());
        // The user id snapshot lands in a subfolder named after the provider, inside the temporary
        // cloud folder.
        assertEquals(1, new File(folder.getRoot(), "GOOGLE_DRIVE").listFiles().length);
        // The id is blanked so that the load must restore it from the snapshot.
        CloudCredentials.setUserId("");
        assertTrue(SnapshotLoader.loadUserId());
        assertTrue(CloudCredentials.getUserId().length() == 20);
    }

    @Test
    public void switchingTheProviderSignsTheOldOneOut() {
        connect(R.id.drop_box);
        signInToDropbox();
        // The first screen is destroyed; its Dropbox token stays in the cloud storage preferences.
        controller.pause().stop().destroy();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("cloud_storage_prefs", Activity.MODE_PRIVATE)
                .contains("access_token_DropboxProvider"));

        controller = Robolectric.buildActivity(CloudSyncActivity.class).setup();
        controller.get().findViewById(R.id.one_drive).findViewById(R.id.control).performClick();
        click(R.id.button2);
        assertEquals(android.view.View.VISIBLE, controller.get().findViewById(R.id.provider_change_container).getVisibility());
        click(R.id.button2);

        assertTrue(text(R.id.connection_established_desc).contains("OneDrive"));
        assertEquals("ONE_DRIVE", CloudProviders.getProviderName(ProviderSlot.ACTIVE));
        // The old token is gone after the switch, which means Dropbox was signed out.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("cloud_storage_prefs", Activity.MODE_PRIVATE)
                .getString("access_token_DropboxProvider", null));
    }
}
