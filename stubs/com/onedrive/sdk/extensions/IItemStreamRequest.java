/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): a request on the content of an item.
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

public interface IItemStreamRequest {
    Item put(byte[] content) throws ClientException;
}
