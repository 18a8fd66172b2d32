/*
 * Yes/no dialog that asks the player to confirm a cancel. Yes posts a CancelConfirmedEvent on the
 * default EventBus, and no only dismisses the dialog.
 */
package com.soltevik.core.gamedialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.a.a.dialogs.BaseDialog;

import org.greenrobot.eventbus.EventBus;

public final class CancelDialog extends BaseDialog {
  @Override
  protected final Dialog createDialog(Context context, Bundle savedInstanceState) {
    return (new AlertDialog.Builder(context))
            .setTitle(R.string.dialog_cancel_title)
            .setMessage(R.string.dialog_cancel_message)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                // The dialog changes no state itself; subscribers to CancelConfirmedEvent carry
                // out the cancel.
                EventBus.getDefault().post(new CancelConfirmedEvent());
              }
            })
            .setNegativeButton(android.R.string.no, null).create();
  }

  /**
   * Event with no fields; its type alone tells subscribers that the cancel was confirmed.
   */
  public static final class CancelConfirmedEvent {
  }
}
