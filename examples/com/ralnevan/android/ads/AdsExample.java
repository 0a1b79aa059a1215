/*
 * Walks a UnityPlayerActivity through its whole lifecycle with Robolectric's ActivityController.
 * After each controller step, the test calls the matching ChartBoostReporter callback with the
 * same activity and a single AtlData. The reporter is configured before create, and the run ends
 * by printing each entry that Chartboost.asked recorded.
 */
package com.ralnevan.android.ads;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.ralnevan.android.ads.reporter.ChartBoostReporter;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Plays the game's activity: it configures the Chartboost reporter and hands it each lifecycle step. */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

    @Test
    public void run() {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class);
        // get returns the activity before create has run, so configure and getInfoString see an
        // uncreated activity.
        Activity activity = game.get();
        AtlData data = new AtlData();
        ChartBoostReporter reporter = new ChartBoostReporter();
        System.out.println("configured: " + reporter.configure(activity, true, false)
                + ", " + reporter.getInfoString(true));

        // Each reporter call comes after its controller step, so the activity is already in that
        // state when the reporter is told.
        game.create();
        reporter.onCreate(activity, data);
        game.start();
        reporter.onStart(activity, data);
        game.resume();
        reporter.onResume(activity, data);
        game.pause();
        reporter.onPause(activity, data);
        game.stop();
        reporter.onStop(activity, data);
        game.destroy();
        reporter.onDestroy(activity, data);

        for (String asked : Chartboost.asked) {
            System.out.println("Chartboost asked: " + asked);
        }
    }
}
