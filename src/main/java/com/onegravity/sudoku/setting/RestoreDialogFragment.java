/*
 * Builds a yes/no restore confirmation from a long id and a preference name kept in the fragment's
 * arguments. The name fills the message text. On yes, the id goes back unchanged inside a
 * RestoreEvent posted on the default EventBus, for whoever subscribes to act on.
 */
package com.onegravity.sudoku.setting;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.onegravity.sudoku.grabandplay.free2.R;

// asks for confirmation and posts a RestoreEvent when the user agrees
public final class RestoreDialogFragment extends DialogFragment {

	/**
	 * The values go into the arguments Bundle so they survive the fragment being recreated.
	 * setCancelable(false) stops back presses and outside taps from closing it, so only the two
	 * buttons can end the dialog.
	 */
	public static RestoreDialogFragment newInstance(long id, String prefName) {
		RestoreDialogFragment frag = new RestoreDialogFragment();
		Bundle args = new Bundle();

		args.putLong("parentFragmentId", id);
		args.putString("prefName", prefName);

		frag.setArguments(args);
		frag.setCancelable(false);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Bundle b = getArguments();
		final long id = b.getLong("parentFragmentId");
		final String prefName = b.getString("prefName");

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.dialog_restore_title)
			.setMessage(getString(R.string.dialog_restore_message, prefName))
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				// The negative button has a null listener, so it only dismisses the dialog and
				// posts nothing.
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// send out a notification for the parent fragment to handle it
					org.greenrobot.eventbus.EventBus.getDefault().post(new RestoreEvent(id));
				}
			})
			.setNegativeButton(android.R.string.no, null);

		return builder.create();
	}

}
