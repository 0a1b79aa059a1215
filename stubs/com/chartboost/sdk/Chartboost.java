/*
 * Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost), the ad service that
 * ChartBoostReporter starts and shows ads with. It keeps what it was asked, in order, so a run
 * can show it; it shows no ad.
 */
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.ArrayList;
import java.util.List;

public final class Chartboost {
    public static final List<String> asked = new ArrayList<String>();

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        asked.add("startWithAppId " + appId + " " + appSignature);
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        asked.add("setLoggingLevel " + level);
    }

    public static void setImpressionsUseActivities(boolean useActivities) {
        asked.add("setImpressionsUseActivities " + useActivities);
    }

    public static void onCreate(Activity activity) {
        asked.add("onCreate");
    }

    public static void onStart(Activity activity) {
        asked.add("onStart");
    }

    public static void onResume(Activity activity) {
        asked.add("onResume");
    }

    public static void onPause(Activity activity) {
        asked.add("onPause");
    }

    public static void onStop(Activity activity) {
        asked.add("onStop");
    }

    public static void onDestroy(Activity activity) {
        asked.add("onDestroy");
    }

    public static void showInterstitial(String location) {
        asked.add("showInterstitial " + location);
    }

    public static void showRewardedVideo(String location) {
        asked.add("showRewardedVideo " + location);
    }
}
