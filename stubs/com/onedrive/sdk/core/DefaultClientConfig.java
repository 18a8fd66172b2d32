/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): makes the client configuration.
 */
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.ADALAuthenticator;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.logger.ILogger;
import com.onedrive.sdk.logger.LoggerLevel;

public final class DefaultClientConfig {
    private DefaultClientConfig() {}

    /**
     * Unlike the SDK, adal is ignored and the logger only stores its level, logging nothing.
     */
    public static IClientConfig createWithAuthenticators(final MSAAuthenticator msa, ADALAuthenticator adal) {
        final ILogger logger = new ILogger() {
            private LoggerLevel level = LoggerLevel.Debug;

            @Override
            public void setLoggingLevel(LoggerLevel level) {
                this.level = level;
            }
        };
        return new IClientConfig() {
            @Override
            public ILogger getLogger() {
                return logger;
            }

            @Override
            public MSAAuthenticator getAuthenticator() {
                return msa;
            }
        };
    }
}
