/*
 * Application subclass with no lifecycle code that only holds package and activity class name
 * constants; the two activity names are built by appending class paths to the shared package
 * prefix.
 */
package com.lorrilia.ponincar;

import android.app.Application;

public class PonincarApplication extends Application {

    public static final String PACKAGE_NAME = "com.lorrilia.ponincar";

    public static final String CCING_PACKAGE_NAME = "com.garrora.ccing";
    public static final String MAIN_ACTIVITY_NAME = CCING_PACKAGE_NAME + ".wireless.launcher.activity.MainActivity";
    public static final String START_ACTIVITY_NAME = CCING_PACKAGE_NAME + ".wireless.launcher.activity.SplashActivity";

    public static final String PONINCAR_PACKAGE_NAME = "com.garrora.ponincar.launcher";
    public static final String PONINCAR_WIRELESS_PACKAGE_NAME = "com.garrora.ponincar.wireless.launcher";
}
