package com.a.a.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.soltevik.app.event.ResetFolderEvent;
import com.database.folders.FolderStore;
import com.database.folders.PuzzleStats;

import org.greenrobot.eventbus.EventBus;

/**
 * Reset folder dialog
 */
public final class ResetFolderDialog extends BaseSudokuDialog {

    /**
     * Set only in createDialog, so getMessage returns null until that has run.
     */
    private String message;

    /**
     * Create a new dialog to reset a puzzle folder.
     * 
     * @param parentId ID of the caller, stored in the dialog arguments
     * @param folderStore the folder-store to fetch information from
     * @param folderId the ID of the folder to reset
     * @return a new instance of ResetFolderDialog, adding "arguments" (supplied
     *         here) to the fragment arguments
     */
    public static ResetFolderDialog newInstance(long parentId, FolderStore folderStore, long folderId) {
        ResetFolderDialog frag = new ResetFolderDialog();
        Bundle args = frag.parentArgs(parentId);

        PuzzleStats folder = folderStore.getFolderById(folderId);
        String folderName = (folder != null ? folder.getName() : null);
        args.putLong("folderId", folderId);
        args.putString("folderName", folderName);

        frag.setCancelable(false);
        return frag;
    }

    @Override
    protected int getTitleRes() {
        return R.string.dialog_reset_folder_title;
    }

    /**
     * message must be assigned before super.createDialog, because that method calls getMessage
     * while building. Assigning it afterwards would leave the dialog without text.
     */
    @Override
    protected Dialog createDialog(Context context, Bundle savedInstanceState) {
    	String folderName = getArguments().getString("folderName");
		if (folderName != null) {
    		message = getString(R.string.dialog_reset_folder_message, folderName);
		}
		else {
    		message = getString(R.string.dialog_reset_folder_progress_message);
		}
        
		return super.createDialog(context, savedInstanceState);
    }
    
    @Override
    protected String getMessage() {
    	return message;
    }
    
    @Override
    protected int getPositiveButtonRes() {
        return R.string.button_reset;
    }

    @Override
    protected int getNegativeButtonRes() {
        return android.R.string.no;
    }

    @Override
    protected void onPositiveClick() {
        Bundle args = getArguments();
        long folderId = args.getLong("folderId");
        // Only the ID is sent; the name is used only for the message.
        EventBus.getDefault().post(new ResetFolderEvent(getParentId(), folderId));
    }
}
