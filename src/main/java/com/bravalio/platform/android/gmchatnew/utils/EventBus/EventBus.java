package com.bravalio.platform.android.gmchatnew.utils.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Event codes of the GM chat, kept apart from the in-game chat's bus because both use codes 2 to
 * 5: 2 emoji group changed, 3 message list touched, 4 show and 5 hide the warning view.
 */
public class EventBus {
    private static Map<Integer, ArrayList<EventListener>> mListenersMap = new HashMap<>();

    public interface EventListener {
        void registerMessage(JSONObject data);
    }

    private static EventBus mEventBus;

    public static EventBus getDefault() {
        if (mEventBus == null) {
            mEventBus = new EventBus();
        }
        return mEventBus;
    }

    public void postMessage(int code, JSONObject data) {
        ArrayList<EventListener> listeners = mListenersMap.get(code);
        if (listeners != null) {
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.registerMessage(data);
            }
        }
    }

    public void registerListener(int code, EventListener listener) {
        ArrayList<EventListener> listeners = mListenersMap.get(code);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListenersMap.put(code, listeners);
        }
        listeners.remove(listener);
        listeners.add(listener);
    }
}
