/*
 * An Application subclass whose onCreate only delegates to the platform.
 */
package com.bradabex.codebase;

import android.app.Application;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
