/*
 * Builds an SDKWebRequestData from its arguments and runs it with execute. executeWithParams and
 * executeWithBody are public wrappers over the package-level executeRequest: the first passes
 * query parameters and no body, the second a body and no query parameters, and both pass an
 * open-session flag of false. ProxyResponseCallback is the shown caller that passes true, when it
 * resends a request.
 */
package com.obtarel.west.lcd.sdk.internal.web;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;

/**
 * SDKからLCD APIへのリクエストを担う
 */
public class SDKWebRequest {

    /**
     * Holds a status code and message; field initializers run before the constructor body, and the
     * only constructor assigns both, so the defaults 500 and "Internal SDK error" are always
     * overwritten.
     */
    final static class ErrorInfo {
        ErrorInfo(int statusCode, String message) {
            this.statusCode = statusCode;
            this.message = message;
        }
        private int statusCode = 500;
        private String message = "Internal SDK error";
        final int getStatusCode() {
            return statusCode;
        }
        final String getMessage() {
            return message;
        }
    }

    /**
     * HTTPメソッド
     */
    public enum HttpMethod {
        GET,
        PUT,
        POST,
        DELETE,
    }

    static String TAG = SDKWebRequest.class.getSimpleName();

    /**
     * @param activity アクティビティインスタンス
     * @param path パス
     * @param dataParams リクエストパラメーター
     * @param method HTTP メソッド
     * @param bodyParams bodyパラメーター
     * @param callback コールバック
     */
    static void executeRequest(final Activity activity,
                               final Map<String, String> queryParams,
                               final HttpMethod method,
                               final String path,
                               final JSONObject dataParams,
                               final JSONObject bodyParams,
                               final ActivityResultRouter.ApiCallback callback,
                               final boolean openSessionFlg) {

        // The argument order differs from executeRequest's parameter order, with path first and
        // activity last, so a change to either signature must keep the two matched.
        SDKWebRequestData data = new SDKWebRequestData(
                path,
                dataParams,
                method,
                bodyParams,
                queryParams,
                callback,
                openSessionFlg,
                activity);
        data.execute();
    }

    /*
     * executeRequest の Wrapper
     */

    /**
     * @param activity : アクティビティインスタンス
     * @param queryParams : Query Parameters
     * @param method :HTTPメソッド
     * @param path :APIパス
     * @param dataParams : APIパラメーター
     * @param callback : コールバック
     */
    public static void executeWithParams(final Activity activity,
                                         final Map<String, String> queryParams,
                                         final HttpMethod method,
                                         final String path,
                                         final JSONObject dataParams,
                                         final ActivityResultRouter.ApiCallback callback) {
        SDKWebRequest.executeRequest(activity, queryParams, method, path, dataParams, null, callback, false);
    }

    public static void executeWithBody(final Activity activity,
                                       final HttpMethod method,
                                       final String path,
                                       final JSONObject dataParams,
                                       final JSONObject bodyParams,
                                       final ActivityResultRouter.ApiCallback callback) {
        // UnityWrapper passes its parsed query parameters as dataParams here, while queryParams is
        // always null on this path.
        SDKWebRequest.executeRequest(activity, null, method, path, dataParams, bodyParams, callback, false);
    }
}
