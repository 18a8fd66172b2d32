/*
 * Signs in to Dropbox through the Dropbox SDK's Android OAuth2 flow and lists and uploads files
 * through the shared DropboxClient. The access token is cached in the base class's preferences:
 * getToken reads it from there, or takes it from Auth after the browser flow and saves it, and a
 * found token initializes DropboxClient. startAuth either reports at once or starts the browser
 * flow, and onResume finishes that flow when the activity returns.
 */
package com.app.core.dropbox;

import android.app.Activity;

import com.app.core.cloud.FileKind;
import com.app.core.files.CloudFileInput;
import com.app.core.files.CloudFileWriter;
import com.app.core.cloud2.BaseCloudProvider;
import com.onegravity.sudoku.SudokuApplication;
import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Supports the dropbox sign-in process.
 */
public final class DropboxProvider extends BaseCloudProvider {

    /**
     * Lazily created singleton; creating it also registers the provider with CloudProviders.
     */
    private static DropboxProvider instance;

    /**
     * Delegate from the last startAuth that launched the browser flow, reported to by onResume.
     */
    private Callback callback;
    /**
     * Makes the app setup check run once per instance; its result is kept in appValid.
     */
    private AtomicBoolean checked = new AtomicBoolean( false );
    private boolean appValid;

    public static DropboxProvider getInstance()
    {
        if ( instance == null )
        {
            instance = new DropboxProvider();
        }
        return instance;
    }

    public static DropboxProvider beginSignIn()
    {
        // Only returns the singleton; the sign-in itself starts when signIn is called on it.
        return getInstance();
    }

    private DropboxProvider()
    {

    }

    @Override
    public String getName()
    {
        // This name is the registry key, the value saved in the slot settings, and the basis of
        // equals and hashCode.
        return "DROPBOX";
    }

    @Override
    protected void startAuth( Activity activity, Callback delegate )
    {
        if ( !checked.getAndSet( true ) )
        {
            appValid = AuthActivity.checkAppBeforeAuth(SudokuApplication.getAppContext(), "PLEASE FILL IN FOR EACH VARIANT", false );
        }

        // Order matters: invalid setup fails at once, a stored token succeeds without the browser
        // flow, and only otherwise (and with an activity) does the OAuth flow start with the
        // delegate kept for onResume().
        if ( !appValid )
        {
            delegate.onFailure( "DropBox not properly setup. Please contact the developers." );
        }
        else if ( hasToken() )
        {
            delegate.onSuccess();
        }
        else if ( activity == null )
        {
            // a sign-in without a screen has only the stored token
            delegate.onFailure( null );
        }
        else
        {
            callback = delegate;
            Auth.startOAuth2Authentication(activity, "PLEASE FILL IN FOR EACH VARIANT");
        }
    }

    @Override
    protected boolean clearCredentials()
    {
        // Only the cached token is removed, and the result is always true, so signOut posts
        // SignedOut whenever this provider is selected.
        removePref( "access_token" );
        return true;
    }

    @Override
    public void onResume()
    {
        // Completes the OAuth flow when the activity resumes; with no pending callback, or while
        // isSigningIn() is false, nothing is reported.
        if ( callback != null )
        {
            Boolean res = null;
            if ( isSigningIn() )
            {
                // hasToken also picks up a token that the browser flow just delivered and saves
                // it.
                res = hasToken();
            }
            if ( res != null )
            {
                if ( res )
                {
                    callback.onSuccess();
                }
                else
                {
                    callback.onFailure( null );
                }
            }
        }
    }

    public List<? extends CloudFileInput> listFiles()
    {
        List<DropboxFile> out = new ArrayList<>();
        try
        {
            String token = getToken();
            // With no token, an empty list is returned instead of an error.
            if ( token != null )
            {
                DropboxClient.initialize( token );
                DbxUserFilesRequests files = DropboxClient.getFiles();
                try
                {
                    // Lists the root of the app's Dropbox folder; entries that aren't
                    // FileMetadata, such as folders, are skipped.
                    ListFolderResult result = files.listFolder("");
                    List<Metadata> entries = result.getEntries();
                    for ( Metadata entry : entries )
                    {
                        if ( entry instanceof FileMetadata )
                        {
                            out.add( new DropboxFile( entry ) );
                        }
                    }
                }
                catch ( DbxException ex )
                {
                    throw new IOException( ex );
                }
            }
        }
        catch ( IOException ex )
        {
            throw sneakyThrow( ex );
        }
        return out;
    }

    @Override
    public CloudFileWriter createFile( FileKind kind )
    {
        // The writer uploads through DropboxClient, so a token must have initialized the client
        // before writeData runs.
        return new DropboxUpload( kind );
    }

    /**
     * Synchronized on the provider, so concurrent token checks initialize DropboxClient one at a
     * time.
     */
    private synchronized boolean hasToken()
    {
        boolean hasToken = false;
        String token = getToken();
        if ( token != null )
        {
            DropboxClient.initialize( token );
            hasToken = true;
        }
        return hasToken;
    }

    private String getToken()
    {
        // The saved token comes first; Auth is asked only when none is saved, and a non-null
        // answer is saved so later calls skip Auth.
        String token = readPref( "access_token" );
        if ( token == null )
        {
            token = Auth.getOAuth2Token();
            if ( token != null )
            {
                writePref( "access_token", token );
            }
        }
        return token;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        throw (T) thrown;
    }
}
