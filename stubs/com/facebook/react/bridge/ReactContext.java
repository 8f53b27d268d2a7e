/*
 * Stand-in for React Native's ReactContext (React Native is not served here). The host (a test or
 * the example) plays React Native's part: it sets the current activity through onHostResume, drives
 * the lifecycle listeners, and registers what JS would do for each JavaScriptModule.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {
    /**
     * The activity is held strongly here until onHostDestroy, where React Native's ReactContext
     * keeps only a weak reference to it.
     */
    private Activity currentActivity;
    private boolean resumed;
    private final CopyOnWriteArraySet<LifecycleEventListener> listeners = new CopyOnWriteArraySet<>();
    private final Map<Class<?>, JavaScriptModule> jsModules = new HashMap<>();
    private final UIManager uiManager = new UIManager();
    private final EventDispatcher eventDispatcher = new EventDispatcher();

    public ReactContext(Context base) {
        super(base);
        // Until the host registers its own, device events go nowhere, as with no JS listener.
        DeviceEventManagerModule.RCTDeviceEventEmitter dropped = (name, data) -> { };
        jsModules.put(DeviceEventManagerModule.RCTDeviceEventEmitter.class, dropped);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** As in React Native, a listener added while the host is resumed hears onHostResume too. */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        listeners.add(listener);
        if (resumed) {
            UiThreadUtil.runOnUiThread(() -> {
                if (listeners.contains(listener)) listener.onHostResume();
            });
        }
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        listeners.remove(listener);
    }

    /** Host side: the activity came to the front. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
        resumed = true;
        for (LifecycleEventListener l : listeners) l.onHostResume();
    }

    public void onHostPause() {
        resumed = false;
        for (LifecycleEventListener l : listeners) l.onHostPause();
    }

    public void onHostDestroy() {
        resumed = false;
        for (LifecycleEventListener l : listeners) l.onHostDestroy();
        currentActivity = null;
    }

    /** Host side: what JS does when native code calls this module. */
    public <T extends JavaScriptModule> void registerJSModule(Class<T> type, T module) {
        jsModules.put(type, module);
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        T module = (T) jsModules.get(type);
        if (module == null) throw new IllegalArgumentException("JS module not registered: " + type.getName());
        return module;
    }

    /** The views this context's host created; reached through UIManagerHelper. */
    public UIManager getUIManager() {
        return uiManager;
    }

    /** Where view events go; the host reads them through EventDispatcher.addListener. */
    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }
}
