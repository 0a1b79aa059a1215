package com.obtarel.west.lcd.sdk.internal.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager.Answer;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.obtarel.west.lcd.sdk.LcdPage;
import com.obtarel.west.lcd.sdk.LcdServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SignInPageTest {

    private Activity activity;
    private WebView webView;

    @Before
    public void startSdk() throws Exception {
        // Both the WebView and the shadowed AccountManager belong to the activity that startSdk
        // returns, so every call in the test runs against that one activity.
        activity = LcdServer.startSdk();
        webView = new WebView(activity);
        // Removing this account later in the first test is what produces the no-account answer.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("ann@gmail.com", "com.google"));
    }

    /** The page's lcd:// call. */
    private void send(String method, String data) throws Exception {
        // Resetting the view to about:blank first lets answer() tell the new answer apart from the
        // last one, since answer() waits for any other URL.
        webView.loadUrl("about:blank");
        LcdPage.onSdkPage(webView);
        // The queue is cleared so that proxy() only sees an activity started by this call, not one
        // left from an earlier call.
        shadowOf(activity).clearNextStartedActivities();
        new SDKWebViewClient(activity, null).shouldOverrideUrlLoading(webView,
                "lcd://" + method + "/7?data=" + URLEncoder.encode(data, "UTF-8"));
    }

    /** The page's answer, which must carry the status and the text. */
    private String answer(int status, String carries) throws Exception {
        LcdServer.await(() -> !"about:blank".equals(shadowOf(webView).getLastLoadedUrl()));
        String url = shadowOf(webView).getLastLoadedUrl();
        // The status must stand between non-digits, so 200 matches in "status":200 but not inside
        // 2001; (?s) lets .* cross line breaks.
        assertTrue(url, url.matches("(?s).*\\D" + status + "\\D.*") && url.contains(carries));
        return url;
    }

    /** The proxy activity that the page's call started, running. */
    private Activity proxy(int requestCode) throws Exception {
        // The wait uses peek so the started intent stays queued until the next line takes it.
        LcdServer.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The request code comes as an extra: 200 for the Google consent and 353 for Amazon
        // sign-in, as the tests below expect.
        assertEquals(requestCode, intent.getIntExtra("requestCode", -1));
        // setup() runs the proxy through create, start and resume, so it opens its own screen
        // there and then.
        return Robolectric.buildActivity(SDKWebViewProxyActivity.class, intent).setup().get();
    }

    @Test
    public void googleAccountGoogleAuthAndFacebookTokenAnswerThePage() throws Exception {
        send("getGoogleAccount", "{}");
        answer(200, "\"googleAccount\":\"ann@gmail.com\"");
        send("getGoogleAuth", "{\"googleAccount\":\"ann@gmail.com\"}");
        // The first token is kept so the next call can hand it back as invalidToken.
        Matcher old = Pattern.compile("\"token\":\"([^\"]+)\"").matcher(answer(200, "\"token\":\"ann@gmail.com "));
        assertTrue(old.find());
        send("getGoogleAuth", "{\"googleAccount\":\"ann@gmail.com\",\"invalidToken\":\"" + old.group(1) + "\"}");
        // Once the old token is reported invalid, the answer must carry a different one.
        assertFalse(answer(200, "\"token\":\"ann@gmail.com ").contains(old.group(1)));
        // An IOException from the token fetch is expected to reach the page as 503, and a
        // GoogleAuthException below as 401.
        GoogleAuthUtil.failNext(new IOException("offline"));
        send("getGoogleAuth", "{\"googleAccount\":\"ann@gmail.com\"}");
        answer(503, "\"error\"");
        GoogleAuthUtil.failNext(new GoogleAuthException("BadAuthentication"));
        send("getGoogleAuth", "{\"googleAccount\":\"ann@gmail.com\"}");
        answer(401, "\"error\"");
        send("getFacebookToken", "{\"facebookAppId\":\"app-9\"}");
        answer(200, "\"facebookToken\":\"facebook app-9\"");

        shadowOf(AccountManager.get(activity)).removeAllAccounts();
        send("getGoogleAccount", "{}");
        // For the no-account case only the message text is checked, not a status.
        LcdServer.await(() -> shadowOf(webView).getLastLoadedUrl().contains("No Google account"));
    }

    @Test
    public void googleConsentRunsThroughTheProxyActivity() throws Exception {
        // Both results of the consent screen are run, each through a new proxy.
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // The exception carries the consent intent, which the proxy is expected to start for a
            // result.
            GoogleAuthUtil.failNext(new UserRecoverableAuthException("NeedPermission", new Intent("consent")));
            send("getGoogleAuth", "{\"googleAccount\":\"ann@gmail.com\"}");
            Activity proxy = proxy(200);
            IntentForResult consent = shadowOf(proxy).getNextStartedActivityForResult();
            assertEquals("consent", consent.intent.getAction());
            shadowOf(proxy).receiveResult(consent.intent, result, null);
            // The proxy finishes as soon as it gets the consent result, whichever result that is.
            assertTrue(proxy.isFinishing());
            if (result == Activity.RESULT_OK) {
                answer(200, "\"token\":\"ann@gmail.com ");
            } else {
                // A refused consent reaches the page as 505, not 401.
                answer(505, "\"error\"");
            }
        }
    }

    /** Runs lcd://getAmazonAuth through the proxy activity, the user answering the sign-in screen. */
    private Activity amazon(Answer answer) throws Exception {
        AmazonAuthorizationManager.answerNext(answer);
        send("getAmazonAuth", "{}");
        return proxy(353);
    }

    @Test
    public void amazonAuthRunsThroughTheProxyActivity() throws Exception {
        // A canceled sign-in finishes the proxy at once and answers the page with 401.
        assertTrue(amazon(Answer.CANCEL).isFinishing());
        answer(401, "User canceled authorization request");
        amazon(Answer.ERROR);
        // An Amazon error is checked only by its message.
        LcdServer.await(() -> shadowOf(webView).getLastLoadedUrl().contains("Amazon sign-in failed"));
        // With LEAVE the sign-in screen stays open and the proxy keeps running; canceling that
        // screen gives the same 401 that CANCEL gives.
        Activity proxy = amazon(Answer.LEAVE);
        assertFalse(proxy.isFinishing());
        shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        answer(401, "User canceled authorization request");
        assertTrue(proxy.isFinishing());

        proxy = amazon(Answer.ALLOW);
        // ALLOW opens the sign-in screen and leads to a token.
        assertNotNull(shadowOf(proxy).getNextStartedActivityForResult());
        answer(200, "\"authToken\":\"amazon ");
        proxy = amazon(Answer.CANCEL); // authorised already: the token, and no sign-in screen
        assertNull(shadowOf(proxy).getNextStartedActivityForResult());
        answer(200, "\"authToken\":\"amazon ");
        assertTrue(proxy.isFinishing());
    }
}
