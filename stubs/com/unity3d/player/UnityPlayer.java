// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (the engine is not rebuilt here).
// UnitySendMessage prints one line per message to standard output,
//   UnitySendMessage <gameObject>.<method> <message>
// and keeps "<gameObject>.<method> <message>" in a list a test reads with UnityPlayer.getSentMessages().
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    private static final List<String> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        synchronized (sentMessages) {
            sentMessages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }

    /** The messages sent so far, oldest first, each as "gameObject.method message". */
    public static List<String> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<>(sentMessages);
        }
    }
}
