/*
 * Runs the cloud sync setup wizard as a small step machine, switching between the settings,
 * instructions and connected fragments. The fragments post SetupAction events over EventBus,
 * sign-in results arrive as SignInEvent, and permission outcomes arrive as PermissionEvent or
 * PermissionResult. Before instructions are shown for the GOOGLE_DRIVE or ONE_DRIVE provider
 * names, the GET_ACCOUNTS permission is checked. A final denial opens the app details settings,
 * and the return from that screen sets Request_Permission so that onResume runs the check again.
 * The current step is saved by name and restored in onCreate.
 */
package com.onegravity.sudoku.cloudsync.setup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.app.core.cloud2.CloudProviders;
import com.app.core.cloud2.SignInEvent;
import com.app.core.cloud2.ProviderSlot;
import com.a.a.dialog.PermissionRetryDialog;
import com.a.a.dialog.PermissionSettingsDialog;
import com.alvania.storage.GoogleDriveStorage;
import com.cloud.sync.onedrive.OneDriveProvider;
import com.app.core.permission.PermissionResult;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.BaseActivity;
import com.onegravity.sudoku.grabandplay.free2.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static android.Manifest.permission.GET_ACCOUNTS;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

public class CloudSyncActivity extends BaseActivity {

    /**
     * Current wizard position. It is saved by name, so a saved name that no longer matches a
     * constant makes recreation fall back to Settings.
     */
    enum Step {
        Settings,
        Request_Permission,
        Instructions,
        Connecting,
        Connected,
    }

    private Step step;

