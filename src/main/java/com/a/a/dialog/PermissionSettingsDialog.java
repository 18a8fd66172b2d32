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
 * Informs the user that a permission was denied and offers
 * to open the settings.
 */
public final class PermissionSettingsDialog extends BaseDialog {

    /**
     * Create a new dialog to notify the user about denied permission(s).
     * 
     * @param msgId string resource ID of the message to show
     * @return a new instance of PermissionSettingsDialog, adding "arguments" (supplied
     *         here) to the fragment arguments
     */
	public static PermissionSettingsDialog newInstance(int msgId) {
		PermissionSettingsDialog frag = new PermissionSettingsDialog();
		// The fixed parent ID 123 separates these events from PermissionRetryDialog's, which uses
		// 124.
		frag.parentArgs(123L).putInt("msgId", msgId);
        frag.setCancelable(false);
		return frag;
	}

	@Override
    public void onCancel(DialogInterface dialog) {
		// Cancelling reports RATIONALE, like the OK button. Only the settings button sends DENIED.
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
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        PermissionResult.post(PermissionResult.Result.RATIONALE);
                    }
                })
                .setNeutralButton(R.string.option_menu_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        PermissionResult.post(PermissionResult.Result.DENIED);
                    }
                })
                .create();
	}

}
