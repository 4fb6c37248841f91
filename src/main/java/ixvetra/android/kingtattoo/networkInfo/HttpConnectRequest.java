/*
 * Sends HTTP GET and POST requests to the app's server with Apache HttpClient, reads each response
 * body into a string, and runs two login calls that store the returned user data in UserBasicInfo.
 * getInstanceOfHttpConnectRequest must run first, because it sets the static context and tracker
 * that every other method uses. createSession builds the shared defaultHttpClient, and
 * makeHttpGetRequest reuses it so GETs carry that session. If no such client exists,
 * makeHttpGetRequest calls createSession and returns null. createIxvetraSession posts login fields
 * to authenticate.php under a base URL read from shared preferences.
 */
package ixvetra.android.kingtattoo.networkInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.kingtattoo.R;
import ixvetra.android.kingtattoo.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.UserBasicInfo;

/**
 * the class for request Get and Post on server and parse response in string
 * format according to response type
 * 
 * 
 */
public class HttpConnectRequest {
	/**
	 * Holds the context from the first getInstance call only; contexts passed later are ignored.
	 * It is used for resources, shared preferences and BaseUrlAsyncTask.
	 */
	private static Context myContext;
	private String TAG = HttpConnectRequest.class.getSimpleName();
	private static HttpConnectRequest httpConnectRequest;
	/**
	 * Session client: null until createSession assigns it, and reset to null when a GET response
	 * contains "Undefined index:". It is public, so other code can also set or clear it.
	 */
	public static DefaultHttpClient defaultHttpClient;

	private static EasyTracker easyTracker = null;

	/**
	 * the static method for get single instance of HttpConnectRequest
	 * 
	 * @return object of HttpConnectRequest
	 */
	public static HttpConnectRequest getInstanceOfHttpConnectRequest(
			Context mycontext) {
		// Lazily created on the first call; the context and tracker captured then are kept for the
		// rest of the process.
		if (httpConnectRequest == null) {
			myContext = mycontext;
			easyTracker = EasyTracker.getInstance(myContext);
			httpConnectRequest = new HttpConnectRequest();
		}
		return httpConnectRequest;
	}

	/**
	 * method to make Get request
	 * 
	 * @param requestUrl
	 *            url for calling api
	 * @return json String
	 */
	public String makeHttpGetRequest(String requestUrl) {
		// Stays "" if execute or reading throws, because the exception is swallowed below.
		String responseText = "";
		try {
			HttpClient httpClient = defaultHttpClient;
			HttpGet request = new HttpGet(requestUrl);
			// Without a session client no request is sent: createSession runs on this thread and
			// the caller gets null, so it must retry to get data.
			if (httpClient != null) {// if user performed login process
										// successfully

				HttpResponse httpResponse = httpClient.execute(request);
				responseText = readStream(httpResponse.getEntity().getContent());
				// A body containing this marker is taken as a lost session. The client is dropped
				// so the next GET creates a new session, but this body is still returned.
				if (responseText.contains("Undefined index:")) {
					// set DefaultHttpClient to Null
					defaultHttpClient = null;
				}
			} else {
				// to create session on server
				createSession();
				responseText = null;
			}

		} catch (Exception e) {

		}
		return responseText;
	}

	/**
	 * method to make Post request
	 * 
	 * @param requestUrl
	 *            url for calling api
	 * @param paramsList
	 *            list for name value pair of posting string
	 * @return json String
	 */
	public String makeHttpPostRequest(String requestUrl,
			List<NameValuePair> paramsList) {
		String responseText = "";

		try {
			// Each POST uses a new client rather than the shared session client.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(requestUrl);
			// Fields are sent as a UTF-8 form-encoded body.
			UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(
					paramsList, "UTF-8");
			request.setEntity(encodedFormEntity);
			HttpResponse httpResponse = httpClient.execute(request);
			HttpEntity httpEntity = httpResponse.getEntity();
			responseText = readStream(httpEntity.getContent());

		} catch (Exception e) {

		}
		return responseText;
	}

