package com.onegravity.sudoku.cloudsync.setup;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.common.cloud.CloudSync;
import com.app.common.cloud.ConnectionEvent;
import com.app.common.cloud.ProviderRole;
import com.app.common.providers.ProviderInfo;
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
    public final View a(final LayoutInflater inflater, Bundle savedInstanceState) {
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.cloudsync_instructions, null);

        backButton = (Button) content.findViewById(R.id.button1);
        connectButton = (Button) content.findViewById(R.id.button2);
        backButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        // Restores the button state saved by e(Bundle). A missing key reads as false and disables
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
    public final void e(Bundle bundle) {
        // Null checks, because this can run before the views exist.
        if (backButton != null) {
            bundle.putBoolean("mButton1.isEnabled", backButton.isEnabled());
        }
        if (connectButton != null) {
            bundle.putBoolean("mButton2.isEnabled", connectButton.isEnabled());
            bundle.putSerializable("mButton2.getText", connectButton.getText().toString());
        }
    }

    @Override
    public final void e() {
        super.e();
        EventBus.getDefault().a(this);
    }

    @Override
    public final void w() {
        super.w();

        String title = CloudSync.getProviderLabel(ProviderRole.SELECTED);
        titleView.setText(title);

        // Re-read on every call, so a provider chosen on the settings page is reflected.
        String selected = CloudSync.getProviderName(ProviderRole.SELECTED);
        int descriptionRes = ProviderInfo.providerInstructionRes.get(selected);
        descriptionView.setText(a(descriptionRes));

        String active = CloudSync.getProviderName(ProviderRole.ACTIVE);
        // Shown only when both names are known and differ. For example, with active A and selected
        // B, the text gets A's label first, then B's.
        boolean providerChanged = selected != null && active != null && !selected.equals(active);
        providerChangeContainer.setVisibility(providerChanged ? View.VISIBLE : View.GONE);
        if (providerChanged) {
            String s1 = CloudSync.getProviderLabel(ProviderRole.ACTIVE);
            String s2 = CloudSync.getProviderLabel(ProviderRole.SELECTED);
            String changeDescription = getString(R.string.instructions_change_desc, s1, s2);
            providerChangeView.setText(changeDescription);
        }
    }

    @Override
    public final void f() {
        super.f();
        EventBus.getDefault().c(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                // Disabled at once to block a second tap while the activity switches back to
                // settings.
                v.setEnabled(false);
                SetupAction action1 = SetupAction.INSTRUCTIONS_BACK;
                EventBus.getDefault().d(action1);
                break;
            case R.id.button2:
                // Stays disabled until a ConnectionEvent reports failure.
                v.setEnabled(false);
                setConnecting(true);
                SetupAction action2 = SetupAction.INSTRUCTIONS_CONNECT;
                EventBus.getDefault().d(action2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectionEvent event) {
        boolean success = event.getState().isConnected();
        // On success both buttons stay disabled, since the activity moves on to the connected
        // page. On failure both come back and the label resets.
        boolean activate = !success;
        if (backButton != null) {
            backButton.setEnabled(activate);
        }
        if (connectButton != null) {
            connectButton.setEnabled(activate);
        }
        setConnecting(false);

        // A failure without a message shows nothing.
        if (!success && event.getMessage() != null) {
            Snackbar.make(rootView, event.getMessage(), Snackbar.LENGTH_SHORT).b();
        }
    }

    private void setConnecting(boolean action) {
        // connectButton is null until the view has been created.
        if (connectButton != null) {
            connectButton.setText(a(action ? R.string.button_connecting : R.string.button_connect));
        }
    }

}
