/*
 * Fetches a Google auth token off the main thread for a GoogleAuthFlow and reports the result to
 * that flow's callback. fetchToken runs in the background and encodes each outcome as a JSONObject
 * with status, key and value entries. onPostExecute then runs on the main thread, rebuilds that
 * object into a one-entry body and passes it on with the status. When Google needs user
 * interaction, no status is written: the recovery intent and the flow's GoogleResultListener go to
 * ActivityResultRouter, and a proxy activity is started.
 */
package com.obtarel.west.lcd.sdk.internal.auth;

import android.content.Intent;
import android.os.AsyncTask;

import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.web.ActivityResultRouter;
import com.obtarel.west.lcd.sdk.internal.web.SDKWebViewProxyActivity;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to fetch auth token.
 */
final class TokenFetchTask extends AsyncTask<Void, Void, JSONObject> {

    final GoogleAuthFlow flow;
    
    /**
     * Constructor.
     * 
     * @param flow
     */
    TokenFetchTask(GoogleAuthFlow flow) {
        this.flow = flow;
    }

    @Override
    protected final JSONObject doInBackground(Void... params) {
        return fetchToken();
    }

    @Override
    protected final void onPostExecute(JSONObject result) {
        // A missing status means the recovery path ran or the first put failed, and in both cases
        // nothing is reported here.
        if (result.has("status")) {
            JSONObject res = new JSONObject();
            try {
                // For example, status SUCCESS_STATUS, key token and value abc become the body
                // {"token": "abc"}, which is reported with that status.
                res.put(result.getString("key"), result.getString("value"));
                flow.callback.onResult(result.getInt("status"), res);
            } catch (JSONException e) {
                flow.callback.onError(e);
            }
        }
    }

    /**
     * Fetches token.
     */
    private JSONObject fetchToken() {
        JSONObject result = new JSONObject();
        try {
            try {
                // The token kept from an earlier attempt is invalidated first, so getToken fetches
                // a fresh token instead of returning the cached one.
                if (flow.previousToken != null) {
                    GoogleAuthUtil.invalidateToken(flow.activity, flow.previousToken);
                }
                
                String token = GoogleAuthUtil.getToken(flow.activity, flow.accountName, flow.scope);
                Logger.debug(GoogleAuthFlow.TAG, "token : " + (token == null ? "null" : "***"));
                result.put("status", GoogleAuthFlow.SUCCESS_STATUS);
                result.put("key", "token");
                result.put("value", token);
            } catch (UserRecoverableAuthException e) {
                e.printStackTrace();
                // The listener and the intent are stored on the shared router before the proxy
                // activity starts, because that activity is launched with only a requestCode
                // extra.
                ActivityResultRouter.getInstance().setListener(flow.new GoogleResultListener());
                ActivityResultRouter.getInstance().setIntent(e.getIntent());
                Intent i = new Intent(flow.activity, SDKWebViewProxyActivity.class);
                i.putExtra("requestCode", 200);
                flow.activity.startActivity(i);
            } catch (IOException e) {
                e.printStackTrace();
                // Each failure type maps to its own status constant, with an error message stored
                // under key error.
                result.put("status", GoogleAuthFlow.NETWORK_ERROR_STATUS);
                result.put("key", "error");
                result.put("value", "Maybe network error.");
            } catch (GoogleAuthException e) {
                e.printStackTrace();
                result.put("status", GoogleAuthFlow.UNAUTHORIZED_STATUS);
                result.put("key", "error");
                result.put("value", "Google side doesn't authorize.");
            }
        } catch (JSONException e) {
            // If building the result fails, the callback is told here; onPostExecute reports again
            // only if status was already written.
            flow.callback.onError(e);
        }
        return result;
    }
}
