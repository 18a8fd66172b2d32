/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): a drive item; its raw object holds the download link.
 */
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

public class Item {
    public String id;
    public String name;
    public Folder folder;
    private final JsonObject rawObject = new JsonObject();

    public JsonObject getRawObject() {
        return rawObject;
    }
}
