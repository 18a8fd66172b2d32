package com.app.core.cloud2;

/**
 * Indicates which provider slot to interact with.
 */
public enum ProviderSlot
{
    /**
     * The slot holding the persisted provider that signed in successfully
     * while it was selected.
     */
    ACTIVE,
    /**
     * The slot holding the provider which the current preference is set to
     * (possibly <code>null</code>).
     */
    SELECTED
}
