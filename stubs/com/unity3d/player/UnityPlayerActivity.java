/*
 * Stand-in for the Unity game's activity (com.unity3d.player.UnityPlayerActivity in Unity's
 * classes.jar). The manifest declares it as the launcher; a notification opens it.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
