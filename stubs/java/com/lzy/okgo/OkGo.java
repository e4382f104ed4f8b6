package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for okgo's OkGo (okgo is not served): holds the application context the download
 * records are kept with.
 */
public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private Application context;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public Context getContext() {
        return context;
    }
}
