package com.ralnevan.android.ads.reporter;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.adjust.sdk.Adjust;
import com.chartboost.sdk.Chartboost;
import com.ralnevan.android.ads.AtlData;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReportersTest {

    private final AtlData data = new AtlData();
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the reporters are handed
        // a running activity.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Chartboost.asked.clear();
        Adjust.asked.clear();
    }

    // The game's activity hands each of its lifecycle steps on.
    private void lifecycle(ILifecycleReporter r) {
        r.onCreate(activity, data);
        r.onStart(activity, data);
        r.onResume(activity, data);
        r.onPause(activity, data);
        r.onStop(activity, data);
        r.onRestart(activity, data);
        r.onDestroy(activity, data);
    }

    /**
     * Puts a newline after each of the tag's messages, so one contains check can match two
     * consecutive messages, as the App ID check below does.
     */
    private static String logs(String tag) {
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            b.append(item.msg).append('\n');
        }
        return b.toString();
    }

    @Test
    public void chartBoostStartsItsSessionWithTheIdAndSignatureOfTheResources() {
        ChartBoostReporter r = new ChartBoostReporter();
        assertTrue(r.configure(activity, true, false));
        String log = logs("ChartBoostReporter");
        assertTrue(log.contains("App ID: chartboost-app-id\nApp Signature is configured"));
        // The signature is passed to Chartboost but must not appear in the log.
        assertFalse(log.contains("chartboost-app-signature"));
        lifecycle(r);
        // onRestart adds no entry, and both shows come between onStart and onResume.
        assertEquals(Arrays.asList("startWithAppId chartboost-app-id chartboost-app-signature",
                "setLoggingLevel ALL", "setImpressionsUseActivities true", "onCreate", "onStart",
                "showInterstitial Default", "showRewardedVideo Game Over",
                "onResume", "onPause", "onStop", "onDestroy"), Chartboost.asked);
        assertEquals("ChartBoost", r.getInfoString(false));
        assertEquals("ChartBoost (5.0)", r.getInfoString(true));
    }

    @Test
    public void adevenResumesAndPausesTheAdjustSession() {
        AdevenReporter r = new AdevenReporter();
        assertTrue(r.configure(activity, true, false));
        assertTrue(logs("AdevenReporter").contains("App ID: adjust-app-token"));
        lifecycle(r);
        // Of the seven steps, Adjust gets two resumes and one pause.
        assertEquals(Arrays.asList("onResume", "onResume", "onPause"), Adjust.asked);
        r.onPause(activity, data); // an overlay: paused, then resumed without a stop
        r.onResume(activity, data);
        assertEquals("onResume", Adjust.asked.get(Adjust.asked.size() - 1));
        assertEquals("Adeven", r.getInfoString(false));
        assertEquals("Adeven (3.0)", r.getInfoString(true));
    }

    @Test
    public void configureFailsAndSaysWhatIsMissingWhenTheResourcesHoldNoIds() {
        // Differs from the activity only in its package name.
        Context otherApp = new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return "com.example.other";
            }
        };
        assertFalse(new ChartBoostReporter().configure(otherApp, true, false));
        String log = logs("ChartBoostReporter");
        assertTrue(log.contains("App ID is missing") && log.contains("App signature is missing"));
        assertFalse(new AdevenReporter().configure(otherApp, true, false));
        assertTrue(logs("AdevenReporter").contains("App ID is missing"));
    }
}
