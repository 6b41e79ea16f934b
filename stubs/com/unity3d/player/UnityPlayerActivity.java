// Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity (the engine is not rebuilt here).
// It is the plain Activity the game's start activity extends; onCreate makes it UnityPlayer.currentActivity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
