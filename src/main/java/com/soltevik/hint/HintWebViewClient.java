/*
 * Opens links clicked in hint text outside the WebView: URLs starting with market, http or mailto
 * go to an ACTION_VIEW intent started from the activity, and all others get the WebView's default
 * handling.
 */
package com.soltevik.hint;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * Custom WebViewClient that opens links/buttons within the help text in a new Activity
 */
public final class HintWebViewClient extends WebViewClient {

    /**
     * Holding the activity weakly keeps the WebView from keeping it alive; if it is gone, the
     * click is consumed and nothing starts.
     */
    private final WeakReference<Activity> activityRef;

    HintWebViewClient(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Lower-casing and trimming are used only for the prefix test; the untouched url is what
        // gets parsed.
        String temp = (url != null ? url.toLowerCase().trim() : "");
        if (temp.startsWith("market") || temp.startsWith("http") || temp.startsWith("mailto")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                // If starting the activity throws, returning false lets the WebView load the URL
                // itself.
                return false;
            }
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
