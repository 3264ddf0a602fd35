/*
 * Hosts the mobile site at mainUrl in a full-screen WebView and connects that site to the phone.
 * onCreate configures the WebView, clears the launcher badge and posts device details to the
 * server. It then loads either the notification URL passed as the gcmURL extra or the main site,
 * and onNewIntent with onResume repeats that choice so a later notification can redirect the
 * running screen. The page calls back through the NativeBridge object, whose methods post work to
 * the main thread via mHandler and return results by running JavaScript in the same WebView. The
 * back key is passed to the page, and destroying the screen ends the whole process.
 */
package net.syrelix.android.sevenvalley;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gcm.GCMRegistrar;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.res.StringRes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MainWebView extends Activity {
	/**
	 * Created on the main thread along with the activity. Runnables posted by NativeBridge
	 * methods, which the WebView calls on its own bridge thread, therefore run where views may be
	 * touched and activities started.
	 */
	private Handler mHandler = new Handler();

	/**
	 * callPhone, loadUrl, callSms and callNetworkState set this while they post their work, and
	 * each clears it in finally right after the post. A call is skipped only if another one is
	 * posting at that same moment.
	 */
	private boolean bCmdProcess = false;

	private Context mContext;

	WebView mWebView;
	private ProgressBar prgrBar;

	public static final int NATIVE_VIEW = 1000;
	public static final int CAMERA_VIEW = 2000;
	/**
	 * True while gcmURL still has to be loaded. onNewIntent sets it and the first load clears it,
	 * so one notification URL loads once even though onResume runs right after onCreate.
	 */
	private boolean goGcmUrl = true;
	@StringRes
	String mainUrl;
	@StringRes
	String gcmURL = "";
	/**
	 * Empty until the page calls callUpdateUserInfo. Every later device or push update sends the
	 * stored value.
	 */
	@StringRes
	String memberID = "";

	/**
	 * Created on first use and shared by both server posts.
	 */
	RequestQueue queue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Stays true from here and from each onResume until onPause or onDestroy.
		MobileApp.IS_APP_RUNNING = true;

		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		mWebView = findViewById(R.id.webView1);

		// webSettings
		WebSettings ws = mWebView.getSettings();

		// ZOOM
		ws.setLoadWithOverviewMode(true);
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);
		ws.setUseWideViewPort(true);

		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);

		ws.setLightTouchEnabled(true);
		// no cache
		ws.setDomStorageEnabled(true);
		// LOAD_NO_CACHE sends every page load to the network. The same mode is set again further
		// down.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		// Zoom controls are switched off here and back on below, so the final state is built-in
		// zoom enabled.
		mWebView.getSettings().setBuiltInZoomControls(false);

		mWebView.setNetworkAvailable(true);
		mWebView.setWebChromeClient(new ChromeClient(this));
		mWebView.setWebViewClient(new webviewClient(this));
		// Page scripts reach the bridge as the global NativeBridge, for example
		// NativeBridge.callPhone(number).
		mWebView.addJavascriptInterface(new NativeBridge(), "NativeBridge");
		mWebView.setScrollbarFadingEnabled(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

		mWebView.setNetworkAvailable(true);

		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// Keeps page text at 100% whatever the system font size is. This is applied only above API
		// 14.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mWebView.getSettings().setTextZoom(100);
		}

		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDomStorageEnabled(true);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenDensity = metrics.densityDpi;
		Log.d("density", "screenDensity : " + screenDensity);

		// Picks the default zoom from screen density: 240 dpi gets FAR, 160 MEDIUM, 120 CLOSE and
		// 480 MEDIUM. Any other density, such as 320, keeps the MEDIUM set earlier.
		if (screenDensity == DisplayMetrics.DENSITY_HIGH) {
			// HDPI
			mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (screenDensity == DisplayMetrics.DENSITY_MEDIUM) {
			// MDPI
			mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (screenDensity == DisplayMetrics.DENSITY_LOW) {
			// LDPI
			mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (screenDensity == DisplayMetrics.DENSITY_XXHIGH) {
			// XXHDPI
			mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}

		// Bage Count 제거
		MobileApp.NOTI_COUNT = 0;
		// Sends a count of 0, so the launcher badge clears whenever this screen is created.
		showBadgeCount(MobileApp.NOTI_COUNT);

		// 회원, 기기정보 업데이트
		UpdateUserInfo();

		// Assigned before any load, because shouldOverrideUrlLoading takes the allowed host from
		// this value.
		mainUrl = "http://www.golfclub.example/Mobile";

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// A launch without extras keeps the empty initializer, and a bundle without the key
			// yields null. Both count as no notification URL below.
			gcmURL = bundle.getString("gcmURL");
		}
		
		Log.d(MobileApp.LOG_TAG, "[onCreate] gcmUrl : " + gcmURL);

		// With a gcmURL the notification page loads instead of the main site. Otherwise the main
		// site loads only if the WebView has no URL yet.
		if (gcmURL != null && !"".equals(gcmURL)) {
			if (goGcmUrl) {
				goGcmUrl = false;
				mWebView.loadUrl(gcmURL);
			}
		} else {
			if (mWebView.getUrl() == null || mWebView.getUrl() == "") {
				mWebView.loadUrl(mainUrl);
			}
		}
		// Created after the first loadUrl call. Page callbacks arrive on the main thread after
		// onCreate returns, so prgrBar exists by the time onPageStarted uses it.
		prgrBar = new ProgressBar(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A tapped notification reaches the running MainWebView here; onResume loads its gcmURL.
		super.onNewIntent(intent);
		// An intent without this extra sets gcmURL to null, so onResume then falls back to the
		// main-site check.
		gcmURL = intent.getStringExtra("gcmURL");
		goGcmUrl = true;
	}

	@Override
	protected void onPause() {
		Log.d(MobileApp.LOG_TAG, "===== onPause ===== :::: " + gcmURL);
		MobileApp.IS_APP_RUNNING = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.d(MobileApp.LOG_TAG, "===== onResume ===== ::: " + gcmURL);
		MobileApp.IS_APP_RUNNING = true;
		MobileApp.NOTI_COUNT = 0;
		showBadgeCount(MobileApp.NOTI_COUNT);
		// Device details are posted on every resume, not only at launch.
		UpdateUserInfo();
		// This is the same choice as in onCreate. Right after onCreate, goGcmUrl is already false,
		// so the URL is not loaded twice. After onNewIntent it is true again, and the new URL
		// loads once.
		if (gcmURL != null && !"".equals(gcmURL)) {
			Log.d(MobileApp.LOG_TAG, "BBBBB / " + gcmURL);
			if (goGcmUrl) {
				goGcmUrl = false;
				mWebView.loadUrl(gcmURL);
			}
		} else {
			Log.d(MobileApp.LOG_TAG, "AAAAA");
			if (mWebView.getUrl() == null || mWebView.getUrl() == "") {
				mWebView.loadUrl(mainUrl);
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.d(MobileApp.LOG_TAG, "===== onDestroy ===== :::: " + gcmURL);
		MobileApp.IS_APP_RUNNING = false;
		// Detaches and destroys the WebView before the process is ended below.
		ViewGroup viewGroup = this.findViewById(android.R.id.content);
		viewGroup.removeView(mWebView);
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.removeAllViews();
		mWebView.destroy();
		this.moveTaskToBack(true);
		// Ending the process resets MobileApp's static fields, so the next launch starts from
		// their initial values.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	/**
	 * Posts the registration ID, device model, OS and memberID as form fields; the response or
	 * error is only logged. Volley calls getParams when it builds the body on its network thread,
	 * so the values are read at send time rather than when the request is queued.
	 */
	@Background
	private void UpdateUserInfo() {
		Log.i(MobileApp.LOG_TAG, "DEVICE ID : " + getRegistrationId());
		Log.i(MobileApp.LOG_TAG, "DEVICE MODEL : " + getDeviceModel());
		Log.i(MobileApp.LOG_TAG, "DEVICE OS : " + getDeviceOs());
		Log.i(MobileApp.LOG_TAG, "DEVICE TELNO : " + getDeviceTelno());
		Log.i(MobileApp.LOG_TAG, "MEMBER ID : " + memberID);

		String updateUrl = "http://www.golfclub.example/Mobile/App/UpdateUserInfo.aspx";
		StringRequest postRequest = new StringRequest(Request.Method.POST, updateUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(MobileApp.LOG_TAG, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(MobileApp.LOG_TAG, error.toString());
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				try {
					params.put("Mode", "UPDATE");
					params.put("DeviceId", URLEncoder.encode(getRegistrationId(), "UTF-8"));
					params.put("DeviceModel", getDeviceModel());
					params.put("DeviceOs", getDeviceOs());
					params.put("MemberID", memberID);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				return params;
			}
		};
		if (queue == null)
			queue = Volley.newRequestQueue(this);
		queue.add(postRequest);
	}

	/**
	 * Returns the stored GCM registration ID. checkDevice and checkManifest throw to the caller
	 * when GCM cannot work on this device or manifest. When no ID is stored, registration starts
	 * with the sender ID from gcm_registrar_code. Registration finishes asynchronously, so the
	 * second read can still return an empty string.
	 */
	public String getRegistrationId() {
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		String devId = GCMRegistrar.getRegistrationId(this);
		if ("".equals(devId)) {
			GCMRegistrar.register(this, getString(R.string.gcm_registrar_code));
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);

			devId = GCMRegistrar.getRegistrationId(this);
		}

		return devId;
	}

	/**
	 * For example, manufacturer "samsung" with model "SM-G900" gives "Samsung SM-G900".
	 * Manufacturer "Google" with model "Google Pixel" gives "Google Pixel", without repeating the
	 * name.
	 */
	public String getDeviceModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		return model.startsWith(manufacturer) ? capitalize(model) : capitalize(manufacturer) + " " + model;
	}

	public String getDeviceOs() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/**
	 * Any exception, such as a missing permission, yields an empty string. A null from
	 * getLine1Number is returned as it is.
	 */
	public String getDeviceTelno() {
		String strReturn = "";
		try {
			TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			strReturn = telMgr.getLine1Number();
		} catch (Exception ex) {
			strReturn = "";
			Log.e("Error on getTelNumber()", ex.toString());
		}
		return strReturn;
	}

	/**
	 * Upper-cases only the first character, for example "lg" gives "Lg". Null or empty input gives
	 * "".
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Broadcasts the count to launchers that listen for this action. They match it by package name
	 * and the MainActivity class name, and a count of 0 clears the badge.
	 */
	public void showBadgeCount(int badgeCount) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", badgeCount);
		intent.putExtra("badge_count_package_name", getPackageName());
		intent.putExtra("badge_count_class_name", MainActivity.class.getName());
		sendBroadcast(intent);
	}

	/**
	 * Returns true for back when the WebView has history, after handing the press to the page's
	 * onBackPressed. It also returns true for the right d-pad when there is forward history. Other
	 * keys return false.
	 */
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		boolean bOverRide = false;

		final int kc = event.getKeyCode();
		if (kc == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			bOverRide = true;
			mWebView.loadUrl("javascript:onBackPressed();");
			return bOverRide;
		} else if (kc == KeyEvent.KEYCODE_DPAD_RIGHT && mWebView.canGoForward()) {
			bOverRide = true;
			mWebView.canGoForward();
			return bOverRide;
		}

		return bOverRide;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mWebView.loadUrl("javascript:onBackPressed();");

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Replaces page alert and confirm with native dialogs. Returning true tells the WebView the
	 * dialog is handled. Because the dialogs cannot be cancelled, the waiting script always gets
	 * exactly one confirm or cancel.
	 */
	private final class ChromeClient extends WebChromeClient {
		public Context pCtx = null;

		public ChromeClient(Context cxt) {
			pCtx = cxt;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(pCtx).setTitle("안내").setMessage(message)
					.setNeutralButton(android.R.string.ok, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setCancelable(false).show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(pCtx).setTitle("안내").setMessage(message)
					.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					}).setCancelable(false).show();

			return true;
		}

	}

	/**
	 * Methods called from page JavaScript on the WebView's bridge thread. Work that touches views
	 * or starts activities is posted to mHandler and runs on the main thread after the method
	 * returns.
	 */
	private class NativeBridge {
		/**
		 * The single button finishes the activity, which leads to onDestroy and the end of the
		 * process.
		 */
		public void callFinish() {
			android.app.AlertDialog.Builder alertDlg = new android.app.AlertDialog.Builder(MainWebView.this);
			alertDlg.setTitle("알림");
			alertDlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					MainWebView.this.finish();
				}
			});
			alertDlg.setMessage("프로그램이 종료됩니다.");
			alertDlg.show();
		}

		/**
		 * Opens the dialer with the number filled in, for example "1234" becomes tel:1234, and the
		 * user still places the call. The catch covers only the posting; startActivity runs later
		 * on the main thread.
		 */
		public void callPhone(String strPhoneNumber) {
			Log.i("callPhone", "START" + strPhoneNumber);
			if (!bCmdProcess) {
				bCmdProcess = true;
				try {
					final String strNum = strPhoneNumber;

					mHandler.post(new Runnable() {
						public void run() {
							Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strNum));
							startActivity(dial);
						}
					});
				} catch (Exception e1) {
					Log.e("PHONE Error", e1.toString());
				} finally {
					bCmdProcess = false;
				}
				Log.i("PHONE", "END");
			}
		}

		/**
		 * Hands url to whichever app handles ACTION_VIEW for it, such as a browser for an http
		 * link, instead of this WebView.
		 */
		public void loadUrl(String url) {
			Log.i("loadUrl", "START : " + url);
			if (!bCmdProcess) {
				bCmdProcess = true;
				final String strNum = url;
				try {
					mHandler.post(new Runnable() {
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(strNum));
							startActivity(intent);
						}
					});
				} catch (Exception e1) {
					Log.e("URL Error", e1.toString());
				} finally {
					bCmdProcess = false;
				}
				Log.i("URL", "END");
			}
		}

		/**
		 * When the named package is not installed, getLaunchIntentForPackage returns null and
		 * nothing happens.
		 */
		public void loadJTBC() {
			Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.jgolf.launcher");
			if (intent != null)
				startActivity(intent);
		}

		/**
		 * Sends strSMS to the number directly through SmsManager on the main thread, without
		 * opening a messaging app, then shows a toast.
		 */
		public void callSms(String strPhoneNumber, String strSMS) {
			Log.i("callSms", "START" + strPhoneNumber);
			if (!bCmdProcess) {
				bCmdProcess = true;
				try {
					final String strNum = strPhoneNumber;

					mHandler.post(new Runnable() {
						public void run() {
							Log.i("SMS", "START" + strNum);
							SmsManager sms = SmsManager.getDefault();
							sms.sendTextMessage(strNum, null, strSMS, null, null);
							Toast.makeText(mContext, "SMS를 발송하였습니다.", 1000).show();
						}
					});
				} catch (Exception e1) {
					Log.e("SMS Error", e1.toString());
				} finally {
					bCmdProcess = false;
				}
				Log.i("SMS", "END");
			}
		}

		/**
		 * Calls the page function named in strCallbackFunc. With Wi-Fi available and connected,
		 * "onNet" becomes javascript:onNet('WIFI'); mobile data or no network gives
		 * onNet('NOT_WIFI'). The early return still passes through finally, which clears
		 * bCmdProcess.
		 */
		public void callNetworkState(String strCallbackFunc) {
			Log.i("callNetworkState", "START");
			final String strCallback = strCallbackFunc;
			try {
				if (bCmdProcess)
					return;
				else {
					bCmdProcess = true;

					// WebView.loadUrl must run on the main thread, so the check and the callback
					// are posted.
					mHandler.post(new Runnable() {
						public void run() {
							ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
							final NetworkInfo ni = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							boolean isWifiAvail = ni != null && ni.isAvailable();
							boolean isWifiConn = ni != null && ni.isConnected();

							if (isWifiAvail && isWifiConn) {
								String strJavascript = strCallback + "('WIFI')";
								mWebView.loadUrl("javascript:" + strJavascript);
							} else {
								String strJavascript = strCallback + "('NOT_WIFI')";
								mWebView.loadUrl("javascript:" + strJavascript);
							}
						}
					});
				}
			} catch (Exception ex) {
				bCmdProcess = false;
				Log.e("Error", ex.toString());
			} finally {
				bCmdProcess = false;
			}

		}

		public void callUpdateUserInfo(String memID) {
			// Stored first, so this post and every later UpdateUserInfo post carry the member ID.
			memberID = memID;
			UpdateUserInfo();
		}

		/**
		 * Sends the same form as UpdateUserInfo plus PushYn, unchanged, to the push update page
		 * through the shared queue.
		 */
		public void callUpdatePushInfo(final String PushYn) {
			Log.i(MobileApp.LOG_TAG, "DEVICE ID : " + getRegistrationId());
			Log.i(MobileApp.LOG_TAG, "DEVICE MODEL : " + getDeviceModel());
			Log.i(MobileApp.LOG_TAG, "DEVICE OS : " + getDeviceOs());
			Log.i(MobileApp.LOG_TAG, "DEVICE TELNO : " + getDeviceTelno());
			Log.i(MobileApp.LOG_TAG, "MEMBER ID : " + memberID);
			Log.i(MobileApp.LOG_TAG, "PUSHYN : " + PushYn);

			String updateUrl = "http://www.golfclub.example/Mobile/App/PushUpdate.aspx";
			StringRequest postRequest = new StringRequest(Request.Method.POST, updateUrl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(MobileApp.LOG_TAG, response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(MobileApp.LOG_TAG, error.toString());
						}
					}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					try {
						params.put("Mode", "UPDATE");
						params.put("DeviceId", URLEncoder.encode(getRegistrationId(), "UTF-8"));
						params.put("DeviceModel", getDeviceModel());
						params.put("DeviceOs", getDeviceOs());
						params.put("MemberID", memberID);
						params.put("PushYn", PushYn);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					return params;
				}
			};
			if (queue == null)
				queue = Volley.newRequestQueue(MainWebView.this);
			queue.add(postRequest);
		}

		/**
		 * For example, registration ID "a:b" gives DEVICEID:a%3Ab|DeviceTelno: followed by the
		 * number. A null number appears as the text null, and a failed encoding returns "".
		 */
		public String GetDeviceInfo() {
			String strValue = "";
			try {
				strValue = "DEVICEID:" + URLEncoder.encode(getRegistrationId(), "UTF-8") + "|" + "DeviceTelno:" + getDeviceTelno();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return strValue;
		}

		/**
		 * Shows any count the page chooses. MobileApp.NOTI_COUNT is left unchanged.
		 */
		public void setBadgeCount(int iCount) {
			showBadgeCount(iCount);
		}
	}

	private class webviewClient extends WebViewClient {
		private Context pCtx = null;

		public webviewClient(Context ctx) {
			pCtx = ctx;
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the club's own pages load here, where the page reaches NativeBridge; other links
			// open outside the app.
			if (Uri.parse(mainUrl).getHost().equals(Uri.parse(url).getHost())) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Log.e("URL Error", e.toString());
				}
			}

			// Returning true stops the WebView from loading the link itself, even for same-host
			// links, which load through view.loadUrl above.
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown for every page start, including loads started from shouldOverrideUrlLoading,
			// and hidden again in onPageFinished.
			prgrBar.Show();
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			prgrBar.Hide();
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The dialog can only be closed with OK, which finishes the activity and so, through
			// onDestroy, ends the process.
			new AlertDialog.Builder(pCtx).setTitle("알림").setMessage("서버응답오류").setCancelable(false)
					.setNeutralButton(android.R.string.ok, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							MainWebView.this.finish();
						}
					}).show();
		}
	}
}
