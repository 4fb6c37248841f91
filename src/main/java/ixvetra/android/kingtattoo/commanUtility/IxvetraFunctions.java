/*
 * Holds app-wide helpers behind one lazily created instance. The Context from the first caller is
 * kept in a static field, and most methods, static ones included, read it, so
 * getInstanceOfIxvetraFunctions must run before any of them. The helpers format scores, register
 * for push messages, check device and service state, fetch friends through the Facebook FQL
 * endpoint and draw a round profile badge. Login state lives in UserBasicInfo, Constant and the
 * package-named SharedPreferences file: getUserInfo restores it at start-up and clearUserData
 * wipes all three. getReminderNotifTime stores a millisecond timestamp that checkRemiderNotifTime
 * later compares with the current time.
 */
package ixvetra.android.kingtattoo.commanUtility;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.google.android.gcm.GCMRegistrar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.kingtattoo.R;
import ixvetra.android.kingtattoo.WakeLockerDevice;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.UserBasicInfo;
import ixvetra.android.kingtattoo.networkInfo.IxvetraService;

public class IxvetraFunctions {
	private static IxvetraFunctions ixvetraFunctions = null;
	private String TAG = IxvetraFunctions.class.getSimpleName();
	/**
	 * Set only on the first getInstanceOfIxvetraFunctions call; a Context passed on any later call
	 * is ignored.
	 */
	private static Context myContext;
	/**
	 * Reset at the start of getUserFriends, then filled by its request callback and returned from
	 * there.
	 */
	String friendListString = "";

	public static IxvetraFunctions getInstanceOfIxvetraFunctions(Context context) {
		if (ixvetraFunctions == null) {
			myContext = context;
			ixvetraFunctions = new IxvetraFunctions();
		}
		return ixvetraFunctions;
	}

	// Function to convert number into kilo Number
	public String convertUserScore(String numberStr) {
		String result = null;
		// Throws NumberFormatException for text that is not a whole number.
		int numberInt = Integer.parseInt(numberStr);

		// Rounds to the nearest hundred, half up: 1449 becomes 1400, while 1450 becomes 1500.
		if (numberInt % 100 < 50) {
			numberInt = numberInt - (numberInt % 100);
		} else {
			numberInt = numberInt + (100 - numberInt % 100);
		}

		String newNumberStr = numberInt + "";

		System.out.println(newNumberStr);
		// Thousands, a dot, then the hundreds digit: 1500 gives "1.5K", and 950 rounds to 1000,
		// giving "1.0K". There is always exactly one digit after the dot.
		result = ((numberInt / 1000) + "." + (numberInt % 1000 / 100) + "K");

		return result;
	}

	// Function to get current application version
	public static int getCurrentVersion() {
		// Falls back to 0 when the package lookup throws, because the exception is swallowed.
		int v = 0;
		try {
			v = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionCode;
		} catch (Exception ex) {
		}
		return v;
	}

