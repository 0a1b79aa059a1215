package com.obtarel.west.lcd.sdk;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.user.CurrentUser;
import com.obtarel.west.lcd.sdk.user.User;

/**
 * The SDK's entry point.
 */
public final class LCDSDK {

    private static final String TAG = LCDSDK.class.getSimpleName();

    private static EventHandler eventHandler;

    private LCDSDK() {
    }

    /**
     * Events that the SDK tells the game.
     */
    public interface EventHandler {
        void onSessionUpdate(String sessionId, User currentUser);

        void onSessionError(LCDError error);

        void onSDKWebViewProcess(SDKWebViewProcess process);

        void onRemoteMessage(String from, String message);
    }

    /**
     * Steps of the SDK web view.
     */
    public enum SDKWebViewProcess {
        /** The web view is loading the action's page, hidden. */
        LOADING,
        /** The page has called the SDK. */
        LOADED,
        /** The page is shown. */
        APPEARED,
        /** The web view is removed. */
        DISAPPEARED,
    }

    /**
     * Starts the SDK: reads the device information and lcd.json, and keeps the event handler.
     *
     * @param activity the game's activity
     * @param handler the game's event handler (Unity passes UnityEventHandler.getInstance())
     */
    public static void init(Activity activity, EventHandler handler) {
        eventHandler = handler;
        try {
            DeviceInfo.init(activity.getApplicationContext());
        } catch (Exception e) {
            Logger.error(TAG, "Device information could not be read", e);
        }
    }

    /**
     * @return the event handler given to init, or null.
     */
    public static EventHandler getEventHandler() {
        return eventHandler;
    }

    /**
     * @return the current user.
     */
    public static User getCurrentUser() {
        return CurrentUser.getInstance();
    }
}
