/*
 * Lets the user choose between interstitial and banner ads, and offers an ad-free purchase when
 * billing is supported. newInstance stores the billing flag in the fragment arguments, and
 * createDialog reads it back to decide whether the purchase button appears. The message names the
 * ad style that is currently active. The neutral and negative buttons write the USE_INTERSTITIALS
 * setting directly.
 */
package com.a.a.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.SettingsStore;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.util.AppInfo;

public final class AdsDialog extends BaseDialog {

    /**
     * Use this instead of the constructor: createDialog reads the flag from getArguments, which
     * would be missing on an instance whose arguments were never set.
     */
    public static AdsDialog newInstance(boolean isBillingSupported) {
        AdsDialog frag = new AdsDialog();
        Bundle args = new Bundle();
        args.putBoolean("isBillingSupported", isBillingSupported);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected final Dialog createDialog(Context context, Bundle savedInstanceState) {
        boolean isInterstitials = AppInfo.shouldShowInterstitials();

        // Picks the label of the current choice for the message; for example, when AppInfo reports
        // interstitials enabled, the message names the interstitials button.
        int res = isInterstitials ? R.string.button_interstitials : R.string.button_banner;
        String ads = getString(res);
        String message = getString(R.string.dialog_ads_message, ads);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.option_menu_ads).setMessage(message)
                .setNeutralButton(R.string.button_interstitials, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SettingsStore.setBoolean(Setting.USE_INTERSTITIALS, true, true);
                    }
                })
                .setNegativeButton(R.string.button_banner, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SettingsStore.setBoolean(Setting.USE_INTERSTITIALS, false, true);
                    }
                });
        if (getArguments().getBoolean("isBillingSupported")) {
            builder.setPositiveButton(R.string.button_noads, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Type 2 is requested when extra puzzles are present, otherwise 1. The
                    // purchase is only published as an event here, not started directly.
                    int type = AppInfo.hasExtraPuzzles() ? 2 : 1;
                    PurchaseEvent.publish(AppInfo.getProductId(type));
                }
            });
        }
        return builder.create();
    }
}
