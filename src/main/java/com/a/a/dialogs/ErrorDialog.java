/*
 * Shows a message in a simple alert. newInstance stores the billing-not-supported title id and the
 * given text in the arguments. createDialog reads both back to build a dialog with one OK button.
 */
package com.a.a.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.onegravity.sudoku.grabandplay.free2.R;

public final class ErrorDialog extends BaseDialog {

    public static ErrorDialog newInstance(String msg) {
        ErrorDialog frag = new ErrorDialog();
        Bundle args = new Bundle();
        args.putInt("titleId", R.string.billing_not_supported_title);
        args.putString("message", msg);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected final Dialog createDialog(Context context, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // newInstance always stores the billing-not-supported title under this key, whatever the
        // message is.
        int titleId = args.getInt("titleId");
        String message = args.getString("message");
        return new AlertDialog.Builder(context)
                .setTitle(titleId).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
