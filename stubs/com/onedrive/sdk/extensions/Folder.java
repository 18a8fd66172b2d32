/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): the folder facet of an item.
 */
package com.onedrive.sdk.extensions;

public class Folder {
}
