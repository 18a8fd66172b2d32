/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): one page of children.
 */
package com.onedrive.sdk.extensions;

import java.util.List;

public interface IItemCollectionPage {
    IItemCollectionRequestBuilder getNextPage();

    List<Item> getCurrentPage();
}
