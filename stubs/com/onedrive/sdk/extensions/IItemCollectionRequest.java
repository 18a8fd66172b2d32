/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): a request for the children of a folder.
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

public interface IItemCollectionRequest {
    IItemCollectionPage get() throws ClientException;
}
