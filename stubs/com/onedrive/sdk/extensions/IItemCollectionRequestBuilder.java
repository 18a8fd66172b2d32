/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): the children of a folder.
 */
package com.onedrive.sdk.extensions;

public interface IItemCollectionRequestBuilder {
    IItemCollectionRequest buildRequest();

    IItemRequestBuilder byId(String id);
}
