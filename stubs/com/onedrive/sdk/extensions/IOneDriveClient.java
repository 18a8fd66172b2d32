/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): the signed-in client.
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.IAuthenticator;

public interface IOneDriveClient {
    IAuthenticator getAuthenticator();

    IDriveRequestBuilder getDrive();
}
