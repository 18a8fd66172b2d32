/*
 * Connects the app to Google Drive as a cloud provider: it signs the user in, lists the files kept
 * in the Drive app-data space and creates writers for new ones. Sign-in starts at startAuth, which
 * calls fetchToken; when no account is stored, the account chooser opens, and the chosen account
 * comes back through onActivityResult, is saved in a preference, and fetchToken runs again. A
 * background task then checks a token through DriveAuth and either reports to the callback or
 * starts a recovery activity whose result also returns through onActivityResult. The credential
 * and the lazily built Drive service are shared by all later list and create calls, and
 * clearCredentials resets both.
 */
package com.alvania.storage;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.app.core.cloud2.BaseCloudProvider;
import com.app.core.files.CloudFileInput;
import com.app.core.files.CloudFileWriter;
import com.app.core.cloud.FileKind;
import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.AppLog;
import com.cloud.host.DriveServer;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Drive cloud storage integration
 */
public final class GoogleDriveStorage extends BaseCloudProvider {

    /**
     * Built lazily by prefs from the credential and reset together with it; while it cannot be
     * built, listing returns an empty list and createFile returns null.
     */
    private Drive drive;

    /**
     * Package-visible; created from the stored account by fetchToken and set to null by
     * clearCredentials, after which prefs cannot build a service.
     */
    GoogleAccountCredential credential;

    /**
     * Kept from startAuth so that results arriving later through onActivityResult can resume the
     * flow or report to the same caller.
     */
    private BaseCloudProvider.Callback callback;

    /**
     * The single shared instance keeps the credential and the callback across the activity round
     * trips of sign-in.
     */
    private static GoogleDriveStorage instance;

    /**
     * Only returns the shared instance; no sign-in step runs here.
     */
    public static GoogleDriveStorage beginSignIn() {
        if (instance == null) {
            instance = new GoogleDriveStorage();
        }
        return instance;
    }

    private GoogleDriveStorage() {
        super();
    }

    @Override
    public String getName() {
        return "GOOGLE_DRIVE";
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every request code is ignored unless a sign-in is in progress. The return value tells the
        // caller whether this provider consumed the result.
        if (!isSigningIn()) {
            return false;
        }

        switch (requestCode) {
            case 301: // account picker
                // data can be null, and a null intent or a missing account name is handled as no
                // account selected.
                String accountName = data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
                if (accountName != null) {
                    // The account is saved before the token fetch, so a later session finds it
                    // through readPref even if this fetch fails.
                    writePref("account", accountName);
                    credential.setSelectedAccountName(accountName);
                    if (callback != null) {
                        fetchToken(activity, callback);
                    }
                } else {
                    if (callback != null) callback.onFailure("No account selected");
                }
                return true;
            case 302: // authorization
                if (resultCode == Activity.RESULT_OK) {
                    if (callback != null) {
                        fetchToken(activity, callback);
                    }
                } else {
                    // A non-OK result here can come from the Play Services error dialog, which
                    // uses request code 302; the availability check decides whether to show the
                    // dialog again or report failure.
                    boolean playServicesErrorShown = false;
                    GoogleApiAvailability apiAvail = GoogleApiAvailability.getInstance();
                    int errorCode = apiAvail.isGooglePlayServicesAvailable(activity);
                    if (apiAvail.isUserResolvableError(errorCode)) {
                        showPlayServicesError(activity, errorCode); // this will warn the user about required Google Play Services
                        playServicesErrorShown = true;
                    }
                    if (!playServicesErrorShown && callback != null) {
                        callback.onFailure("Google Play Services not available");
                    }
                }
                return true;
            // fetchToken uses 303 for the intents of recoverable auth exceptions; on success, the
            // whole token fetch runs again.
            case 303: // recovery from an authorization error
                if (resultCode == Activity.RESULT_OK) {
                    if (callback != null) {
                        fetchToken(activity, callback);
                    }
                } else {
                    if (callback != null) callback.onFailure("Authorization denied");
                }
                return true;
            // Codes this provider did not start are not consumed, so the caller can pass them on.
            default:
                return false;
        }
    }

    @Override
    protected void startAuth(Activity activity, BaseCloudProvider.Callback callback) {
        this.callback = callback;
        fetchToken(activity, callback);
    }

