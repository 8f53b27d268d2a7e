/* Stand-in for React Native's UIManagerHelper (one renderer here: the legacy one, no surfaces). */
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.uimanager.events.EventDispatcher;

public class UIManagerHelper {
    public static UIManager getUIManager(ReactContext context, int uiManagerType) {
        return context.getUIManager();
    }

    public static EventDispatcher getEventDispatcherForReactTag(ReactContext context, int reactTag) {
        return context.getEventDispatcher();
    }

    public static int getSurfaceId(Context context) {
        return -1;
    }
}
