/*
 * Information dialog telling the player that no more puzzles are left for a difficulty. It has
 * only an OK button, which dismisses it without posting any event.
 */
package com.soltevik.core.gamedialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.a.a.dialogs.BaseDialog;
import com.app.core.grid.SudokuGame;

public final class NoMorePuzzlesDialog extends BaseDialog {
  public static NoMorePuzzlesDialog newInstance(SudokuGame.Difficulty level) {
    NoMorePuzzlesDialog dialog = new NoMorePuzzlesDialog();
    Bundle arguments = new Bundle();
    // Stores the level's display name instead of its enum name, so createDialog puts it straight
    // into the message without converting it back.
    arguments.putString("level", level.getName());
    dialog.setArguments(arguments);
    return dialog;
  }

  @Override
  protected final Dialog createDialog(Context context, Bundle savedInstanceState) {
    // The level name fills the single format argument of the message string.
    String level = getArguments().getString("level");
    Object[] objects = new Object[] { level };
    return (new AlertDialog.Builder(context))
            .setTitle(R.string.dialog_nomorepuzzle_title)
            .setMessage(getString(R.string.dialog_nomorepuzzle_message, objects))
            .setPositiveButton(android.R.string.ok, null).create();
  }
}
