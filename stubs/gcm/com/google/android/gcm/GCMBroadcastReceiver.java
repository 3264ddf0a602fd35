/*
 * Stand-in for Google's GCM client library (gcm.jar), which no registry serves: the receiver that
 * the manifest declares. It hands each intent from GCM to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		// Starts the service directly without holding a wake lock, unlike Google's receiver.
		context.startService(intent);
	}
}
