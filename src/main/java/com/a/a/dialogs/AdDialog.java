/*
 * Builds an alert dialog that shows an HTML page from the ads asset location in a WebView, with
 * buttons to hide it for good, postpone it, or optionally buy a product. newInstance stores the
 * upgrade flag, product key and asset path in the fragment arguments, and createDialog reads them
 * back when the dialog is built. Page links whose lowercased, trimmed URL begins with "purchase"
 * are never loaded; instead the text after the last colon is mapped to a product key and a
 * PurchaseEvent is posted. The Upgrade button reports purchases through the same event.
 */
package com.a.a.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import java.util.Locale;

/**
 * A Dialog that shows an advertisement.
 */
public final class AdDialog extends BaseDialog {

    /**
     * @param includeUpgrade true if the dialog should offer a purchase option (via the "Upgrade" button)
     * @param productKey     the key of the product to offer for purchase
     * @param assetPath      the path of the html file to display
     */
    public static AdDialog newInstance(boolean includeUpgrade, int productKey, String assetPath) {
        AdDialog dialog = new AdDialog();
        // Values go into the fragment arguments rather than fields because Android keeps arguments
        // when it recreates the fragment, so createDialog can read them back afterwards.
        Bundle args = new Bundle();
        args.putBoolean("includeUpgrade", includeUpgrade);
        args.putInt("productKey", productKey);
        args.putString("assetPath", assetPath);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected final Dialog createDialog(Context ctx, Bundle savedInstanceState) {
        // create the WebView that'll hold the ad
        final WebView webView = new WebView(ctx);
        webView.setId(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String gotoUrl) {
                boolean retVal = true;

                // Starting from an empty string lets a null URL fall through to the default
                // handling, since "" does not start with "purchase".
                String action = "";
                if (gotoUrl != null) {
                    action = gotoUrl.toLowerCase(Locale.ENGLISH).trim();
                }

                if (action.startsWith("purchase")) {
                    // lastIndexOf gives -1 without a colon, so index 0 means no product name and
                    // the key becomes -1; for "purchase:BuyNoAds " the action is
                    // "purchase:buynoads", index is 9, product is "buynoads" and the key is 1.
                    int index = action.lastIndexOf(":") + 1;
                    String product = (index == 0 ? "" : action.substring(index))
                            .toLowerCase(Locale.ENGLISH).trim();

                    // map the product name to its product key
                    // @formatter:off
                    int key = product.equals("buyall") ? 5 :
                            product.equals("buyextra") ? 3 :
                            product.equals("buyextra_gold") ? 4 :
                            product.equals("buynoads") ? 1 :
                            product.equals("buynoads_gold") ? 2 :
                                    -1 ;
                    // @formatter:on
                    String productId = AppInfo.getProductId(key);
                    // An event is posted only when an id is returned, but the link is reported as
                    // handled and never loaded either way, because retVal stays true.
                    if (productId != null) {
                        PurchaseEvent.publish(productId);
                    }

                } else {
                    // Any other link gets the stock WebViewClient decision on whether the WebView
                    // loads it itself.
                    retVal = super.shouldOverrideUrlLoading(webView, gotoUrl);
                }

                return retVal;
            }
        });

        View view = wrapWithMargins(webView, true);

        // @formatter:off
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle(R.string.dialog_sudoku10kad_title)
                .setView(view)
                .setNegativeButton(R.string.dialog_sudoku10kad_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // never show the dialog again
                        SettingsStore.setInt(Setting.SUDOKU10K_UPDATE_COUNTDOWN, Integer.MAX_VALUE,
                                true);
                    }
                })
                .setNeutralButton(R.string.dialog_sudoku10kad_later, null);
        // @formatter:on

        Bundle args = getArguments();
        boolean includeUpgrade = args.getBoolean("includeUpgrade");
        int productKey = args.getInt("productKey");
        // A product key of -1 is treated like no upgrade offer, so the dialog then shows only the
        // Never and Later buttons.
        if (includeUpgrade && productKey != -1) {
            // The id is looked up once while the dialog is built, and the listener posts that
            // captured value on each click.
            final String productId = AppInfo.getProductId(productKey);
            // @formatter:off
            builder.setPositiveButton(R.string.dialog_sudoku10kad_upgrade, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PurchaseEvent.publish(productId);
                }
            });
            // @formatter:on
        }

        // The URL is the ADS_ASSETS string with the asset path appended and no separator added, so
        // any slash must already be in one of the two parts.
        String assetPath = args.getString("assetPath");
        String baseUrl = SudokuApplication.getAppContext().getString(R.string.ADS_ASSETS);
        webView.loadUrl(baseUrl + assetPath);

        // Loading has only been requested at this point; the page renders asynchronously in the
        // WebView.
        return builder.create();
    }

}
