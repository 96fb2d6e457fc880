// Stand-in for Unity, the host engine, which is not rebuilt here: the game sets currentActivity
// before it calls the plug-in's statics.
package com.unity3d.player;

import android.app.Activity;

/**
 * Only exposes a static activity field that nothing here ever assigns, unlike Unity, where the
 * player sets it itself.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
