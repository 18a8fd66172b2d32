package com.a.a.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.soltevik.app.event.CreateFolderEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Create new folder dialog
 */
public final class CreateFolderDialog extends BaseSudokuDialog {

    private TextView nameInput;
    
    /**
     * Create a new dialog to create a puzzle folder.
     * 
     * @param parentId ID of the caller, stored in the dialog arguments
     * @return a new instance of CreateFolderDialog, adding "arguments" (supplied
     *         here) to the fragment arguments
     */
    public static CreateFolderDialog newInstance(long parentId) {
    	// Only parentArgs is called, so no folder ID or name is stored and the event is built from
    	// the typed name alone.
    	CreateFolderDialog frag = new CreateFolderDialog();
        frag.parentArgs(parentId);
        frag.setCancelable(false);
        return frag;
    }

    @Override
    protected int getTitleRes() {
        return R.string.dialog_title_create_folder;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        final View dialogView = inflater.inflate(R.layout.sudoku_manage_folder_edit, null, false);
        // Same layout and input ID as RenameFolderDialog. nameInput is assigned only here, so
        // onPositiveClick depends on createView having run first.
        nameInput = (TextView) dialogView.findViewById(R.id.text_rename_create_folder);
        return dialogView;
    }

    @Override
    protected int getPositiveButtonRes() {
        return R.string.button_create;
    }

    @Override
    protected int getNegativeButtonRes() {
        return android.R.string.cancel;
    }

    @Override
    protected void onPositiveClick() {
        // Surrounding whitespace is trimmed, so an input of only spaces sends an empty name.
        String name = nameInput.getText().toString().trim();
        EventBus.getDefault().post(new CreateFolderEvent(getParentId(), name));
    }
}
