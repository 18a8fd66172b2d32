/*
 * Carries a provider's sign-in outcome over the default EventBus. BaseCloudProvider calls the
 * package-private post methods, and subscribers read the state and, for failures, a message.
 */
package com.app.core.cloud2;

import org.greenrobot.eventbus.EventBus;

/**
 * Posted on the event bus when the sign-in state of a cloud provider changes.
 */
public final class SignInEvent
{
	/**
	 * The current sign-in state for the given provider
	 */
	public enum SignInState
	{
		SignedIn, SilentlySignedIn, NewlySignedIn, Failure, SignedOut;

		public boolean isSignedIn()
		{
			// SilentlySignedIn is left out even though that provider's own flag is signed in;
			// Failure and SignedOut are left out too.
			return this == SignedIn || this == NewlySignedIn;
		}
	}

	private final SignInState state;
	/**
	 * Only postFailure passes a message, and that message may itself be null.
	 */
	private final String message;

	static void postSignedIn()
	{
		EventBus.getDefault().post( new SignInEvent( SignInState.SignedIn, null ) );
	}

	static void postSilentlySignedIn()
	{
		EventBus.getDefault().post( new SignInEvent( SignInState.SilentlySignedIn, null ) );
	}

	static void postNewlySignedIn()
	{
		EventBus.getDefault().post( new SignInEvent( SignInState.NewlySignedIn, null ) );
	}

	static void postFailure( String message )
	{
		EventBus.getDefault().post( new SignInEvent( SignInState.Failure, message ) );
	}

	static void postSignedOut()
	{
		EventBus.getDefault().post( new SignInEvent( SignInState.SignedOut, null ) );
	}

	private SignInEvent( SignInState state, String msg )
	{
		this.state = state;
		this.message = msg;
	}

	public final SignInState getState()
	{
		return state;
	}

	public final String getMessage()
	{
		return message;
	}
}
