package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's UnityPlayer, which hosts the plug-ins in the game.
 * UnitySendMessage only logs one line under the tag "Unity", so a run or a test reads what the
 * game was told.
 */
public class UnityPlayer
{
    public static void UnitySendMessage(String _gameObject, String _method, String _msg)
    {
        // Unlike Unity, which invokes the named method on that GameObject, this stub reaches no
        // game object.
        Log.i("Unity", _gameObject + "." + _method + "(" + _msg + ")");
    }
}
