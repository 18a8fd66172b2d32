/*
 * Keeps a static registry of providers by name and a lazily filled map from ProviderSlot to
 * provider. Slot-based calls such as sign-in, sign-out and activity results go to the provider in
 * that slot. The slot map is loaded once from the saved ACTIVE and SELECTED settings, after the
 * providers have registered themselves, and setProvider keeps the map and the settings in step.
 * init puts a SyncScheduler on the default EventBus so it receives the SignInEvents that providers
 * post.
 */
package com.app.core.cloud2;

import android.app.Activity;
import android.content.Intent;

import com.app.core.cloud.CloudCredentials;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.cloudsync.sync.SyncScheduler;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the providers of each {@link ProviderSlot}.
 */
public final class CloudProviders
{
	/**
	 * Null until the first ensureLoaded call; every method that reads it calls ensureLoaded first.
	 */
	private static Map<ProviderSlot, CloudProvider> slots;

	private static final SyncScheduler scheduler = new SyncScheduler();

	// known providers by name
	private static Map<String, CloudProvider> providersByName = new ConcurrentHashMap<>();

	private static void ensureLoaded()
	{
		if ( slots == null )
		{
			// loading CloudCredentials creates the providers, which register themselves
			CloudCredentials.providerTitleRes.size();
			slots = new HashMap<>();
			// load providers from preferences
			String active = SettingsStore.getString( Setting.CLOUD_SYNC_PROVIDER_ACTIVE );
			// A saved name that matches no registered provider leaves its slot empty.
			CloudProvider instance = providersByName.get( active );
			if ( instance != null )
			{
				slots.put( ProviderSlot.ACTIVE, instance );
			}
			String selected = SettingsStore.getString( Setting.CLOUD_SYNC_PROVIDER_SELECTED );
			instance = providersByName.get( selected );
			if ( instance != null )
			{
				slots.put( ProviderSlot.SELECTED, instance );
			}
		}
	}

	static void register( CloudProvider provider )
	{
		// Keyed by getName, so a later provider with the same name replaces the earlier one.
		providersByName.put( provider.getName(), provider );
	}

	public static String getProviderName( ProviderSlot slot )
    {
        ensureLoaded();
        CloudProvider cp = slots.get( slot );
        return cp != null ? cp.getName() : null;
    }

    public static String getProviderLabel( ProviderSlot slot )
    {
        ensureLoaded();
        String label = null;
        CloudProvider cp = slots.get( slot );
        if ( cp != null )
        {
            String id = cp.getName();
            // Maps the provider name to a string resource id and resolves it through the
            // application context; an empty slot gives a null label.
            int res = CloudCredentials.providerTitleRes.get( id );
            label = SudokuApplication.getAppContext().getString( res );
        }
        return label;
    }

    public static void selectProvider( String providerId )
    {
        // An unknown id gives null, which clears the SELECTED slot and its setting.
        setProvider( ProviderSlot.SELECTED, providersByName.get( providerId ) );
    }

    /**
     * Called once at start-up: the scheduler starts the syncs that sign-ins ask for, and a
     * provider still active from an earlier run signs in again (and so gets its periodic loads).
     */
    public static void init()
    {
        // EventBus refuses a second registration of the same subscriber, so repeated init calls
        // are guarded here.
        if ( !EventBus.getDefault().isRegistered( scheduler ) )
        {
            EventBus.getDefault().register( scheduler );
        }
        logIn();
    }

    /**
     * Signs the ACTIVE provider in again with what it has stored (token, account, session). It
     * gets no activity, so no sign-in screen opens; one that can't sign in so stays signed out.
     */
    public static void logIn()
    {
        CloudProvider p = getActive();
        // Skips a provider that is already signed in or signing in, so repeated logIn calls don't
        // start a second attempt.
        if ( p != null && !p.isSignedIn() && !p.isSigningIn() )
        {
            p.signIn( null );
        }
    }

    public static boolean isConnecting()
    {
        // Only providers held in a slot are checked, not every registered one.
        for ( CloudProvider p : allProviders() )
        {
            if ( p.isSigningIn() )
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isEnabled()
    {
        return false;
    }

    public static boolean isSameProvider( ProviderSlot a, ProviderSlot b )
    {
        ensureLoaded();
        CloudProvider aProvider = slots.get( a );
        CloudProvider bProvider = slots.get( b );
        // Counts as the same when both slots are empty, hold the same instance, or hold providers
        // with equal names.
        return aProvider == bProvider || (aProvider != null && bProvider != null && aProvider
                .getName().equals( bProvider.getName() ));
    }

    public static CloudProvider getActive()
    {
        ensureLoaded();
        return slots.get( ProviderSlot.ACTIVE );
    }

    static void setProvider( ProviderSlot slot, CloudProvider provider )
    {
        ensureLoaded();
        // Each slot has its own persisted setting, and a null provider removes both the map entry
        // and the setting, so the slot stays empty after a restart.
        Setting s = slot == ProviderSlot.ACTIVE ? Setting.CLOUD_SYNC_PROVIDER_ACTIVE
                : Setting.CLOUD_SYNC_PROVIDER_SELECTED;
        if ( provider != null )
        {
            slots.put( slot, provider );
            SettingsStore.setString( s, provider.getName(), true );
        }
        else
        {
            slots.remove( slot );
            SettingsStore.removeKey( s, true );
        }
    }

    static boolean matchesSlot( CloudProvider provider, ProviderSlot slot )
    {
        ensureLoaded();
        String id = provider.getName();
        CloudProvider other = slots.get( slot );
        // False for an empty slot; otherwise compares by name, as BaseCloudProvider.equals does.
        return other != null && id.equals( other.getName() );
    }

    private static Collection<CloudProvider> allProviders()
    {
        ensureLoaded();
        // A live view of the slot map, so a provider held in both slots appears twice.
        return slots.values();
    }

    public static void pause()
    {
        for ( CloudProvider p : allProviders() )
        {
        }
    }

    public static void stop()
    {
        for ( CloudProvider p : allProviders() )
        {
        }
    }

    public static void resume()
    {
        for ( CloudProvider p : allProviders() )
        {
            p.onResume();
        }
    }

    public static void destroy()
    {
        for ( CloudProvider p : allProviders() )
        {
        }
    }

    public static void save()
    {
        for ( CloudProvider p : allProviders() )
        {
        }
    }

    public static void restore()
    {
        for ( CloudProvider p : allProviders() )
        {
        }
    }

    public static boolean onActivityResult(
            Activity activity, int requestCode, int responseCode, Intent data )
    {
        for ( CloudProvider p : allProviders() )
        {
            // The first provider that claims the result ends the loop; false means no provider
            // claimed it.
            if ( p.onActivityResult( activity, requestCode, responseCode, data ) )
            {
                return true;
            }
        }
        return false;
    }

    public static void reset()
    {
    }

    public static void signIn( Activity activity, ProviderSlot slot )
    {
        ensureLoaded();
        CloudProvider p = slots.get( slot );
        // An empty slot does nothing.
        if ( p != null )
        {
            p.signIn( activity );
        }
    }

    public static boolean isSignedIn( ProviderSlot slot )
    {
        ensureLoaded();
        CloudProvider p = slots.get( slot );
        // An empty slot counts as signed out.
        return p != null ? p.isSignedIn() : false;
    }

    public static void signOut( ProviderSlot slot )
    {
        ensureLoaded();
        CloudProvider p = slots.get( slot );
        // Also used by the base provider's success path to sign out the previous active provider.
        if ( p != null )
        {
            p.signOut();
        }
    }
}
