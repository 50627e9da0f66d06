package org.litepal;

import android.app.Application;
import android.content.Context;

/** Stand-in for the LitePal library's LitePalApplication: keeps the application context for the store. */
public class LitePalApplication extends Application {
    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
