/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): the drive.
 */
package com.onedrive.sdk.extensions;

public interface IDriveRequestBuilder {
    IItemRequestBuilder getItems(String id);

    IItemRequestBuilder getSpecial(String name);
}
