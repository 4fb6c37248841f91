/*
 * Logs the current user out: a cancelable spinner is shown, then authenticate.php under the stored
 * base URL is posted with logout set to 1 plus the access token, device id, user id and app id. On
 * the main thread, error 0 or an error_msg of "Unauthorized request" clears the user data,
 * finishes the calling activity and opens ClientProfile_Ixvetra, while any other error shows a
 * toast. A null or unparsable reply refreshes the base URL through BaseUrlAsyncTask. Every path
 * ends by dismissing the dialog if it is still showing.
 */
package ixvetra.android.kingtattoo.commanUtility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.kingtattoo.ClientProfile_Ixvetra;
import ixvetra.android.kingtattoo.R;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.UserBasicInfo;
import ixvetra.android.kingtattoo.networkInfo.HttpConnectRequest;

public class LogOutAsyncTask extends AsyncTask<String, String, String> {
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; being cancelable, the user may
	 * already have closed it, which is why each dismissal first checks isShowing.
	 */
	private ProgressDialog dialog;
	private String TAG = "LogOutAsyncTask";
	private Activity activity;
	private IxvetraFunctions ixvetraFunctions;
	private HttpConnectRequest httpConnectRequest;

	public LogOutAsyncTask(Activity Activity) {
		this.activity = Activity;
		httpConnectRequest = HttpConnectRequest
				.getInstanceOfHttpConnectRequest(activity);
		ixvetraFunctions = IxvetraFunctions
				.getInstanceOfIxvetraFunctions(activity);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(activity);
		dialog.setMessage("Please wait...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		ixvetraFunctions.getUserInfo();
		
		SharedPreferences BaseUrl_preferences = activity.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
		// With no stored base URL the empty default leaves the address as just authenticate.php.
		String BaseURL=BaseUrl_preferences.getString("base_url", "");
		String finalURL =BaseURL+"authenticate.php";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("device_type", "android"));
		nameValuePairs.add(new BasicNameValuePair("access_token",UserBasicInfo.getIxvetraAccessToken()));
		
		nameValuePairs.add(new BasicNameValuePair("device_id",Constant.getGcm_Registered_Id()));
		nameValuePairs.add(new BasicNameValuePair("user_id", UserBasicInfo.getIxvetraUserId()));
		nameValuePairs.add(new BasicNameValuePair("logout", "1"));
		nameValuePairs.add(new BasicNameValuePair("custom_app_id",activity.getResources().getString(R.string.Client_ID)));
		
		Log.i(TAG, "Request Parameter for notification FBId - "
				+ UserBasicInfo.getIxvetraUserId()
				+ "city code :-" + Constant.getCityCode() + " Device Id :-"+Constant.getGcm_Registered_Id());
		String response = httpConnectRequest.makeHttpPostRequest(finalURL,
				nameValuePairs);
		Log.i(TAG, "Response for logout :-" + response);
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
		
			try {
				int error = new JSONObject(result).getInt("error");
				// Local user data is cleared only on this branch or on an Unauthorized request
				// reply; every other error leaves it in place and only shows a toast.
				if (error == 0) {
					IxvetraFunctions.clearUserData();
					activity.finish();
					Intent i = new Intent(activity,ClientProfile_Ixvetra.class);
					activity.startActivity(i);
				} else if (result.contains("error_msg")) {
					String errorMsg = new JSONObject(result).getString("error_msg");
					// The comparison ignores case, so the server may send the message in any
					// capitalisation.
					if(errorMsg.equalsIgnoreCase("Unauthorized request")){
						IxvetraFunctions.clearUserData();
						activity.finish();
						Intent i = new Intent(activity,ClientProfile_Ixvetra.class);
						// Unlike the error 0 branch, this start adds CLEAR_TOP and NEW_TASK, so
						// activities above an existing ClientProfile_Ixvetra in its task are
						// closed.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(i);
					}else
						Toast.makeText(activity,"Unable to Logout. Please check internet connection.",Toast.LENGTH_SHORT).show();
				}else
					Toast.makeText(activity,"Unable to Logout. Please check internet connection.",Toast.LENGTH_SHORT).show();
				
				// Reached after both the success and error branches, after any new activity has
				// been started.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON, or lacks the error key, refreshes the base URL
				// and asks the user to check the network.
				BaseUrlAsyncTask baseUrlAsyncTask=new BaseUrlAsyncTask(activity);
				baseUrlAsyncTask.execute();
				Toast.makeText(activity,"Unable to Logout. Please Check your network.",Toast.LENGTH_SHORT).show();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				e.printStackTrace();
			}
		}else{
			BaseUrlAsyncTask baseUrlAsyncTask=new BaseUrlAsyncTask(activity);
			baseUrlAsyncTask.execute();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
