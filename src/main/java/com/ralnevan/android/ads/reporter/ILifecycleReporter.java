/*
 * Declares one hook for each Activity lifecycle callback, create through destroy plus restart, and
 * each hook receives the activity together with an AtlData.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;

import com.ralnevan.android.ads.AtlData;

/**
 * Told of each lifecycle step of the game's activity.
 *
 */
public interface ILifecycleReporter {

    void onCreate(Activity activity, AtlData data);

    void onStart(Activity activity, AtlData data);

    void onResume(Activity activity, AtlData data);

    void onPause(Activity activity, AtlData data);

    void onStop(Activity activity, AtlData data);

    void onDestroy(Activity activity, AtlData data);

    void onRestart(Activity activity, AtlData data);
}
