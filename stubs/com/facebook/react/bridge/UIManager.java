/*
 * Stand-in for React Native's UIManager: the views the host created, by tag. The host creates,
 * updates and drops views through it, as React Native's renderer does.
 */
package com.facebook.react.bridge;

import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a class that holds the views, where React Native's UIManager is an interface its
 * renderers implement.
 */
public class UIManager {
    private final Map<Integer, View> views = new HashMap<>();
    private final Map<Integer, ViewManager<View>> managers = new HashMap<>();

    public View resolveView(int tag) {
        View view = views.get(tag);
        if (view == null) throw new IllegalArgumentException("No view for tag " + tag);
        return view;
    }

    @SuppressWarnings("unchecked")
    public View createView(int tag, ViewManager<? extends View> manager, ThemedReactContext context) {
        View view = manager.createView(tag, context);
        views.put(tag, view);
        managers.put(tag, (ViewManager<View>) manager);
        return view;
    }

    /** Sets each prop of the map; a null value removes the prop, which gives it its default. */
    public void updateProperties(int tag, ReadableMap props) {
        for (Map.Entry<String, Object> e : ((JavaOnlyMap) props).entries()) {
            managers.get(tag).updateProperty(resolveView(tag), e.getKey(), e.getValue());
        }
    }

    public void dispatchCommand(int tag, String commandId, ReadableArray args) {
        managers.get(tag).receiveCommand(resolveView(tag), commandId, args);
    }

    public void dropView(int tag) {
        View view = views.remove(tag);
        if (view != null) managers.remove(tag).onDropViewInstance(view);
    }
}
