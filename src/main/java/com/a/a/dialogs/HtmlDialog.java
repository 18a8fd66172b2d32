/*
 * Shows a web page inside a dialog. newInstance stores the URL in the arguments, and createDialog
 * loads it into a zoomable WebView with the layout's own OK and Back buttons. A WebViewClient
 * keeps Back enabled only while the page history allows going back. It passes market, http and
 * mailto links to other apps through ACTION_VIEW intents instead of loading them in place.
 */
package com.a.a.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.onegravity.sudoku.grabandplay.free2.R;

public final class HtmlDialog extends BaseDialog {

    public static HtmlDialog newInstance(String url) {
        HtmlDialog frag = new HtmlDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected final Dialog createDialog(Context context, Bundle savedInstanceState) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View customView = inflater.inflate(R.layout.html, null);
        final WebView webView = (WebView) customView.findViewById(R.id.webView);
        webView.getSettings().setSupportZoom(true);
        // The builder adds no buttons, so the layout's OK button below is what closes the dialog.
        final Dialog dialog = new AlertDialog.Builder(context).setView(customView).create();

		final Button buttonOk = (Button) customView.findViewById(R.id.buttonHTMLOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try { dialog.dismiss(); } catch (Exception e) {}
			}
		});
		
		final Button b = (Button) customView.findViewById(R.id.buttonHTMLBack);
        b.setText(R.string.button_back);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try { if (webView.canGoBack()) webView.goBack(); } catch (Exception e) {}
				// Checked again after going back, so the button turns itself off once the first
				// page in the history is reached.
				b.setEnabled(webView.canGoBack());
			}
		});
        b.setEnabled(webView.canGoBack());

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(webView, url);
				b.setEnabled(webView.canGoBack());
				// Requests a new layout pass once the page is loaded, since the content may have
				// changed size.
				customView.requestLayout();
			}

            @SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
				// A null URL becomes empty, matches none of the prefixes and falls through to the
				// default handling.
				String trimmed = (url != null) ? url.trim() : "";
				if (trimmed.startsWith("market")) {
					Uri uri = Uri.parse(trimmed);
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
					try {
						dialog.getContext().startActivity(intent);
					} catch (Exception e) {}
					// Market links always count as handled, even when no app could open them, so
					// the WebView never loads them itself.
					result = true;
				} else if (trimmed.startsWith("http") || trimmed.startsWith("mailto")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
					try {
						dialog.getContext().startActivity(intent);
						// Links starting with http, which includes https, count as handled only if
						// an activity started; otherwise false lets the WebView load them.
						result = true;
					} catch (Exception e) {}
				} else {
		            result = super.shouldOverrideUrlLoading(webView, url);
		        }
		        return result;
            }
		});
		
		webView.loadUrl(getArguments().getString("url"));

        return dialog;
	}
}
