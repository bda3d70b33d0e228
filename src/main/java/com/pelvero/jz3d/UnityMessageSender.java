/*
 * Forwards native results to Unity by calling a named method, with one text argument, on a single
 * game object that every caller shares.
 */
package com.pelvero.jz3d;

import com.unity3d.player.UnityPlayer;

/**
 * Sends native results to the game object that receives them in Unity.
 */
public class UnityMessageSender {

    private static final String GAME_OBJECT = "NativeBridge";

    public static void sendToGame(String method) {
        // Methods that carry no data still send an empty string as the argument.
        sendToGame(method, "");
    }

    public static void sendToGame(String method, String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
    }
}
