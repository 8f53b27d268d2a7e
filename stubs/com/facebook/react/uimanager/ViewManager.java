/*
 * Stand-in for React Native's ViewManager, with the part of React Native that drives it: creating a
 * view for a tag and setting a prop by name through its @ReactProp setter.
 */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    protected void addEventEmitters(ThemedReactContext reactContext, T view) {
    }

    public void onDropViewInstance(T view) {
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public void receiveCommand(T root, String commandId, ReadableArray args) {
    }

    /** Host side: a new view whose id is the tag, with its event emitters added. */
    public T createView(int tag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(tag);
        addEventEmitters(reactContext, view);
        return view;
    }

    /** Host side: calls the prop's setter; a null value (prop removed) gives the setter's default. */
    public void updateProperty(T view, String name, Object value) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop == null || !prop.name().equals(name)) continue;
            Class<?> type = method.getParameterTypes()[1];
            Object arg = value;
            // Only boolean, float and int setters get a default for a null value here; React
            // Native's ReactProp also has a double default.
            if (type == boolean.class) arg = value == null ? prop.defaultBoolean() : value;
            else if (type == float.class) arg = value == null ? prop.defaultFloat() : ((Number) value).floatValue();
            else if (type == int.class) arg = value == null ? prop.defaultInt() : ((Number) value).intValue();
            try {
                method.invoke(this, view, arg);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
            return;
        }
        // An unknown prop throws here, where React Native skips a prop that has no setter.
        throw new IllegalArgumentException(getName() + " has no prop " + name);
    }
}
