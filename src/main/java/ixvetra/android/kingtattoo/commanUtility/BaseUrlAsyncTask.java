/*
 * Fetches the server base URL for this app and version, then stores it so the other tasks can
 * build their request URLs from it. doInBackground posts the app id, the current version number
 * and the platform, and onPostExecute parses the JSON reply on the main thread. Only a reply with
 * error 0, a data field and at least one row is stored: the first row's link goes into
 * BaseUrlPreference under base_url and its version numbers into versionCodes. Any other reply
 * leaves the stored values as they were.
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
import ixvetra.android.kingtattoo.networkInfo.HttpConnectRequest;

public class BaseUrlAsyncTask extends AsyncTask<String, String, String> {
private String TAG="BaseUrlAsyncTask";
	private Context context;
	private HttpConnectRequest httpConnectRequest;
	private IxvetraFunctions ixvetraFunctions;

	public BaseUrlAsyncTask(Context context) {
		this.context = context;
		httpConnectRequest = HttpConnectRequest
				.getInstanceOfHttpConnectRequest(context);
		ixvetraFunctions = IxvetraFunctions.getInstanceOfIxvetraFunctions(context); 
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		ixvetraFunctions.getUserInfo();
		// This address comes from the fixed url resource rather than the stored base_url, since
		// base_url is what this task fills in.
		String finalURL=context.getResources().getString(R.string.url)+"baseUrl/getBaseUrl.php";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("app_id",context.getResources().getString(R.string.Client_ID)));
		nameValuePairs.add(new BasicNameValuePair("version_no",IxvetraFunctions.getCurrentVersion() + ""));
		nameValuePairs.add(new BasicNameValuePair("platform","android"));
		Log.i(TAG, "Request Parameter for GetBaseUrl - "+context.getResources().getString(R.string.Client_ID)+"version_no :-"+IxvetraFunctions.getCurrentVersion());
		String response = httpConnectRequest.makeHttpPostRequest(finalURL,nameValuePairs);
		Log.i(TAG, "Response of GetBaseUrl"+response);
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if (result != null) {
			String baseUrl;
			try {
				// Both error and num_rows are read with getInt before anything is checked, so a
				// reply lacking either key throws JSONException and nothing is stored.
				int error = new JSONObject(result).getInt("error");
				int num_rows=new JSONObject(result).getInt("num_rows");
				if (error == 0){
					// The contains check only searches the raw text; getJSONArray below still
					// throws if data is not an array, which also ends in the catch.
					if(result.contains("data") && num_rows>0){
						JSONObject jdata=new JSONObject(result).getJSONArray("data").getJSONObject(0);
						baseUrl=jdata.getString("base_url_link");
						SharedPreferences baseUrlNotification_preferences = context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
						SharedPreferences.Editor baseUrlNotif_editor = baseUrlNotification_preferences.edit();
						baseUrlNotif_editor.putString("base_url", baseUrl);
						// commit writes synchronously, so the base URL is saved by the time it
						// returns.
						baseUrlNotif_editor.commit(); // commit changes
						// the versions that the screens check: the newest available and the highest restricted
						SharedPreferences.Editor versionEditor = context.getSharedPreferences("versionCodes", Context.MODE_PRIVATE).edit();
						// optInt falls back to 1 for the available version and 0 for the
						// restricted one when the row omits them, so a missing field never throws
						// here.
						versionEditor.putInt("availableVersion", jdata.optInt("available_version", 1));
						versionEditor.putInt("restricted", jdata.optInt("restricted_version", 0));
						versionEditor.commit();
						Log.i(TAG, "Response of update_id"+baseUrl);
					}
				}
			} catch (JSONException e) {
			e.printStackTrace();
			}
		}
	}
}
