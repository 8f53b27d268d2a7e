/* Stand-in for React Native's Event: one event of a view, by name, with its data. */
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

public abstract class Event<T extends Event> {
    private final int surfaceId;
    private final int viewTag;

    protected Event(int surfaceId, int viewTag) {
        this.surfaceId = surfaceId;
        this.viewTag = viewTag;
    }

    public int getSurfaceId() {
        return surfaceId;
    }

    public int getViewTag() {
        return viewTag;
    }

    public abstract String getEventName();

    public WritableMap getEventData() {
        return null;
    }
}
