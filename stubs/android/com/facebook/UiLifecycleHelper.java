// Stand-in for the Facebook Android SDK 3.x class com.facebook.UiLifecycleHelper, written for this project; not the real library.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(activity));
		}
	}

	/** From here to onPause the callback hears the active session, also one that the LoginButton opens. */
	public void onResume() {
		Session.activeSessionCallbacks.add(callback);
		Session session = Session.getActiveSession();
		if (session != null) {
			session.addCallback(callback);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onPause() {
		Session.activeSessionCallbacks.remove(callback);
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(callback);
		}
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
