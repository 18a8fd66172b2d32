/*
 * Stand-in for Dropbox's sign-in page (a host, not rebuilt here): it opens for the browser link
 * that the Dropbox SDK's AuthActivity starts, signs in the user named by CloudFolder.user() at
 * once and sends the SDK's redirect back with a token for that user.
 */
package com.cloud.host;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class DropboxSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri request = getIntent().getData();
        String user = CloudFolder.user();
        Uri redirect = Uri.parse("db-" + request.getQueryParameter("k") + "://1/connect").buildUpon()
                .appendQueryParameter("oauth_token", "oauth2:")
                .appendQueryParameter("oauth_token_secret", "token-" + user)
                .appendQueryParameter("uid", user)
                .appendQueryParameter("state", request.getQueryParameter("state"))
                .build();
        startActivity(new Intent(Intent.ACTION_VIEW, redirect));
        finish();
    }
}
