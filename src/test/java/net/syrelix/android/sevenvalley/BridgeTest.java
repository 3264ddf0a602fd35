/*
 * Robolectric tests of what MainWebView does for its page. Each test gets a freshly set-up
 * activity and calls bridge methods through call(), which finds them by reflection on the object
 * registered as "NativeBridge". After a call the main looper is idled, so work the bridge posts to
 * the UI thread runs before the checks. The checks look at started intents, the sent SMS, toasts,
 * the last loaded javascript: URL, broadcasts and dialogs. The WebViewClient and WebChromeClient
 * are taken from the WebView's shadow and driven directly. StartTest reuses call(), and this class
 * uses StartTest.lastBroadcast.
 */
package net.syrelix.android.sevenvalley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebViewClient;

import com.google.android.gcm.GCMRegistrar;

import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The page's bridge and the page's events. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	/**
	 * Rebuilt before every test, so no bridge state or dialog carries over from one test to the
	 * next.
	 */
	private MainWebView main;

	@Before
	public void openMainWebView() {
		// setup() runs the whole start sequence through resume, so the bridge is registered and
		// the first page is loaded before any test body runs.
		main = Robolectric.buildActivity(MainWebView.class).setup().get();
	}

	@Test
	public void deviceInfoGivesRegisteredIdAndPhoneNumber() throws Exception {
		String deviceId = GCMRegistrar.getRegistrationId(main);
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("0101112222");
		// The expected reply joins two fields with "|": the URL-encoded registration id after
		// "DEVICEID:" and the line-1 number after "DeviceTelno:", so this number gives
		// "...|DeviceTelno:0101112222".
		assertEquals("DEVICEID:" + URLEncoder.encode(deviceId, "UTF-8") + "|DeviceTelno:0101112222",
				call(main, "GetDeviceInfo"));
	}

	@Test
	public void phoneLinkAndJtbcStartTheirActivities() throws Exception {
		call(main, "callPhone", "0101234");
		// The dial intent is only looked for after idling, because the bridge may post the start
		// to the UI thread rather than start it during the call.
		ShadowLooper.idleMainLooper();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:0101234"), dial.getData());

		call(main, "loadUrl", "http://www.example.com/x");
		ShadowLooper.idleMainLooper();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.example.com/x"), view.getData());

		call(main, "loadJTBC");
		// With no launcher activity of that package known to the shadow package manager, loadJTBC
		// must start nothing at all.
		assertNull(shadowOf(main).getNextStartedActivity());
		ComponentName jtbc = new ComponentName("com.jgolf.launcher", "com.jgolf.launcher.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(jtbc);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(jtbc, launcher);
		// Once the component has a MAIN/LAUNCHER filter, the same call must start it. No idle
		// comes before the check, so the start is expected during the call itself.
		call(main, "loadJTBC");
		assertEquals(jtbc, shadowOf(main).getNextStartedActivity().getComponent());
	}

	@Test
	public void smsIsSentAndToasted() throws Exception {
		call(main, "callSms", "0105556666", "hello");
		ShadowLooper.idleMainLooper();
		// The shadow SmsManager keeps the parameters of the last text sent, and the toast is
		// checked after the send.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault())
				.getLastSentTextMessageParams();
		assertEquals("0105556666", sms.getDestinationAddress());
		assertEquals("hello", sms.getText());
		assertEquals("SMS를 발송하였습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkStateIsCalledBackToPage() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// newInstance takes state, type, subtype, available and connected. Connected Wi-Fi must
		// call back with 'WIFI', and disconnected Wi-Fi (connected=false) with 'NOT_WIFI'.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		call(main, "callNetworkState", "cb");
		ShadowLooper.idleMainLooper();
		// The callback name given by the page is put into the URL as the function to call, with
		// the state as its one quoted argument.
		assertEquals("javascript:cb('WIFI')", shadowOf(main.mWebView).getLastLoadedUrl());

		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		call(main, "callNetworkState", "cb");
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:cb('NOT_WIFI')", shadowOf(main.mWebView).getLastLoadedUrl());
	}

	@Test
	public void badgeCountIsBroadcastForMainActivity() throws Exception {
		// The int is boxed for reflection and unboxed by invoke to match the bridge method's
		// parameter.
		call(main, "setBadgeCount", 3);
		Intent badge = StartTest.lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE");
		assertEquals(3, badge.getIntExtra("badge_count", -1));
		assertEquals(main.getPackageName(), badge.getStringExtra("badge_count_package_name"));
		// The broadcast names MainActivity, not MainWebView, as the class whose badge shows the
		// count.
		assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
	}

	@Test
	public void finishAsksThenClosesAndBackGoesToPage() throws Exception {
		// Back does not leave the activity. It only hands the press to the page's onBackPressed,
		// which is why isFinishing stays false.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:onBackPressed();", shadowOf(main.mWebView).getLastLoadedUrl());
		assertFalse(main.isFinishing());

		call(main, "callFinish");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("프로그램이 종료됩니다.", shadowOf(dialog).getMessage());
		// The activity finishes only after the positive button is pressed. Showing the dialog
		// alone must not close it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
	}

	@Test
	public void clubLinksStayInWebViewAndPagesShowProgress() {
		WebViewClient client = shadowOf(main.mWebView).getWebViewClient();
		String link = "http://www.golfclub.example/Mobile/a";
		// shouldOverrideUrlLoading returns true both times. A link on the club's /Mobile path is
		// loaded in the WebView, while the other host's URL is not loaded there (the last URL
		// stays the club link) and is handed to a started activity instead.
		assertTrue(client.shouldOverrideUrlLoading(main.mWebView, link));
		assertEquals(link, shadowOf(main.mWebView).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(main.mWebView, "http://www.example.com/b"));
		assertEquals(link, shadowOf(main.mWebView).getLastLoadedUrl());
		assertEquals(Uri.parse("http://www.example.com/b"), shadowOf(main).getNextStartedActivity().getData());

		client.onPageStarted(main.mWebView, link, null);
		// The spinner is the latest dialog, which the page start must have opened and the page
		// finish must close again.
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		client.onPageFinished(main.mWebView, link);
		assertFalse(spinner.isShowing());
	}

	@Test
	public void jsAlertAndConfirmBecomeDialogs() {
		// An alert's single neutral button confirms. A confirm's positive button confirms, and its
		// negative button cancels.
		assertEquals(Boolean.TRUE, answerJs(true, DialogInterface.BUTTON_NEUTRAL));
		assertEquals(Boolean.TRUE, answerJs(false, DialogInterface.BUTTON_POSITIVE));
		assertEquals(Boolean.FALSE, answerJs(false, DialogInterface.BUTTON_NEGATIVE));
	}

	/** Shows the page's alert or confirm, presses the button and returns what the page's JsResult got. */
	private Boolean answerJs(boolean alert, int button) {
		// A one-element array lets the lambda record that the result completed.
		Boolean[] confirmed = new Boolean[1];
		// The receiver runs on confirm and on cancel alike, so it only says that the result was
		// answered.
		JsResult result = new JsResult(done -> confirmed[0] = true);
		if (alert) {
			shadowOf(main.mWebView).getWebChromeClient().onJsAlert(main.mWebView, "u", "m", result);
		} else {
			shadowOf(main.mWebView).getWebChromeClient().onJsConfirm(main.mWebView, "u", "m", result);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Alert and confirm dialogs share this title.
		assertEquals("안내", shadowOf(dialog).getTitle());
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		// wasCancelled is checked first because the receiver also fires on cancel. A null return
		// means no button completed the result, and the caller's assertEquals then fails.
		return shadowOf(result).wasCancelled() ? Boolean.FALSE : confirmed[0];
	}

	@Test
	public void loadErrorShowsServerErrorAndOkCloses() {
		shadowOf(main.mWebView).getWebViewClient().onReceivedError(main.mWebView, -2, "x", "http://www.golfclub.example/Mobile");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("서버응답오류", shadowOf(dialog).getMessage());
		// The error dialog's neutral button must close the activity, as the isFinishing check
		// after idling shows.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
	}

	/** Calls the object that MainWebView hands to the page as NativeBridge, as the page's JavaScript does. */
	static Object call(MainWebView main, String name, Object... args) throws Exception {
		// The shadow returns the object that was added under this name with
		// addJavascriptInterface. If none was added, the next line throws NullPointerException.
		Object bridge = shadowOf(main.mWebView).getJavascriptInterface("NativeBridge");
		// getMethods lists public methods, inherited ones included. The first one with a matching
		// name wins, whatever its parameters, so overloads are not told apart. Wrong argument
		// counts or types make invoke throw IllegalArgumentException.
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				// This lifts Java's access check, so the call does not depend on the visibility of
				// the bridge's class.
				method.setAccessible(true);
				// An exception thrown by the bridge method itself arrives wrapped in
				// InvocationTargetException.
				return method.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
