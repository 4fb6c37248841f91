// Stand-in for the GCM client library class com.google.android.gcm.GCMBroadcastReceiver, written for this project; not the real library.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands each GCM intent (REGISTRATION or RECEIVE) to the app's <package>.GCMIntentService. */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
