// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt): only the call the plug-in makes.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    /** Logs, under the tag "Unity", the message that the scene's object would get. */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + " " + methodName + " " + message);
    }
}
