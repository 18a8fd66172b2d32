/*
 * Builds the about dialog. It inflates the about layout and fills the version line with a fixed
 * version string and the email line with the app email resource. It then wraps the layout in an
 * alert dialog titled from AppInfo with a single OK button.
 */
package com.a.a.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.util.AppInfo;

public final class AboutDialog extends BaseDialog {

    @Override
    protected final Dialog createDialog(Context context, Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = inflater.inflate(R.layout.about, null);

        // Versions section
        TextView textVersion = (TextView) customView.findViewById(R.id.about_version);
        // The version shown is this literal rather than the installed package's version, so it
        // changes only when this string does.
        String version = "3.10";
        textVersion.setText(context.getString(R.string.about_version, version));

        // Email section
        TextView textEmail = (TextView) customView.findViewById(R.id.about_email);
        String email = context.getString(R.string.app_email);
        textEmail.setText(context.getString(R.string.about_email, email));

        // The OK button has a null listener, so pressing it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle(AppInfo.getTitle())
                        .setView(customView)
                        .setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
