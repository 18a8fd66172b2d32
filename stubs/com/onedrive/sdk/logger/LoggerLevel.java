/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): the logging levels.
 */
package com.onedrive.sdk.logger;

public enum LoggerLevel {
    Error, Debug
}
