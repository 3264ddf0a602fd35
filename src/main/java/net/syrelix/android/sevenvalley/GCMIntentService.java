/*
 * Receives GCM push messages and turns each one into either a popup or a status-bar notification.
 * onMessage logs every extra, then, only for the RECEIVE action, reads gcm_title, gcm_message and
 * gcm_url into the instance fields and vibrates. When MobileApp.IS_APP_RUNNING is set it opens
 * PopupActivity with the three values. Otherwise it wakes the screen, raises the shared
 * MobileApp.NOTI_COUNT badge and calls showMessage. showMessage passes the values through a worker
 * thread to the handler, which posts a notification and a toast, and tapping the notification
 * opens MainWebView with the URL.
 */
package net.syrelix.android.sevenvalley;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Kept between pushes so that a later push can release the lock an earlier one took.
	 */
	PowerManager.WakeLock wakeLock;
	PowerManager powerManager;
	NotificationManager notiManager;
	/**
	 * These three fields are overwritten by each push in onMessage and read by showMessage, and
	 * they start empty.
	 */
	String gcmTitle = "";
	String gcmMessage = "";
	String gcmURL = "";

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(MobileApp.LOG_TAG, "on_error. errorId :: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Iterator<String> iterator = bundle.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// Every extra is logged, including ones this service does not use.
			String value = bundle.get(key).toString();
			Log.d(MobileApp.LOG_TAG, "onMessage. " + key + " :: " + value);
		}
		Log.d(MobileApp.LOG_TAG, "New Message = ");

		//MESSAGE갖고 있을 TITLE, MESSAGE, URL
		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			Log.d(MobileApp.LOG_TAG, "onMesaage");
			gcmTitle = intent.getExtras().getString("gcm_title");
			gcmMessage = intent.getExtras().getString("gcm_message");
			gcmURL = intent.getExtras().getString("gcm_url");
			//MESSAGE디코딩
			try {
				// Only the title and message are URL-decoded as UTF-8; gcm_url is passed on
				// exactly as received.
				gcmTitle = URLDecoder.decode(gcmTitle, "utf-8");
				gcmMessage = URLDecoder.decode(gcmMessage, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.d(MobileApp.LOG_TAG, gcmTitle + " / " + gcmMessage + " / "
							+ gcmURL);
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// 0.5초간 진동이 울린다.
			vibrator.vibrate(500);
			// A running app gets a popup immediately; otherwise the push becomes a wake-up plus a
			// notification.
			if (MobileApp.IS_APP_RUNNING) {
				Intent popupIntent = new Intent(this, PopupActivity.class);
				popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				popupIntent.putExtra("gcmTitle", gcmTitle);
				popupIntent.putExtra("gcmMessage", gcmMessage);
				popupIntent.putExtra("gcmURL", gcmURL);
				startActivity(popupIntent);
			} else {
				// Releases the earlier push's lock before the field is replaced, so that lock is
				// not left held.
				if (wakeLock != null)
					wakeLock.release();
				powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// PowerManager를 가져온다.
				wakeLock = powerManager.newWakeLock(
								PowerManager.ACQUIRE_CAUSES_WAKEUP
												| PowerManager.ON_AFTER_RELEASE
												| PowerManager.FULL_WAKE_LOCK, "WakeLock");
				// Timed, so the lock ends on its own once the screen has shown the message.
				wakeLock.acquire(10 * 1000);
				// The badge shows how many pushes arrived while the app was not running, counted
				// here.
				MobileApp.NOTI_COUNT += 1;
				showBadgeCount(MobileApp.NOTI_COUNT);
				notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				showMessage();
			}
		}
	}

	public void showMessage() {
		// 상태바에 메시지 출력
		final String[] push = { gcmTitle, gcmMessage, gcmURL };
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The Handler was built without a Looper, so it belongs to the thread that created
				// the service, and handleMessage runs there rather than on this worker thread.
				handler.obtainMessage(0, push).sendToTarget();
			}
		});
		thread.start();
	}

	/**
	 * Shows the title, message and URL that showMessage hands it, so a push that arrives before it
	 * runs doesn't replace them.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String[] push = (String[]) msg.obj;
			String gcmTitle = push[0];
			String gcmMessage = push[1];
			String gcmURL = push[2];
			Notification noti = new Notification(// 아이콘,상태바에 표시될문구,알림이 동작된 시간
							R.drawable.ic_dialog, gcmTitle, System.currentTimeMillis());
			noti.flags = Notification.FLAG_ONLY_ALERT_ONCE;
			noti.defaults = Notification.DEFAULT_SOUND;
			noti.flags = Notification.FLAG_ONLY_ALERT_ONCE;// 알림은 한번만
															// 울리게
			noti.flags = Notification.FLAG_AUTO_CANCEL;// 알림창 클릭시 자동으로
															// 알림창 사라지게끔
															// 설정
			Log.d(MobileApp.LOG_TAG, "GCMURL IN INTENT_SERVICE ::: "
							+ gcmURL);
			Intent i = new Intent(GCMIntentService.this, MainWebView.class);
			// 클릭시 새로운 페이지 구성하게끔 그 페이지에서 부터 실행하려면.FLAG_ACTIVITY_CLEAR_TOP
			i.putExtra("gcmURL", gcmURL);
			// With CLEAR_TOP and SINGLE_TOP together, an existing MainWebView in the task is
			// brought forward and receives the new gcmURL instead of being stacked again.
			i
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_SINGLE_TOP
											| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Log.d(MobileApp.LOG_TAG, "GCMMESSAGE : " + gcmMessage);
			// The request code is the notification's id, so each message's PendingIntent keeps its
			// own gcmURL.
			int notiId = (int) System.currentTimeMillis();
			PendingIntent intent = PendingIntent.getActivity(// 알림창을 클릭하기 전까지
																// 대기
											GCMIntentService.this, notiId, i,
											PendingIntent.FLAG_UPDATE_CURRENT);
			noti.setLatestEventInfo(GCMIntentService.this, gcmTitle, gcmMessage,
							intent);
			// Because the id changes with the time, each push adds its own entry rather than
			// replacing the previous one.
			notiManager.notify(notiId, noti);
			Context context = getApplicationContext();
			Toast toast = Toast.makeText(context, gcmMessage,
							Toast.LENGTH_LONG);
			toast.show();
			Log.i(MobileApp.LOG_TAG, "MSG : " + msg.toString());
		}
	};

	/**
	 * Broadcasts the count along with this package and MainActivity, so a launcher that handles
	 * BADGE_COUNT_UPDATE can badge the app icon.
	 */
	public void showBadgeCount(int count) {
		Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		badgeIntent.putExtra("badge_count", count);
		badgeIntent.putExtra("badge_count_package_name", getPackageName());
		badgeIntent.putExtra("badge_count_class_name", MainActivity.class.getName());
		sendBroadcast(badgeIntent);
	}

	@Override
	protected void onRegistered(Context context, String registerId) {
		Log.d(MobileApp.LOG_TAG, "onRegistered. registerId :: " + registerId);
	}

	// Method called on device un-registered
	@Override
	protected void onUnregistered(Context context, String registerId) {
		Log.d(MobileApp.LOG_TAG, "onUnregistered. registerId :: " + registerId);
	}
}
