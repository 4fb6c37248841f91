/*
 * Posts page, label and action with the user and app ids to call.php under the stored base URL,
 * and only inspects the reply's error code. A non-zero code sends the same request once more
 * through a fresh task, while a null reply or one that is not valid JSON starts a BaseUrlAsyncTask
 * to refresh the stored base URL. Nothing is shown to the user on any outcome.
 */
package ixvetra.android.kingtattoo.commanUtility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.kingtattoo.R;
import ixvetra.android.kingtattoo.model.UserBasicInfo;
import ixvetra.android.kingtattoo.networkInfo.HttpConnectRequest;

public class CallAsyncTask extends AsyncTask<String, String, String> {
	private Context activity;
	private String TAG = "CallAsyncTask";
	private HttpConnectRequest httpConnectRequest;
	private IxvetraFunctions ixvetraFunctions;
	private int page = 0;
	/**
	 * Set to true only on the copy created for a retry, so a failing request is repeated at most
	 * once.
	 */
	private boolean retried;
	private String action,label;

	public CallAsyncTask(Context activity,int page,String action,String label) {
		this.activity = activity;
		this.label=label;
		this.action=action;
		httpConnectRequest = HttpConnectRequest
				.getInstanceOfHttpConnectRequest(activity);
		ixvetraFunctions = IxvetraFunctions
				.getInstanceOfIxvetraFunctions(activity);
		this.page=page;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	@Override
	protected String doInBackground(String... params) {
		ixvetraFunctions.getUserInfo();
		SharedPreferences BaseUrl_preferences = activity.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
		// With no stored base URL the empty default leaves the address as just call.php.
		String BaseURL=BaseUrl_preferences.getString("base_url", "");
		String finalURL =BaseURL+"call.php";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("platform", "android"));
		nameValuePairs.add(new BasicNameValuePair("page", page+""));
		nameValuePairs.add(new BasicNameValuePair("label", label));
		nameValuePairs.add(new BasicNameValuePair("action",action));
		nameValuePairs.add(new BasicNameValuePair("user_id", UserBasicInfo.getIxvetraUserId()));
		nameValuePairs.add(new BasicNameValuePair("app_id",activity.getResources().getString(R.string.Client_ID)));
		Log.i(TAG, "Request Parameter for call FBId - "+UserBasicInfo.getIxvetraUserId()+" app_id "+activity.getResources().getString(R.string.Client_ID)+ " page "+page);
		String response = httpConnectRequest.makeHttpPostRequest(finalURL,nameValuePairs);
		Log.i(TAG, "Response for call :-"+response);
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		  if(result!=null){
			  try {
				int error = new JSONObject(result).getInt("error");
				// Example: the first task gets error 1 with retried false, so a copy with retried
				// true is sent; if that copy also gets a non-zero error, no further request
				// follows.
				if(error!=0 && !retried){
					CallAsyncTask callAsyncTask=new CallAsyncTask(activity,page,action,label);
					callAsyncTask.retried=true;
					callAsyncTask.execute();
				}
			} catch (JSONException e) {
			
				// An unparsable reply refreshes the stored base URL instead of retrying; this
				// request itself is not sent again.
				BaseUrlAsyncTask baseUrlAsyncTask=new BaseUrlAsyncTask(activity);
				baseUrlAsyncTask.execute();
				e.printStackTrace();
			}
			
		  }
		  else{
			  BaseUrlAsyncTask baseUrlAsyncTask=new BaseUrlAsyncTask(activity);
				baseUrlAsyncTask.execute();
		  }
	 }
}
