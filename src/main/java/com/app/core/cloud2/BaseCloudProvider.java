/*
 * Gives cloud providers a shared sign-in state: signIn raises the signing-in flag and passes a
 * delegate to the subclass's startAuth, and the delegate's onSuccess or onFailure records the
 * result and posts a SignInEvent. Which event is posted depends on which CloudProviders slots hold
 * this provider. Each instance registers itself with CloudProviders by name when it is built.
 * Equality and hashing go by getName, so two instances with the same name count as one provider.
 * It also copies a cloud file into a writer and keeps per-subclass string preferences in one
 * shared preferences file.
 */
package com.app.core.cloud2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.app.core.files.CloudFileInput;
import com.app.core.files.CloudFileWriter;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.SudokuApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseCloudProvider implements CloudProvider
{

    /**
     * Result sink handed to startAuth; the subclass reports the outcome of one sign-in attempt
     * through it.
     */
    public interface Callback
    {
        void onSuccess();
        void onFailure(String msg);
    }

    /**
     * Both flags are read without locking by isSignedIn and isSigningIn, while writes go through
     * the synchronized beginSignIn and setFlags.
     */
    private AtomicBoolean signedIn = new AtomicBoolean();
    private AtomicBoolean signingIn = new AtomicBoolean();

    /**
     * Its methods synchronize on the delegate object itself, so two results for this provider are
     * handled one after the other.
     */
    private Callback delegate = new Callback()
    {
        @Override
        public final synchronized void onSuccess()
        {
            // The flags change before any event is posted, so listeners reacting to the events
            // below already see isSignedIn true.
            setFlags(true, false);
            boolean active = CloudProviders.matchesSlot(BaseCloudProvider.this, ProviderSlot.ACTIVE);
            boolean selected = CloudProviders.matchesSlot(BaseCloudProvider.this, ProviderSlot.SELECTED);
            // Four cases: selected and active posts SignedIn; selected but not active makes this
            // provider the active one and posts NewlySignedIn; active but not selected posts
            // SilentlySignedIn; neither posts nothing.
            if (selected)
            {
                if (active)
                {
                    SignInEvent.postSignedIn();
                }
                else
                {
                    // replace
                    CloudProviders.signOut(ProviderSlot.ACTIVE);
                    // The old active provider is signed out before this one takes the ACTIVE slot
                    // and is saved to settings; an empty ACTIVE slot makes that sign-out do
                    // nothing.
                    CloudProviders.setProvider(ProviderSlot.ACTIVE, BaseCloudProvider.this);
                    SignInEvent.postNewlySignedIn();
                }
            }
            else if (active)
            {
                SignInEvent.postSilentlySignedIn();
            }
        }

        @Override
        public final synchronized void onFailure(String msg)
        {
            // Both flags are cleared, but only the selected provider's failure is reported, so a
            // background sign-in of an active but unselected provider fails silently.
            setFlags(false, false);
            if (CloudProviders.matchesSlot(BaseCloudProvider.this, ProviderSlot.SELECTED))
            {
                SignInEvent.postFailure(msg);
            }
        }
    };

    /**
     * Registration calls getName while the subclass is still being built, so getName must not
     * depend on subclass fields.
     */
    protected BaseCloudProvider()
    {
        CloudProviders.register(this);
    }

    @Override
    public void onResume()
    {

    }

    /**
     * Returning false means the result is not consumed, so CloudProviders.onActivityResult moves
     * on to the next provider.
     */
    @Override
    public boolean onActivityResult(Activity activity, int req, int res, Intent data)
    {
        return false;
    }

    @Override
    public final void signIn(Activity activity)
    {
        // The signing-in flag is raised before startAuth, so isSigningIn is already true if the
        // subclass reports its result at once.
        beginSignIn();
        startAuth(activity, delegate);
    }

    @Override
    public final boolean isSignedIn()
    {
        return signedIn.get();
    }

    /**
     * True while a sign-in started by {@link #signIn(Activity)} waits for its result.
     */
    @Override
    public final boolean isSigningIn()
    {
        return signingIn.get();
    }

    @Override
    public final void signOut()
    {
        // Both branches leave both flags false; only a successful sign-out of the selected
        // provider posts SignedOut.
        if (clearCredentials())
        {
            new StringBuilder("Successfully signed out of ").append(getName());
            AppLog.logInfo("acmesoft");
            setFlags(false, false);
            if (CloudProviders.matchesSlot(this, ProviderSlot.SELECTED))
            {
                SignInEvent.postSignedOut();
            }
        }
        else
        {
            new StringBuilder("Could not sign out of ").append(getName());
            AppLog.logInfo("acmesoft");
            setFlags(false, false);
        }
    }

    /**
     * Returns whether a sign-in was already in progress, then marks one as in progress.
     */
    private synchronized boolean beginSignIn()
    {
        return signingIn.getAndSet(true);
    }

    /**
     * Boxed arguments let a caller leave a flag unchanged by passing null.
     */
    private synchronized void setFlags(Boolean signedIn, Boolean signingIn)
    {
        if (signedIn != null)
        {
            this.signedIn.set(signedIn);
        }
        if (signingIn != null)
        {
            this.signingIn.set(signingIn);
        }
    }

    @Override
    public final void transfer(CloudFileInput in, CloudFileWriter out)
    {
        try
        {
            // An IOException from opening or writing reaches the caller unchecked, with no throws
            // clause on transfer.
            InputStream source = in.openStream();
            out.writeData(source);
        }
        catch (IOException e)
        {
            // sneakyThrow never returns; the throw keyword only tells Java that the method ends
            // here.
            throw BaseCloudProvider.<RuntimeException>sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original checked exception is thrown unchanged.
        throw (T) thrown;
    }

    @Override
    public final boolean equals(Object other)
    {
        // Matches on getName alone, so any two providers reporting the same name are equal.
        return (other instanceof BaseCloudProvider)
                ? getName().equals(((BaseCloudProvider) other).getName())
                : false;
    }

    @Override
    public final int hashCode()
    {
        return getName().hashCode();
    }

    /**
     * Called in {@link #signIn(Activity)}. Implementations must call
     * either {@link Callback#onSuccess()} or {@link Callback#onFailure(String)}
     * on the supplied delegate when finished.
     */
    protected abstract void startAuth(Activity activity, Callback delegate);

    /**
     * Removes stored credentials; the result decides whether signOut logs success and posts
     * SignedOut.
     */
    protected abstract boolean clearCredentials();

    protected final String readPref(String key)
    {
        // Returns null when nothing is stored under the key.
        return prefs().getString(prefKey(key), null);
    }

    protected final void writePref(String key, String val)
    {
        // A null value is ignored rather than removing the key; clearing is left to removePref.
        if (val != null)
        {
            editor().putString(prefKey(key), val).apply();
        }
    }

    protected final void removePref(String key)
    {
        editor().remove(prefKey(key)).apply();
    }

    private String prefKey(String key)
    {
        // For example, key access_token in DropboxProvider becomes access_token_DropboxProvider,
        // so providers sharing one preferences file don't collide.
        return key + "_" + getClass().getSimpleName();
    }

    private static SharedPreferences prefs()
    {
        // One private preferences file serves every provider, reached through the application
        // context so no Activity is needed.
        return SudokuApplication.getAppContext().getSharedPreferences("cloud_storage_prefs",
                Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor editor()
    {
        return prefs().edit();
    }
}
