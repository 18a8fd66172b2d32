/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): a request on an item.
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

public interface IItemRequest {
    void delete() throws ClientException;
}
