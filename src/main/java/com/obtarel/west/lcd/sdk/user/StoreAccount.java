package com.obtarel.west.lcd.sdk.user;

/**
 * The user's account at the app store.
 */
public abstract class StoreAccount
{
    /**
     * App stores.
     */
    public enum StoreType
    {
        GOOGLE,
        AMAZON,
        UNITY_EDITOR,
    }

    protected StoreType storeType;
    protected String userId;
    protected String pubKey;
    protected String signature;

    /**
     * @return The user's id at the store.
     */
    public String getStoreUserId()
    {
        return userId;
    }
}
