/*
 * Tests listing bundles through getAsList in sandbox mode, for a store type outside sandbox, for
 * Google Play billing, and for the Amazon IAP purchasing service. Each list() call returns the
 * callback's bundle list and error. VCBundle.cachedBundles is static, so tests that rely on an
 * empty cache set it to null first. Tests that pick a store also switch sandbox off through
 * DeviceInfo.
 */
package com.obtarel.west.lcd.sdk.bank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.android.vending.billing.PlayBillingService;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LcdServer;
import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;
import com.obtarel.west.lcd.sdk.user.StoreAccount;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VCBundleTest {

    /**
     * One inventory item; the sku is the key that Play and Amazon store products are matched
     * against in the later tests.
     */
    static final String INVENTORY = "{\"items\":[{\"sku\":\"gems_100\",\"usdPrice\":0.99,\"currency\":\"GEM\",\"value\":100}]}";
    @Rule
    public final LcdServer server = new LcdServer();

    private Object[] list() throws Exception {
        // Element 0 is the bundle list and element 1 the LCDError, either of which may be null.
        return LcdServer.call(done -> VCBundle.getAsList(server.activity, (b, e) -> done.with(b, e)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sandboxListThenCacheOnFailure() throws Exception {
        VCBundle.cachedBundles = null;
        // Three calls meet 500, 200 and 500 in turn. The third answer repeats, so the third call
        // fails on the server yet is expected to return the cached list.
        server.answer("/bank/inventory", 500, "{}").answer("/bank/inventory", 200, INVENTORY)
                .answer("/bank/inventory", 500, "{}");
        assertEquals(500, ((LCDError) list()[1]).getErrorCode());

        Object[] ok = list();
        assertNull(ok[1]);
        VCBundle b = ((List<VCBundle>) ok[0]).get(0);
        assertEquals("gems_100", b.getSKU());
        assertTrue(b.getDisplayPrice(), b.getDisplayPrice().contains("0.99"));
        assertEquals(0.99, b.getUsdPrice(), 0);
        assertEquals("GEM", b.getCurrency());
        assertEquals(100, b.getValue());

        Object[] cached = list();
        // assertSame checks that the cached call hands back the same list object, not an equal
        // copy.
        assertSame(ok[0], cached[0]);
        assertNull(cached[1]);
    }

    @Test
    public void otherStoreOutsideSandboxIsUnsupported() throws Exception {
        // Outside sandbox the UNITY_EDITOR store type is expected to yield a 404 error and no
        // list, even though the inventory request itself would succeed.
        LcdServer.setDeviceInfo("sandbox", false);
        DeviceInfo.setStoreType(StoreAccount.StoreType.UNITY_EDITOR);
        server.answer("/bank/inventory", 200, INVENTORY);
        Object[] r = list();
        assertNull(r[0]);
        assertEquals(404, ((LCDError) r[1]).getErrorCode());
    }

    /** Installs the device's Play billing service (null: none). */
    static void installPlay(PlayBillingService play) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                play == null ? null : new ComponentName("com.android.vending", "Billing"), play);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void googleListJoinsStoreDetails() throws Exception {
        VCBundle.cachedBundles = null;
        LcdServer.setDeviceInfo("sandbox", false);
        DeviceInfo.setStoreType(StoreAccount.StoreType.GOOGLE);
        String three = INVENTORY.replace("}]}", "},{\"sku\":\"gems_550\",\"usdPrice\":4.99,\"currency\":\"GEM\","
                + "\"value\":550},{\"sku\":\"gems_999\",\"usdPrice\":9.99,\"currency\":\"GEM\",\"value\":999}]}");
        // The first three calls get the three-item inventory; the fourth and any later call get an
        // empty item list.
        server.answer("/bank/inventory", 200, three).answer("/bank/inventory", 200, three)
                .answer("/bank/inventory", 200, three).answer("/bank/inventory", 200, "{\"items\":[]}");
        // No billing service is installed yet, and the test expects error 503.
        assertEquals(503, ((LCDError) list()[1]).getErrorCode());

        PlayBillingService play = new PlayBillingService(server.activity);
        play.addProduct("gems_100", "100 Gems", "A pouch", 1234567L, "EUR");
        play.addProduct("gems_550", "550 Gems", "A chest", null, null);
        installPlay(play);
        List<VCBundle> list = (List<VCBundle>) list()[0];
        // Only two of the three skus have Play products, and the test expects gems_999 to be left
        // out of the list.
        assertEquals(2, list.size());
        VCBundle b = list.get(0);
        assertEquals("100 Gems", b.getTitle());
        assertEquals("A pouch", b.getDetail());
        assertEquals(1.24, b.getPrice(), 0);
        assertEquals("EUR", b.getPriceCode());
        assertTrue(b.getDisplayPrice(), b.getDisplayPrice().contains("1.24"));
        assertEquals(100, b.getValue());
        assertEquals(4.99, list.get(1).getPrice(), 0);
        assertEquals("USD", list.get(1).getPriceCode());

        // With no billing service, the third call is expected to return the cached list from the
        // previous call with no error.
        installPlay(null);
        Object[] cached = list();
        assertSame(list, cached[0]);
        assertNull(cached[1]);

        installPlay(play);
        // The fourth call gets the empty inventory with Play installed again; the test expects
        // error code 5 with a message naming getSkuDetails.
        LCDError refused = (LCDError) list()[1];
        assertEquals(5, refused.getErrorCode());
        assertTrue(refused.getErrorMessage(), refused.getErrorMessage().contains("getSkuDetails"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void amazonListByProducts() throws Exception {
        LcdServer.setDeviceInfo("sandbox", false);
        DeviceInfo.setStoreType(StoreAccount.StoreType.AMAZON);
        server.answer("/bank/inventory", 200, INVENTORY);
        // With no appstore set, the test expects error 500 whose message contains FAILED.
        PurchasingService.appstore = null;
        LCDError failed = (LCDError) list()[1];
        assertEquals(500, failed.getErrorCode());
        assertTrue(failed.getErrorMessage(), failed.getErrorMessage().contains("FAILED"));

        PurchasingService.appstore = new PurchasingService.Appstore();
        // The product's own price text is expected to become the display price unchanged.
        PurchasingService.appstore.sell(new Product("gems_100", "100 Gems", "A pouch", "$0.99"));
        VCBundle b = ((List<VCBundle>) list()[0]).get(0);
        assertEquals("100 Gems", b.getTitle());
        assertEquals("A pouch", b.getDetail());
        assertEquals("$0.99", b.getDisplayPrice());
        assertEquals(100, b.getValue());
    }
}
