package com.soltevik.core.gamedialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.a.a.dialogs.BaseDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks to confirm cancelling the game; only the yes button posts CancelConfirmedEvent, and no
 * posts nothing.
 */
public final class CancelDialog extends BaseDialog {
  @Override
  protected final Dialog createDialog(Context context, Bundle savedInstanceState) {
    return (new AlertDialog.Builder(context))
            .a(R.string.dialog_cancel_title)
            .b(R.string.dialog_cancel_message)
            .a(android.R.string.yes, new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                EventBus.a().d(new CancelConfirmedEvent());
              }
            })
            .b(android.R.string.no, null).b();
  }

  /**
   * Marker event with no data; subscribers react to its type alone.
   */
  public static final class CancelConfirmedEvent {
  }
}
