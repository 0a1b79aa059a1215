package com.obtarel.west.lcd.sdk.internal.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;
import com.obtarel.west.lcd.sdk.internal.device.SessionManager;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.user.StoreAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actions that the SDK web page asks for through lcd:// URLs. Each answers through its callback.
 */
final class BridgeActions {

    private static final String TAG = BridgeActions.class.getSimpleName();

    private BridgeActions() {
    }

    /**
     * Answers what the page needs to know of the device and the SDK.
     */
    static void getCapabilities(WebCallbacks.ResultCallback callback) {
        try {
            JSONObject result = new JSONObject();
            result.put("sdkVersion", DeviceInfo.getSdkVersion());
            result.put("appVersion", DeviceInfo.getAppVersion());
            result.put("osVersion", DeviceInfo.getOsVersion());
            result.put("deviceModel", DeviceInfo.getDeviceModel());
            result.put("deviceManufacturer", DeviceInfo.getDeviceManufacturer());
            result.put("locale", DeviceInfo.getLocale());
            result.put("networkOperator", DeviceInfo.getNetworkOperator());
            result.put("networkType", DeviceInfo.getNetworkType());
            result.put("screenWidth", DeviceInfo.getScreenWidth());
            result.put("screenHeight", DeviceInfo.getScreenHeight());
            result.put("timeZoneId", DeviceInfo.getTimeZoneId());
            result.put("timeZoneOffset", DeviceInfo.getTimeZoneOffset());
            result.put("storeType", DeviceInfo.getStoreType());
            result.put("sandbox", DeviceInfo.isSandbox());
            result.put("staging", DeviceInfo.isStaging());
            result.put("hasLcdSampleApp", DeviceInfo.hasLcdSampleApp());
            result.put("referrer", DeviceInfo.getReferrer());
            result.put("deepLinkUrl", DeviceInfo.getDeepLinkUrl());
            callback.onResult(200, result);
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    /**
     * Keeps the store type, and the Google client id as the store token (GoogleAuthFlow's scope).
     * The program has no receiver for push messages: the sender id is not registered.
     */
    static void setStoreType(Activity activity, StoreAccount.StoreType storeType, String googleClientId,
            String googleSenderId, WebCallbacks.ResultCallback callback) {
        Logger.debug(TAG, "setStoreType : " + storeType + ", senderId : " + googleSenderId);
        DeviceInfo.setStoreType(storeType);
        if (googleClientId != null) {
            DeviceInfo.setStoreToken(googleClientId);
        }
        callback.onResult(200, null);
    }

    /**
     * Answers the session id and the app's identity.
     */
    static void getCredentials(WebCallbacks.ResultCallback callback) {
        try {
            JSONObject result = new JSONObject();
            result.put("sessionId", DeviceInfo.getSessionId());
            result.put("packageName", DeviceInfo.getPackageName());
            result.put("signatureHash", DeviceInfo.getSignatureHash());
            result.put("deviceId", DeviceInfo.getDeviceId());
            callback.onResult(200, result);
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    /**
     * Keeps the session answer that the page got from the server.
     */
    static void saveSessionResponse(Activity activity, JSONObject data, WebCallbacks.ResultCallback callback) {
        try {
            SessionManager.handleResponse(data);
            callback.onResult(200, null);
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    /**
     * Opens the URL in a browser.
     */
    static void launchBrowser(Activity activity, String url, WebCallbacks.ResultCallback callback) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), callback);
    }

    /**
     * Hands a message to another app: data { packageName, message } becomes an ACTION_SEND text
     * intent for that package.
     */
    static void sendExternalMessage(Activity activity, JSONObject data, WebCallbacks.ResultCallback callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(data.getString("packageName"));
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, data.getString("message"));
            start(activity, intent, callback);
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    private static void start(Activity activity, Intent intent, WebCallbacks.ResultCallback callback) {
        try {
            activity.startActivity(intent);
            callback.onResult(200, null);
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "No activity for " + intent, e);
            callback.onError(e);
        }
    }
}
