/*
 * Connects the app's cloud-provider abstraction to OneDrive. startAuth builds an SDK config from
 * an MSA and an ADAL authenticator and starts an interactive login. On success, SignInCallback
 * stores the built client in a shared AtomicReference, and every later operation reads the client
 * from there. listFiles pages through the children of the app-root folder and wraps each
 * non-folder item in OneDriveItem. createFile returns a OneDriveOutput bound to the current
 * client, and clearCredentials logs out and clears it.
 */
package com.cloud.sync.onedrive;

import android.app.Activity;
import android.util.Log;

import com.onedrive.sdk.authentication.ADALAuthenticator;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.IItemCollectionPage;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.logger.LoggerLevel;
import com.app.core.files.CloudFileInput;
import com.app.core.files.CloudFileWriter;
import com.app.core.cloud.FileKind;
import com.app.core.cloud2.BaseCloudProvider;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.microsoft.aad.adal.AuthenticationSettings;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import java.io.IOException;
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

    /**
     * Set on the first getInstance call; all provider state, including the signed-in client, lives
     * in this one object.
     */
    private static OneDriveProvider instance;
    /**
     * Holds the signed-in client. It is null until a successful sign-in and again after
     * clearCredentials. It is written from the SDK's sign-in callback.
     */
    private final AtomicReference<IOneDriveClient> client = new AtomicReference<>();

    /**
     * Returns the shared instance of OneDriveProvider, creating it on first use.
     */
    public static OneDriveProvider getInstance() {
        if (instance == null) {
            instance = new OneDriveProvider();
        }
        return instance;
    }

    /**
     * Returns the same shared instance; sign-in itself starts only through startAuth.
     */
    public static OneDriveProvider beginSignIn() {
        return getInstance();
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

        // A secret key for the ADAL library is set only when AppUtils.isJellyBeanMr2OrLater()
        // returns false; the key comes from the persisted seed in deriveKey.
        if (!AppUtils.isJellyBeanMr2OrLater()) {
            final byte[] authKey = deriveKey();
            AuthenticationSettings.INSTANCE.setSecretKey(authKey);
        }

        // Wraps the app callback so that the built client is stored before the app hears of
        // success.
        final ICallback<IOneDriveClient> callback2 = new SignInCallback(callback);
        final IClientConfig authenticator = DefaultClientConfig.createWithAuthenticators(mScopeConfig, mAuthConfig);
        // Only error-level messages from the SDK are logged.
        authenticator.getLogger().setLoggingLevel(LoggerLevel.Error);

        try {
            // The login completes asynchronously through callback2. Exceptions thrown while
            // starting it are caught here and reported as a failure instead.
            new OneDriveClient.Builder().fromConfig(authenticator).loginAndBuildClient(activity, callback2);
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
        // Returns false when nobody is signed in or when logout throws; after a failed logout the
        // client stays set.
        if (client.get() != null) {
            try {
                client.get().getAuthenticator().logout();
                // Cleared only after logout succeeds, so a failed logout leaves the session
                // usable.
                client.set(null);
                return true;
            } catch (ClientException e) {
                AppLog.logError("CloudSync");
            }
        }
        return false;
    }

    /**
     * return a list of all files in the app folder.
     */
    @Override
    public final List<? extends CloudFileInput> listFiles() throws IOException {
        List<OneDriveItem> files = new ArrayList<>();

        // Without a signed-in client an empty list is returned rather than an error.
        if (client != null && client.get() != null) {
            try {
                // Fetches the first page of the app-root children; each request blocks until the
                // server answers.
                IItemCollectionPage page = client.get().getDrive().getSpecial("approot").getChildren().buildRequest().get();

                // Runs until a page has no next-page link; files from every page end up in the one
                // list.
                while (page != null) {
                    // collect the files of the current page
                    addItemsFrom(files, page);
                    if (page.getNextPage() != null) {
                        // Load next page
                        page = page.getNextPage().buildRequest().get();
                    } else {
                        page = null;
                    }
                }

            } catch (ClientException e) {
                AppLog.logError("CloudSync");
                // An SDK failure on any page discards the files gathered so far and surfaces as
                // IOException.
                throw new IOException(e);
            }
        }
        return files;
    }

    private void addItemsFrom(List<OneDriveItem> files, IItemCollectionPage page) {
        for (Item item : page.getCurrentPage()) {
            // Items with no folder facet are files; folders are skipped, and each file is bound to
            // the current client.
            if (item.folder == null) {
                files.add(new OneDriveItem(client.get(), item));
            }
        }
    }

    /**
     * return a writer for a new file
     */
    @Override
    public final CloudFileWriter createFile(FileKind kind) {
        // If nobody is signed in, client.get() is null and the OneDriveOutput constructor throws
        // IllegalArgumentException.
        return new OneDriveOutput(client.get(), kind);
    }

    /**
     * derive an encryption key from a random seed
     */
    private static byte[] deriveKey() {
        // The seed is created once as a 32-character random string and saved, so later calls reuse
        // the same seed.
        String seed4OneDrive = SettingsStore.getString(Setting.CLOUD_SYNC_SEED4ONEDRIVE);
        if (seed4OneDrive.isEmpty()) {
            seed4OneDrive = AppUtils.randomString(32);
            SettingsStore.setString(Setting.CLOUD_SYNC_SEED4ONEDRIVE, seed4OneDrive, true);
        }

        byte[] key;
        try {
            // Asks for a 256-bit AES key, giving 32 encoded bytes.
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            sr.setSeed(seed4OneDrive.getBytes());
            keyGen.init(256, sr);
            key = keyGen.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException ignore) {
            // When AES or the "Crypto" provider is unavailable, the seed's raw bytes become the
            // key, so its length follows the seed's encoding.
            key = seed4OneDrive.getBytes();
        } catch (NoSuchProviderException ignore) {
            key = seed4OneDrive.getBytes();
        }
        return key;
    }

    /**
     * configure what the app requires from the user
     */
    private static final class ScopeConfig extends MSAAuthenticator {
        @Override
        public final String getClientId() {
            return "PLEASE FILL IN FOR EACH VARIANT";
        }

        @Override
        public final String[] getScopes() {
            // Requests access limited to the app folder plus offline access.
            return new String[]{"onedrive.appfolder", "wl.offline_access"};
        }
    }

    /**
     * authentication configuration
     */
    private static final class AuthConfig extends ADALAuthenticator {
        @Override
        public final String getClientId() {
            return "PLEASE FILL IN FOR EACH VARIANT";
        }

        @Override
        protected final String getRedirectUrl() {
            return "http://localhost";
        }
    }

    /**
     * An inner (non-static) class so that success can store the client in the enclosing provider.
     */
    private final class SignInCallback implements ICallback<IOneDriveClient> {

        private final Callback callback;

        SignInCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public final void failure(ClientException error) {
            AppLog.logException("CloudSync", "Could not sign in", error);
            callback.onFailure(error.getLocalizedMessage());
        }

        @Override
        public final void success(IOneDriveClient result) {
            IOneDriveClient client = result;
            // The client is stored before onSuccess runs, so listFiles and createFile called from
            // the app's handler already see it.
            OneDriveProvider.this.client.set(client);
            callback.onSuccess();
        }
    }
}
