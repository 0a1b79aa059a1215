package com.obtarel.west.lcd.sdk.bank;

import static org.junit.Assert.*;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LcdServer;
import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;
import com.obtarel.west.lcd.sdk.user.StoreAccount;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VCBundleTest {

    static final String INVENTORY = "{\"items\":[{\"sku\":\"gems_100\",\"usdPrice\":0.99,\"currency\":\"GEM\",\"value\":100}]}";
    @Rule
    public final LcdServer server = new LcdServer();
    private List<VCBundle> bundles;
    private LCDError error;
    private boolean done;

    @Before
    public void clearCache() {
        VCBundle.cachedBundles = null;
    }

    private void list() throws Exception {
        done = false;
        VCBundle.getAsList(server.activity, (b, e) -> {
            bundles = b;
            error = e;
            done = true;
        });
        LcdServer.await(() -> done);
    }

    @Test
    public void sandboxListThenCacheOnFailure() throws Exception {
        server.answer("/bank/inventory", 500, "{}").answer("/bank/inventory", 200, INVENTORY)
                .answer("/bank/inventory", 500, "{}");
        list();
        assertNull(bundles);
        assertEquals(500, error.getErrorCode());

        list();
        assertNull(error);
        VCBundle b = bundles.get(0);
        assertEquals("gems_100", b.getSKU());
        assertTrue(b.getDisplayPrice(), b.getDisplayPrice().contains("0.99"));
        assertEquals(0.99, b.getUsdPrice(), 0);
        assertEquals("GEM", b.getCurrency());
        assertEquals(100, b.getValue());

        List<VCBundle> cached = bundles;
        list();
        assertSame(cached, bundles);
        assertNull(error);
    }

    @Test
    public void otherStoreOutsideSandboxIsUnsupported() throws Exception {
        LcdServer.setDeviceInfo("sandbox", false);
        DeviceInfo.setStoreType(StoreAccount.StoreType.UNITY_EDITOR);
        server.answer("/bank/inventory", 200, INVENTORY);
        list();
        assertNull(bundles);
        assertEquals(404, error.getErrorCode());
    }
}
