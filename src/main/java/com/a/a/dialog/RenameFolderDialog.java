package com.a.a.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.soltevik.app.event.RenameFolderEvent;
import com.database.folders.FolderStore;
import com.database.folders.PuzzleStats;

import org.greenrobot.eventbus.EventBus;

/**
 * Rename folder dialog
 */
public final class RenameFolderDialog extends BaseSudokuDialog {

    private TextView nameInput;

    /**
     * Create a new dialog to rename a puzzle folder.
     * 
     * @param parentId ID of the caller, stored in the dialog arguments
     * @param folderStore the folder-store to fetch information from
     * @param folderId the ID of the folder to rename
     * @return a new instance of RenameFolderDialog, adding "arguments" (supplied
     *         here) to the fragment arguments
     */
    public static RenameFolderDialog newInstance(long parentId, FolderStore folderStore, long folderId) {
        RenameFolderDialog frag = new RenameFolderDialog();
        Bundle args = frag.parentArgs(parentId);
        
        // The name is captured when the dialog is built. It is null when the folder no longer
        // exists.
        PuzzleStats folder = folderStore.getFolderById(folderId);
        String folderName = (folder != null ? folder.getName() : null);
        args.putLong("folderId", folderId);
        args.putString("folderName", folderName);
        
        frag.setCancelable(false);
        return frag;
    }

    @Override
    protected int getTitleRes() {
        return R.string.dialog_title_rename_folder;
    }

    @Override
    protected int getPositiveButtonRes() {
        return R.string.button_rename;
    }

    @Override
    protected int getNegativeButtonRes() {
        return android.R.string.cancel;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // Same layout and input ID as CreateFolderDialog.
        final View dialogView = inflater.inflate(R.layout.sudoku_manage_folder_edit, null, false);
        nameInput = (TextView) dialogView.findViewById(R.id.text_rename_create_folder);
        String folderName = getArguments().getString("folderName");
    	// Only a stored name is prefilled; otherwise the field starts with the layout's own text.
    	if (folderName != null) {
    		nameInput.setText(folderName);
    	}
        return dialogView;
    }

    @Override
    protected void onPositiveClick() {
        // Trimmed like CreateFolderDialog, so a field of only spaces sends an empty name.
        String name = nameInput.getText().toString().trim();
        Bundle args = getArguments();
        long folderId = args.getLong("folderId");
        EventBus.getDefault().post(new RenameFolderEvent(getParentId(), folderId, name));
    }
}
