/* Stand-in for the CC live SDK's DWLiveEngine (not served here; live rooms are not rebuilt). */
package com.bokecc.sdk.mobile.live;

import android.app.Application;

public class DWLiveEngine {
    private static DWLiveEngine instance;
    private final Application application;

    private DWLiveEngine(Application application) {
        this.application = application;
    }

    public static DWLiveEngine getInstance() {
        return instance;
    }

    public static synchronized void init(Application application, boolean debug) {
        if (instance == null) instance = new DWLiveEngine(application);
    }
}
