package com.garmedor;

import android.app.Application;
import android.content.Context;

import com.garmedor.config.Config;

/**
 * The application: keeps the application context for Config, and drops an oversized log at start.
 */
public class acapelamov extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Config.logNeedReset();
    }

    public static Context getContext() {
        return context;
    }
}
