/*
 * Obtains an OAuth2 access token for a named Google account and checks it against a tokeninfo
 * endpoint before handing it out. getToken builds a credential with buildCredential, fetches a
 * token and passes it to isTokenValid, which sends it as a GET query and gives the JSON reply to
 * parseTokenInfo. If the first token fails the check, it is invalidated in the account manager,
 * and one more token is fetched and checked; a second failure raises GoogleAuthException.
 * buildCredential is also used on its own to create the credential that later backs the Drive
 * service.
 */
package com.alvania.storage;

import android.util.JsonReader;

import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.util.ExponentialBackOff;
import com.cloud.host.LoopbackServer;
import com.onegravity.sudoku.SudokuApplication;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

abstract class DriveAuth {

    /**
     * Only the app-data scope is requested, so the credential reaches the Drive space named
     * appDataFolder that the writer and the listing code use.
     */
    private static final String[] SCOPES = { "https://www.googleapis.com/auth/drive.appdata" };

    /**
     * Both token fetches and both checks block on the network and may throw, so callers run this
     * off the main thread, as the background task in GoogleDriveStorage does.
     */
    static String getToken(String accountName) throws IOException, GoogleAuthException {
        // Retrieve OAuth token information and ensure it's valid
        // Invalidate potentially expired token and retry once, just in case
        GoogleAccountCredential cred = buildCredential(accountName);
        String token = cred.getToken();
        if (!isTokenValid(token)) {
            GoogleAccountManager mgr = cred.getGoogleAccountManager();
            // Invalidating the rejected token stops the next getToken from handing back the same
            // cached value.
            mgr.invalidateAuthToken(token);
            token = cred.getToken();
            if (!isTokenValid(token)) {
                throw new GoogleAuthException("Invalid Authentication Token");
            }
        }
        return token;
    }

    private static boolean isTokenValid(String token) throws IOException {
        // The token is URL-encoded because it travels as a query parameter, and UTF-8 is named
        // explicitly instead of relying on a platform default.
        String url = LoopbackServer.url("oauth2/v1/tokeninfo") + "?access_token=" + URLEncoder.encode(token, "UTF-8");
        Request request = new Request.Builder().url(url).build();
        OkHttpClient httpClient = new OkHttpClient();
        // execute runs synchronously on the calling thread, and a non-2xx status does not throw,
        // so an error reply's body is parsed like any other.
        Response response  = httpClient.newCall(request).execute();
        ResponseBody responseBody = response.body();
        String jsonString = responseBody.string();
        StringReader reader = new StringReader(jsonString);

        return parseTokenInfo(reader);
    }

    /**
     * Parses Google's token info response and checks that the token was issued to this app and has not expired.
     */
    private static boolean parseTokenInfo(final Reader tokenInfoReader) throws IOException {
        JsonReader reader = null;
        String issuedTo = null;
        String error = null;
        String errorDescription = null;
        // Stays -1 when the reply has no expires_in field, which makes the expiry check below
        // fail.
        long expires = -1;
        try {
            reader = new JsonReader(tokenInfoReader);
            reader.beginObject();
            // Fields with no case of their own are skipped, and audience and scope are read only
            // to move the reader past them; a value of an unexpected JSON type makes the read
            // throw out of this method.
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("issued_to".equals(name)) {
                    issuedTo = reader.nextString();
                } else if ("audience".equals(name)) {
                    reader.nextString();
                } else if ("scope".equals(name)) {
                    reader.nextString();
                } else if ("expires_in".equals(name)) {
                    expires = reader.nextLong();
                } else if ("error".equals(name)) {
                    error = reader.nextString();
                } else if ("error_description".equals(name)) {
                    errorDescription = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            // Accepted only when issued_to equals the expected client id exactly and expires_in is
            // positive; for example, a matching issued_to with expires_in 3599 returns true, while
            // expires_in 0, or an error reply without issued_to, returns false.
            boolean isValid = issuedTo != null
                    && issuedTo.equals("YOUR_CLIENT_ID.apps.googleusercontent.com")
                    && expires > 0;
            if (isValid) {
                AppLog.logInfo("bluefinch");
                return true;
            }

            new StringBuilder("OAuth token is INVALID!, error = ").append(error).append(", error desc = ")
                    .append(errorDescription).append(", issued_to = ").append(issuedTo)
                    .append(", expires_in = ").append(expires);
            AppLog.logWarning("bluefinch");

        } finally {
            // Runs on the true path, the false path and the exception path, and closing the
            // JsonReader also closes the reader it wraps.
            AppUtils.closeQuietly(reader);
        }
        return false;
    }

    /**
     * Each call makes a new credential, with exponential back-off for retried requests; fetchToken
     * then checks the selected name and launches the account chooser when it is null or empty.
     */
    static GoogleAccountCredential buildCredential(String accountName) {
        return GoogleAccountCredential
                .usingOAuth2(SudokuApplication.getAppContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(accountName);
    }

}
