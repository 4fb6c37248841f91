/*
 * Collects star ratings, a suggestion and a phone number, then delivers them both as a direct mail
 * and as a POST to the feedback endpoint. onCreate seeds the shared Constant.feedbackRatingModels
 * list with one zero-rated entry per question and binds it to the list view. parseClientDetail
 * then loads client locations from the cached "client_details" preference, fetching them once with
 * GetClientLocationDetails when none are cached. On submit, onClick validates login and input,
 * mails the text to the first location's feedback address and starts SendFeedBack, whose request
 * and success dialog depend on whether that mail went out.
 */
package ixvetra.android.kingtattoo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.kingtattoo.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.FeedbackRatingModel;
import ixvetra.android.kingtattoo.model.LoactionList;
import ixvetra.android.kingtattoo.model.UserBasicInfo;

/**
 * This activity provides you to send feedback to particular Resto Kot client
 *
 */
public class FeedBackActivity extends IxvetraBaseActivity implements
		View.OnClickListener {

	/**
	 * mailsend holds the outcome of the last direct mail and is read by SendFeedBack.
	 * locationsFetched makes sure the location request starts at most once per activity instance.
	 */
	private boolean mailsend = false, locationsFetched = false;

	private EditText feedbackEditText, phoneEditText;

	private Button submitButton;

	/**
	 * Filled by parseClientDetail; the submit path and SendFeedBack only use the entry at index 0.
	 */
	private ArrayList<LoactionList> loactionLists;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_dialog_layout);

		LayoutInflater inflator = LayoutInflater.from(this);
		View customActBarView = inflator.inflate(
				R.layout.title_sharlocak_action_bar, null);
		TextView titleTV = ((TextView) customActBarView
				.findViewById(R.id.action_custom_title));
		titleTV.setTypeface(this.helvetica);
		titleTV.setText(getResources().getString(R.string.txtFeedback));

		titleNotifiCount = (TextView) customActBarView.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);

		actionBar.setCustomView(customActBarView);
		actionBar.setDisplayShowCustomEnabled(true);

		loactionLists = new ArrayList<LoactionList>();

		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		// With a network, a picture that is not cached is downloaded. Offline, the header is
		// filled only when a picture is already cached.
		if (networkStatus.isNetworkAvailable() == true) {
			if (UserBasicInfo.getUserProfilePicture() != null) {
				imgUserProfile.setImageBitmap(UserBasicInfo
						.getUserProfilePicture());
				txtUserName.setText(getResources().getString(
						R.string.app_name));
			} else {
				ixvetraFunctions.downloadProfilePicture(imgUserProfile,
						txtUserName, txtUserScore);
			}
		} else {
			if (UserBasicInfo.getUserProfilePicture() != null) {
				imgUserProfile.setImageBitmap(UserBasicInfo
						.getUserProfilePicture());
				txtUserName.setText(getResources().getString(
						R.string.app_name));
			}
		}

		String[] questions = getResources().getStringArray(
				R.array.feedback_questions);

		// The list is static and shared with FeedBackListAdapter, so it is emptied before
		// reseeding; otherwise each new activity would append duplicate questions. Every point
		// starts as "0", which the adapter shows as no stars.
		Constant.feedbackRatingModels.clear();

		for (int i = 0; i < questions.length; i++) {
			FeedbackRatingModel model = new FeedbackRatingModel();
			model.setParameterName(questions[i]);
			model.setPoint("0");
			Constant.feedbackRatingModels.add(model);
		}

		/** Rating list with the submit footer **/
		ListView feedBackList = (ListView) findViewById(R.id.feedback_dialogue_listView);

		View footer = inflator.inflate(R.layout.feedback_footer, null);
		submitButton = (Button) footer.findViewById(R.id.feedback_submit_button);
		feedbackEditText = (EditText) footer.findViewById(R.id.feedback_text_editText);
		phoneEditText = (EditText) footer.findViewById(R.id.feedback_phone_editText);

		// The footer is added before setAdapter so the list shows it below the questions.
		feedBackList.addFooterView(footer);
		feedBackList.setAdapter(new FeedBackListAdapter(this));
		submitButton.setOnClickListener(this);

		// Runs last because it fills loactionLists, which is created above.
		parseClientDetail();

	}

	/**
	 * This method parsing all client details and maintaining the session about
	 * details
	 */
	public void parseClientDetail() {
		// none stored yet reads as no locations, so that they are fetched
		String details = preferences.getString("client_details", "{\"data\":{}}");

		// Any parsing failure is swallowed here, leaving loactionLists holding whatever entries
		// were added before it.
		try {
			// Stays true only while no location entry has been parsed, and signals that the server
			// must be asked.
			boolean calAPi = true;
			/** Parsing detail about client into JSON object **/
			JSONObject jsonData = new JSONObject(details);
			String clientdetail = jsonData.getJSONObject("data").toString();

			JSONArray jsonArray = null;
			// Cleared so that a re-parse after the fetch does not duplicate entries.
			loactionLists.clear();
			/** Checking weather detail contains according to city wise **/
			if (clientdetail.contains("PUNE")) {
				jsonData = new JSONObject(clientdetail);

				jsonArray = jsonData.getJSONArray("PUNE");

				for (int i = 0; i < jsonArray.length(); i++) {
					jsonData = jsonArray.getJSONObject(i);
					String cityName = jsonData.getString("city");
					String cityCodeString = jsonData.getString("city_code");
					String areaCodeString = jsonData.getString("area");
					String feedbackEmail = jsonData
							.getString("feedback_email");
					String feedbackCc = jsonData.getString("feedback_cc");
					String address = jsonData.getString("address");
					String phoneNumber = jsonData.getString("contac_no");
					String prameryEmailid = jsonData
							.getString("primary_email_id");

					String ccEmailid = jsonData.getString("cc_email_id");
					String bccEmailId = jsonData.getString("bcc_email_id");

					LoactionList loactionList = new LoactionList();
					loactionList.setAddress(address);
					loactionList.setArea(areaCodeString);
					loactionList.setFeedback_email(feedbackEmail);
					loactionList.setContac_no(phoneNumber);
					loactionList.setCc_email_id(ccEmailid);
					loactionList.setPrimary_email_id(prameryEmailid);
					loactionList.setBcc_email_id(bccEmailId);
					loactionList.setFeedback_cc(feedbackCc);
					loactionLists.add(loactionList);
					calAPi = false;
				}
			}

			// Handled the same way as PUNE. Entries from both cities are appended with PUNE first,
			// so when both exist a PUNE location is the one at index 0.
			if (clientdetail.contains("MUMBAI")) {
				jsonData = new JSONObject(clientdetail);
				jsonArray = jsonData.getJSONArray("MUMBAI");

				for (int i = 0; i < jsonArray.length(); i++) {
					jsonData = jsonArray.getJSONObject(i);
					String cityName = jsonData.getString("city");
					String cityCodeString = jsonData.getString("city_code");
					String areaCodeString = jsonData.getString("area");
					String feedbackEmail = jsonData
							.getString("feedback_email");
					String feedbackCc = jsonData.getString("feedback_cc");
					String address = jsonData.getString("address");
					String phoneNumber = jsonData.getString("contac_no");
					String prameryEmailid = jsonData
							.getString("primary_email_id");

					String ccEmailid = jsonData.getString("cc_email_id");
					String bccEmailId = jsonData.getString("bcc_email_id");
					LoactionList loactionList = new LoactionList();
					loactionList.setAddress(address);
					loactionList.setArea(areaCodeString);
					loactionList.setFeedback_email(feedbackEmail);
					loactionList.setContac_no(phoneNumber);
					loactionList.setCc_email_id(ccEmailid);
					loactionList.setPrimary_email_id(prameryEmailid);
					loactionList.setBcc_email_id(bccEmailId);
					loactionList.setFeedback_cc(feedbackCc);
					loactionLists.add(loactionList);
					calAPi = false;
				}
			}

			// GetClientLocationDetails calls back into this method after caching its response. The
			// locationsFetched guard stops an empty or unusable response from starting another
			// request each time.
			if (calAPi && !locationsFetched) {
				locationsFetched = true;
				new GetClientLocationDetails().execute();

			}
		} catch (Exception e) {

		}

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		// Checks run in order: a missing user id or access token sends the user to the login
		// screen, then empty fields are rejected, then the phone format is checked. Only input
		// that passes all three is sent.
		if (view == submitButton) {
			if ((TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) || (TextUtils
					.isEmpty(UserBasicInfo.getIxvetraAccessToken())))) {

				Intent intent = new Intent(FeedBackActivity.this,
						IxvetraFragementActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				IxvetraFragementActivity ixvetraFragementActivity = new IxvetraFragementActivity();
				ixvetraFragementActivity.setActivty(FeedBackActivity.this);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

			} else if (TextUtils.isEmpty(phoneEditText.getText().toString()
					.trim())
					|| TextUtils.isEmpty(feedbackEditText.getText().toString()
							.trim())) {
				Toast.makeText(this, "Please enter all information.",
						Toast.LENGTH_SHORT).show();
			} else if (!PhoneNumberUtils.isGlobalPhoneNumber(phoneEditText
					.getText().toString())
					|| phoneEditText.length() > 13
					|| phoneEditText.length() < 10) {
				Toast.makeText(this, "Please enter valid phone number.",
						Toast.LENGTH_SHORT).show();

			} else {

				/** Track the submit action **/
				trackAction(getResources().getString(R.string.txtFeedback),
						"submit_button_click");

				// Builds a plain-text mail body: a greeting, the user's name and email, one
				// "question : point" line per rating, the suggestion and a sign-off.
				String messageContain = "Hello,";
				messageContain = messageContain
						+ "\n You have received a new feedback ";
				messageContain = messageContain + "\nName : "
						+ UserBasicInfo.getFbUserName();
				messageContain = messageContain + "\nEmail : "
						+ UserBasicInfo.getFbUserEmail();

				for (int i = 0; i < Constant.feedbackRatingModels.size(); i++) {
					messageContain = messageContain + "\n"
							+ Constant.feedbackRatingModels.get(i).getParameterName() + " : "
							+ Constant.feedbackRatingModels.get(i).getPoint();
				}
				messageContain = messageContain + "Suggestions : "
						+ feedbackEditText.getText().toString();
				messageContain = messageContain + "\n\nThanking You,";
				messageContain = messageContain + "\nSampleworks Tech.";

				try {
					GMailSender sender = new GMailSender("feedback@mail.example",
							"YOUR_MAIL_PASSWORD");

					try {

						// Sent on the calling thread. If it throws, mailsend keeps its previous
						// value.
						mailsend = sender
								.sendMail("Feedback for "
										+ getResources().getString(
												R.string.app_name) + " via Sampleworks",
										messageContain, "feedback@mail.example",
										loactionLists.get(0)
												.getFeedback_email(),
										loactionLists.get(0).getFeedback_cc(),
										"person1@mail.example,person2@mail.example");

					} catch (Exception e) {
					}
					// execute() runs onPreExecute at once on this thread, so SendFeedBack copies
					// the ratings, suggestion and phone before the fields are cleared below. It
					// also sees the mailsend result just set.
					new SendFeedBack().execute();
					// When the mail went out, the confirmation is shown here and SendFeedBack's
					// success path skips its own dialog, so the user sees a single confirmation.
					if (mailsend) {

						AlertDialog alert = new AlertDialog.Builder(this)
								.create();
						alert.setTitle(getResources().getString(
								R.string.app_name));
						alert.setMessage("Feedback has been sent to "
								+ getResources()
										.getString(R.string.app_name)
								+ ".\nThank You.");
						alert.setCancelMessage(null);
						alert.setButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						alert.show();
						feedbackEditText.setText("");
						phoneEditText.setText("");
					}
				} catch (Exception e) {
					Log.e("SendMail", e.getMessage(), e);
				}

			}
		}
	}

	/**
	 * This class is sending the feedback to application user
	 */
	private class SendFeedBack extends AsyncTask<String, String, String> {

		/**
		 * jsonObject maps each question text to its point string, plus a "text" key for the
		 * suggestion, e.g. {"Service":"4.0","text":"Great"}. phone holds the raw field text. Both
		 * are filled in onPreExecute on the UI thread.
		 */
		JSONObject jsonObject;
		String phone;

		public SendFeedBack() {
			jsonObject = new JSONObject();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				for (int i = 0; i < Constant.feedbackRatingModels.size(); i++) {
					jsonObject.put(
							Constant.feedbackRatingModels.get(i).getParameterName(),
							Constant.feedbackRatingModels.get(i).getPoint());
				}
				jsonObject.put("text", feedbackEditText.getText().toString());
				phone = phoneEditText.getText().toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			if (isCancelled()) {
				return null;
			}

			// The endpoint is the stored base URL plus the script name. It is read fresh on each
			// request, so a base URL refreshed by BaseUrlAsyncTask applies to the next send.
			String baseUrlString = getSharedPreferences(
					"BaseUrlPreference", MODE_PRIVATE)
					.getString("base_url", "");

			String CUSTOM_FEEDBACK_URL = baseUrlString
					+ "custom_app_feedback.php";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The "" + prefix turns a null name, phone or email into the text "null" instead of a
			// null value.
			nameValuePairs.add(new BasicNameValuePair("user_name", ""
					+ UserBasicInfo.getFbUserName()));// Send user information
			nameValuePairs.add(new BasicNameValuePair("user_contact", ""
					+ phone));// Send user
															// information
			nameValuePairs.add(new BasicNameValuePair("text", ""
					+ jsonObject.toString()));// Send message feedback
			nameValuePairs.add(new BasicNameValuePair("user_id",
					UserBasicInfo.getIxvetraUserId()));
			nameValuePairs.add(new BasicNameValuePair("accessToken",
					UserBasicInfo.getIxvetraAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("user_email", ""
					+ UserBasicInfo.getFbUserEmail()));
			nameValuePairs.add(new BasicNameValuePair("client_id",
					getResources().getString(R.string.Client_ID)));

			// Let the server mail the client when the direct mail failed and its addresses are known
			if (!mailsend && !loactionLists.isEmpty()) {

				nameValuePairs.add(new BasicNameValuePair("to_email",
						loactionLists.get(0).getFeedback_email()));

				nameValuePairs.add(new BasicNameValuePair("to_cc", loactionLists
						.get(0).getFeedback_cc()));
			}

			String temp_response = httpConnectRequest
					.makeHttpPostRequest(CUSTOM_FEEDBACK_URL, nameValuePairs);
			Log.i("", "Response of Feedback :-" + temp_response);

			return temp_response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Success means an "error" field equal to "0". A response that is empty or is not such
			// JSON starts BaseUrlAsyncTask to refresh the base URL, and no dialog is shown.
			if (!TextUtils.isEmpty(result)) {
				JSONObject jobj = null;
				String error_status = null, error_message = null;

				try {
					jobj = new JSONObject(result);
					error_status = jobj.getString("error");
					error_message = new JSONObject(result)
							.getString("error_msg");

				} catch (JSONException e) {
					e.printStackTrace();
					BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
							FeedBackActivity.this);
					baseUrlAsyncTask.execute();
					/** Set the base Url **/
				}

				// The dialog appears here only when the direct mail failed, which is the case in
				// which doInBackground may also ask the server to mail the client.
				if (error_status != null && error_status.equalsIgnoreCase("0")) {
					if (!mailsend) {
						AlertDialog alert = new AlertDialog.Builder(
								FeedBackActivity.this).create();
						alert.setTitle(getResources().getString(
								R.string.app_name));
						alert.setMessage("Feedback has been sent to "
								+ getResources()
										.getString(R.string.app_name)
								+ ".\nThank You.");
						alert.setCancelMessage(null);
						alert.setButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						alert.show();
						feedbackEditText.setText("");
						phoneEditText.setText("");
					}

				}
			} else {
				/** set base Url **/
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
						FeedBackActivity.this);
				baseUrlAsyncTask.execute();
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * This method call the Server and get the location of client.
	 * 
	 */

	private class GetClientLocationDetails extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			if (isCancelled()) {
				return null;
			}

			// The request sends only the client id taken from resources.
			String _responseString = "";
			/** Preparing URL to get client Location details **/

			String baseUrlString = getSharedPreferences(
					"BaseUrlPreference", MODE_PRIVATE)
					.getString("base_url", "");

			String full_request_url = baseUrlString
					+ "get_client_location_details.php";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			/** populate request parameters **/
			nameValuePairs
					.add(new BasicNameValuePair(
							"client_id",
							""
									+ getResources().getString(
											R.string.Client_ID)));

			Log.i("",
					"Request Parameter for Get client location details:  client_id - "
							+ getResources().getString(R.string.Client_ID));
			/** Sending Parameter by post method **/
			_responseString = httpConnectRequest.makeHttpPostRequest(
					full_request_url, nameValuePairs);
			Log.i("", "Response of Get client location details:"
					+ _responseString);

			return _responseString;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			JSONObject jobj = null;
			JSONArray jArray = null;

			if (!TextUtils.isEmpty(response)) {
				try {
					// Only a response whose "error" is 0 is cached under "client_details",
					// replacing any earlier copy. parseClientDetail below then rebuilds
					// loactionLists from it.
					if (new JSONObject(response).getInt("error") == 0) {
						jobj = new JSONObject(response).getJSONObject("data");
						editor.putString("client_details", response);
						editor.commit();
						String clientdetail = jobj.toString();
						// The PUNE entries are only read here and nothing is kept. A missing key
						// throws JSONException, which skips the parseClientDetail call below.
						if (clientdetail.contains("PUNE")) {
							jobj = new JSONObject(clientdetail);

							jArray = jobj.getJSONArray("PUNE");

							for (int i = 0; i < jArray.length(); i++) {
								jobj = jArray.getJSONObject(i);
								String cityName = jobj.getString("city");
								String cityCodeString = jobj
										.getString("city_code");
								String areaCodeString = jobj.getString("area");
								String phonNumber = jobj.getString("contac_no");
								String primary_email_id = jobj
										.getString("primary_email_id");

								String cc_email_id = jobj
										.getString("cc_email_id");
								String bcc_email_id = jobj
										.getString("bcc_email_id");

								String latitude = jobj.getString("latitude");
								String longitude = jobj.getString("longitude");

							}
						}
					}
					// Reached for any parseable response, including a non-zero error. With nothing
					// new cached it finds no locations and, because locationsFetched is already
					// set, does not fetch again.
					parseClientDetail();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				/** Handle exception about base Url **/
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
						FeedBackActivity.this);
				baseUrlAsyncTask.execute();

			}
		}

	}
}
