/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): the content of an item.
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.options.Option;

import java.util.List;

public interface IItemStreamRequestBuilder {
    IItemStreamRequest buildRequest(List<Option> options);
}
