/*
 * Forwards SDK events to the Unity side by turning each one into a JSON string and sending it with
 * UnityPlayer.UnitySendMessage to the Unity object "LCDUnityEventHandler", with the receiving
 * method chosen by event kind. One lazily created instance is shared through getInstance. Session
 * errors and remote messages are first packed into new JSON objects, while the JSONObject
 * arguments of the other methods are sent as given via toString. The interface's two-argument
 * onSessionUpdate does nothing, so session updates reach Unity only through the JSONObject
 * overload.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LCDSDK;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.user.User;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityEventHandler implements LCDSDK.EventHandler {

    private static final String TAG = UnityEventHandler.class.getSimpleName();

    private static UnityEventHandler instance;
    private UnityEventHandler() {}
    /**
     * Creates the instance on the first call and returns that same object afterwards; the private
     * constructor leaves this as the only way to obtain one.
     */
    public static UnityEventHandler getInstance() {
        if (instance==null) {
            instance = new UnityEventHandler();
        }
        return instance;
    }

    @Override
    public void onSessionUpdate(String sessionId, User currentUser) {
    }

    @Override
    public void onSessionError(LCDError error) {
        Logger.debug(TAG, "onSessionUpdate : " + error.getErrorType() + " : " + error.getErrorCode() + " : " + error.getErrorMessage());
        JSONObject errorInfo = new JSONObject();
        // On a JSONException the partly filled object is still sent below, missing whichever keys
        // were not yet added.
        try {
            errorInfo.put("type",error.getErrorType().toString());
            errorInfo.put("code", error.getErrorCode());
            errorInfo.put("message", error.getErrorMessage());
        } catch (JSONException je) {
            je.printStackTrace();
        }
        // The first argument names the Unity GameObject and the second its method; the payload
        // must be a single string, hence the JSON serialization.
        UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnSessionError", errorInfo.toString());
    }

    public void onSessionUpdate(JSONObject currentUser) {
        Logger.debug(TAG, "onSessionUpdate : " + currentUser);
        UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnSessionUpdate", currentUser.toString());
    }

    /**
     * capabilitiesが更新されたことを通知します。
     * @param capabilities sessionに設定されているcapabilities
     */
    public void onCapabilitiesUpdate(JSONObject capabilities) {
        Logger.debug(TAG, "onCapabilitiesUpdate : " + capabilities);
        UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnCapabilitiesUpdate", capabilities.toString());
    }

    @Override
    public void onSDKWebViewProcess(LCDSDK.SDKWebViewProcess process) {
        Logger.debug(TAG, "onSDKWebViewProcess : " + process);
        UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnSDKWebViewProcess", process.toString());
    }

    @Override
    public void onRemoteMessage(String from, String message) {
        Logger.debug(TAG, "onRemoteMessage : " + from + "\n" + message);
        // Packs sender and body into one object, e.g. {"from":"x","message":"y"}, because
        // UnitySendMessage carries only one string.
        JSONObject remoteMessage = new JSONObject();
        try {
            remoteMessage.put("from", from);
            remoteMessage.put("message", message);
        } catch ( JSONException je ) {
            je.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnRemoteMessage", remoteMessage.toString());
    }

    public void onGetSocialAccessToken( JSONObject result ) {
        Logger.debug(TAG, "onGetSocialAccessToken : " + result );
        UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnGetSocialAccessToken", result.toString());
    }

}
