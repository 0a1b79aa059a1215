package com.obtarel.west.lcd.sdk.internal.web;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LCDSDK;
import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.user.ErrorDetail;

import org.json.JSONObject;

/**
 * Opens the SDK web view for an action and routes its result, and the proxy activity's results,
 * to their callbacks.
 */
public final class ActivityResultRouter {

    /**
     * Tag for every log line of the router.
     */
    private static final String TAG = ActivityResultRouter.class.getSimpleName();

    /**
     * One router holds the state of the single open action; launch replaces any earlier one.
     */
    private static ActivityResultRouter instance;

    private Activity activity;
    private WebView webView;
    private ApiCallback callback;
    private LCDSDK.SDKWebViewProcess process;
    private boolean windowFullScreen;
    private WebCallbacks.ResultCallback resultCallback;
    private ResultListener listener;
    private Intent intent;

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
     * Actions of the SDK web view, each with its page's path.
     */
    public enum ApiAction {
        CREATE_SESSION("createSession"),
        PURCHASE("purchase"),
        LINK_ACCOUNT("linkAccount"),
        LOAD_ACCOUNT("loadAccount"),
        INVITATION("invitation");

        final String path;

        ApiAction(String path) {
            this.path = path;
        }
    }

    public static ActivityResultRouter getInstance() {
        if (instance == null) {
            instance = new ActivityResultRouter();
        }
        return instance;
    }

    /**
     * Opens the SDK web view for an action: a hidden WebView laid over the activity loads the
     * action's page, apiUrl + "/web/" + the action's path (e.g. https://api.lcd.example.com/web/purchase).
     * The page shows it by lcd://showWebView and ends the action by lcd://closeWebView.
     *
     * @param activity the game's activity
     * @param action the action
     * @param parameters the action's parameters, handed to the page (lcd://getRequestParameter)
     * @param callback told the action's result
     */
    public void launch(final Activity activity, final ApiAction action, final JSONObject parameters,
            final ApiCallback callback) {
        // The WebView and the activity's views are touched on the UI thread only.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new launch ends the open action first: its view is removed and its callback
                // gets a 500 failure before the new callback replaces it.
                closeWebView();
                if (ActivityResultRouter.this.callback != null) {
                    ActivityResultRouter.this.callback.onFailure(new ErrorDetail(LCDError.ErrorType.LCD_ERROR, 500,
                            "Ended by another action"));
                }
                ActivityResultRouter.this.activity = activity;
                ActivityResultRouter.this.callback = callback;
                webView = new WebView(activity);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new SDKWebViewClient(activity, parameters));
                webView.setVisibility(View.INVISIBLE);
                activity.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                setProcess(LCDSDK.SDKWebViewProcess.LOADING);
                String url = DeviceInfo.getApiUrl() + "/web/" + action.path;
                Logger.debug(TAG, "launch : " + url);
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Called at each lcd:// request: the page is loaded and running.
     */
    public void onSchemeRequest() {
        // Only LOADING moves forward here; later requests leave LOADED or APPEARED as they are.
        if (process == LCDSDK.SDKWebViewProcess.LOADING) {
            setProcess(LCDSDK.SDKWebViewProcess.LOADED);
        }
    }

    public LCDSDK.SDKWebViewProcess getProcess() {
        return process;
    }

    /**
     * Shows the web view, over the whole screen when lcd.json's fullScreen says so.
     */
    public void showWebView() {
        if (webView == null) {
            return;
        }
        // Remembers whether the window was already full screen, so closeWebView clears the flag
        // only when the window did not have it before.
        int flags = activity.getWindow().getAttributes().flags;
        windowFullScreen = (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        if (DeviceInfo.isFullScreen()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        webView.setVisibility(View.VISIBLE);
        setProcess(LCDSDK.SDKWebViewProcess.APPEARED);
    }

    /**
     * Removes the web view from the activity and destroys it, and gives the window back its own full screen state.
     */
    public void closeWebView() {
        if (webView == null) {
            return;
        }
        // windowFullScreen is recorded only by showWebView, so it is read only after APPEARED.
        if (process == LCDSDK.SDKWebViewProcess.APPEARED && !windowFullScreen) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        webView = null;
        setProcess(LCDSDK.SDKWebViewProcess.DISAPPEARED);
    }

    /**
     * Ends the action: removes the web view, and hands the action's callback the result, or an
     * LCD error when it holds an "error" ({type, code, message}).
     *
     * @param result the page's data, or null
     */
    public void sendResult(JSONObject result) {
        closeWebView();
        // The callback is cleared before it is called. A callback that launches a new action is
        // then not failed with "Ended by another action", and a second result finds no action.
        ApiCallback actionCallback = callback;
        callback = null;
        if (actionCallback == null) {
            Logger.warn(TAG, "No action for the result : " + result);
        } else if (result != null && result.has("error")) {
            JSONObject error = result.optJSONObject("error");
            actionCallback.onFailure(error == null
                    ? new ErrorDetail(LCDError.ErrorType.LCD_ERROR, 500, result.optString("error"))
                    : new ErrorDetail(LCDError.ErrorType.LCD_ERROR, error.optInt("code", 500),
                            error.optString("message")));
        } else {
            actionCallback.onSuccess(result);
        }
    }

    private void setProcess(LCDSDK.SDKWebViewProcess process) {
        this.process = process;
        Logger.debug(TAG, "process : " + process);
        // The event handler is optional; with none, the change is only logged.
        if (LCDSDK.getEventHandler() != null) {
            LCDSDK.getEventHandler().onSDKWebViewProcess(process);
        }
    }

    /**
     * @param callback told the proxy activity's flow's result (the page's call that started it)
     */
    public void setResultCallback(WebCallbacks.ResultCallback callback) {
        this.resultCallback = callback;
    }

    public WebCallbacks.ResultCallback getResultCallback() {
        return resultCallback;
    }

    /**
     * @param listener told the proxy activity's onActivityResult
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public ResultListener getListener() {
        return listener;
    }

    /**
     * @param intent the intent that the proxy activity starts for a result
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
