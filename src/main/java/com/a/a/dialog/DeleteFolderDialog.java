package com.a.a.dialog;

import android.os.Bundle;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.soltevik.app.event.DeleteFolderEvent;
import com.database.folders.FolderStore;
import com.database.folders.PuzzleStats;

import org.greenrobot.eventbus.EventBus;

/**
 * Delete folder dialog
 */
public final class DeleteFolderDialog extends BaseSudokuDialog {

    /**
     * Create a new dialog to delete a puzzle folder.
     * 
     * @param parentId ID of the caller, stored in the dialog arguments
     * @param folderStore the folder-store to fetch information from
     * @param folderId the ID of the folder to delete
     * @return a new instance of DeleteFolderDialog, adding "arguments" (supplied
     *         here) to the fragment arguments
     */
    public static DeleteFolderDialog newInstance(long parentId, FolderStore folderStore, long folderId) {
        DeleteFolderDialog frag = new DeleteFolderDialog();
        Bundle args = frag.parentArgs(parentId);

        // The folder is looked up once, when the dialog is built. The stored name is what the
        // message and the event use, even if the folder changes later. A missing folder stores a
        // null name.
        PuzzleStats folder = folderStore.getFolderById(folderId);
        String folderName = (folder != null ? folder.getName() : null);
        args.putLong("folderId", folderId);
        args.putString("folderName", folderName);

        frag.setCancelable(false);
        return frag;
    }

    @Override
    protected int getTitleRes() {
        return R.string.dialog_title_delete_folder;
    }

    @Override
    protected String getMessage() {
        // A null name means the folder was not found at creation, so the message without a name is
        // shown instead.
        String folderName = getArguments().getString("folderName");
        return folderName != null ? 
                getString(R.string.dialog_confirm_delete_folder, folderName) :
                getString(R.string.dialog_confirm_delete_folder_empty);
    }

    @Override
    protected int getPositiveButtonRes() {
        return R.string.button_delete;
    }

    @Override
    protected int getNegativeButtonRes() {
        return android.R.string.no;
    }

    @Override
    protected void onPositiveClick() {
        Bundle args = getArguments();
        long folderId = args.getLong("folderId");
        String folderName = args.getString("folderName");
        // The event carries the stored name as well, and that name may be null.
        EventBus.getDefault().post(new DeleteFolderEvent(getParentId(), folderId, folderName));
    }
}
