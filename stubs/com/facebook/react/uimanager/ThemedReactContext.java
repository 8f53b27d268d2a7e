/*
 * Stand-in for React Native's ThemedReactContext: the context views are created with. It shares the
 * application context's activity, lifecycle listeners, JS modules, views and events.
 */
package com.facebook.react.uimanager;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.uimanager.events.EventDispatcher;

/**
 * React Native's ThemedReactContext also reports its surface id and module name; this stub keeps
 * neither.
 */
public class ThemedReactContext extends ReactContext {
    private final ReactApplicationContext reactApplicationContext;

    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
        this.reactApplicationContext = reactApplicationContext;
    }

    public ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    @Override
    public Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }

    @Override
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        reactApplicationContext.addLifecycleEventListener(listener);
    }

    @Override
    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        reactApplicationContext.removeLifecycleEventListener(listener);
    }

    @Override
    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        return reactApplicationContext.getJSModule(type);
    }

    @Override
    public UIManager getUIManager() {
        return reactApplicationContext.getUIManager();
    }

    @Override
    public EventDispatcher getEventDispatcher() {
        return reactApplicationContext.getEventDispatcher();
    }
}
