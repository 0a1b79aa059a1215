package com.obtarel.west.lcd.sdk.internal.web;

import android.app.Activity;
import android.content.Intent;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LCDSDK;

import org.json.JSONObject;

/**
 * Routes the SDK web view's and its proxy activity's results to their callbacks.
 * ApiCallback is in use now; the other members only compile until the SDK web UI issue (issue 4)
 * gives them their work.
 */
public final class ActivityResultRouter {

    private static ActivityResultRouter instance;

    /**
     * Callback of an API request or a web view action.
     */
    public interface ApiCallback {
        void onSuccess(JSONObject result);

        void onFailure(LCDError error);
    }

    /**
     * Listener for an activity's result.
     */
    public interface ResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Actions of the SDK web view.
     */
    public enum ApiAction {
        CREATE_SESSION,
        PURCHASE,
        LINK_ACCOUNT,
        LOAD_ACCOUNT,
        INVITATION,
    }

    public static ActivityResultRouter getInstance() {
        if (instance == null) {
            instance = new ActivityResultRouter();
        }
        return instance;
    }

    public void launch(Activity activity, ApiAction action, JSONObject parameters, ApiCallback callback) {
    }

    public void onSchemeRequest() {
    }

    public LCDSDK.SDKWebViewProcess getProcess() {
        return null;
    }

    public void showWebView() {
    }

    public void closeWebView() {
    }

    public void sendResult(JSONObject result) {
    }

    public void setResultCallback(WebCallbacks.ResultCallback callback) {
    }

    public void setListener(ResultListener listener) {
    }

    public void setIntent(Intent intent) {
    }
}
