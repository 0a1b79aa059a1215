/*
 * User holds account fields and starts account operations for them. linkAccount, loadAccount and
 * openInvitationUI launch actions through the ActivityResultRouter singleton, while delinkAccount
 * and unDelinkAccount send GET requests through SDKWebRequest. Each operation wraps the caller's
 * callback in a listener that turns the ApiCallback's onSuccess and onFailure into the public
 * callback's shape, using -1 for user ids on failure. Opening the invitation UI retries once after
 * a session update.
 */
package com.obtarel.west.lcd.sdk.user;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.user.ErrorDetail;
import com.obtarel.west.lcd.sdk.internal.device.SessionManager;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.web.ActivityResultRouter;
import com.obtarel.west.lcd.sdk.internal.web.SDKWebRequest;

import java.security.InvalidParameterException;

import org.json.JSONException;
import org.json.JSONObject;

public class User
{
    private static final String TAG = User.class.getSimpleName();

    protected long userId;
    protected String username;
    protected String authToken;
    protected String email;
    protected boolean verified;
    protected String country;
    protected String region;
    protected String city;
    protected boolean developer;
    protected StoreAccount storeAccount;

    /**
     * Protected, so instances come from subclasses or this package, which fill the protected
     * fields directly.
     */
    protected User()
    {
    };

    /**
     * @return User id.
     */
    public long getUserId()
    {
        return userId;
    }

    /**
     * @return Geo information: Country in which the user communicates with LCD Service
     */
    public String getCountry()
    {
        return country;
    }

    /**
     * @return Geo information: Region in which the user communicates with LCD Service
     */
    public String getRegion()
    {
        return region;
    }

    /**
     * @return Geo information: City in which the user communicates with LCD Service
     */
    public String getCity()
    {
        return city;
    }

    /**
     * @return Whether the user is a developer
     */
    public boolean isDeveloper()
    {
        return developer;
    }

    /**
     * @return Store related information of the user
     */
    public StoreAccount getStoreAccount()
    {
        return storeAccount;
    }

    /**
     * Callback when link account completed
     *
     */
    public interface LinkAccountCallback
    {
        /**
         *  Callback called when Linking is done
         */
        void onComplete(LCDError error);
    }

    /**
     * Callback when open invitation completed
     *
     */
    public interface OpenInvitationUICallback
    {
        /**
         *  Callback called when UI is closed
         */
        void onComplete(LCDError error);
    }

    /**
     * Callback when load account completed
     *
     */
    public interface LoadAccountCallback
    {
        /**
         *  Callback called when Loading is done
         */
        void onComplete(long newUserId, long oldUserId, LCDError error);
    }

    /**
     * Callback when delink account completed
     *
     */
    public interface DelinkAccountCallback
    {
        /**
         *  Callback called when delinking is done
         */
        void onComplete(long newUserId, long oldUserId, LCDError error);
    }

    /**
     * Function for starting lcd account linking process
     * 
     * @param activity
     *            Calling activity
     */
    public void linkAccount(Activity activity, LinkAccountCallback callback)
    {
        // Rejects a null or finishing activity before anything is launched; openInvitationUI makes
        // no such check.
        if (activity == null || activity.isFinishing())
            throw new InvalidParameterException();

        ActivityResultRouter.getInstance().launch(activity, ActivityResultRouter.ApiAction.LINK_ACCOUNT,
                null, new LinkAccountListener(callback));
    }

    /**
     * Ignores the success data and maps success to onComplete(null) and failure to the router's
     * error; a null callback is tolerated.
     */
    private final class LinkAccountListener implements ActivityResultRouter.ApiCallback
    {
        private LinkAccountCallback callback;
        
        LinkAccountListener(LinkAccountCallback callback)
        {
            this.callback = callback;
        }
        
        @Override
        public final void onSuccess(JSONObject data) 
        {
            if (callback != null)
            {
                callback.onComplete(null);
            }
        }

        @Override
        public final void onFailure(LCDError error)
        {
            if (callback != null)
            {
                callback.onComplete(error);
            }
        }
    }
    
    /**
     * Function for starting lcd load account process
     * 
     * @param activity
     *            Calling activity
     */
    public void loadAccount(Activity activity, LoadAccountCallback callback)
    {
        // Same precondition as linkAccount: a null or finishing activity throws
        // InvalidParameterException.
        if (activity == null || activity.isFinishing())
            throw new InvalidParameterException();

        ActivityResultRouter.getInstance().launch(activity, ActivityResultRouter.ApiAction.LOAD_ACCOUNT,
                null, new LoadAccountListener(callback));
    }
      
    private final class LoadAccountListener implements ActivityResultRouter.ApiCallback
    {
        private LoadAccountCallback callback;
        
        LoadAccountListener(LoadAccountCallback callback)
        {
            this.callback = callback;
        }
        
