package com.onegravity.sudoku.cloudsync.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.app.core.cloud2.CloudProviders;
import com.app.core.cloud2.ProviderSlot;
import com.cloud.host.DropboxSignInActivity;
import com.dropbox.core.android.AuthActivity;
import com.onegravity.sudoku.grabandplay.free2.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        Field slots = CloudProviders.class.getDeclaredField("slots");
        slots.setAccessible(true);
        slots.set(null, null);
        // the sign-in result the Dropbox SDK keeps from an earlier test
        AuthActivity.result = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        controller = Robolectric.buildActivity(CloudSyncActivity.class).setup();
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /** Choose a provider, Next, Connect. */
    private void connect(int providerRow) {
        controller.get().findViewById(providerRow).findViewById(R.id.control).performClick();
        click(R.id.button2);
        click(R.id.button2);
    }

    /** The Dropbox sign-in through the SDK's AuthActivity and the stand-in sign-in page. */
    private void signInToDropbox() {
        Intent auth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<AuthActivity> authController = Robolectric.buildActivity(AuthActivity.class, auth).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("www.dropbox.com", page.getData().getHost());
        Robolectric.buildActivity(DropboxSignInActivity.class, page).setup();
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
    public void switchingTheProviderSignsTheOldOneOut() {
        connect(R.id.drop_box);
        signInToDropbox();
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
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("cloud_storage_prefs", Activity.MODE_PRIVATE)
                .getString("access_token_DropboxProvider", null));
    }
}
