/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): the signed-in session.
 */
package com.onedrive.sdk.authentication;

import com.onedrive.sdk.core.ClientException;

public interface IAuthenticator {
    void logout() throws ClientException;
}
