package com.a.a.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.soltevik.app.event.EditNoteEvent;
import com.database.folders.FolderStore;
import com.app.core.grid.SudokuGame;

import org.greenrobot.eventbus.EventBus;

/**
 * Dialog used to edit the note of a puzzle.
 */
public final class EditNoteDialog extends BaseSudokuDialog {

    private TextView noteInput;

    /**
     * Create a new dialog to edit a puzzle note.
     * 
     * @param parentId ID of the caller, stored in the dialog arguments
     * @param folderStore the folder-store to fetch note-contents from
     * @param sudokuId the ID of the puzzle to associate the note with
     * @return a new instance of EditNoteDialog, adding "arguments" (supplied
     *         here) to the fragment arguments
     */
    public static EditNoteDialog newInstance(long parentId, FolderStore folderStore, long sudokuId) {
        EditNoteDialog frag = new EditNoteDialog();
        Bundle args = frag.parentArgs(parentId);

        // Only the note is needed, so the puzzle is fetched without its data. If it is not found,
        // "note" is left unset and the field starts empty. The ID is still stored, so OK sends an
        // event for it.
        SudokuGame sudoku = folderStore.getSudokuWithoutData(sudokuId);
        if (sudoku != null) {
            args.putString("note", sudoku.getNotes());
        }
        args.putLong("sudokuId", sudokuId);
        
        frag.setCancelable(false);
        return frag;
    }

    @Override
    protected int getTitleRes() {
        return R.string.dialog_title_edit_note;
    }

    @Override
    protected int getPositiveButtonRes() {
        return android.R.string.ok;
    }

    @Override
    protected int getNegativeButtonRes() {
        return android.R.string.cancel;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View dialogView = inflater.inflate(R.layout.sudoku_manage_edit_note, null, false);
        if (dialogView != null) {
            noteInput = (TextView) dialogView.findViewById(R.id.text_edit_note);
            // An absent "note" key gives null here, and the field is then left empty.
            String note = getArguments().getString("note");
            noteInput.setText(note);
        }
        return dialogView;
    }

    @Override
    protected void onPositiveClick() {
    	Bundle args = getArguments();
        long sudokuId = args.getLong("sudokuId");
        // The note is not trimmed, unlike folder names. Whitespace is kept as typed, and an
        // emptied field sends an empty note.
        String note = noteInput.getText().toString();
        EventBus.getDefault().post(new EditNoteEvent(getParentId(), sudokuId, note));
    }
}
