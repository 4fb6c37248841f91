// Stand-in for the Facebook Android SDK 3.x class com.facebook.Session, written for this project; not the real library (no network: opening signs in the LocalUser identity).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public static final class OpenRequest {
		List<String> permissions;
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public final OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public final OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static Session activeSession;
	/** Callbacks that follow whichever session is active (UiLifecycleHelper's). */
	static final List<StatusCallback> activeSessionCallbacks = new ArrayList<StatusCallback>();

	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	/**
	 * The context is ignored and no token cache is read, unlike the real SDK's Session(Context),
	 * which loads cached token information.
	 */
	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
		if (session != null) {
			for (StatusCallback callback : activeSessionCallbacks) {
				session.addCallback(callback);
			}
		}
	}

	/** Signs in the local identity; the callbacks hear OPENED on the main thread. */
	public final void openForRead(OpenRequest openRequest) {
		if (openRequest.callback != null) {
			addCallback(openRequest.callback);
		}
		if (openRequest.permissions != null) {
			permissions.addAll(openRequest.permissions);
		}
		// There is no state check here, unlike the real SDK, which throws
		// UnsupportedOperationException when open is called on a session that is not in the
		// CREATED state.
		state = SessionState.OPENING;
		accessToken = "local-" + UUID.randomUUID().toString();
		post(SessionState.OPENED);
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	public final boolean isClosed() {
		return state.isClosed();
	}

	public final SessionState getState() {
		return state;
	}

	public final String getAccessToken() {
		return accessToken;
	}

	public final List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public final void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public final void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Grants the permissions at once (the user always agrees); the callbacks hear OPENED_TOKEN_UPDATED. */
	public final void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		// A session that is not open is silently ignored here, unlike the real SDK, which throws
		// UnsupportedOperationException.
		if (isOpened()) {
			permissions.addAll(newPermissionsRequest.permissions);
			post(SessionState.OPENED_TOKEN_UPDATED);
		}
	}

	public final void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		accessToken = null;
		permissions.clear();
		post(SessionState.CLOSED);
	}

	private void post(final SessionState newState) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				state = newState;
				for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
					callback.call(Session.this, newState, null);
				}
			}
		});
	}
}
