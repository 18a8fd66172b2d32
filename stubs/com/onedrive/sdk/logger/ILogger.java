/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): the SDK's logger.
 */
package com.onedrive.sdk.logger;

public interface ILogger {
    void setLoggingLevel(LoggerLevel level);
}
