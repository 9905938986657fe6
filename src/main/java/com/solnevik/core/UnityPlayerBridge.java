/*
 * Forwards a message string to a named method on a named Unity game object through UnityPlayer's
 * static send call.
 */
package com.solnevik.core;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerBridge {
    /**
     * Hands a message to a Unity game object's method.
     */
    public static void sendMsg(String gameObject, String methodName, String message) {
        UnityPlayer.UnitySendMessage(gameObject, methodName, message);
    }
}