	public void registerDdevice() {
		// Check if the device supports GCM services
		GCMRegistrar.checkDevice(myContext);

		// Registers the receiver below for this broadcast action each time the method is called.
		myContext.registerReceiver(mHandleMessageReceiver, new IntentFilter("com.androidhive.pushnotifications.DISPLAY_MESSAGE"));

		String regId = GCMRegistrar.getRegistrationId(myContext);
		Log.i(TAG, "Registration Id :-"+ regId);
		// An empty id means the device has no GCM registration yet, so registration starts with
		// the sender id from resources and the id arrives outside this method. Otherwise the id is
		// kept in Constant and saved in the package-named preferences under GCM_Id, where
		// getUserInfo looks for it.
		if (regId.equals("")) {

			GCMRegistrar.register(myContext, myContext.getResources().getString(R.string.GCM_ID));
		} else {

			// Device is already registered on GCM
			Constant.setGcm_Registered_Id(regId);
			SharedPreferences sharedPrefe = myContext.getSharedPreferences(myContext.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor edit1 = sharedPrefe.edit();
			edit1.putString("GCM_Id", regId);
			edit1.commit();

		}

	}

	/**
	 * Handles the display-message broadcast by taking a wake lock and releasing it straight away,
	 * so the device is woken only briefly.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			intent.getExtras().getString("message");
			// waking up mobile if it is sleeping
			WakeLockerDevice.acquire(context);

			// Releasing wake lock
			WakeLockerDevice.release();
		}
	};

	@SuppressWarnings("deprecation")
	public String getMacAddress() {
		WifiManager wifiMan = (WifiManager) myContext.getSystemService(Context.WIFI_SERVICE);
		String macAddress;
		// When Wi-Fi is off, it is switched on just long enough to read the connection info and
		// then switched off again, which leaves the radio as it was.
		if (wifiMan.isWifiEnabled()) 
		{

			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			macAddress = wifiInf.getMacAddress();

		} 
		else
		{
			wifiMan.setWifiEnabled(true);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			macAddress = wifiInf.getMacAddress();
			wifiMan.setWifiEnabled(false);
		}
		return macAddress;
	}

	// Checks whether the hour part of the time since the last push notification exceeds one
	public static boolean checkNotificationService() {
		boolean res = true;
		SharedPreferences pushNotiPref = myContext.getSharedPreferences(myContext.getPackageName(), Context.MODE_PRIVATE);
		// A missing value reads as "0", and that counts as due (true).
		String notificationTimeStr = pushNotiPref.getString("pushNotiTime", "0");

		if (!notificationTimeStr.equalsIgnoreCase("0")) {
			long notificationTime = Long.parseLong(notificationTimeStr);
			Date todayDate = new Date();

			Calendar todayCal = Calendar.getInstance();
			todayCal.setTime(todayDate);

			long milliseconds1 = todayCal.getTimeInMillis();
			long milliseconds2 = notificationTime;
			long diff = milliseconds1 - milliseconds2;
			// Whole elapsed hours modulo 24: 26 hours give 2 (due), while 25 or 49 hours give 1
			// (not due).
			long diffHours = diff / (60 * 60 * 1000) % 24;

			if (diffHours > 1) {
				res = true;
			} else {
				res = false;
			}

		} else {
			res = true;
		}

		return res;
	}

	// Fetches the ids of friends using the app; waits for the answer, so call it off the main thread
	public String getUserFriends() {
		// Must be cleared first, because the callback below appends to this field instead of
		// returning a value.
		friendListString = "";
		String fqlQuery = "select uid from user where is_app_user = 1 and uid in (SELECT uid2 FROM friend WHERE uid1 = me()) order by name";
		Session session = Session.getActiveSession();
		Bundle params = new Bundle();
		params.putString("q", fqlQuery);
		Request request = new Request(session, "/fql", params, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				try {
					GraphObject go = response.getGraphObject();
					if (go != null) {
						JSONObject jso = go.getInnerJSONObject();
						JSONArray arr = jso.getJSONArray("data");
						// Joins uids with commas and no trailing comma, so uids 11 and 22 give
						// "11,22". With no graph object the result stays empty, and a JSON error
						// keeps only what was built up to that point.
						for (int i = 0; i < (arr.length()); i++) {
							JSONObject json_obj = arr.getJSONObject(i);
							if (i == arr.length() - 1) {
								friendListString = friendListString + json_obj.getString("uid");
							} else {
								friendListString = friendListString + json_obj.getString("uid") + ",";
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Blocks until the request completes; the field is returned only after this call comes
		// back.
		Request.executeBatchAndWait(request);

		return friendListString;
	}

	/**
	 * Resets the shared search state so the next search starts with an empty result list, an empty
	 * query and a limit of 0.
	 */
	public static void clearSearch() {
		Constant.arrayListSearchResult.clear();
		Constant.searchQuery = "";
		Constant.searchLimit = 0;
		Constant.isSearch = false;
	}

	public static boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) myContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches on the IxvetraService class name across the running services; Integer.MAX_VALUE
		// removes the limit on how many are listed.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (IxvetraService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads nothing from the network. It draws the bundled client logo as a round badge inside a
	 * coloured ring, shows it, stores it in UserBasicInfo and sets the name text to the app name.
	 */
	public synchronized void downloadProfilePicture(ImageView imgUserProfile, TextView txtUserName, TextView txtUserScore) 
	{


		Drawable myDrawable = myContext.getResources().getDrawable(R.drawable.client_logo);
		Bitmap logoBitmap = ((BitmapDrawable) myDrawable).getBitmap();

		DisplayMetrics metrics = myContext.getResources().getDisplayMetrics();

		//Get Disply width of mobile
		int displaywidth = metrics.widthPixels;
		Log.i("Screen Width :", ">>>>>>" + displaywidth);

		// Badge radius is one eleventh of the screen width, so a 720 px wide screen gives 65 after
		// integer division.
		int displayradius = displaywidth / 11;

		int ph = logoBitmap.getHeight() / 2;
		int pw = logoBitmap.getWidth() / 2;

		// For radius 65, the logo is scaled to 137 px. CLAMP tiling maps it from the bitmap
		// origin, so the logo circle (centre 69, radius 65) spans 4 to 134 and stays inside the
		// image.
		Bitmap microHeadBMP = Bitmap.createScaledBitmap(logoBitmap, displayradius * 2 + 7, displayradius * 2 + 7, true);
		BitmapShader shader = new BitmapShader(microHeadBMP, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Paint fillPaint = new Paint();
		fillPaint.setColor(Color.RED);
		fillPaint.setAntiAlias(true);
		fillPaint.setDither(true);
		fillPaint.setFilterBitmap(true);
		fillPaint.setShader(shader);

		// Make Overlay + User Icon for Highlighter
		Bitmap microHeadBmp2 = Bitmap.createBitmap(2 * displayradius + 8, 2 * displayradius + 8, Bitmap.Config.ARGB_8888);

		// Here, we make a canvas to contain the user icon image and its ring

		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);

		// Set up mCanvas and draw background
		Canvas mCanvas = new Canvas(microHeadBmp2);
		mPaint.setColor(myContext.getResources().getColor(R.color.ring));
		// The ring circle fills the whole 138 px bitmap, because its centre and radius are both
		// radius + 4 (69 for 65). The logo circle drawn over it has radius 65, which leaves a 4 px
		// ring in the ring colour.
		mCanvas.drawCircle(displayradius + 4, displayradius + 4, displayradius + 4, mPaint);

		mCanvas.drawCircle(displayradius + 4, displayradius + 4, displayradius, fillPaint);

		imgUserProfile.setImageBitmap(microHeadBmp2);

		// Stays available to other screens until clearUserData sets it back to null.
		UserBasicInfo.setUserProfilePicture(microHeadBmp2);
		txtUserName.setText(myContext.getResources().getString(R.string.app_name));
	}

