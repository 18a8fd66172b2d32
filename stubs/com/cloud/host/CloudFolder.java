/*
 * Stand-in for the cloud providers' storage (hosts, not rebuilt here): each provider keeps its
 * files in <cloud.folder>/<PROVIDER>/. The system property "cloud.folder" names the folder, by
 * default "cloud" in the temporary folder; the signed-in user is "cloud.user" (by default "user").
 */
package com.cloud.host;

import java.io.File;

public final class CloudFolder {
    private CloudFolder() {}

    public static File of(String provider) {
        File root = new File(System.getProperty("cloud.folder", new File(System.getProperty("java.io.tmpdir"), "cloud").getPath()));
        File folder = new File(root, provider);
        folder.mkdirs();
        return folder;
    }

    public static String user() {
        return System.getProperty("cloud.user", "user");
    }
}
