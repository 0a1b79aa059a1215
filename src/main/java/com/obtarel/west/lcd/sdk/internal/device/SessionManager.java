/*
 * Opens or refreshes the API session and stores its answer. requestSession posts the app's and
 * device's details to /session. On success, handleResponse fills CurrentUser, stores the session
 * id in DeviceInfo and notifies the event handler before the caller's callback runs. Later
 * requests send that id as their session header.
 */
package com.obtarel.west.lcd.sdk.internal.device;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LCDSDK;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.unity.UnityEventHandler;
import com.obtarel.west.lcd.sdk.internal.user.CurrentUser;
import com.obtarel.west.lcd.sdk.internal.user.ErrorDetail;
import com.obtarel.west.lcd.sdk.internal.web.ActivityResultRouter;
import com.obtarel.west.lcd.sdk.internal.web.SDKWebRequest;
import com.obtarel.west.lcd.sdk.internal.web.SDKWebRequestData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the LCD API session and keeps what its answer holds.
 */
public final class SessionManager {

    private static final String TAG = SessionManager.class.getSimpleName();

    private SessionManager() {
    }

    /**
     * Why a session is requested.
     */
    public enum SessionAction {
        CREATE,
        UPDATE,
    }

    /**
     * Sends the session request: POST /session with the app's and the device's information.
     *
     * @param activity the calling activity
     * @param action create or update
     * @param callback told the session answer or the error
     */
    public static void requestSession(Activity activity, SessionAction action,
            final ActivityResultRouter.ApiCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // Sent as "create" or "update".
            body.put("action", action.name().toLowerCase());
            body.put("packageName", DeviceInfo.getPackageName());
            body.put("signatureHash", DeviceInfo.getSignatureHash());
            body.put("appVersion", DeviceInfo.getAppVersion());
            body.put("sdkVersion", DeviceInfo.getSdkVersion());
            body.put("deviceId", DeviceInfo.getDeviceId());
            body.put("osVersion", DeviceInfo.getOsVersion());
            body.put("deviceModel", DeviceInfo.getDeviceModel());
            body.put("locale", DeviceInfo.getLocale());
        } catch (JSONException e) {
            // A failed put is only logged at debug level, and the request still goes out with the
            // fields put so far.
            Logger.debug(TAG, e.getMessage(), e);
        }
        // The flag is true, so a 401 answer to /session is passed to onFailure like any other
        // error and does not open yet another session.
        new SDKWebRequestData("/session", null, SDKWebRequest.HttpMethod.POST, body, null,
                new ActivityResultRouter.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            handleResponse(result);
                        } catch (JSONException e) {
                            // A malformed answer is reported as a 500 LCD error through this
                            // listener's own onFailure, so the event handler and the caller both
                            // hear of it; the return keeps callback.onSuccess from running as
                            // well.
                            onFailure(new ErrorDetail(LCDError.ErrorType.LCD_ERROR, 500, e.getMessage()));
                            return;
                        }
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(LCDError error) {
                        Logger.warn(TAG, "Session request failed: " + error);
                        // The global event handler is told of every session failure, even when the
                        // caller passed no callback.
                        if (LCDSDK.getEventHandler() != null) {
                            LCDSDK.getEventHandler().onSessionError(error);
                        }
                        if (callback != null) {
                            callback.onFailure(error);
                        }
                    }
                }, true, activity).execute();
    }

    /**
     * Keeps a session answer: the session id, the current user and the store account, and tells
     * the event handler.
     *
     * @param response { sessionId, user: { userId, username, authToken, email, verified,
     *            storeAccount: { storeType, userId, pubKey, signature } }, capabilities }
     * @throws JSONException when the answer has no session id or user
     */
    public static void handleResponse(JSONObject response) throws JSONException {
        // sessionId, user and userId are read with throwing getters before any setter runs, so if
        // one is missing the stored user and session stay unchanged.
        String sessionId = response.getString("sessionId");
        JSONObject user = response.getJSONObject("user");
        CurrentUser currentUser = CurrentUser.getInstance();
        currentUser.setUserId(user.getLong("userId"));
        // Absent optional fields become null rather than empty strings; a missing verified flag
        // reads as false.
        currentUser.setUsername(user.optString("username", null));
        currentUser.setAuthToken(user.optString("authToken", null));
        currentUser.setEmail(user.optString("email", null));
        currentUser.setVerified(user.optBoolean("verified"));
        // With no storeAccount in the answer, no setter is called, so any store account kept from
        // an earlier session stays in place.
        JSONObject store = user.optJSONObject("storeAccount");
        if (store != null) {
            currentUser.setStoreAccount(new CurrentUser.StoreAccountImpl(
                    CurrentUser.parseStoreType(store.optString("storeType")), store.optString("userId", null),
                    store.optString("pubKey", null), store.optString("signature", null)));
        }
        // Stored only after the user fields are set, so a handler reading DeviceInfo in its
        // callback sees the new id.
        DeviceInfo.setSessionId(sessionId);

        LCDSDK.EventHandler handler = LCDSDK.getEventHandler();
        if (handler != null) {
            handler.onSessionUpdate(sessionId, currentUser);
        }
        // A UnityEventHandler gets both calls: the typed onSessionUpdate above and this one with
        // the raw user JSON, then the capabilities object if the answer has one.
        if (handler instanceof UnityEventHandler) {
            ((UnityEventHandler) handler).onSessionUpdate(user);
            JSONObject capabilities = response.optJSONObject("capabilities");
            if (capabilities != null) {
                ((UnityEventHandler) handler).onCapabilitiesUpdate(capabilities);
            }
        }
    }
}
