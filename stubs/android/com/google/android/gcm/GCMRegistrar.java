// Stand-in for the GCM client library class com.google.android.gcm.GCMRegistrar, written for this project; not the real library (no Google servers: registration makes a local id).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String TAG = "GCMRegistrar";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	/** The stored registration id, or "" when not registered. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Makes a registration id, stores it, and hands it to the app's GCMIntentService as GCM does: a
	 * com.google.android.c2dm.intent.REGISTRATION intent with extra registration_id.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = "local-" + UUID.randomUUID().toString();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		Log.i(TAG, "Registered " + regId);
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	public static void onDestroy(Context context) {
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
