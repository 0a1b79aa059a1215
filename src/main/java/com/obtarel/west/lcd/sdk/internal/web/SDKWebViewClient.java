package com.obtarel.west.lcd.sdk.internal.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtarel.west.lcd.sdk.LCDSDK;
import com.obtarel.west.lcd.sdk.internal.auth.FacebookTokenTask;
import com.obtarel.west.lcd.sdk.internal.auth.GoogleAuthFlow;
import com.obtarel.west.lcd.sdk.internal.auth.GoogleLoginTask;
import com.obtarel.west.lcd.sdk.internal.billing.AmazonIapHelper;
import com.obtarel.west.lcd.sdk.internal.billing.GoogleBillingClient;
import com.obtarel.west.lcd.sdk.internal.user.CurrentUser;
import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.user.StoreAccount;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKWebViewClient extends WebViewClient {

    static final String TAG = SDKWebViewClient.class.getSimpleName();
    Activity activity;
    /**
     * Parameters given when the web view was opened, returned unchanged to the page on
     * getRequestParameter.
     */
    private JSONObject requestParameters;

    public SDKWebViewClient(Activity activity, JSONObject parameters) {
        this.activity = activity;
        this.requestParameters = parameters;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Logger.debug(TAG, "url: " + url);
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        Logger.debug(TAG, "scheme: " + scheme);

        // Any other scheme, e.g. https, keeps the default WebViewClient handling.
        if (!"lcd".equals(scheme)) {
            return super.shouldOverrideUrlLoading(webView, url);
        }
        // lcd:// は SDK のページ (apiUrl 配下) からのみ受け付ける
        String page = webView.getUrl();
        if (page == null || !page.startsWith(DeviceInfo.getApiUrl() + "/")) {
            Logger.warn(TAG, "lcd:// refused from page: " + page);
            return true;
        }

        // Runs for every accepted call before dispatch, including showWebView and logger.
        ActivityResultRouter.getInstance().onSchemeRequest();

        String method = uri.getHost();
        Logger.debug(TAG, "method: " + method);

        if ("showWebView".equals(method)) {
            // Shows the web view only when it is not already APPEARED, so a repeated call does not
            // show it again.
            if (ActivityResultRouter.getInstance().getProcess() != LCDSDK.SDKWebViewProcess.APPEARED) {
                ActivityResultRouter.getInstance().showWebView();
            }
            return true;
        } else if ("logger".equals(method)) {
            // Consoleログをlogcatに表示
            try {
                String path = uri.getPath();
                String message = URLDecoder.decode(uri.getQueryParameter("message"), "UTF-8");
                // Paths other than /warn, /info and /debug are accepted but log nothing, and the
                // call returns true either way.
                if ("/warn".equals(path)) {
                    Logger.warn(TAG, "JS log : " + message);
                } else if ("/info".equals(path)) {
                    Logger.info(TAG, "JS log : " + message);
                } else if ("/debug".equals(path)) {
                    Logger.debug(TAG, "JS log : " + message);
                }
            } catch (UnsupportedEncodingException uee) {
            }
            return true;
        }

        String path = uri.getPath();
        // For a path like "/42", split gives ["", "42"], so the id is element 1; an empty path
        // gives a single element and leaves id null.
        String[] splits = path.split("/");
        String id = null;
        if (splits.length >=2) {
            id = splits[1];
        }
        Logger.debug(TAG, "method: " + method);
        Logger.debug(TAG, "id: " + id);

        // Created before the data is parsed so that decode and JSON errors are reported to the
        // page under the same id.
        final WebCallbacks.ResultCallback apiCallback = new JsResultCallback(this, id, webView);

        // Body Parameters を取得する
        String data = uri.getQueryParameter("data");
        Logger.debug(TAG, "data: " + data);
        JSONObject jsonData = null;
        // jsonData stays null when data is absent or empty; actions that need no arguments, such
        // as getCapabilities, work with that.
        if (data != null && !data.isEmpty()) {
            try {
                data = URLDecoder.decode(data, "UTF-8");
                jsonData = new JSONObject(data);
            } catch (UnsupportedEncodingException uee) {
                apiCallback.onError(uee);
                return true;
            } catch (JSONException je) {
                apiCallback.onError(je);
                return true;
            }
        }

        Logger.debug(TAG, "jsonData: " + jsonData);
        try {
            // All actions are dispatched inside one try, so a missing or mistyped key, e.g. no
            // "sku" for purchase, reaches the page through onError; a method name matching no
            // branch sends no result at all.
            if ("closeWebView".equals(method)) {
                // LCDSDK内で立ち上がったWebviewviewをクローズする
                ActivityResultRouter.getInstance().closeWebView();
                // 対向アプリに結果を送信する
                ActivityResultRouter.getInstance().sendResult(jsonData);
            } else if ("getCapabilities".equals(method)) {
                BridgeActions.getCapabilities(apiCallback);
            } else if ("setStoreType".equals(method)) {
                // Both ids stay null when absent, while storeType is required and its absence goes
                // to onError.
                String googleClientId = null;
                String googleSenderId = null;
                // googleSenderId は googleClientId が取得できた場合のみ読む
                try {
                    googleClientId = jsonData.getString("googleClientId");
                    try {
                        googleSenderId = jsonData.getString("googleSenderId");
                    } catch (JSONException je) {
                    }
                } catch (JSONException je) {
                }
                String storeName = jsonData.getString("storeType");
                BridgeActions.setStoreType(activity, CurrentUser.parseStoreType(storeName), googleClientId, googleSenderId, apiCallback);
            } else if ("getRequestParameter".equals(method)) {
                // 以前に渡された requestParameter を要求された場合に返す
                apiCallback.onResult(200, requestParameters);
            } else if ("getCredentials".equals(method)) {
                BridgeActions.getCredentials(apiCallback);
            } else if ("getGoogleAccount".equals(method)) {
                new GoogleLoginTask(activity, apiCallback).start();
            } else if ("getGoogleAuth".equals(method)) {
                String invalidToken = null;
                try {
                    invalidToken= jsonData.getString("invalidToken");
                } catch (JSONException je) {
                }
                new GoogleAuthFlow(activity, jsonData.getString("googleAccount"), invalidToken, apiCallback).start();
            } else if ("getAmazonAuth".equals(method)) {
                // Stores the callback in the router before starting SDKWebViewProxyActivity with
                // request code 353, so it is already registered when that activity runs.
                ActivityResultRouter.getInstance().setResultCallback(apiCallback);
                Intent i = new Intent(this.activity, SDKWebViewProxyActivity.class);
                i.putExtra("requestCode", 353);
                activity.startActivity(i);
            } else if ("saveSessionResponse".equals(method)) {
                BridgeActions.saveSessionResponse(activity, jsonData, apiCallback);
            } else if ("launchBrowser".equals(method)) {
                BridgeActions.launchBrowser(activity, jsonData.getString("url"), apiCallback);
            } else if ("getFacebookToken".equals(method)) {
                new FacebookTokenTask(activity, jsonData.getString("facebookAppId"), apiCallback).start();
            } else if ("sendExternalMessage".equals(method)) {
                BridgeActions.sendExternalMessage(activity, jsonData, apiCallback);
            } else if ("getPendingReceipt".equals(method)) {
                // Reads data.skus before choosing the store, e.g. {"skus":["a","b"]} gives the
                // list [a, b].
                List<String> skuList = new ArrayList<String>();
                JSONArray ja = jsonData.getJSONArray("skus");
                for (int i = 0; i < ja.length(); i++) {
                    skuList.add(ja.getString(i));
                }

                if (DeviceInfo.getStoreType()== StoreAccount.StoreType.GOOGLE) {
                    GoogleBillingClient.connect(activity, new GooglePendingReceiptListener(this, apiCallback, skuList, apiCallback));
                } else if (DeviceInfo.getStoreType()== StoreAccount.StoreType.AMAZON) {
                    AmazonIapHelper.getPendingReceipts(skuList, new AmazonPendingReceiptListener(this, apiCallback));
                } else {
                    String errorMessage = "'getPendingReceipt' for StoreType " + DeviceInfo.getStoreType() + " is unsupported";
                    Logger.info(TAG, errorMessage);
                    apiCallback.onError(new UnsupportedOperationException(errorMessage));
                }
            } else if ("consume".equals(method)) {
                // For Google the skus are read only inside this branch; Amazon instead reads a
                // "receipt" string holding JSON with a receiptIds array, e.g.
                // "{\"receiptIds\":[\"r1\"]}".
                if (DeviceInfo.getStoreType()== StoreAccount.StoreType.GOOGLE) {
                    List<String> skuList = new ArrayList<String>();
                    JSONArray ja = jsonData.getJSONArray("skus");
                    for (int i = 0; i < ja.length(); i++) {
                        skuList.add(ja.getString(i));
                    }

                    GoogleBillingClient.connect(activity, new GoogleConsumeListener(this, apiCallback, skuList, apiCallback));
                } else if (DeviceInfo.getStoreType()== StoreAccount.StoreType.AMAZON) {
                    String jsonReceipt = jsonData.getString("receipt");
                    JSONObject receiptJSON = new JSONObject(jsonReceipt);
                    JSONArray ja = receiptJSON.getJSONArray("receiptIds");
                    for (int i=0; i< ja.length(); i++) {
                        String receiptId = ja.getString(i);
                        AmazonIapHelper.fulfill(receiptId);
                    }
                    // Reports 200 with a null body once every receipt id has been passed to
                    // fulfill.
                    apiCallback.onResult(200, null);
                } else {
                    String errorMessage = "'consume' for StoreType " + DeviceInfo.getStoreType() + " is unsupported";
                    Logger.info(TAG, errorMessage);
                    apiCallback.onError(new UnsupportedOperationException(errorMessage));
                }
            } else if ("purchase".equals(method)) {
                // Google purchases go through SDKWebViewProxyActivity with
                // GooglePurchaseListener's request code and the sku as extras, after the callback
                // is stored in the router; Amazon purchases call AmazonIapHelper directly with a
                // listener.
                if (DeviceInfo.getStoreType()== StoreAccount.StoreType.GOOGLE) {
                    ActivityResultRouter.getInstance().setResultCallback(apiCallback);
                    Intent i = new Intent(this.activity, SDKWebViewProxyActivity.class);
                    i.putExtra("requestCode", GooglePurchaseListener.REQUEST_CODE);
                    i.putExtra("sku", jsonData.getString("sku"));
                    activity.startActivity(i);
                } else if (DeviceInfo.getStoreType()== StoreAccount.StoreType.AMAZON) {
                    AmazonIapHelper.purchase(jsonData.getString("sku"), new AmazonPurchaseListener(this, apiCallback));
                } else {
                    String errorMessage = "'purchase' for StoreType " + DeviceInfo.getStoreType() + " is unsupported";
                    Logger.info(TAG, errorMessage);
                    apiCallback.onError(new UnsupportedOperationException(errorMessage));
                }
            }
        } catch (JSONException je) {
            apiCallback.onError(je);
        }
        Logger.debug(TAG, "shouldOverrideUrlLoading: true");
        return true;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        Logger.warn(TAG, "error code: " + errorCode);
        Logger.warn(TAG, "error description: " + description);
        Logger.warn(TAG, "error url: " + failingUrl);
        JSONObject webResult = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "network");
            jsonObject.put("code", errorCode);
            jsonObject.put("message", description);
            webResult.put("error", jsonObject);
        } catch (JSONException e) {
            // A failure to build this fixed-shape JSON is rethrown as IllegalStateException
            // instead of being sent.
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

        // 対向アプリに結果を送信する
        ActivityResultRouter.getInstance().sendResult(webResult);
    }
}
