package com.onegravity.sudoku.setting;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.onegravity.sudoku.grabandplay.free2.R;

// asks for confirmation and posts a RestoreEvent when the user agrees
public final class RestoreDialogFragment extends DialogFragment {

	/**
	 * The target id travels in the arguments, so it survives recreation of the dialog. The dialog
	 * cannot be cancelled, so it closes only through yes or no.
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

		android.support.v7.app.c.a builder;
		builder = new android.support.v7.app.c.a(getActivity())
			.a(R.string.dialog_restore_title)
			.b(getString(R.string.dialog_restore_message, prefName))
			.a(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// send out a notification for the parent fragment to handle it
					org.greenrobot.eventbus.c.a().d(new RestoreEvent(id));
				}
			})
			.b(android.R.string.no, null);

		return builder.b();
	}

}