        @Override
        public final void onSuccess(JSONObject data) 
        {
            if (callback != null)
            {
                try
                {
                    // Both ids are required; if either key is missing, getLong throws and the
                    // catch reports -1, -1 with an error.
                    long newUserId = data.getLong("newUserId");
                    long oldUserId = data.getLong("oldUserId");                
                    
                    callback.onComplete(newUserId, oldUserId, null);
                }
                catch(JSONException e)
                {
                    // The parse failure becomes an LCD_ERROR with code 500 carrying the JSON
                    // exception's message.
                    ErrorDetail errorDetail = new ErrorDetail(LCDError.ErrorType.LCD_ERROR, 500, e.getMessage());
                    
                    callback.onComplete(-1, -1, errorDetail);                    
                }               
            }
        }

        @Override
        public final void onFailure(LCDError error)
        {
            if (callback != null)
            {
                // Router failures also report -1 for both ids, matching the parse-failure case.
                callback.onComplete(-1, -1, error);
            }
        }
    }
    
    /**
     * Function for starting lcd open invitation/content process
     *
     */
    public void openInvitationUI(Activity activity, OpenInvitationUICallback callback)
    {
        ActivityResultRouter.getInstance().launch(activity, ActivityResultRouter.ApiAction.INVITATION,
                null, new OpenInvitationListener(activity, callback));

    }

    /**
     * Package-private rather than private because InvitationRetryListener reads its activity and
     * callback and relaunches with it.
     */
    final class OpenInvitationListener implements ActivityResultRouter.ApiCallback
    {
        /**
         * Limits the retry to one per listener. For example, a first failure sets this flag and
         * requests a session update, the update succeeds and the action is relaunched, and a
         * second failure then reaches the caller's callback with its error.
         */
        boolean updateAttempted = false;
        Activity activity;
        OpenInvitationUICallback callback;

        OpenInvitationListener(Activity activity, OpenInvitationUICallback callback)
        {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public final void onSuccess(JSONObject data)
        {
            callback.onComplete(null);
        }

        @Override
        public final void onFailure(LCDError error)
        {
            Logger.debug(TAG, "Can't get content, and try to update session!");

            if (!updateAttempted)
            {
                updateAttempted = true;
                // The retry listener receives this object, so a successful update relaunches
                // INVITATION with the flag already true.
                SessionManager.requestSession(activity,  SessionManager.SessionAction.UPDATE, new InvitationRetryListener(this));
            }
            else
                callback.onComplete(error);
        }
    }

    /**
     * Shared by delinkAccount and unDelinkAccount, which expect the same response shape.
     */
    private final class DelinkAccountListener implements ActivityResultRouter.ApiCallback
    {
        private DelinkAccountCallback callback;
        
        DelinkAccountListener(DelinkAccountCallback callback)
        {
            this.callback = callback;
        }
        
        @Override
        public final void onSuccess(JSONObject data) 
        {
            if (callback != null)
            {
                // Unlike loadAccount, a missing or non-numeric id is not an error here: it stays
                // -1 and success is still reported.
                long newUserId = -1;
                long oldUserId = -1;
                if (data.has("newUserId"))
                {
                    try {
                        newUserId = data.getLong("newUserId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (data.has("oldUserId"))
                {
                    try {
                        oldUserId = data.getLong("oldUserId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                callback.onComplete(newUserId, oldUserId, null);
            }
            // The response goes to SessionManager after the callback has run, and even when there
            // is no callback.
            try {
                SessionManager.handleResponse(data);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public final void onFailure(LCDError error)
        {
            if (callback != null)
            {
                callback.onComplete(-1, -1, error);
            }
        }
    }
        
    /**
     * With no store account, string concatenation writes the text "null" as the last segment; for
     * example, userId 42 gives "/user/delink/42/null".
     */
    public void delinkAccount(Activity activity, DelinkAccountCallback callback)
    {
        String storeUserId = null;
        if (storeAccount != null)
            storeUserId = storeAccount.getStoreUserId();
        String apiPath = "/user/delink/" + this.userId + "/" + storeUserId;
        // A GET with no body; the response is parsed by DelinkAccountListener.
        SDKWebRequest.executeWithBody(activity, SDKWebRequest.HttpMethod.GET, apiPath, null, null, new DelinkAccountListener(callback));
    }
    
    /**
     * Mirrors delinkAccount, but uses the "/user/undelink/" path and the same listener and
     * callback shape.
     */
    public void unDelinkAccount(Activity activity, DelinkAccountCallback callback)
    {
        String storeUserId = null;
        if (storeAccount != null)
            storeUserId = storeAccount.getStoreUserId();
        String apiPath = "/user/undelink/" + this.userId + "/" + storeUserId;
        SDKWebRequest.executeWithBody(activity, SDKWebRequest.HttpMethod.GET, apiPath, null, null, new DelinkAccountListener(callback));
    }
}
