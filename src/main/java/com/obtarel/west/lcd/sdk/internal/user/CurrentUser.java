package com.obtarel.west.lcd.sdk.internal.user;

import com.obtarel.west.lcd.sdk.user.StoreAccount;
import com.obtarel.west.lcd.sdk.user.User;

/**
 * Class to represent basic info of login user.
 */
public final class CurrentUser extends User {

    /**
     * CurrentUser instance.
     */
    private static CurrentUser instance;
    
    /**
     * Gets the singleton instance of CurrentUser.
     * 
     * @return the instance.
     */
    public static CurrentUser getInstance() {
        if (instance == null) {
            instance = new CurrentUser();
        }
        return instance;
    }

    /**
     * Constructor.
     * Setter methods are prepared for internal use.
     */
    private CurrentUser() {
    }
    
    /**
     * Setter method of userId.
     * 
     * @param id the userId to set
     */
    public final void setUserId(long id) {
        this.userId = id;
    }

    /**
     * Setter method of username.
     * 
     * @param name the username to set
     */
    public final void setUsername(String name) {
        this.username = name;
    }

    /**
     * Setter method of auth token.
     * 
     * @param token the authToken to set
     */
    public final void setAuthToken(String token) {
        this.authToken = token;
    }

    /**
     * Setter method of email.
     * 
     * @param mail the email to set
     */
    public final void setEmail(String mail) {
        this.email = mail;
    }

    /**
     * Setter method of verification result.
     * 
     * @param result the verified to set
     */
    public final void setVerified(boolean result) {
        this.verified = result;
    }

    /**
     * Setter method for store account
     * 
     * @param account
     */
    public final void setStoreAccount(StoreAccount account) {
        this.storeAccount = account;
    }
    
    /**
     * Implementation of store account.
     */
    public static final class StoreAccountImpl extends StoreAccount {
        
        /**
         * Constructor.
         * Initializes instance variables.
         * 
         * @param store
         * @param userId
         * @param pubKey
         * @param signature
         */
        public StoreAccountImpl(StoreType store, String userId, String pubKey, String signature) {
            this.storeType = store;
            this.userId = userId;
            this.pubKey = pubKey;
            this.signature = signature;
        }
    }
    
    /**
     * Parses store type.
     * 
     * @param s String of store name.
     * @return Store type.
     */
    public static StoreAccount.StoreType parseStoreType(String s) {
        if ("GOOGLE".equals(s)) {
            return StoreAccount.StoreType.GOOGLE;
        } else if ("AMAZON".equals(s)) {
            return StoreAccount.StoreType.AMAZON;
        } else if ("UNITY_EDITOR".equals(s)) {
            return StoreAccount.StoreType.UNITY_EDITOR;
        } else {
            return null;
        }
    }
    
}
