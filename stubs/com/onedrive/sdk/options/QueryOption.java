/*
 * Stand-in for the OneDrive SDK (not served; the service is a host): a query option of a request.
 */
package com.onedrive.sdk.options;

public class QueryOption extends Option {
    public QueryOption(String name, String value) {
        super(name, value);
    }
}
