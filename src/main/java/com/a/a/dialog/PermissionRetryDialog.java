package com.a.a.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.a.a.dialogs.BaseDialog;
import com.app.core.permission.PermissionResult;

/**
 * Shown after a permission was denied. Lets the user either accept
 * the denial or retry the permission request.
 */
public final class PermissionRetryDialog extends BaseDialog {

	/**
	 * The parent ID is fixed at 124 rather than supplied. Events from this dialog therefore differ
	 * from PermissionSettingsDialog's, which uses 123.
	 */
	public static PermissionRetryDialog newInstance(int msgId) {
		PermissionRetryDialog frag = new PermissionRetryDialog();
		frag.parentArgs(124L).putInt("msgId", msgId);
        frag.setCancelable(false);
		return frag;
	}

	@Override
    public void onCancel(DialogInterface dialog) {
		// Cancelling reports RATIONALE, the same choice as the deny button. Only the retry button
		// sends GRANTED, which makes the screen ask for the permission again.
		PermissionResult.post(PermissionResult.Result.RATIONALE);
		dismissQuietly(dialog);
	}

	@Override
	protected Dialog createDialog(Context context, Bundle savedInstanceState) {
		// read the message we've been passed
		int msgId = getArguments().getInt("msgId");
		
		return new AlertDialog.Builder(context)
                .setTitle(R.string.permission_denied)
                .setMessage(msgId)
                .setPositiveButton(R.string.permission_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        PermissionResult.post(PermissionResult.Result.RATIONALE);
                    }
                })
                .setNegativeButton(R.string.permission_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        PermissionResult.post(PermissionResult.Result.GRANTED);
                    }
                })
                .create();
	}

}
