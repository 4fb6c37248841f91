/*
 * Fetches notifications for the current user from notification.php under the stored base URL,
 * merges them into the shared Constant.notificationList with new items at the front, and updates
 * two badge TextViews with a counter kept in Constant. doInBackground sends a full fetch when the
 * shared list is empty and a poll after the newest known timestamp otherwise. onPostExecute parses
 * every row into a temporary list before touching shared state, then merges it and sets the
 * counter and badges on the main thread. An "Unauthorized request" error clears the user data, and
 * a null or unparsable reply triggers a BaseUrlAsyncTask to refresh the base URL.
 */
package ixvetra.android.kingtattoo.commanUtility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.kingtattoo.R;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.NotificationModel;
import ixvetra.android.kingtattoo.model.UserBasicInfo;
import ixvetra.android.kingtattoo.networkInfo.HttpConnectRequest;

public class NotificationsAsyncTask extends AsyncTask<String, String, String> {
	private Activity activity;
	private String TAG = "NotificationsAsyncTask";
	private HttpConnectRequest httpConnectRequest;
	private TextView txtNotificationConut, txtTitleNotifCount;
	private IxvetraFunctions ixvetraFunctions;

	public NotificationsAsyncTask(Activity activity,
			TextView titleNotifiCount, TextView txtNotifiCount) {
		this.activity = activity;
		httpConnectRequest = HttpConnectRequest
				.getInstanceOfHttpConnectRequest(activity);
		ixvetraFunctions = IxvetraFunctions
				.getInstanceOfIxvetraFunctions(activity);
		this.txtTitleNotifCount = titleNotifiCount;
		this.txtNotificationConut = txtNotifiCount;
		// Unlike the other tasks, user info is loaded here in the constructor, on the thread that
		// creates the task, not in doInBackground.
		ixvetraFunctions.getUserInfo();
	}

	@Override
	protected String doInBackground(String... params) {
		SharedPreferences BaseUrl_preferences = activity.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
		String BaseURL=BaseUrl_preferences.getString("base_url", "");
		String finalURL =BaseURL+"notification.php";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("access_token",
				UserBasicInfo.getIxvetraAccessToken()));
		nameValuePairs.add(new BasicNameValuePair("user_id", UserBasicInfo
				.getIxvetraUserId()));
		nameValuePairs.add(new BasicNameValuePair("custom_app_id",activity.getResources()
				.getString(R.string.Client_ID)));

		// Index 0 holds the newest known item because merged items go to the front; its timestamp
		// is sent as last_notif with type poll, while an empty list sends fetch with an empty
		// last_notif.
		if (Constant.notificationList.size() > 0) {
			nameValuePairs.add(new BasicNameValuePair("notification_type",
					"poll"));
			nameValuePairs.add(new BasicNameValuePair("last_limit", "0"));
			nameValuePairs.add(new BasicNameValuePair("last_notif",
					Constant.notificationList.get(0).getTimestamp()));
			Log.i(TAG,
					"Req of NotificationsAsyncTask :-"
							+ Constant.notificationList.get(0).getTimestamp());
		} else {
			nameValuePairs.add(new BasicNameValuePair("notification_type",
					"fetch"));
			nameValuePairs.add(new BasicNameValuePair("last_limit", "0"));
			nameValuePairs.add(new BasicNameValuePair("last_notif", ""));
		}
		Log.i(TAG, "Request parameter for notification:- userId :-"
				+ UserBasicInfo.getIxvetraUserId());
		String response = httpConnectRequest.makeHttpPostRequest(finalURL,
				nameValuePairs);
		Log.i(TAG, "Response of NotificationsAsyncTask :-" + response);
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if (result != null) {
			String update_id, from_name, from_logo, chat_message, message, timestamp,profile_name,notif_id;
			int notif_type;
			// Rows collect here first, so a JSONException part way through the data leaves the
			// shared list and the badges untouched.
			ArrayList<NotificationModel> notificationTempList = new ArrayList<NotificationModel>();
			try {
				int error = new JSONObject(result).getInt("error");

				if (error == 0) {
					int num_rows = new JSONObject(result).getInt("num_rows");
					if (num_rows > 0) {
						JSONArray jdata = new JSONObject(result)
								.getJSONArray("data");
						Log.i(TAG, "Size " + jdata.length());
						// Every field is read with getString or getInt, so a row missing any key
						// throws and the whole reply goes to the catch.
						for (int i = 0; i < jdata.length(); i++) {

							JSONObject jobj = jdata.getJSONObject(i);
							update_id = jobj.getString("update_id");
							from_name = jobj.getString("name");
							from_logo = jobj.getString("profile_picture");
							chat_message = jobj.getString("notif_msg");
							message = jobj.getString("type");
							timestamp = jobj.getString("timestamp");
							notif_type = jobj.getInt("notif_type");
							profile_name = jobj.getString("profile_name");
							notif_id=jobj.getString("notif_id");
							NotificationModel notification=new NotificationModel();
							notification.setProfile_name(profile_name);
							notification.setNotif_id(notif_id);
							notification.setUpdate_id(update_id);
							notification.setFrom_name(from_name);
							notification.setFrom_logo(from_logo);
							notification.setChat_message(chat_message);
							notification.setMessage(message);
							notification.setTimestamp(timestamp);
							notification.setNotif_type(notif_type);
							notificationTempList.add(notification);
						}
					}
				} else if (error == 1) {
					if (result.contains("error_msg")) {
						String errorMsg = new JSONObject(result).getString("error_msg");
						if (errorMsg.equalsIgnoreCase("Unauthorized request"))
							IxvetraFunctions.clearUserData();

					}
				}

			
					int userCounter = Constant.getUserNotificationCount();
					if (Constant.notificationList.size() > 0) {
						// Example: a list of 5 with counter 2 and new rows A, B, C inserts them at
						// 0, 1 and 2, giving A, B, C then the old 5, and a counter of 5.
						for (int i = 0; i < notificationTempList.size(); i++) {
							userCounter++;
							Constant.notificationList.add(i,notificationTempList.get(i));
						}
					} else {
						// On an empty list the parsed list replaces it outright and the counter is
						// not raised for these rows, so a first fetch keeps the stored count.
						Constant.notificationList = notificationTempList;
					}

					if (Constant.notificationList.size() > 0) {
						// The counter is saved only while the list holds items; a zero or negative
						// counter hides both badges, otherwise both show the same number.
						Constant.setUserNotificationCount(userCounter);
						if (userCounter > 0) {
							txtNotificationConut.setVisibility(View.VISIBLE);
							txtNotificationConut.setText(""+ userCounter);
							txtTitleNotifCount.setVisibility(View.VISIBLE);
							txtTitleNotifCount.setText(""+ userCounter);
						} else {
							txtNotificationConut.setVisibility(View.GONE);
							txtTitleNotifCount.setVisibility(View.GONE);
						}
					} else {
						txtNotificationConut.setVisibility(View.GONE);
						txtTitleNotifCount.setVisibility(View.GONE);
					}
				
			} catch (JSONException e) {
				// Reached on invalid JSON or a missing key; the base URL is refreshed and the
				// list, counter and badges stay as they were.
				BaseUrlAsyncTask baseUrlAsyncTask=new BaseUrlAsyncTask(activity);
				baseUrlAsyncTask.execute();
				e.printStackTrace();
			}

		}else{
			BaseUrlAsyncTask baseUrlAsyncTask=new BaseUrlAsyncTask(activity);
			baseUrlAsyncTask.execute();
		}
	}
}
