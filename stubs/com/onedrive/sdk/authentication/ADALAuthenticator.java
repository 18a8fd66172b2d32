/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): the Azure directory sign-in, never chosen here.
 */
package com.onedrive.sdk.authentication;

public abstract class ADALAuthenticator {
    public abstract String getClientId();

    protected abstract String getRedirectUrl();
}
