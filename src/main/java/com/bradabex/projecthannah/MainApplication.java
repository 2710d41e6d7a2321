/*
 * Runs the base application startup, then initializes Parse with an app id and client key, but
 * only when the app.pushNotifications config value is true.
 */
package com.bradabex.projecthannah;

import com.bradabex.codebase.AppConfig;
import com.bradabex.codebase.BaseApplication;
import com.parse.Parse;

public class MainApplication extends BaseApplication {
    
    
   
    @Override
    public void onCreate() {
        super.onCreate();
        
         if ((Boolean)AppConfig.getInstance(getApplicationContext()).getObject("app.pushNotifications")) {
            Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
         }
    }

}