	public static void clearUserPreferences() {

		// Clears three preference files in turn: WhatsUpActivity, pushNotiTime and the
		// package-named file.
		SharedPreferences Whatsup_preferences = myContext.getSharedPreferences("WhatsUpActivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor Whatsup_editor = Whatsup_preferences.edit();
		Whatsup_editor.clear();
		Whatsup_editor.commit();
		SharedPreferences preferences2 = myContext.getSharedPreferences("pushNotiTime", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor2 = preferences2.edit();
		editor2.clear();
		editor2.commit();
		// The package-named file holds GCM_Id, the login keys read by getUserInfo and the
		// pushNotiTime key. Clearing it makes getUserInfo return false and
		// checkNotificationService report due again.
		SharedPreferences preferences3 = myContext.getSharedPreferences(myContext.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor3 = preferences3.edit();
		editor3.clear();
		editor3.commit();
	}

	/**
	 * Logout order: in-memory user fields and shared lists first, then the stored preferences,
	 * then the active Facebook session and its token, then the image caches, and last all posted
	 * notifications.
	 */
	public static void clearUserData() {
		UserBasicInfo.setFbAccessToken(null);
		UserBasicInfo.setFbUserEmail(null);
		UserBasicInfo.setFbUserId(null);
		UserBasicInfo.setFbUserName(null);
		UserBasicInfo.setIxvetraUserId(null);
		UserBasicInfo.setIxvetraAccessToken(null);
		UserBasicInfo.setUserScore(null);
		UserBasicInfo.setCategory(null);
		UserBasicInfo.setFavorite(null);
		
		UserBasicInfo.setUserProfilePicture(null);

		Constant.setLastNotification(null);
		Constant.arrayListWhatsUp.clear();
		Constant.arrayListDiscussion.clear();
		Constant.arrayListTrending.clear();
		Constant.arrayListMyChat.clear();
		Constant.arrayListClientUpdateInfos.clear();
		Constant.notificationList.clear();
		clearUserPreferences();

		Session session = Session.getActiveSession();

		// Close the session and clean up
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		// Errors from cache clearing are ignored, so the notification cleanup below still runs.
		try {
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();
		} catch (Exception e) {
		}

		NotificationManager notificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	public boolean getUserInfo() {
		boolean isPresent = false;
		SharedPreferences sharedPrefe = myContext.getSharedPreferences(myContext.getPackageName(), Context.MODE_PRIVATE);

		// All keys come from the package-named file; the stored fbUserId is later set as the
		// Ixvetra user id.
		String userId = sharedPrefe.getString("fbUserId", null);
		String accessToken = sharedPrefe.getString("IxvetraAccessToken", null);
		String gcmId = sharedPrefe.getString("GCM_Id", null);

		String userName = sharedPrefe.getString("userName", null);
		String userEmail = sharedPrefe.getString("userEmail",null);
		// The city code is set from resources whether or not a stored login is found.
		Constant.setCityCode(myContext.getResources().getString(R.string.Client_city_code));

		// State is restored only when the user id, access token and GCM id are all non-empty; name
		// and email may still be null. In any other case the method returns false and leaves
		// UserBasicInfo and the GCM id unchanged.
		if (!TextUtils.isEmpty(userId)) {
			if (!TextUtils.isEmpty(accessToken)) {
				if (!TextUtils.isEmpty(gcmId)) {
					UserBasicInfo.setIxvetraAccessToken(accessToken);
					UserBasicInfo.setIxvetraUserId(userId);
					Constant.setGcm_Registered_Id(gcmId);

					UserBasicInfo.setFbUserName(userName);
					UserBasicInfo.setFbUserEmail(userEmail);

					isPresent = true;
				}
			}
		}
		return isPresent;
	}

	/**
	 * Written by getReminderNotifTime; checkRemiderNotifTime uses its own local date instead.
	 */
	static Date todayDate;

	public void getReminderNotifTime() {

		SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

		try {
			// Formatting and then parsing drops the milliseconds, so 10:15:30.750 is stored as
			// 10:15:30.000.
			todayDate = sdfDateFormat.parse(sdfDateFormat.format(new Date()));

		} catch (ParseException e) {
			e.printStackTrace();

		} 

		SharedPreferences reminderNotification_preferences = myContext.getSharedPreferences("ReminderNotiTime", Context.MODE_PRIVATE);
		SharedPreferences.Editor reminderNotif_editor = reminderNotification_preferences.edit();
		long reminderTime = todayDate.getTime();
		// Saved as a millisecond string under reminderNotifTime in the ReminderNotiTime file, the
		// same key checkRemiderNotifTime reads.
		reminderNotif_editor.putString("reminderNotifTime", reminderTime + "");
		reminderNotif_editor.commit();

	}
	
	// True when at least two days passed since the stored reminder time and the current hour is not between 2 and 8
	public static boolean checkRemiderNotifTime() {
		boolean res = false;

		SharedPreferences pushNotiPref = myContext.getSharedPreferences("ReminderNotiTime", Context.MODE_PRIVATE);
		// When no time is stored the result is false, unlike checkNotificationService, which
		// treats a missing time as due.
		String notificationTimeStr = pushNotiPref.getString("reminderNotifTime", "0");

		if (!notificationTimeStr.equalsIgnoreCase("0")) {
			long notificationTime = Long.parseLong(notificationTimeStr);
			Date todayDate = new Date();

			Calendar todayCal = Calendar.getInstance();
			todayCal.setTime(todayDate);
			int Hrin24 = todayCal.get(Calendar.HOUR_OF_DAY);

			long milliseconds1 = todayCal.getTimeInMillis();
			long milliseconds2 = notificationTime;
			long diff = milliseconds1 - milliseconds2;
			// Whole days by integer division: 47 hours give 1 (too soon), 48 hours give 2.
			long diffDays = diff / (24 * 60 * 60 * 1000);
			 if (diffDays >= 2) {

			// For example, 23:00 and 01:30 pass, while 05:00 does not.
			if (Hrin24 <= 1 || Hrin24 >= 9) {
				res = true;
			} else {
				res = false;
			}
			 }

		} else {
			res = false;
		}

		return res;
	}

}
