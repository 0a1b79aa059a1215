/*
 * Passes an API callback's outcome to Unity. Each success or failure becomes one JSON message
 * {requestId, result or error}, sent with UnitySendMessage to the OnResult method of the object
 * named by callbackClass, so the Unity side can match it to its request.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.web.ActivityResultRouter;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request's result, or its error, with the request id to a Unity object's OnResult.
 */
final class UnityOpenSDKWeb implements ActivityResultRouter.ApiCallback {

    private static final String TAG = UnityOpenSDKWeb.class.getSimpleName();

    final String callbackClass;
    final String requestId;

    UnityOpenSDKWeb(String callbackClass, String requestId) {
        this.callbackClass = callbackClass;
        this.requestId = requestId;
    }

    @Override
    public final void onSuccess(JSONObject result) {
        send("result", result);
    }

    @Override
    public final void onFailure(LCDError error) {
        // The error becomes {type, code, message}. A failed put is only logged, and the message is
        // still sent with the fields put so far.
        JSONObject errorInfo = new JSONObject();
        try {
            errorInfo.put("type", error.getErrorType().toString());
            errorInfo.put("code", error.getErrorCode());
            errorInfo.put("message", error.getErrorMessage());
        } catch (JSONException je) {
            Logger.debug(TAG, je.getMessage(), je);
        }
        send("error", errorInfo);
    }

    /**
     * Sends { requestId, key: value } to Unity.
     */
    private void send(String key, JSONObject value) {
        JSONObject message = new JSONObject();
        try {
            message.put("requestId", requestId);
            // key is "result" or "error", so each message carries exactly one of the two next to
            // the request id.
            message.put(key, value);
        } catch (JSONException je) {
            Logger.debug(TAG, je.getMessage(), je);
        }
        // Unity receives a string, e.g. {"requestId":"7","result":{...}}.
        UnityPlayer.UnitySendMessage(callbackClass, "OnResult", message.toString());
    }
}
