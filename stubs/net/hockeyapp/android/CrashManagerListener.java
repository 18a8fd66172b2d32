// Stand-in for HockeyApp's crash manager listener (crash report server, not to be had).
package net.hockeyapp.android;

public abstract class CrashManagerListener {

    public String getDescription() {
        return null;
    }

    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
