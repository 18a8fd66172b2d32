/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): the result of an asynchronous call.
 */
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

public interface ICallback<T> {
    void success(T result);

    void failure(ClientException ex);
}
