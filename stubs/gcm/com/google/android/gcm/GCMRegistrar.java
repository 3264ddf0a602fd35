/*
 * Stand-in for Google's GCM client library (gcm.jar), which no registry serves: the members that
 * the app calls. Google's registration service can't be had, so register() issues this install a
 * registration id itself and keeps it in the app's preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The device's check for GCM support: nothing to check here. */
	public static void checkDevice(Context context) {
	}

	/** The manifest's check for GCM's receiver and permissions: nothing to check here. */
	public static void checkManifest(Context context) {
	}

	/**
	 * Unlike Google's library, the id is stored before this returns and onRegistered is never
	 * called.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = senderIds[0] + "-" + UUID.randomUUID();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
