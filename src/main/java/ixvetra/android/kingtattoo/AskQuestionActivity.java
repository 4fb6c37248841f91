/*
 * Takes a question from the user and sends it to the server in the background, then moves on to
 * DiscussionActivity. onCreate builds the custom action bar title and wires the ask button.
 * onClick checks three things in order before it starts PostQuestion: login state, empty input,
 * then network. PostQuestion reads the base URL from the "BaseUrlPreference" preferences and posts
 * the app id, user id, access token and message. Its onPostExecute parses the reply as JSON, and a
 * reply that cannot be parsed also starts BaseUrlAsyncTask.
 */
package ixvetra.android.kingtattoo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.kingtattoo.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.kingtattoo.model.UserBasicInfo;

/**
 * Asks the signed-in user for a question and posts it to ask.php, which puts
 * it on the Wall; then opens the Wall.
 */
public class AskQuestionActivity extends IxvetraBaseActivity implements
		View.OnClickListener {

	private EditText questionEditText;
	private Button askButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_question);

		// The title bar is inflated with no parent and handed to the action bar below; helvetica
		// comes from the base activity.
		View customView = LayoutInflater.from(this).inflate(
				R.layout.title_sharlocak_action_bar, null);
		TextView titleTV = (TextView) customView
				.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(helvetica);
		titleTV.setText("Ask");

		// titleNotifiCount belongs to the base activity, and its taps arrive in onClick here,
		// which passes them on to super.onClick first.
		titleNotifiCount = (TextView) customView
				.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);
		titleNotifiCount.setOnClickListener(this);

		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		questionEditText = (EditText) findViewById(R.id.ask_question_editText);
		askButton = (Button) findViewById(R.id.ask_question_button);
		askButton.setOnClickListener(this);

		// A cached profile picture is reused. Otherwise ixvetraFunctions downloads it and fills
		// the image, name and score views.
		if (UserBasicInfo.getUserProfilePicture() != null) {
			imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
			txtUserName.setText(getResources().getString(R.string.app_name));
		} else {
			ixvetraFunctions.downloadProfilePicture(imgUserProfile,
					txtUserName, txtUserScore);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The user counts as logged out only when both the user id and the token are empty.
		// Because this check runs on resume, the label changes after the user returns from the
		// login screen.
		if (TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())
				&& TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
			txtLogout.setText("Log In");
		} else {
			txtLogout.setText("Logout");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == askButton) {
			// Trimming makes a question of only spaces count as empty.
			String question = questionEditText.getText().toString().trim();

			// The login check comes first, so a logged-out user goes to login even when the text
			// box is empty.
			if (TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())
					&& TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
				Intent intent = new Intent(this, IxvetraFragementActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// setActivty only writes the static Constant.previousActivity, so this instance
				// exists just for that call; FbLogin uses the field to finish this screen on skip.
				IxvetraFragementActivity ixvetraFragementActivity = new IxvetraFragementActivity();
				ixvetraFragementActivity.setActivty(this);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			} else if (TextUtils.isEmpty(question)) {
				Toast.makeText(this, "Please enter your question.",
						Toast.LENGTH_SHORT).show();
			} else if (networkStatus.isNetworkAvailable()) {
				new PostQuestion().execute(question);
			} else {
				Toast.makeText(this, "Please check your network.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Posts the question to ask.php; on success opens the Wall with
	 * FROM_ASK_QUESTION.
	 */
	private class PostQuestion extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs before the id and token are read below, so they reflect what login stored.
			ixvetraFunctions.getUserInfo();
			SharedPreferences sharedPreferencesBaseUrl = getSharedPreferences(
					"BaseUrlPreference", Context.MODE_PRIVATE);
			// With the empty default, the URL is just "ask.php".
			String baseUrl = sharedPreferencesBaseUrl.getString("base_url", "");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("custom_app_id",
					getResources().getString(R.string.Client_ID)));
			nameValuePairs.add(new BasicNameValuePair("user_id",
					UserBasicInfo.getIxvetraUserId()));
			nameValuePairs.add(new BasicNameValuePair("access_token",
					UserBasicInfo.getIxvetraAccessToken()));
			// params[0] is the trimmed question passed in by onClick.
			nameValuePairs.add(new BasicNameValuePair("msg", params[0]));

			return httpConnectRequest.makeHttpPostRequest(baseUrl + "ask.php",
					nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getInt throws JSONException when "error" is missing, so that case also ends in
				// the catch block; only 0 counts as success.
				if (jsonObject.getInt("error") == 0) {
					questionEditText.setText("");
					Intent intent = new Intent(AskQuestionActivity.this,
							DiscussionActivity.class);
					intent.putExtra("FROM_ASK_QUESTION", true);
					startActivity(intent);
					// Finishing means Back from the Wall does not return to this screen.
					finish();
				} else {
					Toast.makeText(AskQuestionActivity.this,
							jsonObject.optString("error_msg", "Unable to post your question."),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(AskQuestionActivity.this,
						"Unable to post your question. Please check your network.",
						Toast.LENGTH_SHORT).show();
				// After showing the message, BaseUrlAsyncTask is also started; the next post reads
				// base_url from preferences again.
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
						AskQuestionActivity.this);
				baseUrlAsyncTask.execute();
			}
		}
	}
}
