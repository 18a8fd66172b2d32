/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): the Microsoft account sign-in; it signs in the user of the cloud.user property at once.
 * The session is kept in the app's data, so that a later start signs in again without a screen.
 */
package com.onedrive.sdk.authentication;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.cloud.host.CloudFolder;

public abstract class MSAAuthenticator implements IAuthenticator {
    private String user;

    public abstract String getClientId();

    public abstract String[] getScopes();

    public String login() {
        user = CloudFolder.user();
        session().edit().putString("user", user).apply();
        return user;
    }

    /** The user of the session kept from an earlier sign-in, null if there is none. */
    public String loginSilent() {
        return user = session().getString("user", null);
    }

    public String getUser() {
        return user;
    }

    @Override
    public void logout() {
        user = null;
        session().edit().remove("user").apply();
    }

    private static SharedPreferences session() {
        return ActivityThread.currentApplication().getSharedPreferences("onedrive_session", Context.MODE_PRIVATE);
    }
}
