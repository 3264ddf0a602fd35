/*
 * Runs the app's start once for a person to watch, not to check. It opens ClubServer on the port
 * named by the http.proxyPort system property and launches MainActivity with the launcher intent.
 * After idling the splash's 3 s, it builds the MainWebView the splash started and prints the URL
 * it loads. It then waits for the server to hold an UPDATE record under the device's registration
 * id, prints that record and stops the server.
 */
package net.syrelix.android.sevenvalley;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import golfclub.ClubServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start here, where Robolectric is the device: launches MainActivity as the home screen
 * does, with the club server's stand-in listening, and prints what a user sees and what the server
 * got. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Integer.getInteger gives null when http.proxyPort is unset, and unboxing it for the
		// constructor then throws NullPointerException, so the property must be set.
		ClubServer server = new ClubServer(Integer.getInteger("http.proxyPort"));
		Application app = RuntimeEnvironment.getApplication();
		Intent home = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		System.out.println("shown: " + splash.getLocalClassName());
		// Three seconds is the splash's delay, after which it has started MainWebView.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent started = shadowOf(splash).getNextStartedActivity();
		MainWebView main = Robolectric.buildActivity(MainWebView.class, started).setup().get();
		System.out.println("shown: " + main.getLocalClassName() + ", loading "
				+ shadowOf(main.mWebView).getLastLoadedUrl());
		String deviceId = GCMRegistrar.getRegistrationId(app);
		// awaitRecord waits up to 10 s for the start report and throws AssertionError if the
		// report has not arrived by then.
		System.out.println("club server keeps: " + server.awaitRecord(deviceId, "Mode", "UPDATE"));
		server.stop();
	}
}
