/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer in Unity's classes.jar):
 * UnitySendMessage keeps and prints what the game's object would receive.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** What Unity received, one "gameObject.method message" each. */
    public static final List<String> received = new ArrayList<String>();

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        received.add(gameObject + "." + method + " " + message);
        System.out.println("Unity received " + received.get(received.size() - 1));
    }
}
