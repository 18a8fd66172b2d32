/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): an item.
 */
package com.onedrive.sdk.extensions;

public interface IItemRequestBuilder {
    IItemRequest buildRequest();

    IItemCollectionRequestBuilder getChildren();

    IItemStreamRequestBuilder getContent();
}
