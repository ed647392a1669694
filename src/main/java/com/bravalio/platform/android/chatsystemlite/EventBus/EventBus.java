/*
 * Dispatches JSONObject payloads to listeners keyed by an integer event code from EventCode. The
 * listener map is static, so every EventBus instance, including the one getDefault returns, shares
 * the same registrations. Callers register a listener per code, then postMessage calls each
 * listener of that code synchronously on the caller's thread, in registration order; a code with
 * no listeners is ignored.
 */
package com.bravalio.platform.android.chatsystemlite.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventBus {
    private static Map<Integer,ArrayList<EventListener>> mListenersMap = new HashMap<>();

    public interface EventListener {
        void registerMessage(JSONObject data);
    }

    private static EventBus mEventBus;

    public static EventBus getDefault() {
        if(mEventBus == null){
            mEventBus = new EventBus();
        }
        return mEventBus;
    }

    public void clear(){
        mListenersMap.clear();
    }

    public void postMessage(int code, JSONObject data){
        ArrayList<EventListener> listeners = mListenersMap.get(code);
        if(listeners != null){
            for (EventBus.EventListener listener : listeners) {
                listener.registerMessage(data);
            }
        }
    }

    /**
     * Registering the same listener again removes it first, so it appears at most once per code
     * and moves to the end of the dispatch order.
     */
    public void registerListener(int code, EventListener listener) {
        ArrayList<EventListener> listeners = mListenersMap.get(code);
        if(listeners == null){
            listeners = new ArrayList<>();
            listeners.add(listener);
            mListenersMap.put(code,listeners);
        }
        else {
            listeners.remove(listener);
            listeners.add(listener);
            mListenersMap.put(code,listeners);
        }
    }

    public void unRegisterListenr(int code, EventListener listener) {
        ArrayList<EventListener> listeners = mListenersMap.get(code);
        if(listeners != null){
            listeners.remove(listener);
        }
    }
}
