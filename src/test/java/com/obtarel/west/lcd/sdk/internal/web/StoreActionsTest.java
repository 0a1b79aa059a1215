/*
 * Runs the page's purchase, getPendingReceipt and consume calls for Google Play, for Amazon and
 * for an unsupported store type, and picks the store with DeviceInfo.setStoreType before each
 * call. Google calls reach a PlayBillingService bound as the com.android.vending Billing service,
 * and Amazon calls reach a PurchasingService.Appstore; both sell gems_100. A Google purchase
 * passes through SDKWebViewProxyActivity, whose result under request code 809 the test supplies,
 * while the Amazon calls answer without an activity. The answer each time is the URL last loaded
 * into the view.
 */
package com.obtarel.west.lcd.sdk.internal.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.webkit.WebView;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.android.vending.billing.PlayBillingService;
import com.obtarel.west.lcd.sdk.LcdPage;
import com.obtarel.west.lcd.sdk.LcdServer;
import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;
import com.obtarel.west.lcd.sdk.user.StoreAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page's store calls (lcd://getPendingReceipt, consume, purchase) with each store. */
@RunWith(RobolectricTestRunner.class)
public class StoreActionsTest {

    /**
     * This is the body for the calls that take a list of SKUs: getPendingReceipt and consume.
     */
    static final String SKUS = "{\"skus\":[\"gems_100\"]}";
    /**
     * This is the body for purchase, which takes a single SKU.
     */
    static final String SKU = "{\"sku\":\"gems_100\"}";
    private Activity activity;
    private WebView view;
    private PlayBillingService play;

    @Before
    public void setUp() throws Exception {
        activity = LcdServer.startSdk();
        view = new WebView(activity);
        view.setWebViewClient(new SDKWebViewClient(activity, null));
        play = new PlayBillingService(activity);
        play.addProduct("gems_100", "100 Gems", "A pouch", 990000L, "USD");
        // Binding to this component now reaches play, so the Google calls see its product and its
        // purchases.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), play);
        // A new Appstore goes into the static field for each test, so purchases from one test do
        // not carry into the next.
        PurchasingService.appstore = new PurchasingService.Appstore();
        PurchasingService.appstore.sell(new Product("gems_100", "100 Gems", "A pouch", "$0.99"));
    }

    private String page(StoreAccount.StoreType store, String method, String json) throws Exception {
        // The store type is set on DeviceInfo, a global, so every call names its store and the
        // last one set stays for later calls.
        DeviceInfo.setStoreType(store);
        return LcdPage.call(view, method, json);
    }

    /** The page buys on Google Play: the proxy activity starts the store's screen, which answers. */
    private String googlePurchase(int resultCode) throws Exception {
        page(StoreAccount.StoreType.GOOGLE, "purchase", SKU);
        // The proxy is built from the intent that the purchase call started.
        SDKWebViewProxyActivity proxy = Robolectric.buildActivity(SDKWebViewProxyActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The proxy opens the store's screen through an IntentSender, and the result is only
        // supplied after that request exists.
        LcdServer.await(() -> shadowOf(proxy).getLastIntentSenderRequest() != null);
        // The store's answer comes back under request code 809, with play.answerPurchase as its
        // data.
        shadowOf(proxy).callOnActivityResult(809, resultCode, play.answerPurchase());
        // The proxy finishes once it has passed the result on, and the view then holds the answer.
        LcdServer.await(() -> proxy.isFinishing());
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The user has bought gems_100 on each store (token-1 on Google Play, receipt-1 on Amazon). */
    private void buyOnBoth() throws Exception {
        // Without pay the purchase is refused, as the purchase test shows.
        play.pay("gems_100");
        googlePurchase(Activity.RESULT_OK);
        PurchasingService.appstore.pay("gems_100");
        page(StoreAccount.StoreType.AMAZON, "purchase", SKU);
    }

    private void unsupported(String method, String json) throws Exception {
        // Any call made as UNITY_EDITOR must answer onError and mention unsupported.
        String answer = page(StoreAccount.StoreType.UNITY_EDITOR, method, json);
        assertTrue(answer, answer.contains("onError") && answer.contains("unsupported"));
    }

    @Test
    public void purchase() throws Exception {
        String refused = googlePurchase(Activity.RESULT_CANCELED);
        // A canceled Google purchase reaches the page as an error that names response 1.
        assertTrue(refused, refused.contains("onError") && refused.contains("response 1"));
        play.pay("gems_100");
        String bought = googlePurchase(Activity.RESULT_OK);
        assertTrue(bought, bought.contains("200") && bought.contains("token-1") && bought.contains("gems_100"));

        refused = page(StoreAccount.StoreType.AMAZON, "purchase", SKU);
        // Without pay, the Amazon purchase answers with an error naming FAILED.
        assertTrue(refused, refused.contains("onError") && refused.contains("FAILED"));
        PurchasingService.appstore.pay("gems_100");
        bought = page(StoreAccount.StoreType.AMAZON, "purchase", SKU);
        assertTrue(bought, bought.contains("200") && bought.contains("receipt-1"));
        unsupported("purchase", SKU);
    }

    @Test
    public void pendingReceipts() throws Exception {
        buyOnBoth();
        String pending = page(StoreAccount.StoreType.GOOGLE, "getPendingReceipt", SKUS);
        assertTrue(pending, pending.contains("200") && pending.contains("token-1"));
        // An SKU that was never bought gives no token.
        pending = page(StoreAccount.StoreType.GOOGLE, "getPendingReceipt", "{\"skus\":[\"gems_550\"]}");
        assertFalse(pending, pending.contains("token-1"));
        pending = page(StoreAccount.StoreType.AMAZON, "getPendingReceipt", SKUS);
        assertTrue(pending, pending.contains("200") && pending.contains("receiptIds") && pending.contains("receipt-1"));
        unsupported("getPendingReceipt", SKUS);
    }

    @Test
    public void consume() throws Exception {
        buyOnBoth();
        String consumed = page(StoreAccount.StoreType.GOOGLE, "consume", SKUS);
        assertTrue(consumed, consumed.contains("200") && consumed.contains("token-1"));
        // A consumed Google purchase no longer shows as pending.
        assertFalse(page(StoreAccount.StoreType.GOOGLE, "getPendingReceipt", SKUS).contains("token-1"));
        // For Amazon, consume takes the receipt as a JSON string holding receiptIds, escaped
        // inside the body.
        consumed = page(StoreAccount.StoreType.AMAZON, "consume", "{\"receipt\":\"{\\\"receiptIds\\\":[\\\"receipt-1\\\"]}\"}");
        assertTrue(consumed, consumed.contains("200"));
        String pending = page(StoreAccount.StoreType.AMAZON, "getPendingReceipt", SKUS);
        // The answer still has receiptIds, but without receipt-1 any more.
        assertTrue(pending, pending.contains("receiptIds") && !pending.contains("receipt-1"));
        unsupported("consume", SKUS);
    }
}
