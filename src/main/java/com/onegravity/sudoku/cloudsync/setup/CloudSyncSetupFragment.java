/*
 * Builds the cloud-sync setup screen: a master switch, switches for syncing puzzles and settings,
 * and one choice per cloud provider, with a Next button. Each onResume loads the switch states
 * from SettingsStore and the checked provider from CloudProviders, and onSettingChanged writes
 * user changes straight back. The fragment listens for SignInEvents on the EventBus only between
 * onResume and onPause. Next is enabled only while the master switch is on and a provider is
 * checked, and a tap posts SetupAction.SETTINGS_NEXT.
 */
package com.onegravity.sudoku.cloudsync.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.app.core.cloud.CloudCredentials;
import com.app.core.cloud2.CloudProviders;
import com.app.core.cloud2.ProviderSlot;
import com.app.core.cloud2.SignInEvent;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudSyncSetupFragment extends Fragment implements View.OnClickListener, SettingChangeListener {

    private GeneralSetting providerSwitch;
    private GeneralSetting puzzlesSetting, settingsSetting;
    /**
     * Maps each provider name from CloudCredentials.providerByButtonId to the view whose id maps
     * to that name; onResume, updateEnabledState and updateNextButton all work through this map.
     */
    private Map<String, ProviderSetting> providers = new HashMap<>();

    private Button nextButton;

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.cloudsync_setup, null);

        providerSwitch = (GeneralSetting) view.findViewById(R.id.provider_switch);
        providerSwitch.setOnSettingChangeListener(this);

        puzzlesSetting = (GeneralSetting) view.findViewById(R.id.provider_puzzles);
        puzzlesSetting.setOnSettingChangeListener(this);
        settingsSetting = (GeneralSetting) view.findViewById(R.id.provider_settings);
        settingsSetting.setOnSettingChangeListener(this);

        // Every key of providerByButtonId must be the id of a ProviderSetting in this layout,
        // since a missing id gives null and the listener call throws.
        for (Integer selectId : CloudCredentials.providerByButtonId.keySet()) {
            ProviderSetting providerSetting = (ProviderSetting) view.findViewById(selectId);
            providerSetting.setOnSettingChangeListener(this);

            String provider = CloudCredentials.providerByButtonId.get(selectId);
            providers.put(provider, providerSetting);
        }

        // Views whose ids are keys of providerLabels are hidden; an id that is also in
        // providerByButtonId stays in the map and is still checked and enabled while hidden.
        for (Integer id : CloudCredentials.providerLabels.keySet()) {
            ProviderSetting providerSetting = (ProviderSetting) view.findViewById(id);
            providerSetting.setVisibility(View.GONE);
        }

        nextButton = (Button) view.findViewById(R.id.button2);
        nextButton.setOnClickListener(this);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Values are read again on every resume so changes made while paused show up, and they are
        // set before updateEnabledState runs so the enabled states follow the stored master
        // switch.
        providerSwitch.setChecked(SettingsStore.getBoolean(Setting.CLOUD_SYNC_ENABLED));

        puzzlesSetting.setChecked(SettingsStore.getBoolean(Setting.CLOUD_SYNC_PUZZLES_ENABLED));
        settingsSetting.setChecked(SettingsStore.getBoolean(Setting.CLOUD_SYNC_SETTINGS_ENABLED));

        // Keep this paired with the unregister in onPause so SignInEvents arrive only while the
        // fragment is resumed.
        EventBus.getDefault().register(this);

        String selectedProvider = CloudProviders.getProviderName(ProviderSlot.SELECTED);
        String activeProvider = CloudProviders.getProviderName(ProviderSlot.ACTIVE);
        CloudProviders.isConnecting();

        // Only the entry whose name equals the selected provider is checked; with no selection
        // none is checked, so Next stays disabled.
        for (String entry : providers.keySet()) {
            ProviderSetting check = providers.get(entry);
            check.setChecked(entry.equals(selectedProvider));

            // a provider is never shown as connected here
            entry.equals(activeProvider);
            check.setConnected(false);
        }

        updateEnabledState();
    }

    /**
     * Runs on the main thread, so touching views is allowed; events whose state is not signed in
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SignInEvent event) {

        if (!event.getState().isSignedIn()) {
            return;
        }

        String activeProvider = CloudProviders.getProviderName(ProviderSlot.ACTIVE);
        CloudProviders.isConnecting();

        for (String entry : providers.keySet()) {
            ProviderSetting check = providers.get(entry);

            // a provider is never shown as connected here
            entry.equals(activeProvider);
            check.setConnected(false);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * For provider ids, checking one selects it in CloudProviders and unchecks the others, so at
     * most one stays checked; unchecking stores nothing and only re-evaluates Next.
     */
    @Override
    public final void onSettingChanged(Identifiable setting, boolean value) {
        int id = setting.getId();
        switch (id) {
            case R.id.provider_switch:
                SettingsStore.setBoolean(Setting.CLOUD_SYNC_ENABLED, value, true);
                updateEnabledState();
                break;
            case R.id.provider_puzzles:
                SettingsStore.setBoolean(Setting.CLOUD_SYNC_PUZZLES_ENABLED, value, true);
                break;
            case R.id.provider_settings:
                SettingsStore.setBoolean(Setting.CLOUD_SYNC_SETTINGS_ENABLED, value, true);
                break;
            default:
                if (id == R.id.google_drive || id == R.id.drop_box || id == R.id.one_drive) {
                    if (value) {
                        CloudProviders.selectProvider(CloudCredentials.providerByButtonId.get(id));
                        for (ProviderSetting check : providers.values()) {
                            check.setChecked(check.getId() == id);
                        }
                    }
                    updateNextButton();
                }
        }
    }

    private void updateEnabledState() {
        boolean checked = providerSwitch.isChecked();

        puzzlesSetting.setEnabled(checked);
        settingsSetting.setEnabled(checked);
        for (ProviderSetting check : providers.values()) {
            check.setEnabled(checked);
        }

        updateNextButton();
    }

    /**
     * Example: master switch on and one provider checked enables Next; master switch off disables
     * it whatever is checked.
     */
    final void updateNextButton() {
        boolean selected = providerSwitch.isChecked();

        ProviderSetting check = null;
        for (ProviderSetting entry : providers.values()) {
            if (entry.isChecked()) {
                check = entry;
                break;
            }
        }

        nextButton.setEnabled(selected && check != null);
    }

    @Override
    public void onClick(View v) {
        // Disabled before posting so a second tap cannot post twice; it is re-evaluated on the
        // next resume or setting change.
        nextButton.setEnabled(false);
        EventBus.getDefault().post(SetupAction.SETTINGS_NEXT);
    }

}
