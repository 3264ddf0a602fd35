/*
 * Robolectric tests of the app's start, its reports to the club server and its push setting. Each
 * test opens a fresh ClubServer on the http.proxyPort port and stops it afterwards, so the app's
 * HTTP reports reach a local server whose records can be awaited by registration id. The splash
 * test steps the clock to the 3 s boundary. The report tests drive MainWebView and its bridge and
 * read the server's merged record. lastBroadcast is shared with the other test classes.
 */
package net.syrelix.android.sevenvalley;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.google.android.gcm.GCMRegistrar;

import golfclub.ClubServer;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The start, the device report and the push setting. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The page MainWebView must load when it gets no push URL, or an empty one.
	 */
	static final String MAIN_URL = "http://www.golfclub.example/Mobile";
	private final Application app = RuntimeEnvironment.getApplication();
	private ClubServer server;

	@Before
	public void startServer() throws Exception {
		server = new ClubServer(Integer.getInteger("http.proxyPort"));
	}

	@After
	public void stopServer() {
		// Stopping the server after each test frees the port for the next test's server.
		server.stop();
	}

	@Test
	public void splashOpensMainPageAfterThreeSeconds() {
		Intent home = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		ViewGroup content = splash.findViewById(android.R.id.content);
		ImageView shown = (ImageView) content.getChildAt(0);
		assertEquals(R.drawable.intro, shadowOf(shown.getDrawable()).getCreatedFromResId());
		// At 2900 ms nothing has started yet. 100 ms more, 3000 ms in all, must start MainWebView
		// and finish the splash.
		ShadowLooper.idleMainLooper(2900, MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainWebView.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainWebView main = Robolectric.buildActivity(MainWebView.class, started).setup().get();
		assertEquals(MAIN_URL, shadowOf(main.mWebView).getLastLoadedUrl());
		Intent badge = lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE");
		// Opening the main page broadcasts a badge count of 0.
		assertEquals(0, badge.getIntExtra("badge_count", -1));

		// An empty gcmURL must count as no URL and fall back to MAIN_URL.
		Intent empty = new Intent(app, MainWebView.class).putExtra("gcmURL", "");
		main = Robolectric.buildActivity(MainWebView.class, empty).setup().get();
		assertEquals(MAIN_URL, shadowOf(main.mWebView).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void zoomFollowsScreenDensity() {
		MainWebView main = Robolectric.buildActivity(MainWebView.class).setup().get();
		// On an hdpi screen the default zoom must be FAR.
		assertEquals(WebSettings.ZoomDensity.FAR, main.mWebView.getSettings().getDefaultZoom());
	}

	@Test
	public void reportsDeviceOnStartAndMemberFromPage() throws Exception {
		MainWebView main = Robolectric.buildActivity(MainWebView.class).setup().get();
		String deviceId = GCMRegistrar.getRegistrationId(app);
		// The stub registrar builds the id as the first sender id followed by "-" and a UUID, so
		// this prefix shows that the app registered with gcm_registrar_code.
		assertTrue(deviceId.startsWith(app.getString(R.string.gcm_registrar_code)));
		// The start report is sent with Mode=UPDATE and carries the device model and "Android "
		// followed by the OS release.
		Map<String, String> record = server.awaitRecord(deviceId, "Mode", "UPDATE");
		assertEquals(main.getDeviceModel(), record.get("DeviceModel"));
		assertEquals("Android " + android.os.Build.VERSION.RELEASE, record.get("DeviceOs"));

		// Both start reports (create, resume) are answered first, so neither lands after the page's.
		PushTest.await(() -> inFlight(main.queue) == 0);
		BridgeTest.call(main, "callUpdateUserInfo", "m1");
		// The page's member id must reach the same device record, and the server merges it into
		// the fields it already holds.
		server.awaitRecord(deviceId, "MemberID", "m1");
	}

	@Test
	public void pushSettingGoesToClubServer() throws Exception {
		MainWebView main = Robolectric.buildActivity(MainWebView.class).setup().get();
		BridgeTest.call(main, "callUpdatePushInfo", "N");
		Map<String, String> record = server.awaitRecord(GCMRegistrar.getRegistrationId(app), "PushYn", "N");
		assertEquals("UPDATE", record.get("Mode"));
	}

	/**
	 * This counts the requests the queue still holds without cancelling any. The filter is called
	 * once per request and returns false each time, because ++count[0] stays positive, so two
	 * pending requests leave count 2 and cancel nothing.
	 */
	private static int inFlight(RequestQueue queue) {
		int[] count = { 0 };
		queue.cancelAll(request -> ++count[0] < 0);
		return count[0];
	}

	/**
	 * Broadcasts are searched from the newest, so the last one with the action wins.
	 * AssertionError is thrown when none was sent.
	 */
	static Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		throw new AssertionError("no broadcast " + action);
	}
}
