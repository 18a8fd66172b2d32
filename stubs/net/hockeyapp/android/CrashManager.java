// Stand-in for HockeyApp's crash manager (crash report server, not to be had): registering does nothing.
package net.hockeyapp.android;

import android.content.Context;

public final class CrashManager {

    public static void register(Context context, String url, CrashManagerListener listener) {
    }
}
