/*
 * The Facebook SDK learns of session changes only because UiLifecycleHelper receives every
 * lifecycle callback and the activity result. When a session opens, a "me" request runs. A
 * non-null user fills UserBasicInfo's Facebook fields and starts CreateIxvetraSession. Success is
 * judged only by whether UserBasicInfo then holds an access token. On success the user is saved to
 * the preferences named after the package and the screen finishes; on failure the Facebook session
 * is closed.
 */
package ixvetra.android.kingtattoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.UserBasicInfo;
import ixvetra.android.kingtattoo.networkInfo.HttpConnectRequest;

/**
 * The login screen: hosts the FbLogin fragment. When the Facebook session
 * opens, it reads the user from "me", creates the app's session on the server
 * and stores the user, then returns to the screen that asked.
 */
public class IxvetraFragementActivity extends SherlockFragmentActivity {

	private UiLifecycleHelper uiHelper;

	/**
	 * This callback runs on every session state change; only opened states go on, and closed or
	 * failed states are ignored.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				getFbUser(session);
			}
		}
	};

	/** The screen that asked for the login; FbLogin finishes it on skip. */
	public void setActivty(Activity activity) {
		// The field is static and shared across instances, so any instance, even one the system
		// never started, can set it.
		Constant.previousActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);

		// The helper must exist before its onCreate is called; the callbacks below forward to it.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		// On recreation the fragment manager restores FbLogin itself, so adding it again would put
		// a second one in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.login_fragment_container, new FbLogin()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the SDK complete its login flow.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	/** Reads id, name and email of the signed-in Facebook user. */
	private void getFbUser(final Session session) {
		Request.newMeRequest(session, new Request.GraphUserCallback() {

			@Override
			public void onCompleted(GraphUser user, Response response) {
				// When the request fails, user is null and nothing happens: no message and no
				// retry.
				if (user != null) {
					UserBasicInfo.setFbAccessToken(session.getAccessToken());
					UserBasicInfo.setFbUserId(user.getId());
					UserBasicInfo.setFbUserName(user.getName());
					// The value is null when the graph reply carries no email.
					UserBasicInfo.setFbUserEmail((String) user.getProperty("email"));
					new CreateIxvetraSession().execute();
				}
			}
		}).executeAsync();
	}

	/**
	 * Creates the app's session on the server (authenticate.php) and stores
	 * the user where IxvetraFunctions.getUserInfo() reads it.
	 */
	private class CreateIxvetraSession extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// onPostExecute ignores this return value and judges success from UserBasicInfo's
			// access token instead.
			return HttpConnectRequest.getInstanceOfHttpConnectRequest(
					IxvetraFragementActivity.this).createIxvetraSession();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (!TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
				// The preferences are named after the package. The "fbUserId" key holds the app's
				// user id, not the Facebook one.
				SharedPreferences.Editor editor = getSharedPreferences(
						getPackageName(), Context.MODE_PRIVATE).edit();
				editor.putString("fbUserId", UserBasicInfo.getIxvetraUserId());
				editor.putString("IxvetraAccessToken",
						UserBasicInfo.getIxvetraAccessToken());
				editor.putString("userName", UserBasicInfo.getFbUserName());
				editor.putString("userEmail", UserBasicInfo.getFbUserEmail());
				editor.putString("GCM_Id", Constant.getGcm_Registered_Id());
				editor.commit();

				// Clearing the field keeps FbLogin from finishing the earlier screen later on.
				Constant.previousActivity = null;
				finish();
				overridePendingTransition(R.anim.top_bottom_in,
						R.anim.top_bottom_out);
			} else {
				Toast.makeText(IxvetraFragementActivity.this,
						"Unable to Login. Please try again.", Toast.LENGTH_SHORT)
						.show();
				// Clearing the token information means the next attempt starts a fresh Facebook
				// login.
				Session session = Session.getActiveSession();
				if (session != null) {
					session.closeAndClearTokenInformation();
				}
			}
		}
	}
}
