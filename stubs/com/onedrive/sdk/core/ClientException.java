/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): the error of an SDK call.
 */
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
