/*
 * Receives the outcome of a proxied step for a stored request. For the path "/session" the result
 * goes straight to the request's callback, and for any other path the same request is sent again
 * through SDKWebRequest.executeRequest with its open-session flag set to true. Failures go to the
 * request's callback when one is set.
 */
package com.obtarel.west.lcd.sdk.internal.web;

import com.obtarel.west.lcd.sdk.LCDError;

import org.json.JSONObject;

final class ProxyResponseCallback implements ActivityResultRouter.ApiCallback {
    final SDKWebRequestData request;

    ProxyResponseCallback(final SDKWebRequestData request){
        this.request = request;
    }

    @Override
    public final void onSuccess(JSONObject result) {
        if ( "/session".equals(this.request.path) ) {
            if (this.request.callback != null) {
                this.request.callback.onSuccess(result);
            }
        } else {
            SDKWebRequest.executeRequest(this.request.activity,
                    this.request.queryParams,
                    this.request.method,
                    this.request.path,
                    this.request.dataParams,
                    this.request.bodyParams,
                    this.request.callback,
                    true);
        }
    }

    @Override
    public final void onFailure(LCDError error) {
        if (this.request.callback != null) {
            this.request.callback.onFailure(error);
        }
    }
}
