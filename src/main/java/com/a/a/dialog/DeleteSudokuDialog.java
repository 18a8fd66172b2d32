package com.a.a.dialog;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.soltevik.app.event.DeleteSudokuEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Delete puzzle dialog
 */
public final class DeleteSudokuDialog extends BaseSudokuDialog {

    /**
     * Create a new dialog to delete a puzzle.
     * 
     * @param parentId ID of the caller, stored in the dialog arguments
     * @param sudokuId the ID of the puzzle to delete
     * @return a new instance of DeleteSudokuDialog, adding "arguments" (supplied
     *         here) to the fragment arguments
     */
    public static DeleteSudokuDialog newInstance(long parentId, long sudokuId) {
        DeleteSudokuDialog frag = new DeleteSudokuDialog();
        // The "sudokuId" key written here must match the one read in onPositiveClick.
        frag.parentArgs(parentId).putLong("sudokuId", sudokuId);
        frag.setCancelable(false);
        return frag;
    }

    @Override
    protected int getTitleRes() {
        return R.string.dialog_title_delete_sudoku;
    }

    /**
     * This is a fixed resource message. No puzzle data is looked up, so unlike the folder dialogs
     * this one needs no store.
     */
    @Override
    protected int getMessageRes() {
        return R.string.dialog_confirm_delete_sudoku;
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
        long sudokuId = getArguments().getLong("sudokuId");
        EventBus.getDefault().post(new DeleteSudokuEvent(getParentId(), sudokuId));
    }
}
