/*
 * Robolectric tests of the push path. push() broadcasts a GCM RECEIVE intent to the package, takes
 * the service start that the receiver asked for, runs that service, and waits with await() until
 * its worker thread has toasted or started an activity. What follows depends on whether a
 * MainWebView is paused (notifications, vibration, a wake lock and a badge) or in front (a
 * PopupActivity, whose buttons lead back through the splash to the pushed page). MobileApp's
 * static running flag and count are reset before each test, because they outlive the activities of
 * an earlier test.
 */
package net.syrelix.android.sevenvalley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** A push message, with the app in front or not. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void appNotRunning() {
		// The badge check below expects 2 after two pushes, which holds only if the count starts
		// here at 0.
		MobileApp.IS_APP_RUNNING = false;
		MobileApp.NOTI_COUNT = 0;
	}

	@Test
	public void pushWhileAwayPostsNotificationsThatOpenTheirOwnPage() throws Exception {
		// A paused MainWebView stands for an app in the background, where pushes are expected to
		// post notifications rather than open a popup.
		ActivityController<MainWebView> away = Robolectric.buildActivity(MainWebView.class).setup().pause();
		push("제목 1", "내용 1", "http://www.golfclub.example/Mobile/u1");
		push("제목 2", "내용 2", "http://www.golfclub.example/Mobile/u2");

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(2, posted.size());
		// Sorting by post time makes index 0 the first push, so the loop can match "제목 1" and u1
		// to it.
		posted.sort(Comparator.comparingLong(notification -> notification.when));
		for (int i = 0; i < 2; i++) {
			Notification notification = posted.get(i);
			assertEquals("제목 " + (i + 1), shadowOf(notification).getContentTitle());
			assertEquals("내용 " + (i + 1), shadowOf(notification).getContentText());
			// Each notification's own intent must keep its own gcmURL, so the second push must not
			// overwrite the first one's extras.
			Intent open = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(MainWebView.class.getName(), open.getComponent().getClassName());
			assertEquals("http://www.golfclub.example/Mobile/u" + (i + 1), open.getStringExtra("gcmURL"));
		}
		// The vibration length and the held wake lock are checked after the last push.
		assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(2, StartTest.lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE").getIntExtra("badge_count", -1));
		assertEquals("내용 2", ShadowToast.getTextOfLatestToast());
		// Advancing the clock by a minute must release the wake lock, so it may be held no longer
		// than that.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Delivering the first notification's intent to the existing activity and resuming it must
		// load u1 there, not reopen the main page.
		away.newIntent(shadowOf(posted.get(0).contentIntent).getSavedIntent()).resume();
		assertEquals("http://www.golfclub.example/Mobile/u1", shadowOf(away.get().mWebView).getLastLoadedUrl());
	}

	@Test
	public void twoPushesInOneServiceKeepTheirOwnText() throws Exception {
		// Both messages go to one service instance through onMessage directly, so this does not
		// pass through onHandleIntent.
		GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
		service.onMessage(service, pushIntent("제목 1", "내용 1", "u1"));
		service.onMessage(service, pushIntent("제목 2", "내용 2", "u2"));
		// The toasts are waited for because they are shown from the service's work, not during
		// onMessage. Both texts must appear, so the second message must not replace the first's
		// text before the first toast is made.
		await(() -> ShadowToast.shownToastCount() == 2);
		assertTrue(ShadowToast.showedToast("내용 1"));
		assertTrue(ShadowToast.showedToast("내용 2"));
	}

	@Test
	public void pushInFrontGoNowOpensItsPage() throws Exception {
		Robolectric.buildActivity(MainWebView.class).setup();
		// Starts left over from setup are cleared, so the next started activity is the one the
		// push caused.
		shadowOf(app).clearNextStartedActivities();
		push("제목", "내용", "http://www.golfclub.example/Mobile/u");
		Intent popup = shadowOf(app).getNextStartedActivity();
		// The popup is built from the exact intent the push started, so its title and message
		// extras feed the dialog.
		PopupActivity shown = Robolectric.buildActivity(PopupActivity.class, popup).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("제목", shadowOf(dialog).getTitle());
		assertEquals("내용", shadowOf(dialog).getMessage());

		// Pressing "go now" finishes the popup and starts the splash. After the splash's 3 s wait,
		// the splash starts MainWebView, which loads the pushed URL.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown.isFinishing());
		Intent splash = shadowOf(app).getNextStartedActivity();
		Robolectric.buildActivity(MainActivity.class, splash).setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		MainWebView main = Robolectric.buildActivity(MainWebView.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("http://www.golfclub.example/Mobile/u", shadowOf(main.mWebView).getLastLoadedUrl());
	}

	@Test
	public void popupLaterOrBackClosesAndNoExtrasShowNoDialog() {
		Intent popup = new Intent(app, PopupActivity.class).putExtra("gcmTitle", "t").putExtra("gcmMessage", "m");
		PopupActivity shown = Robolectric.buildActivity(PopupActivity.class, popup).setup().get();
		// The negative button gives a cancel toast and finishes the popup.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("취소하셨습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(shown.isFinishing());

		PopupActivity backed = Robolectric.buildActivity(PopupActivity.class, popup).setup().get();
		// cancel() acts as the back key on the dialog, and that too must finish the popup.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		ShadowLooper.idleMainLooper();
		assertTrue(backed.isFinishing());

		// After the reset, a popup started without title or message extras must show no dialog at
		// all.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(PopupActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Google's part: a push broadcast to this package, then the service that the app's receiver started. */
	private void push(String title, String message, String url) throws Exception {
		// The GCM receiver, matched by action and by the package-name category, starts
		// GCMIntentService. Robolectric only records that start, so the service is built by hand
		// below.
		app.sendBroadcast(pushIntent(title, message, url));
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		// The toast count is taken before the push so await can tell this push's toast from
		// earlier ones.
		int shown = ShadowToast.shownToastCount();
		// startCommand runs onStartCommand with flags 0 and start id 1, and the IntentService
		// hands the intent to its worker thread.
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		// Either a new toast (app away) or a started popup (app in front) shows that the worker
		// has finished with the message.
		await(() -> ShadowToast.shownToastCount() > shown || shadowOf(app).peekNextStartedActivity() != null);
		// Idling one more second runs main-thread work that was posted with a delay after the
		// message was handled.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private Intent pushIntent(String title, String message, String url) throws Exception {
		// The title and message are URL-encoded as UTF-8, while the URL goes as is. The app must
		// decode them, which the plain-text checks above confirm.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("gcm_title", URLEncoder.encode(title, "utf-8"))
				.putExtra("gcm_message", URLEncoder.encode(message, "utf-8")).putExtra("gcm_url", url);
	}

	/** Idles the main looper until the service's worker has done its part. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// This allows at most 500 rounds of 10 ms, about 5 s. Each round idles the main looper so
		// that toasts posted from the worker are shown, and the final assert fails if the
		// condition never came true.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}
}
