package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Unity's player (not served by any registry): the game's activity, and the
 * messages the SDK sends to the game's objects, handed to whoever listens (the example prints
 * them, tests read them).
 */
public class UnityPlayer {

    public static Activity currentActivity;

    public interface MessageListener {
        void onMessage(String gameObject, String method, String message);
    }

    private static final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    public static void addMessageListener(MessageListener listener) {
        listeners.add(listener);
    }

    public static void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        for (MessageListener listener : listeners) {
            listener.onMessage(gameObject, method, message);
        }
    }
}
