/*
 * Shows the selected provider's instructions with back and connect buttons, and posts the user's
 * choice as SetupAction events for CloudSyncActivity. A connect tap disables the button and
 * switches its label to the connecting text. The resulting SignInEvent restores the label and
 * re-enables both buttons only on failure, showing any message in a Snackbar. The page text is
 * refilled from the provider slots on every onResume. Events are received between onStart and
 * onStop.
 */
package com.onegravity.sudoku.cloudsync.setup;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.core.cloud2.CloudProviders;
import com.app.core.cloud2.SignInEvent;
import com.app.core.cloud2.ProviderSlot;
import com.app.core.cloud.CloudCredentials;
import com.onegravity.sudoku.grabandplay.free2.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Display instructions to get from the installed state to the successfully
 * connected state for the selected provider.
 *
 */
public class InstructionsFragment extends Fragment implements View.OnClickListener {

    private Button backButton;
    private Button connectButton;
    private ViewGroup providerChangeContainer;
    private TextView titleView;
    private TextView descriptionView;
    private TextView providerChangeView;
    private View rootView;

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.cloudsync_instructions, null);

        backButton = (Button) content.findViewById(R.id.button1);
        connectButton = (Button) content.findViewById(R.id.button2);
        backButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        // Restores the button state saved by onSaveInstanceState. A missing key reads as false and disables
        // that button. The saved text keeps the connecting label across recreation.
        if (savedInstanceState != null) {
            boolean button1Enabled = savedInstanceState.getBoolean("mButton1.isEnabled");
            backButton.setEnabled(button1Enabled);
            boolean button2Enabled = savedInstanceState.getBoolean("mButton2.isEnabled");
            connectButton.setEnabled(button2Enabled);
            String buttonText = (String) savedInstanceState.getSerializable("mButton2.getText");
            if (buttonText != null) {
                connectButton.setText(buttonText);
            }
        }

        titleView = (TextView) content.findViewById(R.id.instructions_title);
        descriptionView = (TextView) content.findViewById(R.id.instructions_desc);
        providerChangeContainer = (ViewGroup) content.findViewById(R.id.provider_change_container);
        providerChangeView = (TextView) content.findViewById(R.id.provider_change_desc);

        rootView = content;

        return content;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        if (backButton != null) {
            bundle.putBoolean("mButton1.isEnabled", backButton.isEnabled());
        }
        if (connectButton != null) {
            bundle.putBoolean("mButton2.isEnabled", connectButton.isEnabled());
            // The label is stored as a Serializable String and read back with getSerializable in
            // onCreateView.
            bundle.putSerializable("mButton2.getText", connectButton.getText().toString());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onResume() {
        super.onResume();

        String title = CloudProviders.getProviderLabel(ProviderSlot.SELECTED);
        titleView.setText(title);

        String selected = CloudProviders.getProviderName(ProviderSlot.SELECTED);
        // Maps the selected provider name to the string resource used as the description.
        int descriptionRes = CloudCredentials.providerInstructionRes.get(selected);
        descriptionView.setText(getString(descriptionRes));

        String active = CloudProviders.getProviderName(ProviderSlot.ACTIVE);
        // The change note shows only when both slots have a provider name and the names differ.
        // For example, a null active name hides it.
        boolean providerChanged = selected != null && active != null && !selected.equals(active);
        providerChangeContainer.setVisibility(providerChanged ? View.VISIBLE : View.GONE);
        if (providerChanged) {
            String s1 = CloudProviders.getProviderLabel(ProviderSlot.ACTIVE);
            String s2 = CloudProviders.getProviderLabel(ProviderSlot.SELECTED);
            // The format string gets the active label first and the selected label second.
            String changeDescription = getString(R.string.instructions_change_desc, s1, s2);
            providerChangeView.setText(changeDescription);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                // The tapped button is disabled to stop duplicate events. It is not re-enabled
                // here, because the activity replaces this page with settings.
                v.setEnabled(false);
                SetupAction action1 = SetupAction.INSTRUCTIONS_BACK;
                EventBus.getDefault().post(action1);
                break;
            case R.id.button2:
                v.setEnabled(false);
                // The label changes before the event is posted, so the connecting text is already
                // shown while the activity starts sign-in.
                setConnecting(true);
                SetupAction action2 = SetupAction.INSTRUCTIONS_CONNECT;
                EventBus.getDefault().post(action2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SignInEvent event) {
        boolean success = event.getState().isSignedIn();
        // On success both buttons stay disabled, because the activity moves on to the connected
        // page. On failure they are re-enabled so the user can try again.
        boolean activate = !success;
        if (backButton != null) {
            backButton.setEnabled(activate);
        }
        if (connectButton != null) {
            connectButton.setEnabled(activate);
        }
        setConnecting(false);

        // A failure with a null message shows no Snackbar.
        if (!success && event.getMessage() != null) {
            Snackbar.make(rootView, event.getMessage(), Snackbar.LENGTH_SHORT).show();
        }
    }

    private void setConnecting(boolean action) {
        if (connectButton != null) {
            connectButton.setText(getString(action ? R.string.button_connecting : R.string.button_connect));
        }
    }

}
