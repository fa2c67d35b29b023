package com.bravalio.platform.android.gmchatnew.utils.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The customer-service chat's own bus (its keys must not reach the in-game chat's listeners).
 * Keys: 2 emoji group changed, 3 close keyboard and emoji panel, 4 show warning, 5 hide warning.
 */
public class EventBus {
    public interface EventListener {
        void registerMessage(JSONObject json);
    }
    private static EventBus mEventBus;
    private static Map<Integer, ArrayList<EventListener>> mListenersMap = new HashMap<>();

    public static EventBus getDefault() {
        if (mEventBus == null) {
            mEventBus = new EventBus();
        }
        return mEventBus;
    }

    public void registerListener(int key, EventListener listener) {
        ArrayList<EventListener> listeners = mListenersMap.get(key);
        if (listeners == null) {
            listeners = new ArrayList<>();
            listeners.add(listener);
            mListenersMap.put(key, listeners);
        } else {
            // Remove-then-add keeps each listener at most once per key, and moves a re-registered
            // one to the end of the call order.
            listeners.remove(listener);
            listeners.add(listener);
            mListenersMap.put(key, listeners);
        }

    }

    public void unRegisterListenr(int key, EventListener listener) {
        ArrayList<EventListener> listeners = mListenersMap.get(key);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners run synchronously on the caller's thread, in registration order. A key with no
     * listeners does nothing.
     */
    public void postMessage(int key, JSONObject json) {
        ArrayList<EventListener> listeners = mListenersMap.get(key);
        if (listeners != null) {
            for (EventListener listener: listeners) {
                listener.registerMessage(json);
            }
        }
    }

    public void clear() {
        mListenersMap.clear();
    }
}
