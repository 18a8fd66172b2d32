/*
 * Static helpers that answer app-wide questions about upgrades, the device and resources, mostly
 * through the application context held by SudokuApplication. The upgrade checks combine build
 * flags in AppFlags with purchase flags in SettingsStore. getTitle and shouldShowInterstitials
 * build on those checks, so they reflect the settings at the moment of the call. The remaining
 * methods look up string resources: the website, store product ids and asset paths.
 */
package com.onegravity.sudoku.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import java.util.Locale;

public final class AppInfo {
    
    public static boolean isAdFree() {
        SudokuApplication.getAppContext().getResources();
        // True if the build flag is set or the ad-free upgrade was recorded in settings; either
        // one alone is enough.
        return AppFlags.adFree || SettingsStore.getBoolean(Setting.UPGRADED_2_ADFREE_VERSION);
    }

    public static boolean isChromiumDevice() {
        // Lower-cases with Locale.US so the match does not depend on the device language; a null
        // manufacturer gives false instead of throwing.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.US).contains("chromium");
    }

    public static boolean shouldShowInterstitials() {
        // Interstitials need both conditions: no ad-free entitlement and the USE_INTERSTITIALS
        // setting switched on.
        return !isAdFree() && SettingsStore.getBoolean(Setting.USE_INTERSTITIALS);
    }

    public static boolean hasExtraPuzzles() {
        SudokuApplication.getAppContext().getResources();
        // Chromium devices get the extra puzzles even without the flag or a purchase.
        return AppFlags.extraPuzzles || SettingsStore.getBoolean(Setting.UPGRADED_2_HAVE_EXTRA_PUZZLES) || isChromiumDevice();
    }
    
    public static String getTitle() {
        final String name;
        // Any upgrade yields the fixed title; the label is read from the package manager only when
        // neither upgrade applies.
        if (isAdFree() && hasExtraPuzzles()) {
            name = "Sudoku Grab'n'Play Free";
        } else if (isAdFree()) {
            name = "Sudoku Grab'n'Play Free";
        } else if (hasExtraPuzzles()) {
            name =  "Sudoku Grab'n'Play Free";
        } else {
            name = getAppLabel();
        }
        return name;
    }
    
    private static String getAppLabel() {
    	final Context context = SudokuApplication.getAppContext();
        final PackageManager pm = context.getPackageManager();
        String appName = "Unknown";
        try {
            // Looks up this package's own info to read its label; any failure is swallowed and the
            // result stays "Unknown".
            final ApplicationInfo ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            appName = pm.getApplicationLabel(ai).toString();
        } catch (final Exception e) {}
        return appName;
    }
    
    public static String getWebsiteUrl() {
        return SudokuApplication.getAppContext().getString(R.string.app_website);
    }
    
    /**
     * Maps the store item numbers 1 to 5 to their product id strings, e.g. 3 returns
     * PRODUCT_ID_SILVER_EXTRAPUZZLES; any other number returns null, so callers must handle null.
     */
    public static String getProductId(final int productId) {
        final Resources resources = SudokuApplication.getAppContext().getResources();
        final String returnValue;
        switch (productId) {
            case 1:
                returnValue = resources.getString(R.string.PRODUCT_ID_BRONZE_NOADS);
                break;
            case 2:
                returnValue = resources.getString(R.string.PRODUCT_ID_GOLD_NOADS);
                break;
            case 3:
                returnValue = resources.getString(R.string.PRODUCT_ID_SILVER_EXTRAPUZZLES);
                break;
            case 4:
                returnValue = resources.getString(R.string.PRODUCT_ID_GOLD_EXTRAPUZZLES);
                break;
            case 5:
                returnValue = resources.getString(R.string.PRODUCT_ID_GOLD_NOADS_EXTRAPUZZLES);
                break;
            default:
                returnValue = null;
                break;
        }
        return returnValue;
    }
    
    public static String getHelpAssetsPath() {
        return SudokuApplication.getAppContext().getString(R.string.HELP_ASSETS);
    }

    public static String getStatisticsAssetsPath() {
        return SudokuApplication.getAppContext().getString(R.string.STATISTICS_ASSETS);
    }

    public static String getCongratsAssetsPath() {
        return SudokuApplication.getAppContext().getString(R.string.CONGRATS_ASSETS);
    }

}