    /**
     * Get credentials via OAuth2 and start up the Drive service (in a background thread).
     */
    private void fetchToken(Activity activity, BaseCloudProvider.Callback callback) {
        // Built once from the saved account; a name chosen later is set on this same object in
        // onActivityResult.
        if (credential == null) {
            credential = DriveAuth.buildCredential(readPref("account"));
        }

        String selectedAccountName = credential.getSelectedAccountName();
        // A null or empty name means no account is chosen yet. The chooser is launched (given an
        // activity) and the flow continues in onActivityResult under code 301.
        if (selectedAccountName != null && !selectedAccountName.isEmpty()) {
            // only a sign-in with an activity can show what recovers (none at start)
            final boolean recoverable = activity != null;
            // The token check runs in the background because DriveAuth.getToken makes blocking
            // network calls, and onPostExecute reports on the main thread.
            AsyncTask<Void, Void, Void> getTokenTask = new AsyncTask<Void, Void, Void>() {
                private Exception exception;

                @Override
                protected Void doInBackground(Void... params) {
                    return authenticate();
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Errors become user prompts only when an activity exists; for example, a
                    // UserRecoverableAuthIOException with an activity starts its intent under 303
                    // and leaves the callback for later, while without an activity it falls
                    // through to onFailure.
                    if (exception != null) {
                        if (recoverable) {
                            int connStatusCode = -1;
                            if (exception instanceof GooglePlayServicesAvailabilityIOException) {
                                GooglePlayServicesAvailabilityIOException playEx = (GooglePlayServicesAvailabilityIOException) exception;
                                connStatusCode = playEx.getConnectionStatusCode();
                                showPlayServicesError(activity, connStatusCode);
                                return;
                            } else if (exception instanceof UserRecoverableAuthIOException) {
                                UserRecoverableAuthIOException recEx = (UserRecoverableAuthIOException) exception;
                                Intent recIntent = recEx.getIntent();
                                activity.startActivityForResult(recIntent, 303);
                                return;
                            } else if (exception instanceof UserRecoverableAuthException) {
                                UserRecoverableAuthException recEx = (UserRecoverableAuthException) exception;
                                Intent recIntent = recEx.getIntent();
                                activity.startActivityForResult(recIntent, 303);
                                return;
                            }
                        }
                        callback.onFailure("Authorization failed: " + exception.getLocalizedMessage());
                    } else {
                        callback.onSuccess();
                    }
                }

                private Void authenticate() {
                    try {
                        // The returned token is not kept; only whether getToken throws matters,
                        // and any exception is stored for onPostExecute.
                        DriveAuth.getToken(credential.getSelectedAccountName());
                    } catch (Exception e) {
                        exception = e;
                    }
                    return null;
                }
            };
            getTokenTask.execute();
        } else if (activity == null) {
            callback.onFailure("No account selected");
        } else {
            activity.startActivityForResult(credential.newChooseAccountIntent(), 301);
        }
    }

    @Override
    protected boolean clearCredentials() {
        // With the saved account gone, the next fetchToken builds a credential with no selection
        // and shows the chooser again.
        removePref("account");
        credential = null;
        drive = null;
        return true;
    }

    @Override
    public List<? extends CloudFileInput> listFiles() {
        List<DriveFile> result = new ArrayList<>();

        // Nothing is listed when no credential exists, because prefs then returns null.
        Drive drive = prefs();
        if (drive != null) {
            try {
                String pageToken = null;
                // Pages are fetched until Drive returns no nextPageToken; the first request sends
                // a null token to start at the beginning.
                do {
                FileList files = this.drive.files().list()
                        .setSpaces("appDataFolder")
                        .setFields("nextPageToken, files(id, name, version)")
                        .setPageToken(pageToken)
                        .execute();
                for (File file : files.getFiles()) {
                    // A file whose DriveFile construction throws IllegalArgumentException is
                    // skipped, so one entry does not stop the listing.
                    try {
                        result.add(new DriveFile(drive, file));
                    } catch (IllegalArgumentException e) {
                        new StringBuilder("Ignoring file: ").append(file.getName());
                        AppLog.logWarning("bluefinch");
                    }
                }
                pageToken = files.getNextPageToken();
                } while (pageToken != null);
            } catch (IOException e) {
                AppLog.logException("bluefinch", e.getMessage(), e);
            }
        }

        return result;
    }

    @Override
    public CloudFileWriter createFile(FileKind fileKind) {
        // Returns null instead of a writer when there is no credential to build the service from.
        Drive drive = prefs();
        return drive != null ? new DriveWriter(drive, fileKind) : null;
    }

    /**
     * Return the cached Drive service, building it from the credential if necessary
     */
    private Drive prefs() {
        // The service is cached and is rebuilt only after clearCredentials has reset it and a
        // credential exists again.
        if (drive == null && credential != null) {
            HttpTransport transport = DriveServer.INSTANCE;
            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            drive = new Drive.Builder(transport, jsonFactory, credential)
                    .setApplicationName(AppInfo.getTitle())
                    .build();
        }
        return drive;
    }

    /**
     * Display an error dialog showing that Google Play Services is missing or out of date.
     */
    private void showPlayServicesError(final Activity activity, final int errorCode) {
        // runOnUiThread puts the dialog on the UI thread, whichever thread calls this method.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                GoogleApiAvailability apiAvail = GoogleApiAvailability.getInstance();
                // Request code 302 sends the dialog's result back to the authorization case of
                // onActivityResult.
                Dialog dialog = apiAvail.getErrorDialog(activity, errorCode, 302);
                dialog.show();
            }
        });
    }

}
