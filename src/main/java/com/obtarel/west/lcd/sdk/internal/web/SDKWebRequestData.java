package com.obtarel.west.lcd.sdk.internal.web;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;
import com.obtarel.west.lcd.sdk.internal.device.SessionManager;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.user.ErrorDetail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the LCD API: sent off the UI thread, answered on it.
 */
public final class SDKWebRequestData {

    /** Header that carries the session id. */
    static final String SESSION_HEADER = "X-LCD-Session";

    final String path;
    final JSONObject dataParams;
    final SDKWebRequest.HttpMethod method;
    final JSONObject bodyParams;
    final Map<String, String> queryParams;
    final ActivityResultRouter.ApiCallback callback;
    final boolean openSessionFlg;
    final Activity activity;

    private int statusCode;
    private String responseText;

    /**
     * @param path API path
     * @param dataParams request parameters (query string)
     * @param method HTTP method
     * @param bodyParams JSON body
     * @param queryParams further query parameters
     * @param callback told the answer, may be null
     * @param openSessionFlg true when a session was opened for this request already
     * @param activity the calling activity
     */
    public SDKWebRequestData(String path, JSONObject dataParams, SDKWebRequest.HttpMethod method,
            JSONObject bodyParams, Map<String, String> queryParams, ActivityResultRouter.ApiCallback callback,
            boolean openSessionFlg, Activity activity) {
        this.path = path;
        this.dataParams = dataParams;
        this.method = method;
        this.bodyParams = bodyParams;
        this.queryParams = queryParams;
        this.callback = callback;
        this.openSessionFlg = openSessionFlg;
        this.activity = activity;
    }

    /**
     * Sends the request on a worker thread; the answer reaches the callback on the UI thread.
     */
    public void execute() {
        final Handler uiThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SDKWebRequest.ErrorInfo failure = send();
                uiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(failure);
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the request and keeps the status and the answer's text.
     *
     * @return the network failure, or null
     */
    private SDKWebRequest.ErrorInfo send() {
        HttpURLConnection connection = null;
        try {
            String url = DeviceInfo.getApiUrl() + path + query();
            Logger.debug(SDKWebRequest.TAG, method + " " + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("Accept", "application/json");
            if (DeviceInfo.getSessionId() != null) {
                connection.setRequestProperty(SESSION_HEADER, DeviceInfo.getSessionId());
            }
            if (bodyParams != null && method != SDKWebRequest.HttpMethod.GET) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream os = connection.getOutputStream();
                os.write(bodyParams.toString().getBytes("UTF-8"));
                os.close();
            }
            statusCode = connection.getResponseCode();
            InputStream is = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            responseText = "";
            if (is != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n = is.read(buffer); n >= 0; n = is.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
                is.close();
                responseText = bytes.toString("UTF-8");
            }
            return null;
        } catch (IOException e) {
            Logger.warn(SDKWebRequest.TAG, "Request " + path + " failed", e);
            return new SDKWebRequest.ErrorInfo(503, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * @return "?" and the request's and the further query parameters, or "" when there are none.
     */
    private String query() throws IOException {
        StringBuilder sb = new StringBuilder();
        if (dataParams != null) {
            for (Iterator<String> keys = dataParams.keys(); keys.hasNext();) {
                String key = keys.next();
                append(sb, key, String.valueOf(dataParams.opt(key)));
            }
        }
        if (queryParams != null) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                append(sb, entry.getKey(), entry.getValue());
            }
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) throws IOException {
        sb.append(sb.length() == 0 ? '?' : '&').append(URLEncoder.encode(key, "UTF-8"))
                .append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    /**
     * Hands the answer on: a 2xx JSON answer to onSuccess, a 401 to a new session and one retry,
     * anything else to onFailure.
     */
    private void answer(SDKWebRequest.ErrorInfo failure) {
        if (failure == null && statusCode == 401 && !openSessionFlg) {
            Logger.info(SDKWebRequest.TAG, "No valid session for " + path + ", opening one");
            SessionManager.requestSession(activity, SessionManager.SessionAction.CREATE,
                    new ProxyResponseCallback(this));
            return;
        }
        JSONObject json = null;
        if (failure == null) {
            try {
                json = new JSONObject(responseText.isEmpty() ? "{}" : responseText);
            } catch (JSONException e) {
                failure = new SDKWebRequest.ErrorInfo(statusCode / 100 == 2 ? 500 : statusCode, responseText);
            }
        }
        if (failure == null && statusCode / 100 != 2) {
            failure = new SDKWebRequest.ErrorInfo(statusCode, json.optString("message", responseText));
        }
        if (callback == null) {
            return;
        }
        if (failure == null) {
            callback.onSuccess(json);
        } else {
            LCDError error = new ErrorDetail(LCDError.ErrorType.LCD_ERROR, failure.getStatusCode(),
                    failure.getMessage());
            Logger.warn(SDKWebRequest.TAG, path + " : " + error);
            callback.onFailure(error);
        }
    }
}
