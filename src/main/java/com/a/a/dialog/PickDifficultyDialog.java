/*
 * Shows eight difficulty names as a cancelable list. On a tap it posts a GenerateSudokuEvent with
 * the chosen difficulty and the folder ID from the arguments, then dismisses. The list position is
 * the only link between a label and its difficulty, so the label array and the switch cases must
 * keep the same order, from very easy at 0 to nightmare at 7.
 */
package com.a.a.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.a.a.dialogs.BaseDialog;
import com.soltevik.app.event.GenerateSudokuEvent;
import com.app.core.grid.SudokuGame;

import org.greenrobot.eventbus.EventBus;

/**
 * Lets the user pick a difficulty level for the given folder.
 */
public final class PickDifficultyDialog extends BaseDialog {

	/**
     * Create a new dialog to pick puzzle difficulty.
     * 
     * @param parentId ID of the caller, stored in the dialog arguments
     * @param folderId the folder ID sent with the picked difficulty
     * @return a new instance of PickDifficultyDialog, adding "arguments" (supplied
     *         here) to the fragment arguments
     */
	public static PickDifficultyDialog newInstance(long parentId, long folderId) {
		PickDifficultyDialog frag = new PickDifficultyDialog();
        // Stored in the fragment arguments so that the click handler can read it back when the
        // user picks an item.
        frag.parentArgs(parentId).putLong("folderId", folderId);
        frag.setCancelable(true);
        return frag;
	}
	
	@Override
    protected Dialog createDialog(Context context, Bundle savedInstanceState) {
        // An entry's index in this array is the which value the click listener receives.
        // Reordering the entries without changing the switch would post the wrong difficulty.
        CharSequence[] difficultiesText = {
                getString(R.string.sudoku_difficulty_veryeasy),
                getString(R.string.sudoku_difficulty_easy),
                getString(R.string.sudoku_difficulty_moderate),
                getString(R.string.sudoku_difficulty_advanced),
                getString(R.string.sudoku_difficulty_hard),
                getString(R.string.sudoku_difficulty_veryhard),
                getString(R.string.sudoku_difficulty_fiendish),
                getString(R.string.sudoku_difficulty_nightmare) };

        return new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_pick_difficulty)
                .setItems(difficultiesText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // UNKNOWN stays only for a position outside 0 to 7, which the eight-item
                        // list does not produce.
                        SudokuGame.Difficulty difficulty = SudokuGame.Difficulty.UNKNOWN;
                        // Example: tapping the third label, moderate, gives which = 2, which maps
                        // to MODERATE.
                        switch (which) {
                            case 0:
                                difficulty = SudokuGame.Difficulty.VERY_EASY;
                                break;
                            case 1:
                                difficulty = SudokuGame.Difficulty.EASY;
                                break;
                            case 2:
                                difficulty = SudokuGame.Difficulty.MODERATE;
                                break;
                            case 3:
                                difficulty = SudokuGame.Difficulty.ADVANCED;
                                break;
                            case 4:
                                difficulty = SudokuGame.Difficulty.HARD;
                                break;
                            case 5:
                                difficulty = SudokuGame.Difficulty.VERY_HARD;
                                break;
                            case 6:
                                difficulty = SudokuGame.Difficulty.FIENDISH;
                                break;
                            case 7:
                                difficulty = SudokuGame.Difficulty.NIGHTMARE;
                                break;
                        }

                        // Read at click time from the arguments set in newInstance.
                        long folderId = getArguments().getLong("folderId");
                        EventBus.getDefault().post(new GenerateSudokuEvent(getParentId(), folderId, difficulty));
                        // Dismisses after the event is posted. The cancel button's null listener
                        // closes the dialog without posting anything.
                        dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

}