    private CloudSyncSetupFragment settingsFragment;
    private Fragment instructionsFragment;
    private Fragment connectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setContentViewOrFallback(this, R.layout.generic_fragment_layout, R.layout.generic_fragment_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (savedInstanceState != null) {
            String stepName = savedInstanceState.getString("mStep");
            // valueOf throws on a null or unknown name. The exception is swallowed, so step stays
            // null and the check below picks Settings.
            try {
                step = Step.valueOf(stepName);
            } catch (Exception e) {
            }
        }

        if (step == null) {
            step = Step.Settings;
        }

        // Recreation shows the saved step without animation. Request_Permission runs the
        // permission check again. Connecting has no page of its own, and showInstructions sets the
        // step to Instructions, so it resumes as Instructions.
        switch (step) {
            case Settings:
                showSettings(false);
                break;
            case Request_Permission:
                showInstructions(true);
                break;
            case Instructions:
                showInstructions(false);
                break;
            case Connecting:
                showInstructions(false);
                break;
            case Connected:
                showConnected();
                break;
        }
        CloudProviders.pause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CloudProviders.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Events are handled only between here and onPause. A sticky PermissionEvent posted while
        // unregistered is delivered as soon as registration happens.
        EventBus.getDefault().register(this);

        CloudProviders.resume();

        // not signed in with any provider
        if (!CloudProviders.isSignedIn(ProviderSlot.SELECTED) && !CloudProviders.isSignedIn(ProviderSlot.ACTIVE)) {
            // there is no connection and the settings page was called... then call instructions
            // This happens when we come back from the application details settings
            if (step == Step.Request_Permission) {
                // The step is reset first because showInstructions can return early while a
                // permission request is pending. In that case the step stays Settings until the
                // permission outcome shows the instructions.
                step = Step.Settings;
                showInstructions(true);
            }
            else if (step == Step.Instructions) {
                ProviderSlot provider = ProviderSlot.SELECTED;
                // The instructions page is up but no slot is signed in, so logIn is called again
                // each time the activity returns to the foreground.
                CloudProviders.logIn();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CloudProviders.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CloudProviders.save();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CloudProviders.restore();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the cloud sync gets the first chance to handle the result
        boolean processed = CloudProviders.onActivityResult(this, requestCode, resultCode, data);

        if (!processed) {
            // REQUEST_OPEN_SETTINGS must match the request code used when opening the app details
            // settings. Only the step changes here; onResume acts on it.
            if (requestCode == REQUEST_OPEN_SETTINGS) {
                // back from the settings page -> go back to "Request permission" step
                step = Step.Request_Permission;
            } else
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // step is never null here, because onCreate always assigns it and every later assignment
        // is a constant.
        outState.putString("mStep", step.name());
    }

    @Override
    public void onBackPressed() {
        // go back to the settings page
        if (step == Step.Instructions || step == Step.Request_Permission) {
            // Back from Instructions or Request_Permission returns to settings. From Settings,
            // Connecting or Connected, back is handled normally.
            showSettings(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: // back button
                // The up arrow is only visible on the instructions page, because showSettings and
                // showConnected hide it and showInstructions shows it.
                showSettings(true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SetupAction event) {
        if (event == SetupAction.SETTINGS_NEXT) {
            // When the active and selected slots hold the same provider, logIn is called first. In
            // either case the permission check runs before instructions appear.
            if (CloudProviders.isSameProvider(ProviderSlot.ACTIVE, ProviderSlot.SELECTED)) {
                ProviderSlot provider = ProviderSlot.SELECTED;
                CloudProviders.logIn();
            }
            showInstructions(true);
        } else if (event == SetupAction.INSTRUCTIONS_BACK) {
            showSettings(true);
        } else if (event == SetupAction.INSTRUCTIONS_CONNECT) {
            // The step is set before signIn so that a recreation during sign-in restores the
            // instructions page. The outcome arrives later as a SignInEvent.
            step = Step.Connecting;
            CloudProviders.signIn(this, ProviderSlot.SELECTED);
        } else if (event == SetupAction.CLOSE) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SignInEvent event) {
        // Only success changes the page. On failure, InstructionsFragment re-enables its buttons
        // and shows the message.
        if (event.getState().isSignedIn()) {
            showConnected();
        }
    }

    private void showSettings(boolean animate) {
        // Passing -1 for both animations makes showFragment skip custom animations, which suits
        // the first display in onCreate.
        if (animate)
            settingsFragment = showFragment(CloudSyncSetupFragment.class, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        else
            settingsFragment = showFragment(CloudSyncSetupFragment.class, -1, -1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        step = Step.Settings;
    }

    @SuppressLint("NewApi")
    private void showInstructions(boolean checkPermission) {
        // this will call showInstructions again (after user grants or denies another permission)
        if (checkPermission && requestPermissionsInProcess())
            return;

        // Both sign-in preparations run whenever GET_ACCOUNTS is missing, whichever provider is
        // selected. The permission is requested only for the GOOGLE_DRIVE and ONE_DRIVE names. For
        // other providers, or when checkPermissions returns false, instructions are shown right
        // away.
        if (checkPermission && !hasPermission(GET_ACCOUNTS)) {
            String provider = CloudProviders.getProviderName(ProviderSlot.SELECTED);
            GoogleDriveStorage.beginSignIn();
            OneDriveProvider.beginSignIn();

            if ((provider.equals("GOOGLE_DRIVE") || provider.equals("ONE_DRIVE")) && checkPermissions(GET_ACCOUNTS)) {
                // exit from here to prevent showInstructions() from being called twice
                return;
            }
        }
        // If an InstructionsFragment is already attached under its tag, showFragment starts no
        // transaction, so repeated calls only update the action bar and the step.
        instructionsFragment = showFragment(InstructionsFragment.class, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        step = Step.Instructions;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(PermissionEvent event) {
        // This subscriber is sticky so that an outcome posted while unregistered still arrives on
        // the next registration. The event is removed at once so that later registrations do not
        // handle it again.
        if (GET_ACCOUNTS.equals(event.getPermission())) {
            // remove sticky event
            EventBus.getDefault().removeStickyEvent(event);

            switch (event.getCode()) {
                case PermissionEvent.PermissionState.GRANTED:
                    // continue as planned
                    showInstructions(true);
                    break;
                case PermissionEvent.PermissionState.DENIED:
                    // show settings dialog
                    openDialogFragment(124, PermissionSettingsDialog.newInstance(R.string.permission_denied_accounts));
                    break;
                case PermissionEvent.PermissionState.RATIONALE:
                    // show "try again" dialog
                    openDialogFragment(123, PermissionRetryDialog.newInstance(R.string.permission_denied_pick_another));
                    break;
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PermissionResult event) { // user responded to the permission request
        // The in-process flag is cleared first. Otherwise requestPermissionsInProcess would make
        // the showInstructions(true) call below return without doing anything.
        endPermissionsInProcess();

        if (settingsFragment != null) {
            // The settings page refreshes its next button whatever the outcome.
            settingsFragment.updateNextButton();
        }
        if (event.getResult() == PermissionResult.Result.GRANTED) {
            showInstructions(true);
        } else if (event.getResult() == PermissionResult.Result.RATIONALE) {
            setUserDeniedPermissionAfterRationale(GET_ACCOUNTS);
        } else if (event.getResult() == PermissionResult.Result.DENIED) {
            // The permission can now only be granted by hand. Returning from that screen arrives
            // in onActivityResult with request code REQUEST_OPEN_SETTINGS.
            Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_OPEN_SETTINGS);
        }
    }

    private void showConnected() {
        connectedFragment = showFragment(ConnectedFragment.class, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        step = Step.Connected;
    }

    /**
     * Looks up a fragment by tag, using the class's simple name. If none is found, it creates one
     * by reflection, which needs a public no-argument constructor, and replaces the container's
     * content in a new transaction. A fragment that is found is returned without any transaction.
     * If instantiation fails, the method logs and returns null, and callers store that null as is.
     */
    private <T extends Fragment> T showFragment(Class<T> f, int animIn, int animOut) {
        String tag = f.getSimpleName();

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            try {
                fragment = f.newInstance();
            } catch (InstantiationException e) {
                AppLog.logMessage("sudoku", "This should never happen: " + e.getMessage());
                return null;
            } catch (IllegalAccessException e) {
                AppLog.logMessage("sudoku", "This should never happen: " + e.getMessage());
                return null;
            }

            FragmentTransaction ft = fm.beginTransaction();
            // A -1 in either animation argument skips custom animations entirely.
            if (animIn != -1 && animOut != -1)
                ft.setCustomAnimations(animIn, animOut);
            ft.replace(R.id.fragment_container, fragment, tag).commit();
        }

        //noinspection unchecked
        return (T) fragment;
    }

}
