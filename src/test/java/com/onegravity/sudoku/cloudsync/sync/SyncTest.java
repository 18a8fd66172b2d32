/*
 * Checks which sync operations the app schedules by reading the CloudSyncService intents among the
 * application shadow's started services. Some of these operations are run by calling
 * onHandleIntent directly against a temporary cloud folder. Static state that outlives a test,
 * namely the provider slots and the throttle registered on EventBus, is cleared before and after
 * each test. restart rebuilds the three provider singletons and reloads the slots, so that the
 * same settings and preferences are seen as if by a fresh process.
 */
package com.onegravity.sudoku.cloudsync.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alvania.storage.GoogleDriveStorage;
import com.app.core.cloud.CloudCredentials;
import com.app.core.cloud2.CloudProviders;
import com.app.core.cloud2.ProviderSlot;
import com.app.core.dropbox.DropboxProvider;
import com.app.core.snapshot.SnapshotSaver;
import com.cloud.sync.onedrive.OneDriveProvider;
import com.onegravity.sudoku.BaseActivity;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.onegravity.sudoku.cloudsync.sync.gcm.GCMReceiver;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/** When syncs run: after a new sign-in, on resume, on a push message. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public TemporaryFolder cloud = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        System.setProperty("cloud.folder", cloud.getRoot().getPath());
        forgetProviders();
        // Services started while the app was set up are dropped, so that nextSync sees only what
        // this test causes.
        shadowOf(app).clearStartedServices();
    }

    /**
     * The providers of the slots are loaded again from the settings of the next test's app, and
     * the throttle of a scheduled sync stops listening.
     */
    @After
    public void forgetProviders() throws Exception {
        Field slots = CloudProviders.class.getDeclaredField("slots");
        slots.setAccessible(true);
        slots.set(null, null);
        Field throttle = SyncScheduler.class.getDeclaredField("throttle");
        throttle.setAccessible(true);
        // A throttle exists only once a sync has been scheduled; it is unregistered so that it
        // does not receive the next test's events through the shared default EventBus.
        if (throttle.get(null) != null) {
            EventBus.getDefault().unregister(throttle.get(null));
            throttle.set(null, null);
        }
    }

    /** The operations of the next start of the sync service, null if there is none. */
    private SyncOperation[] nextSync() {
        Intent intent;
        // Consumes started services up to the first one for CloudSyncService; any other service is
        // skipped, and each call moves past what it returned.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (CloudSyncService.class.getName().equals(intent.getComponent().getClassName())) {
                // The extra comes back as an Object array, so its elements are copied into a
                // SyncOperation array for assertArrayEquals.
                Object[] ops = (Object[]) intent.getSerializableExtra("OPERATIONS");
                SyncOperation[] result = new SyncOperation[ops.length];
                System.arraycopy(ops, 0, result, 0, ops.length);
                return result;
            }
        }
        return null;
    }

    private static Intent sync(SyncOperation... operations) {
        return new Intent().putExtra("OPERATIONS", operations);
    }

    private void signInToOneDrive() {
        CloudProviders.selectProvider("ONE_DRIVE");
        // A throwaway activity is built only to give signIn the Activity it takes.
        CloudProviders.signIn(Robolectric.buildActivity(Activity.class).setup().get(), ProviderSlot.SELECTED);
    }

    @Test
    public void aNewSignInAdoptsTheUserIdInTheCloudOrPublishesItsOwn() {
        signInToOneDrive();
        // A new sign-in schedules exactly one operation, the user id sync.
        assertArrayEquals(new SyncOperation[] {SyncOperation.SYNC_USER_ID}, nextSync());

        // the first device finds no user id in the cloud and publishes its own
        new CloudSyncService().onHandleIntent(sync(SyncOperation.SYNC_USER_ID));
        File[] files = new File(cloud.getRoot(), "ONE_DRIVE").listFiles();
        assertEquals(1, files.length);
        // The name of the published file carries this device's client id.
        assertTrue(files[0].getName().startsWith("sudoku10k_identifier_" + CloudCredentials.getClientId()));
        String firstUserId = CloudCredentials.getUserId();

        // a device signing in later takes it over
        CloudCredentials.setUserId("ANOTHERDEVICESUSERID");
        // The same operation run again with a different local id shows that the id already in the
        // cloud wins.
        new CloudSyncService().onHandleIntent(sync(SyncOperation.SYNC_USER_ID));
        assertEquals(firstUserId, CloudCredentials.getUserId());
    }

    /**
     * A new process with the same app data: the providers are made anew (signed out, no client,
     * no credential), the slots are read from the settings, and the app starts.
     */
    private void restart() throws Exception {
        // Each provider's static instance is nulled and its static beginSignIn is invoked, so that
        // the next use works with a new object.
        for (Class<?> provider : new Class<?>[] {DropboxProvider.class, GoogleDriveStorage.class, OneDriveProvider.class}) {
            Field instance = provider.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            provider.getMethod("beginSignIn").invoke(null);
        }
        forgetProviders();
        CloudProviders.init();
    }

    /** Changes a setting; the sync service saves the settings then, as the change asks. */
    private static void changeSettingAndSync() {
        // Flipping the value makes sure there is a change, whatever the setting held before.
        SettingsStore.setBoolean(Setting.LEFTY_PLAYER, !SettingsStore.getBoolean(Setting.LEFTY_PLAYER), true);
        new CloudSyncService().onHandleIntent(sync(SyncOperation.SAVE_SETTINGS));
    }

    private int settingsSnapshots(String provider) {
        // Counts only the settings snapshots in the provider's subfolder; list returns null when
        // that folder does not exist, and this counts as zero.
        String[] names = new File(cloud.getRoot(), provider).list((dir, name) -> name.startsWith("sudoku10k_settings_"));
        return names == null ? 0 : names.length;
    }

    @Test
    public void afterARestartTheActiveProviderSignsInWithWhatItStoredAndSaves() throws Exception {
        signInToOneDrive();
        restart();
        assertTrue(CloudProviders.isSignedIn(ProviderSlot.ACTIVE));
        changeSettingAndSync();
        // One snapshot shows that the restored OneDrive sign-in was used for the save.
        assertEquals(1, settingsSnapshots("ONE_DRIVE"));

        // Google Drive: the account picked at its sign-in is on the device and stored; the token
        // is fetched anew
        AccountManager.get(app).addAccountExplicitly(new Account("user@gmail.com", "com.google"), null, null);
        app.getSharedPreferences("cloud_storage_prefs", Context.MODE_PRIVATE).edit()
                .putString("account_GoogleDriveStorage", "user@gmail.com").commit();
        // Only the active provider setting changes, so the next restart signs in to Google Drive
        // with the stored account.
        SettingsStore.setString(Setting.CLOUD_SYNC_PROVIDER_ACTIVE, "GOOGLE_DRIVE", true);
        restart();
        // Polls up to 200 times, 50 ms apart, for about 10 seconds in all, idling the main looper
        // each time until the slot is signed in.
        for (int i = 0; i < 200 && !CloudProviders.isSignedIn(ProviderSlot.ACTIVE); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        changeSettingAndSync();
        assertEquals(1, settingsSnapshots("GOOGLE_DRIVE"));
        // the next save replaces this device's earlier snapshot
        changeSettingAndSync();
        assertEquals(1, settingsSnapshots("GOOGLE_DRIVE"));
    }

    @Test
    public void anActiveProviderWithNothingStoredStaysSignedOutAndItsSaveEndsQuietly() throws Exception {
        SettingsStore.setString(Setting.CLOUD_SYNC_PROVIDER_ACTIVE, "GOOGLE_DRIVE", true);
        restart();
        assertFalse(CloudProviders.isSignedIn(ProviderSlot.ACTIVE));
        // Staying signed out starts no activity, so no sign-in screen opens.
        assertNull(shadowOf(app).getNextStartedActivity());
        changeSettingAndSync();
        // The save without a sign-in writes nothing, and since onHandleIntent returns normally,
        // nothing is thrown.
        assertEquals(0, settingsSnapshots("GOOGLE_DRIVE"));
    }

    @Test
    public void afterAStartWithAnActiveProviderResumingLoadsAtMostEveryTenSeconds() throws Exception {
        // The throttle's last-load times are static, so they are reset to 0 to let the first
        // resume load.
        for (String name : new String[] {"lastGamesLoad", "lastSettingsLoad"}) {
            Field last = SyncThrottle.class.getDeclaredField(name);
            last.setAccessible(true);
            last.set(null, 0L);
        }
        // a start of the app with a provider still active from an earlier run, its token stored
        app.getSharedPreferences("cloud_storage_prefs", Context.MODE_PRIVATE).edit()
                .putString("access_token_DropboxProvider", "token-user").commit();
        SettingsStore.setString(Setting.CLOUD_SYNC_PROVIDER_ACTIVE, "DROPBOX", true);
        // init picks up the active Dropbox slot together with its stored token.
        CloudProviders.init();

        EventBus.getDefault().post(new BaseActivity.ResumeEvent());
        // The first resume schedules both loads in a single service start.
        assertArrayEquals(new SyncOperation[] {SyncOperation.LOAD_GAMES, SyncOperation.LOAD_SETTINGS}, nextSync());
        EventBus.getDefault().post(new BaseActivity.ResumeEvent());
        // A second resume right after the first falls inside the throttle window and starts
        // nothing.
        assertNull(nextSync());
    }

    @Test
    public void aPushMessageForThisUserFromAnotherDeviceLoads() {
        GCMReceiver receiver = Robolectric.buildService(GCMReceiver.class).create().get();
        String user = CloudCredentials.getUserId();
        Bundle otherDevice = new Bundle();
        otherDevice.putString("1gravity_client_id", "OTHERDEV");
        Bundle thisDevice = new Bundle();
        // A message carrying this device's own client id is its own echo.
        thisDevice.putString("1gravity_client_id", CloudCredentials.getClientId());

        receiver.onMessageReceived("/topics/sync_games_" + user, otherDevice);
        assertArrayEquals(new SyncOperation[] {SyncOperation.LOAD_GAMES}, nextSync());
        receiver.onMessageReceived("/topics/sync_settings_" + user, otherDevice);
        assertArrayEquals(new SyncOperation[] {SyncOperation.LOAD_SETTINGS}, nextSync());

        receiver.onMessageReceived("/topics/sync_games_" + user, thisDevice);
        receiver.onMessageReceived("/topics/sync_games_someoneelse", otherDevice);
        receiver.onMessageReceived("not a topic", otherDevice);
        // An echo from this device, another user's topic and a sender that is not a topic start no
        // sync.
        assertNull(nextSync());
    }
}
