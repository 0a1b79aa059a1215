/*
 * Tests that a Google account token and a facebook token reach Unity as OnResult messages carrying
 * the request id. No server rule is used, so the SDK is started directly.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.obtarel.west.lcd.sdk.LcdServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitySignInTest {

    @Test
    public void googleAndFacebookTokensReachUnityWithTheRequestId() throws Exception {
        Activity activity = LcdServer.startSdk();
        shadowOf(AccountManager.get(activity)).addAccount(new Account("ann@gmail.com", "com.google"));
        UnityWrapper.getGoogleAccount(activity, "r1", "Login");
        // The Google token arrives asynchronously, so the test waits for the first message.
        LcdServer.await(() -> !UnityPlayer.received.isEmpty());
        assertTrue(UnityPlayer.received.get(0),
                UnityPlayer.received.get(0).startsWith("Login.OnResult {\"requestId\":\"r1\",\"result\":{\"socialAccessToken\":\"ann@gmail.com "));
        // No wait here, because the test expects the facebook result to be in UnityPlayer.received
        // as soon as the call returns.
        UnityWrapper.getFacebookToken(activity, "app-9", "r2", "Login");
        assertEquals("Login.OnResult {\"requestId\":\"r2\",\"result\":{\"socialAccessToken\":\"facebook app-9\"}}",
                UnityPlayer.received.get(1));
    }
}
