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
 * Asks to confirm a restart; only the yes button posts RestartConfirmedEvent, and no posts
 * nothing.
 */
public final class RestartDialog extends BaseDialog {
  @Override
  protected final Dialog createDialog(Context context, Bundle savedInstanceState) {
    return (new AlertDialog.Builder(context))
            .a(R.string.dialog_restart_title)
            .b(R.string.dialog_restart_message)
            .a(android.R.string.yes, new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                EventBus.a().d(new RestartConfirmedEvent());
              }
            })
            .b(android.R.string.no, null).b();
  }

  /**
   * Marker event with no data; subscribers react to its type alone.
   */
  public static final class RestartConfirmedEvent {
  }
}
