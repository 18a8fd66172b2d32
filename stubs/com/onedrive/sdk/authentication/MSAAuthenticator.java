/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): the Microsoft account sign-in; it signs in the user of the cloud.user property at once.
 */
package com.onedrive.sdk.authentication;

import com.cloud.host.CloudFolder;

public abstract class MSAAuthenticator implements IAuthenticator {
    private String user;

    public abstract String getClientId();

    public abstract String[] getScopes();

    public String login() {
        return user = CloudFolder.user();
    }

    public String getUser() {
        return user;
    }

    @Override
    public void logout() {
        user = null;
    }
}
