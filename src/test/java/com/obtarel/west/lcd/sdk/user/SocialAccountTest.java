/*
 * Checks the callbacks of SocialAccount.getGoogleAccount and getFacebookToken, each run through
 * LcdServer.call, which returns the values passed to done.with as an array. A call that yields a
 * token gives a JSON string with socialAccessToken. When there is no token, the result is null, {}
 * or an error object, depending on the case.
 */
package com.obtarel.west.lcd.sdk.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.facebook.Session;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.obtarel.west.lcd.sdk.LcdServer;
import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialAccountTest {

    private Activity activity;

    @Before
    public void startSdk() throws Exception {
        activity = LcdServer.startSdk();
    }

    private Object google() throws Exception {
        // Only the first callback value matters here.
        return LcdServer.call(done -> SocialAccount.getGoogleAccount(activity, done::with))[0];
    }

    @Test
    public void googleAccountGivesTheTokenForTheStoreClientId() throws Exception {
        assertNull(google()); // no Google account on the device
        shadowOf(AccountManager.get(activity)).addAccount(new Account("ann@gmail.com", "com.google"));
        // The store token becomes the client_id in the token's audience.
        DeviceInfo.setStoreToken("client-7");
        String token = (String) google();
        // Only the start of the token, up to the #, is compared.
        assertTrue(token, token.startsWith("{\"socialAccessToken\":\"ann@gmail.com audience:server:client_id:client-7 #"));
        GoogleAuthUtil.failNext(new GoogleAuthException("BadAuthentication"));
        // A failed token fetch gives an empty JSON object rather than null.
        assertEquals("{}", google());
    }

    @Test
    public void facebookTokenOrTheLoginError() throws Exception {
        Object[] r = LcdServer.call(done -> SocialAccount.getFacebookToken(activity, "app-9", done::with));
        assertEquals("{\"socialAccessToken\":\"facebook app-9\"}", r[0]);
        // A failed Facebook login reaches the callback as an error object carrying the exception's
        // message.
        Session.failNext(new Exception("login canceled"));
        r = LcdServer.call(done -> SocialAccount.getFacebookToken(activity, "app-9", done::with));
        assertEquals("{\"error\":\"login canceled\"}", r[0]);
    }
}
