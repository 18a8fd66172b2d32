/*
 * Declares what the sync code needs from a cloud backend: sign-in state, lifecycle hooks, listing
 * remote files, writers for a file kind, and copying one file to a writer.
 */
package com.app.core.cloud2;

import android.app.Activity;
import android.content.Intent;

import com.app.core.cloud.FileKind;
import com.app.core.files.CloudFileInput;
import com.app.core.files.CloudFileWriter;

import java.io.IOException;
import java.util.List;

public interface CloudProvider {

    String getName();

    boolean isSignedIn();

    boolean isSigningIn();

    /**
     * Returns true when the result belongs to this provider, which stops CloudProviders from
     * passing it on.
     */
    boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onResume();

    List<? extends CloudFileInput> listFiles() throws IOException;

    CloudFileWriter createFile( FileKind kind );

    void signIn(Activity activity);

    void signOut();

    void transfer( CloudFileInput from, CloudFileWriter to );
}
