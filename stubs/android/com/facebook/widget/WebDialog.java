// Stand-in for the Facebook Android SDK 3.x class com.facebook.widget.WebDialog, written for this project; not the real library (no web page: the requests dialog sends to every friend of the LocalUser identity).
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.LocalUser;
import com.facebook.Session;

import java.util.List;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {

		private final Context context;
		private final Session session;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.session = session;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, session, listener);
		}
	}

	private final Session session;
	private final OnCompleteListener listener;

	private WebDialog(Context context, Session session, OnCompleteListener listener) {
		super(context);
		this.session = session;
		this.listener = listener;
	}

	/**
	 * Completes on the main thread: with an open session, values hold "request" (a new request id) and "to[0]",
	 * "to[1]"... (the friends' ids); otherwise values are null and the error says why.
	 */
	@Override
	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (session == null || !session.isOpened()) {
					listener.onComplete(null, new FacebookException("Attempted to use a Session that was not open."));
					return;
				}
				Bundle values = new Bundle();
				values.putString("request", String.valueOf(System.currentTimeMillis()));
				List<String> friends = LocalUser.friendIds();
				for (int i = 0; i < friends.size(); i++) {
					values.putString("to[" + i + "]", friends.get(i));
				}
				listener.onComplete(values, null);
			}
		});
	}
}
