package com.cloud.sync.onedrive;

import android.app.Activity;
import android.util.Log;

import com.a.a.aa.e;
import com.a.a.ab.d;
import com.a.a.ab.f;
import com.a.a.ab.k;
import com.a.a.ab.n;
import com.a.a.ab.v;
import com.a.a.x.o;
import com.a.a.z.c;
import com.app.core.files.CloudFileInput;
import com.app.core.files.CloudFileWriter;
import com.app.core.cloud.FileKind;
import com.app.core.cloud2.BaseCloudProvider;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.microsoft.aad.adal.AuthenticationSettings;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.KeyGenerator;

/**
 * CloudProvider implementation for OneDrive.
 * startAuth authenticates the user
 * clearCredentials discards the signed-in client
 * listFiles returns the files in the app folder
 * createFile returns a writer for a new file
 */
public final class OneDriveProvider extends BaseCloudProvider {

    private static OneDriveProvider instance;
    private final AtomicReference<k> client = new AtomicReference<>();

    /**
     * Returns the shared instance of OneDriveProvider, creating it on first use.
     */
    public static OneDriveProvider getInstance() {
        if (instance == null) {
            instance = new OneDriveProvider();
        }
        return instance;
    }

    @Override
    public final String getName() {
        return "ONE_DRIVE";
    }

    /**
     * start the sign-in process by the user
     */
    @Override
    protected final void startAuth(Activity activity, final Callback callback) {
        ScopeConfig mScopeConfig = new ScopeConfig();
        AuthConfig mAuthConfig = new AuthConfig();

        if (!AppUtils.isJellyBeanMr2OrLater()) {
            final byte[] authKey = deriveKey();
            AuthenticationSettings.INSTANCE.setSecretKey(authKey);
        }

        final c callback2 = new SignInCallback(callback);
        final e authenticator = com.a.a.aa.c.a(mScopeConfig, mAuthConfig);
        authenticator.e().a(com.a.a.ae.c.Error);

        try {
            new v.a().a(authenticator).a(activity, callback2);
        } catch (Exception e) {
            Log.e("TAG", "Failed to sign-in", e);
            callback.onFailure("Failed to sign-in: " + e.getMessage());
        }
    }

    /**
     * sign out and discard the client
     *
     * @return true if the client was signed out, false otherwise
     */
    @Override
    protected final boolean clearCredentials() {
        if (client.get() != null) {
            try {
                client.get().a().e();
                client.set(null);
                return true;
            } catch (com.a.a.aa.b e) {
                AppLog.logError("CloudSync");
            }
        }
        return false;
    }

    /**
     * return a list of all files in the app folder.
     */
    @Override
    public final List<? extends CloudFileInput> listFiles() {
        List<OneDriveItem> files = new ArrayList<>();

        if (client != null && client.get() != null) {
            try {
                d page = client.get().b().b("approot").b().a().a();

                while (page != null) {
                    // collect the files of the current page
                    addItemsFrom(files, page);
                    if (page.a() != null) {
                        // Load next page
                        page = ((f) page.a()).a().a();
                    } else {
                        page = null;
                    }
                }

            } catch (com.a.a.aa.b e) {
                AppLog.logError("CloudSync");
            }
        }
        return files;
    }

    private void addItemsFrom(List<OneDriveItem> files, d page) {
        for (n item : page.b()) {
            if (item.e == null) {
                files.add(new OneDriveItem(client.get(), item));
            }
        }
    }

    /**
     * return a writer for a new file
     */
    @Override
    public final CloudFileWriter createFile(FileKind kind) {
        return new OneDriveOutput(client.get(), kind);
    }

    /**
     * derive an encryption key from a random seed
     */
    private static byte[] deriveKey() {
        String seed4OneDrive = SettingsStore.getString(Setting.CLOUD_SYNC_SEED4ONEDRIVE);
        if (seed4OneDrive.isEmpty()) {
            seed4OneDrive = AppUtils.randomString(32);
            SettingsStore.setString(Setting.CLOUD_SYNC_SEED4ONEDRIVE, seed4OneDrive, true);
        }

        byte[] key;
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            sr.setSeed(seed4OneDrive.getBytes());
            keyGen.init(256, sr);
            key = keyGen.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException ignore) {
            key = seed4OneDrive.getBytes();
        } catch (NoSuchProviderException ignore) {
            key = seed4OneDrive.getBytes();
        }
        return key;
    }

    /**
     * configure what the app requires from the user
     */
    private static final class ScopeConfig extends o {
        @Override
        public final String a() {
            return "PLEASE FILL IN FOR EACH VARIANT";
        }

        @Override
        public final String[] b() {
            return new String[]{"onedrive.appfolder", "wl.offline_access"};
        }
    }

    /**
     * authentication configuration
     */
    private static final class AuthConfig extends com.a.a.x.b {
        @Override
        public final String a() {
            return "PLEASE FILL IN FOR EACH VARIANT";
        }

        @Override
        protected final String b() {
            return "http://localhost";
        }
    }

    private final class SignInCallback implements c {

        private final Callback callback;

        SignInCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public final void a(com.a.a.aa.b error) {
            AppLog.logException("CloudSync", "Could not sign in", error);
            callback.onFailure(error.getLocalizedMessage());
        }

        @Override
        public final void a(Object result) {
            k client = (k) result;
            OneDriveProvider.this.client.set(client);
            callback.onSuccess();
        }
    }
}
