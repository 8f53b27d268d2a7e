/* Stand-in for React Native's EventDispatcher: hands each event to the host's listeners, as JS would receive it. */
package com.facebook.react.uimanager.events;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher {
    public interface EventDispatcherListener {
        void onEventDispatch(Event event);
    }

    private final CopyOnWriteArrayList<EventDispatcherListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(EventDispatcherListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventDispatcherListener listener) {
        listeners.remove(listener);
    }

    public void dispatchEvent(Event event) {
        for (EventDispatcherListener listener : listeners) listener.onEventDispatch(event);
    }
}
