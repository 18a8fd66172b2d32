/*
 * Stand-in for the Google account picker (a host, not rebuilt here): it adds the Google account
 * of the cloud.user property to the device's accounts and returns it as the picked one.
 */
package com.cloud.host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class GoogleAccountPickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = CloudFolder.user() + "@gmail.com";
        AccountManager.get(this).addAccountExplicitly(new Account(name, "com.google"), null, null);
        setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
        finish();
    }
}
