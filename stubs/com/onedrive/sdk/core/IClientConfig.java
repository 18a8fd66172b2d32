/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): the client configuration with its authenticators.
 */
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.logger.ILogger;

public interface IClientConfig {
    ILogger getLogger();

    MSAAuthenticator getAuthenticator();
}
