/*
 * Collects device, package and locale details into a plain-text crash report and hands it to the
 * HockeyApp crash manager as the crash description. The package and device fields are static: they
 * are filled lazily on the first buildReport call and then reused. The date, title, ad-free flag
 * and storage figures are read fresh each time.
 */
package com.onegravity.sudoku.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.onegravity.sudoku.SudokuApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public final class ErrorReporter {

    // crash reporting is only registered once this placeholder is filled in
    private static final String URL_STRING = "PLEASE FILL IN";
    
    private static boolean initialized = false;
    /**
     * A random id created when the class loads, so it identifies this process run rather than the
     * device across restarts.
     */
    private static UUID deviceId = UUID.randomUUID();
    private static String versionName;
    private static String packageName;
    private static String deviceModel;
    private static String androidVersion;
    private static String manufacturer;
    private static String product;
    private static String country;
    private static String language;
    
    public static void setupCrashReporting(final Context context) {
        if (!URL_STRING.equals("PLEASE FILL IN")) {
            // The listener supplies buildReport as the crash description and lets reports upload
            // without asking the user.
            net.hockeyapp.android.CrashManager.register(context, URL_STRING, new net.hockeyapp.android.CrashManagerListener() {
                @Override
                public String getDescription() {
                    return ErrorReporter.buildReport();
                }
                @Override
                public boolean shouldAutoUploadCrashes() {
                    return true;
                }
            });
        }
    }
    
    /**
     * This method builds a crash report that contains useful information.
     */
    public static String buildReport() {
        // The static fields are filled only once. initialized is set even when the lookup throws,
        // so the lookup is not retried and any field it did not reach prints as null.
        if (!initialized) {
            final Context context = SudokuApplication.getAppContext();
            final PackageManager pm = context.getPackageManager();
            final Resources resources = context.getResources();
            try {
                // get some package info
                final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                versionName = pi.versionName;
                packageName = pi.packageName;
                
                // get device info
                deviceModel = android.os.Build.MODEL;
                androidVersion = android.os.Build.VERSION.RELEASE;
                try {
                    // MANUFACTURER is read by reflection, so a missing field raises an exception
                    // that the catch turns into a fixed note.
                    final Field f = android.os.Build.class.getField("MANUFACTURER");
                    manufacturer = (String) f.get(null);
                } catch (final Exception e) {
                    manufacturer = "attribute not supported on Android 1.5";
                }
        
                // get locale info
                final Configuration conf = resources.getConfiguration();
                // getDisplayCountry and getDisplayName return readable names in the default
                // locale, not codes.
                country = conf.locale.getDisplayCountry();
                language = conf.locale.getDisplayName();
                product = android.os.Build.PRODUCT;
            } catch (final Exception e) {
                AppLog.logException("SudokuApp", e.getMessage(), e);
            }
            
            initialized = true;
        }
        
        final StringBuffer reportInfo = new StringBuffer();
        
        // Get the date and time when the error report was collected
        final Calendar c = Calendar.getInstance();
        // The pattern puts the day, month and year first and uses dashes between the time fields
        // as well.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
        reportInfo.append("Error Report collected on: " + dateFormat.format(c.getTime()) + "\n\n");
        
        // Ad free version?
        reportInfo.append(AppInfo.getTitle() + ", ad free: " + AppInfo.isAdFree() + ", " + 
                "is paid: false" + ", is amazon: false" + "\n");
        reportInfo.append("====================================================================\n\n");

        // App device id
        reportInfo.append("Device ID:                 " + deviceId.toString() + "\n");
        
        // App package/version info
        reportInfo.append("App Version:               " + versionName + "\n");
        reportInfo.append("App Package:               " + packageName + "\n");
        
        // Device model
        reportInfo.append("Manufacturer:              " + manufacturer + "\n");
        reportInfo.append("Phone Model:               " + deviceModel + "\n");
        reportInfo.append("Android Version:           " + androidVersion + "\n");
        reportInfo.append("Product:                   " + product + "\n");
        reportInfo.append("Country:                   " + country + "\n");
        reportInfo.append("Language:                  " + language + "\n");
        
        // total internal storage
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Block size and count are held as longs, so the product is computed in 64 bits; e.g.
        // 4096-byte blocks times 2,000,000 blocks gives 8,192,000,000 bytes, which is beyond int
        // range.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        reportInfo.append("Total Internal memory:     " + totalBlocks * blockSize + "\n");
        
        // available internal storage
        path = Environment.getDataDirectory();
        stat = new StatFs(path.getPath());
        blockSize = stat.getBlockSize();
        // totalBlocks is reused for the available block count, so this line reports free space
        // rather than capacity.
        totalBlocks = stat.getAvailableBlocks();
        reportInfo.append("Available Internal memory: " + totalBlocks * blockSize + "\n");
        
        return reportInfo.toString();

    }
    
}
