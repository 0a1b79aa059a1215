/*
 * Checks Util's lookups of resources by name, and Distribution's default and Amazon cases, under
 * Robolectric. After each test the static distributionName is set back to null by reflection, so
 * one test's distribution does not carry into the next.
 */
package com.ralnevan.android.ads.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.facebook.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forgetDistribution() {
        ReflectionHelpers.setStaticField(Distribution.class, "distributionName", null);
    }

    @Test
    public void readsResourcesByName() {
        assertEquals(Distribution.DEFAULT_DISTRIBUTION_NAME, Distribution.getDistribution(context));
        assertEquals(R.string._ad_AdevenAppId, Util.getId(context, "_ad_AdevenAppId"));
        assertEquals("adjust-app-token", Util.getString(context, "_ad_AdevenAppId"));
        // A missing name gives null and logs under the Util tag.
        assertNull(Util.getString(context, "_ad_Missing"));
        assertEquals("ATL: Resource not found _ad_Missing", ShadowLog.getLogsForTag("Util").get(0).msg);
        assertNull(Util.getInt(context, "_ad_Missing"));
        assertNull(Util.getInt(context, "_ad_AdevenSDKVer")); // "3.0" is not an integer
        // A missing bool falls back to the given default.
        assertTrue(Util.getBool(context, "_ad_Missing", true));
        assertEquals("1.0", Util.getAppVersion(context));
        // All but the last two characters become stars: eight characters give six stars and gh.
        assertEquals("******gh", new Util() { }.semiDesensitize("abcdefgh"));
    }

    @Test
    public void anAmazonDistributionReadsTheAmzNames() {
        ReflectionHelpers.setStaticField(Distribution.class, "distributionName", Distribution.AMAZON_DISTRIBUTION_NAME);
        // The same name gives adjust-amazon-app-token here instead of adjust-app-token.
        assertEquals("adjust-amazon-app-token", Util.getString(context, "_ad_AdevenAppId"));
    }
}