	/**
	 * method for call API for create User session
	 * 
	 * @return response of the server, or null if the session could not be
	 *         requested
	 */
	public String createSession() {

		// Stays null when the GCM id or fbAccessToken is empty; no request is made then.
		String responseMsg = null;

		String baseUrl = myContext.getResources().getString(R.string.url);
	
		String responseText = "";
		String fbAccessToken = UserBasicInfo.getFbAccessToken();
		// Both values are required. The GET URL is baseUrl + "ask.php?&fbUserid=…", with the email
		// and name passed through Uri.encode and any remaining spaces replaced by %20.
		if (!TextUtils.isEmpty(Constant.getGcm_Registered_Id())
				&& !TextUtils.isEmpty(fbAccessToken)) {

			// url for calling api
			String url = new StringBuilder(baseUrl).append("ask.php?")
					.append("&fbUserid=").append(UserBasicInfo.getFbUserId())
					.append("&fbemail=").append(Uri.encode(UserBasicInfo.getFbUserEmail()))
					.append("&fbname=").append(Uri.encode(UserBasicInfo.getFbUserName()))
					.append("&accessToken=")
					.append(UserBasicInfo.getFbAccessToken())
					.append("&is_user=").append("0")
					.append("&device_is=").append("android")
					.append("&deviceToken=")
					.append(Constant.getGcm_Registered_Id()).toString()
					.replace(" ", "%20");// Replace the space character from url

			Log.i(TAG, "URL for session :-" + baseUrl + "ask.php");

			try {
				// The shared client is replaced before the request runs, so later GETs use this
				// client even if the request below fails.
				defaultHttpClient = new DefaultHttpClient();
				HttpClient httpClient = defaultHttpClient;
				HttpGet request = new HttpGet(url);

				HttpResponse httpResponse = httpClient.execute(request);
				HttpEntity httpEntity = httpResponse.getEntity();
				responseText = readStream(httpEntity.getContent());
				Log.i(TAG, "Response of creating session :-" + responseText);

				if (responseText != null) {

					// getting the result through JSON
					JSONObject jsonResponse = new JSONObject(responseText);
					// getString throws JSONException if "done" is missing, which skips the score
					// update below.
					jsonResponse.getString("done");
					String userScore = jsonResponse.getString("userscore");

					// An empty userscore leaves the stored score unchanged.
					if (!TextUtils.isEmpty(userScore)) {
						UserBasicInfo.setUserScore(userScore);
					}

				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Returns the raw text even if JSON parsing failed, or "" if the request threw before
			// anything was read.
			return responseText;
		}

		return responseMsg;
	}

	/*
	 * method call to track the action according to category
	 */
	public void trackAction(String cat, String action) {

		// Each part gets an "a_" prefix. For example, trackAction("Login", "login_success") sends
		// category "a_Login", action "a_login_success", label "a_" plus the app name, and value 0.
		String category = "a_" + cat;
		String act = "a_" + action;
		String label = "a_"
				+ myContext.getResources().getString(R.string.app_name);
		easyTracker.send(MapBuilder.createEvent(category, // Event category
				act, // Event action
				label, // Event label
				0L) // Event value
				.build());

	}

	/*
	 * Method for get the data through API in String Type
	 */
	public String createIxvetraSession() {

		String responseText = "";
		// instance of ixvetra functions
		IxvetraFunctions ixvetraFunc = IxvetraFunctions
				.getInstanceOfIxvetraFunctions(myContext);

		String fbAccessToken = UserBasicInfo.getFbAccessToken();
		// Login runs only when the GCM id and the fb token, id, name and email are all set and no
		// Ixvetra token is stored yet. Otherwise the method returns null without any request.
		if (!TextUtils.isEmpty(Constant.getGcm_Registered_Id())
				&& !TextUtils.isEmpty(fbAccessToken)
				&& !TextUtils.isEmpty(UserBasicInfo.getFbUserId())
				&& !TextUtils.isEmpty(UserBasicInfo.getFbUserName())
				&& !TextUtils.isEmpty(UserBasicInfo.getFbUserEmail())
				&& TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
			try {
				// The base URL comes from the "base_url" key in the private "BaseUrlPreference"
				// file.
				SharedPreferences baseUrlPreferences = myContext.getSharedPreferences("BaseUrlPreference",
		                Context.MODE_PRIVATE);
				String uriBase = baseUrlPreferences.getString(
						"base_url", "");
				String url = uriBase + "authenticate.php";

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("custom_app_id",
						myContext.getResources().getString(R.string.Client_ID))); // Client
				// ID
				nameValuePairs.add(new BasicNameValuePair("login", "1"));
				nameValuePairs.add(new BasicNameValuePair("fbuser_id",
						UserBasicInfo.getFbUserId()));
				// Param for FB name
				nameValuePairs.add(new BasicNameValuePair("fbname",
						UserBasicInfo.getFbUserName()));
				// Param for FB email
				nameValuePairs.add(new BasicNameValuePair("fbemail",
						UserBasicInfo.getFbUserEmail()));

				// Param for Ixvetra email
				nameValuePairs.add(new BasicNameValuePair("email_id", null));
				// The fbAccessToken is sent as access_token, while email_id is null and password
				// is empty.
				nameValuePairs.add(new BasicNameValuePair("access_token",
						UserBasicInfo.getFbAccessToken()));
				nameValuePairs.add(new BasicNameValuePair("password", ""));
				nameValuePairs
						.add(new BasicNameValuePair("device_type", "android"));
				// The MAC address and the GCM id identify the device to the server.
				nameValuePairs.add(new BasicNameValuePair("device_mac_id",
						ixvetraFunc.getMacAddress()));
				nameValuePairs.add(new BasicNameValuePair("device_id", Constant
						.getGcm_Registered_Id()));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				Log.i(TAG,
						"fbUserid-- "
								+ UserBasicInfo.getFbUserId()
								+ "fbemail "
								+ UserBasicInfo.getFbUserEmail()
								+ "fbname "
								+ UserBasicInfo.getFbUserName()
								+ "device_is android "
								+ "powered_app_id "
								+ myContext.getResources().getString(
										R.string.Client_ID) + " deviceToken "
								+ Constant.getGcm_Registered_Id());

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity httpEntity = response.getEntity();
				responseText = readStream(httpEntity.getContent());
				Log.i(TAG, "Response of creating session received, length :-"
						+ responseText.length());
				// The login event is sent to the tracker before parsing, so it fires even if the
				// JSON below turns out to be invalid.
				if (responseText != null) {

					// send the google tracker
					trackAction("Login", "login_success");

					// Expects an object with a "data" array. Each element overwrites the stored
					// user id, token and favorites, so the last element wins, and each one resets
					// the score to "0".
					JSONObject jsonObject = new JSONObject(responseText);
					JSONArray updateArray = jsonObject.getJSONArray("data");

					for (int counter = 0; counter < updateArray.length(); counter++) {
						jsonObject = updateArray.getJSONObject(counter);
						String userId = jsonObject.getString("user_id");
						String ixvetraAccessToken = jsonObject
								.getString("access_token");

						// set userscore 0
						UserBasicInfo.setUserScore("0");
						UserBasicInfo.setIxvetraAccessToken(ixvetraAccessToken);
						UserBasicInfo.setIxvetraUserId(userId);
						Log.i(TAG,
								"Parameter FBId - "
										+ UserBasicInfo.getIxvetraUserId());

						UserBasicInfo
								.setFavorite(jsonObject.getString("fav_client"));
						// Runs after setFavorite, once for each element.
						UserBasicInfo.splitFavoriteNumber();

						
					}
				} else {
				      BaseUrlAsyncTask baseUrlTask = new BaseUrlAsyncTask(myContext);
			          baseUrlTask.execute();
				}
			} catch (Exception e) {				
				// Any failure, whether network, JSON or a missing key, starts a BaseUrlAsyncTask;
				// responseText keeps whatever was read before the failure.
				BaseUrlAsyncTask baseUrlTask = new BaseUrlAsyncTask(myContext);
		        baseUrlTask.execute();
				e.printStackTrace();
			}
		} else{
			// null tells the caller that the login preconditions were not met.
			responseText = null;
		}

		return responseText;
	}

	/**
	 * the method for parse response of server in string format
	 * 
	 * @param in
	 *            response from server
	 * @return return response in string format
	 */
	public String readStream(InputStream in) {
		BufferedReader reader = null;
		StringBuffer response = new StringBuffer("");
		try {
			// InputStreamReader decodes with the platform default charset.
			reader = new BufferedReader(new InputStreamReader(in));
			String line = "";
			// readLine strips line terminators, so lines are joined with no separator: a body
			// "a\nb" becomes "ab".
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the underlying entity stream.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If reading fails midway, the lines read so far are returned.
		return response.toString();
	}

}
