// Stand-in for the Facebook Android SDK 3.x class com.facebook.widget.LoginButton, written for this project; not the real library (a click signs the LocalUser identity in or out).
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

	private List<String> readPermissions = Collections.emptyList();
	private Session.StatusCallback sessionStatusCallback;

	/** Keeps the text in step with the session and passes each change on to the set callback. */
	private final Session.StatusCallback buttonCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			setButtonText();
			if (sessionStatusCallback != null) {
				sessionStatusCallback.call(session, state, exception);
			}
		}
	};

	public LoginButton(Context context) {
		super(context);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setButtonText();
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session == null || session.isClosed()) {
					session = new Session(getContext());
					Session.setActiveSession(session);
				}
				if (session.isOpened()) {
					session.addCallback(buttonCallback);
					session.closeAndClearTokenInformation();
				} else {
					session.openForRead(new Session.OpenRequest((Activity) getContext())
							.setPermissions(readPermissions).setCallback(buttonCallback));
				}
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		sessionStatusCallback = callback;
	}

	private void setButtonText() {
		Session session = Session.getActiveSession();
		setText(session != null && session.isOpened() ? "Log out" : "Log in with Facebook");
	}
}
