/*
 * Static entry points called from Unity that turn string arguments into SDK calls and route
 * results back through a UnityOpenSDKWeb built from a Unity callback class name and a request id.
 * openSDKWebView sends "invitation" to the current user's invitation UI and every other action to
 * ActivityResultRouter.launch with a mapped ApiAction. executeSDKHttpRequest sends
 * "/bank/inventory" to VCBundle and every other path to SDKWebRequest.executeWithBody. The Google
 * and Facebook helpers wrap the callback in per-provider adapters, and JSON parse errors on the
 * launch paths become LCD_ERROR failures with code 500 where a callback exists.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LCDSDK;
import com.obtarel.west.lcd.sdk.bank.VCBundle;
import com.obtarel.west.lcd.sdk.internal.user.ErrorDetail;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.web.ActivityResultRouter;
import com.obtarel.west.lcd.sdk.internal.web.SDKWebRequest;
import com.obtarel.west.lcd.sdk.user.SocialAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityWrapper {

    final static String TAG = UnityWrapper.class.getSimpleName();

    /**
     * SDK WebView を開く
     * @param activity アクティビティインスタンス
     * @param action アクション名
     * @param requestParameters リクエストパラメータ
     * @param callbackClass 結果を受け取るUnityクラス
     */
    public static void openSDKWebView(final Activity activity,
                                      final String action,
                                      final String requestParameters,
                                      final String callbackClass) {
        Logger.debug(TAG, "action : " + action);
        Logger.debug(TAG, "requestParameters : " + requestParameters);
        Logger.debug(TAG, "callbackClass : " + callbackClass);

        // Falls back to an empty id when requestParameters is not JSON or lacks requestId; the
        // failure is only logged and the request goes on.
        String requestId = "";
        try {
            requestId = new JSONObject(requestParameters).getString("requestId");
        } catch ( Exception e ) {
            Logger.debug(TAG, e.getMessage(), e);
        }
        final UnityOpenSDKWeb callback = new UnityOpenSDKWeb(callbackClass, requestId);
        // action must be non-null here, since a null action throws NullPointerException before any
        // callback is made.
        if (action.equals("invitation")) {
            LCDSDK.getCurrentUser().openInvitationUI(activity, new UnityInvitationCallback(callback));
        } else {
            // Starts at CREATE_SESSION so that any unrecognized action name, e.g. "foo", also
            // launches session creation.
            ActivityResultRouter.ApiAction apiAction = ActivityResultRouter.ApiAction.CREATE_SESSION;
            if ("createSession".equals(action)) {
                apiAction = ActivityResultRouter.ApiAction.CREATE_SESSION;
            } else if ("purchase".equals(action)) {
                apiAction = ActivityResultRouter.ApiAction.PURCHASE;
            } else if ("linkAccount".equals(action)) {
                apiAction = ActivityResultRouter.ApiAction.LINK_ACCOUNT;
            } else if ("loadAccount".equals(action)) {
                apiAction = ActivityResultRouter.ApiAction.LOAD_ACCOUNT;
            }
            // requestParameters is parsed again here; a string that is not valid JSON, which got
            // an empty requestId above, now ends in onFailure with LCD_ERROR and 500 instead of a
            // launch.
            try {
                JSONObject jsonParameters = new JSONObject(requestParameters);
                ActivityResultRouter.getInstance().launch(activity, apiAction, jsonParameters, callback);
            } catch (JSONException e) {
                Logger.debug(TAG, e.getMessage(), e);
                callback.onFailure(new ErrorDetail(LCDError.ErrorType.LCD_ERROR, 500, e.getLocalizedMessage()));
            }
        }
    }

    /**
     * httpリクエストを実行する.
     * @param activity アクティビティインスタンス
     * @param method HTTPメソッド
     * @param path パス
     * @param queryParameters URIパラメータ
     * @param body bodyパラメータ
     * @param callbackClass 結果を受け取るUnityクラス
     */
    public static void executeSDKHttpRequest(final Activity activity,
                                             final String method,
                                             final String path,
                                             final String queryParameters,
                                             final String body,
                                             final String callbackClass) {
        Logger.debug(TAG, "method : " + method);
        Logger.debug(TAG, "path : " + path);
        Logger.debug(TAG, "parameters : " + queryParameters);
        Logger.debug(TAG, "data : " + body);
        Logger.debug(TAG, "callbackClass : " + callbackClass);

        // Both stay null when queryParameters is null or empty; if it parses but has no requestId,
        // jsonParameters is kept while requestId stays null.
        String requestId = null;
        JSONObject jsonParameters = null;
        try {
            if (queryParameters != null && queryParameters.length() > 0) {
                jsonParameters = new JSONObject(queryParameters);
                requestId = jsonParameters.getString("requestId");
            }
        } catch ( Exception e ) {
            Logger.debug(TAG, e.getMessage(), e);
        }
        final UnityOpenSDKWeb callback;
        // An empty or null callbackClass gives a null callback, which is passed on to the request
        // and checked for on the error path below.
        if (callbackClass != null && callbackClass.length() > 0) {
            callback = new UnityOpenSDKWeb(callbackClass, requestId);
        } else {
            callback = null;
        }
        // path must be non-null. The inventory path skips the HTTP request entirely, so the query
        // parameters and body are ignored for it.
        if (path.equals("/bank/inventory")){
            VCBundle.getAsList(activity, new UnityVCBundleCallback(callback));
        } else {
            try {
                JSONObject jsonData = null;
                if (body != null && body.length() > 0) {
                    jsonData = new JSONObject(body);
                }
                // valueOf throws IllegalArgumentException for any name other than GET, PUT, POST
                // or DELETE, matched case-sensitively so "get" fails; it is caught below together
                // with body parse errors.
                SDKWebRequest.executeWithBody(activity,
                        SDKWebRequest.HttpMethod.valueOf(method),
                        path,
                        jsonParameters,
                        jsonData,
                        callback);
            } catch (JSONException | IllegalArgumentException e) {
                Logger.debug(TAG, e.getMessage(), e);
                if (callback != null) {
                    callback.onFailure(new ErrorDetail(LCDError.ErrorType.LCD_ERROR, 500, e.getLocalizedMessage()));
                }
            }
        }
    }

    /**
     * GoogleAccountを取得します
     * @param activity アクティビティインスタンス
     * @param requestId リクエストIDのみを保持する文字列。
     * @param callbackClass 結果を受け取るUnityクラス
     */
    public static void getGoogleAccount(Activity activity, String requestId, String callbackClass){
        // requestId is used as given here rather than read from a JSON string.
        final UnityOpenSDKWeb callback = new UnityOpenSDKWeb(callbackClass, requestId);
        SocialAccount.getGoogleAccount(activity, new UnityGoogleAccountCallback(callback));
    }

    /**
     * FacebookTokenを取得します
     * @param activity アクティビティインスタンス
     * @param appId FacebookAppId
     * @param requestId リクエストIDのみを保持する文字列。
     * @param callbackClass 結果を受け取るUnityクラス
     */
    public static void getFacebookToken(Activity activity, String appId, String requestId, String callbackClass){
        final UnityOpenSDKWeb callback = new UnityOpenSDKWeb(callbackClass, requestId);
        // appId is passed straight to SocialAccount.getFacebookToken, and the result reaches Unity
        // through the Facebook adapter around the UnityOpenSDKWeb.
        SocialAccount.getFacebookToken(activity, appId, new UnityFacebookTokenCallback(callback));
    }
}
