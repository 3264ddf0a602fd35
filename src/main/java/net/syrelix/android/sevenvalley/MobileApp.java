/*
 * Holds process-wide static state: the log tag, the notification count and whether the main web
 * screen is in the foreground.
 */
package net.syrelix.android.sevenvalley;

import android.app.Application;

import com.googlecode.androidannotations.annotations.EApplication;

@EApplication
public class MobileApp extends Application {
	public static String LOG_TAG = "TANICC";
    public static Integer NOTI_COUNT = 0;
    public static Boolean IS_APP_RUNNING = false;
}
