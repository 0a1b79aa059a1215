/*
 * Stand-in for the adjust SDK (com.adjust.sdk.Adjust, adeven's session tracker) that
 * AdevenReporter drives. It keeps what it was asked, in order, so a run can show it.
 */
package com.adjust.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    public static final List<String> asked = new ArrayList<String>();

    /**
     * Only records the call name and ignores the activity, unlike the adjust SDK, which resumes
     * session tracking here.
     */
    public static void onResume(Activity activity) {
        asked.add("onResume");
    }

    public static void onPause() {
        asked.add("onPause");
    }
}
