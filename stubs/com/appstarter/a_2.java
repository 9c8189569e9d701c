// Stand-in for the base Application class of the unpublished in-house com.appstarter library (its
// real name is unknown, so the name stays as the code writes it): keeps the app Context that
// PrefsHelper and the remote-config stand-in read.
package com.appstarter;

import android.app.Application;
import android.content.Context;

public class a_2 extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    /** The app Context, set once the Application has been created. */
    public static Context getContext() {
        return appContext;
    }
}
