/*
 * Shows the final setup page, which names the selected provider, with a close button. Clicking the
 * button disables it and posts SetupAction.CLOSE, and CloudSyncActivity answers by finishing.
 * onResume re-enables the button in case the page is shown again.
 */
package com.onegravity.sudoku.cloudsync.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.core.cloud2.CloudProviders;
import com.app.core.cloud2.ProviderSlot;
import com.onegravity.sudoku.grabandplay.free2.R;

import org.greenrobot.eventbus.EventBus;

public class ConnectedFragment extends Fragment implements View.OnClickListener {

	private Button closeButton;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup content = (ViewGroup) inflater.inflate(R.layout.cloudsync_connected, null);
		
		closeButton = (Button) content.findViewById(R.id.button2);
		closeButton.setOnClickListener(this);

		String text = getString(R.string.connection_established_desc, CloudProviders.getProviderLabel(ProviderSlot.SELECTED));
		((TextView) content.findViewById(R.id.connection_established_desc)).setText(text);

		return content;
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (closeButton != null) {
			closeButton.setEnabled(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Disabling the button stops a second tap from posting CLOSE twice.
		v.setEnabled(false);
		SetupAction action = SetupAction.CLOSE;
		EventBus.getDefault().post(action);
	}
	
}
