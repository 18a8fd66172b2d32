package com.a.a.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.a.a.dialogs.BaseDialog;
import com.soltevik.app.event.PermissionEvent;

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
        frag.a(false);
		return frag;
	}

	@Override
    public void onCancel(DialogInterface dialog) {
		// Cancelling reports CANCEL, the same choice as the deny button. Only the retry button
		// sends RETRY.
		PermissionEvent.send(getParentId(), PermissionEvent.Choice.CANCEL);
		a(dialog);
	}

	@Override
	protected Dialog createDialog(Context context, Bundle savedInstanceState) {
		// read the message we've been passed
		int msgId = h().getInt("msgId");
		
		return new AlertDialog.Builder(context)
                .a(R.string.permission_denied)
                .b(msgId)
                .a(R.string.permission_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        PermissionEvent.send(getParentId(), PermissionEvent.Choice.CANCEL);
                    }
                })
                .b(R.string.permission_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        PermissionEvent.send(getParentId(), PermissionEvent.Choice.RETRY);
                    }
                })
                .b();
	}

}
