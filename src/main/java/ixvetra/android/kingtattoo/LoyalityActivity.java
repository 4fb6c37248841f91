/*
 * Shows a five-step loyalty card and lets a signed-in user collect one stamp per day by scanning a
 * QR code. When the screen opens, FetchLoyality reads the visit count and visit dates from the
 * server into the shared preferences "Loyalty_visits" and "loyalty_dates", and initButtons draws
 * the stamp slots from those values. The submit button checks that no stamp is stored for today,
 * then starts the scanner for result. A scan that matches the Client_ID string runs StoreLoyality
 * with the count plus one. On success that task updates the same preferences and redraws the
 * slots.
 */
package ixvetra.android.kingtattoo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.kingtattoo.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.GPSTracker;
import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.UserBasicInfo;

public class LoyalityActivity extends IxvetraBaseActivity implements View.OnClickListener {

	private String TAG = LoyalityActivity.class.getSimpleName();

	private Context myContext;
	private Button submitCodeButton;
	/**
	 * The four numbered slots fill in order as visits add up. offers_ImageView is the one shared
	 * area that shows the offer picture for whichever slot was last tapped.
	 */
	private ImageView offers_ImageView, loyality_1_ImageView,
			loyality_2_ImageView, loyality_3_ImageView, loyality_4_ImageView,
			loyality_free_ImageView;

	private EditText codeEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyality);
		myContext = this;
		// The inflated title view is given to the action bar rather than to the content layout, so
		// its counter must be looked up on v and not through findViewById.
		LayoutInflater mInflater = LayoutInflater.from(this);
		View v = mInflater.inflate(R.layout.title_sharlocak_action_bar, null);
		TextView title = (TextView) v.findViewById(R.id.action_custom_title);
		title.setTypeface(helvetica);
		title.setText(getResources().getString(R.string.txtLoyality));
		// titleNotifiCount must be assigned here, before setupUI runs, because setupUI registers a
		// click listener on it.
		titleNotifiCount = (TextView) v.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);
		actionBar.setCustomView(v);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		setupUI();

		// User Info
		txtUserName.setText(getResources().getString(R.string.app_name));

		// A picture already held in UserBasicInfo is reused; otherwise the download call is given
		// the image and text views to fill in.
		if (UserBasicInfo.getUserProfilePicture() != null) {
			imgUserProfile.setImageBitmap(UserBasicInfo
					.getUserProfilePicture());
		} else {
			ixvetraFunctions.downloadProfilePicture(imgUserProfile,
					txtUserName, txtUserScore);
		}
		
		// When online, initButtons is called from FetchLoyality.onPostExecute after the
		// preferences are refreshed. When offline it runs at once from whatever was stored last.
		if (networkStatus.isNetworkAvailable()) {
			new FetchLoyality().execute();
		} else {
			initButtons();
		}
	}

	/**
	 * Redraws the four stamp slots from the stored visit count, default 0. Stamped slots get the
	 * selected drawable and stop taking clicks; the rest show an empty star and stay clickable.
	 */
	public void initButtons() {
		int visits = sharedPreferencesVersion.getInt("Loyalty_visits", 0);
		// Every slot is reset first, so a count that dropped, for example to 0 after a completed
		// card, clears stamps drawn earlier.
		for (ImageView slot : new ImageView[] { loyality_1_ImageView, loyality_2_ImageView, loyality_3_ImageView, loyality_4_ImageView }) {
			slot.setImageResource(android.R.drawable.btn_star_big_off);
			slot.setClickable(true);
		}
		// The loop starts at 0 and i == 0 matches no branch. With visits = 2, slots 1 and 2 are
		// stamped and slots 3 and 4 stay empty. Any count of 4 or more stamps all four, and i
		// values above 4 do nothing.
		for (int i = 0; i <= visits; i++) {
			if (i == 1) {
				loyality_1_ImageView.setImageResource(R.drawable.loyalty_selected);
				loyality_1_ImageView.setClickable(false);
			} else if (i == 2) {
				loyality_2_ImageView.setImageResource(R.drawable.loyalty_selected);
				loyality_2_ImageView.setClickable(false);
			} else if (i == 3) {
				loyality_3_ImageView.setImageResource(R.drawable.loyalty_selected);
				loyality_3_ImageView.setClickable(false);
			} else if (i == 4) {
				loyality_4_ImageView.setImageResource(R.drawable.loyalty_selected);
				loyality_4_ImageView.setClickable(false);
			}
		}
	}
	
	/**
	 * Binds the loyalty views and routes all their clicks, plus the title counter's, to this
	 * activity's onClick.
	 */
	private void setupUI() {
		offers_ImageView = (ImageView) findViewById(R.id.loyality_offer_imageView);
		loyality_1_ImageView = (ImageView) findViewById(R.id.loyality_1_imageView);
		loyality_2_ImageView = (ImageView) findViewById(R.id.loyality_2_imageView);
		loyality_3_ImageView = (ImageView) findViewById(R.id.loyality_3_imageView);
		loyality_4_ImageView = (ImageView) findViewById(R.id.loyality_4_imageView);
		loyality_free_ImageView = (ImageView) findViewById(R.id.loyality_free_imageView);

		codeEditText = (EditText) findViewById(R.id.loyality_code_editText);
		submitCodeButton = (Button) findViewById(R.id.loyality_code_submit_button);

		titleNotifiCount.setOnClickListener(this);

		submitCodeButton.setOnClickListener(this);
		loyality_1_ImageView.setOnClickListener(this);
		loyality_2_ImageView.setOnClickListener(this);
		loyality_3_ImageView.setOnClickListener(this);
		loyality_4_ImageView.setOnClickListener(this);
		loyality_free_ImageView.setOnClickListener(this);
	}
	

	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics session for this screen; onStop ends it, so the two calls stay
		// paired.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ixvetraFunctions.getReminderNotifTime();
		EasyTracker.getInstance(this).activityStop(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		updateDisplay();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {

		case android.R.id.home: {
			toggle();
			break;
		}

		}

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Just save the Avatar picture bitmap.
		Bitmap bitmap = UserBasicInfo.getUserProfilePicture();
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 has no effect on the bytes.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

			byte[] byteArray = baos.toByteArray();

			// Store the array into the Bundle.
			outState.putByteArray("userImage", byteArray);
		}
		outState.putString("userName", txtUserName.getText().toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String userName = savedInstanceState.getString("userName");
			txtUserName.setText(userName);

			byte[] byteArray = savedInstanceState.getByteArray("userImage");

			if (byteArray != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
						byteArray.length);
				imgUserProfile.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Slots 1 and 2 share offer_1, slots 3 and 4 share offer_2, and the free slot shows
		// offer_3.
		if (v == loyality_1_ImageView) {
			offers_ImageView.setImageResource(R.drawable.offer_1);
		} else if (v == loyality_2_ImageView) {
			offers_ImageView.setImageResource(R.drawable.offer_1);
		} else if (v == loyality_3_ImageView) {
			offers_ImageView.setImageResource(R.drawable.offer_2);
		} else if (v == loyality_4_ImageView) {
			offers_ImageView.setImageResource(R.drawable.offer_2);
		} else if (v == loyality_free_ImageView) {
			offers_ImageView.setImageResource(R.drawable.offer_3);
		} else if (v == submitCodeButton) {
			
			// The login screen opens only when both the user id and the access token are empty; if
			// either one is set, the code goes on to the daily check.
			if(TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) && TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())){
				
				Intent loginIntent = new Intent(this, IxvetraFragementActivity.class);
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(loginIntent);
				IxvetraFragementActivity ixvetraFragementActivity = new IxvetraFragementActivity();
				ixvetraFragementActivity.setActivty(this);
				
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}else{
				// validateLoyalty returns false when today's date is already stored, so the
				// scanner opens at most once per stored day. Request code 1 must match the case in
				// onActivityResult.
				if(validateLoyalty()){
					Intent scannerIntent = new Intent(this, DecoderActivity.class);
					startActivityForResult(scannerIntent, 1);
				}else{
					Toast.makeText(this, "Only once allowed in a Day.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("param_result");
				// Only a scan whose text equals the app's Client_ID string counts. Any other code
				// shows a toast, and nothing is stored.
				if (getResources().getString(R.string.Client_ID).equals(
						result)) {
					int visits = sharedPreferencesVersion.getInt("Loyalty_visits",
							0);
					// The new count is the stored count plus one. StoreLoyality writes it back
					// only after the server accepts it, so a failed request leaves the stored
					// count unchanged.
					new StoreLoyality().execute(visits + 1);
				} else {
					Toast.makeText(this, "Scan Valid QR Code.",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
	
	/**
	 * Logs the generateOTPTemp code for each day number from 1 to 31 of the fixed month that
	 * method uses.
	 */
	public void abc() {
		for (int j = 1; j < 32; j++) {

			Log.i("",
					"code " + j
							+ " - "
							+ generateOTPTemp(getResources().getString(
									R.string.Client_ID), j));

		}
	}
	
	/**
	 * Refreshes the shared menu rows on each resume: the login or logout label, the update row,
	 * the notification badges and the selected city.
	 */
	public void updateDisplay() {
		if(TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) && TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())){
			txtLogout.setText("Log In");
		}else{
			txtLogout.setText("Logout");
		}
			

		// The update row appears only when the stored available version is higher than the
		// installed version. With the default of 1, it stays hidden for any installed version of 1
		// or more.
		int version = sharedPreferencesVersion.getInt(
				"availableVersion", 1);
		int versionCode = IxvetraFunctions.getCurrentVersion();
		if (version > versionCode)
			rowUpdateApp.setVisibility(View.VISIBLE);
		else
			rowUpdateApp.setVisibility(View.GONE);

		// The same count drives both the menu badge and the action bar badge. At zero both are
		// hidden.
		if (Constant.getUserNotificationCount() > 0) {
			txtNotifiCount.setVisibility(View.VISIBLE);
			txtNotifiCount.setText("" + Constant.getUserNotificationCount());

			titleNotifiCount.setVisibility(View.VISIBLE);
			titleNotifiCount.setText(""
					+ Constant.getUserNotificationCount());
		} else {
			txtNotifiCount.setVisibility(View.GONE);
			titleNotifiCount.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(Constant.getCityCode())) {
			// The city code is 1-based and Constant.citys is 0-based, so code "1" gives index 0.
			int position = Integer.parseInt(Constant.getCityCode()) - 1;
			txtChangeCity
					.setText(getResources().getString(R.string.txtChangeCity)
							+ " (" + Constant.citys[position] + ")");
		}
	}
	
	/**
	 * Returns false when today's date, formatted as yyyy-MM-dd, is among the stored visit dates.
	 * An empty list, or one without today, returns true.
	 */
	public boolean validateLoyalty() {

		boolean result = true;
		String loyalty_dates = sharedPreferencesVersion.getString("loyalty_dates", "");

		if (TextUtils.isEmpty(loyalty_dates)) {
			result = true;
		} else {

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();            
			String currrentDateString = df.format(c.getTime());

			// Stored dates are joined with commas and compared whole, with no time part. For
			// example, with "A,B" where B is today's string, the loop returns false at B. A list
			// with a single date is compared directly.
			if (loyalty_dates.contains(",")) {
				
				String[] dates=loyalty_dates.split(",");
				
				for (int i = 0; i < dates.length; i++) {
					
					String date=dates[i];
					
					if (currrentDateString.equalsIgnoreCase(date)) {
						result = false;
						return result;
					}
				}
			} else {
				if (currrentDateString.equalsIgnoreCase(loyalty_dates)) {
					result = false;
				}
			}

		}

		return result;

	}
	
	/**
	 * Builds a numeric code from the client code and the current date. A time before 06:00 counts
	 * as the previous day, so the code for a given day holds from 06:00 until 06:00 the next day.
	 */
	String generateOTP(String codeClient) {
		int pin = 0;
		try {
			Calendar cf = Calendar.getInstance();
			cf.set(Calendar.DATE, 1);
			cf.set(Calendar.MONTH, Calendar.JANUARY);
			cf.set(Calendar.YEAR, 2001);
			cf.set(Calendar.HOUR_OF_DAY, 0);
			cf.set(Calendar.MINUTE, 0);
			cf.set(Calendar.SECOND, 0);
			long fVal = cf.getTimeInMillis();
			Calendar ct = Calendar.getInstance();
			// Between midnight and 05:59, ct moves back one day, and that earlier day is used for
			// the date fields below.
			if (ct.get(Calendar.HOUR_OF_DAY) < 6) {

				ct.add(Calendar.DAY_OF_MONTH, -1);
			}
			long mins = ct.getTimeInMillis();

			System.out.println("RANDOM : " + mins + " fVal " + (fVal) + " cf "
					+ cf.getTime());

			mins = ((mins - fVal) / (24 * 60 * 60 * 1000));
			Log.i("MINS:", mins + "");

			// Day and month are padded to two digits and the month is converted from 0-based. The
			// result is dd-MM-yyyy followed by a fixed suffix, with the client code placed in
			// front.
			String dd = "" + ct.get(Calendar.DAY_OF_MONTH);
			if (dd.length() == 1) {
				dd = "0" + dd;
			}

			String mm = "" + (ct.get(Calendar.MONTH) + 1);
			if (mm.length() == 1) {
				mm = "0" + mm;
			}
			String dt2 = null;

			dt2 = "" + dd + "-" + mm + "-" + ct.get(Calendar.YEAR) + "1924";

			String randomString = codeClient + dt2;
			System.out.println("RANDOM : " + randomString);
			// Get Its Hash in SHA1
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// The length passed is the character count. This matches the byte count because
			// ISO-8859-1 encodes each character as one byte.
			md.update(randomString.getBytes("iso-8859-1"), 0,
					randomString.length());
			byte[] hashBytes = md.digest();
			String res = getHexString(hashBytes);
			// Folds the 40-character hex digest into an int as h = h * 31 + char, with silent int
			// overflow, much like String.hashCode.
			for (int i = 0; i < res.length(); i++) {
				pin = pin * 31 + (int) res.charAt(i);
			}
			// The remainder keeps the sign of a negative pin, giving a value from -999999 to
			// 999999. Math.abs then makes it 0 to 999999. The result has no zero padding, so 42
			// comes back as "42".
			pin = pin % 1000000;
			pin = Math.abs(pin);
		} catch (Exception e) {
			System.out.println("Error in fillList() : " + e);
		}
		return String.valueOf(pin);
	}

	/**
	 * Computes the same code as generateOTP, but for a given day number of a fixed month and year
	 * at midnight instead of the current date. It has no 06:00 shift.
	 */
	String generateOTPTemp(String codeClient, int date) {
		int pin = 0;
		try {
			Calendar cf = Calendar.getInstance();
			cf.set(Calendar.DATE, 1);
			cf.set(Calendar.MONTH, Calendar.JANUARY);
			cf.set(Calendar.YEAR, 2001);
			cf.set(Calendar.HOUR_OF_DAY, 0);
			cf.set(Calendar.MINUTE, 0);
			cf.set(Calendar.SECOND, 0);
			long fVal = cf.getTimeInMillis();
			Calendar ct = Calendar.getInstance();
			// Only DATE, MONTH, YEAR and the time fields are set, so a day number beyond the
			// month's length rolls over into the next month when the lenient Calendar computes the
			// date.
			ct.set(Calendar.DATE, date);
			ct.set(Calendar.MONTH, Calendar.APRIL);
			ct.set(Calendar.YEAR, 2014);

			ct.set(Calendar.HOUR_OF_DAY, 0);
			ct.set(Calendar.MINUTE, 0);
			ct.set(Calendar.SECOND, 0);

			long mins = ct.getTimeInMillis();

			System.out.println("RANDOM : " + mins + " fVal " + (fVal) + " cf "
					+ cf.getTime());

			mins = ((mins - fVal) / (24 * 60 * 60 * 1000));
			Log.i("MINS:", mins + "");

			String dd = "" + ct.get(Calendar.DAY_OF_MONTH);
			if (dd.length() == 1) {
				dd = "0" + dd;
			}

			String mm = "" + (ct.get(Calendar.MONTH) + 1);
			if (mm.length() == 1) {
				mm = "0" + mm;
			}
			String dt2 = null;

			dt2 = "" + dd + "-" + mm + "-" + ct.get(Calendar.YEAR) + "1924";

			String randomString = codeClient + dt2;
			System.out.println("RANDOM : " + randomString);
			// Get Its Hash in SHA1
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(randomString.getBytes("iso-8859-1"), 0,
					randomString.length());
			byte[] hashBytes = md.digest();
			String res = getHexString(hashBytes);
			for (int i = 0; i < res.length(); i++) {
				pin = pin * 31 + (int) res.charAt(i);
			}
			pin = pin % 1000000;
			pin = Math.abs(pin);
		} catch (Exception e) {
			System.out.println("Error in fillList() : " + e);
		}
		return String.valueOf(pin);
	}

	/**
	 * Converts bytes to lowercase hex with two characters per byte, high nibble first. For
	 * example, 0xAB gives "ab".
	 */
	String getHexString(byte[] b) {
		String result = "";
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			// Masking with 0x0F after the shift removes sign extension: byte -1 shifts to
			// 0x0FFFFFFF, and the mask leaves 15, which prints as 'f'.
			int halfbyte = (b[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			// The do-while runs exactly twice per byte, for the high nibble and then the low
			// nibble, because two_halfs++ < 1 is true only when two_halfs is 0.
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9))
					buf.append((char) ('0' + halfbyte));
				else
					buf.append((char) ('a' + (halfbyte - 10)));
				halfbyte = b[i] & 0x0F;
			} while (two_halfs++ < 1);
		}
		result = buf.toString();
		return result;
	}

	/**
	 * Reads the user's loyalty record from the server. onPreExecute collects device details on the
	 * UI thread, doInBackground posts them, and onPostExecute stores the result in preferences and
	 * redraws the slots.
	 */
	private class FetchLoyality extends AsyncTask<String, String, String> {

		/**
		 * These fields are filled in onPreExecute and read in doInBackground. They keep their
		 * defaults if nothing sets them, for example "" for networkType and 0 for latitude and
		 * longitude.
		 */
		private String deviceTime = "0";
		private int sdkVersion = 0;
		private String networkType = "";
		private String userAccountID = "";
		private String deviceInfo = "";
		private double latitude = 0, longitude = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			deviceTime = sdf.format(cal.getTime());

			sdkVersion = Build.VERSION.SDK_INT;

			// Every network is checked, and a later connected entry overwrites an earlier one. A
			// connected mobile network whose subtype is not EDGE, HSDPA or GPRS leaves networkType
			// unchanged.
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			for (NetworkInfo ni : netInfo) {
				if (ni.getTypeName().equalsIgnoreCase("WIFI"))
					if (ni.isConnected())
						networkType = "wifi";
				if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					if (ni.isConnected()) {
						if (ni.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE)
							networkType = "2G";
						else if (ni.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA)
							networkType = "3G";
						else if (ni.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS)
							networkType = "GPRS";
					}
			}

			// Latitude and longitude are sent as 0 when the tracker cannot give a location.
			GPSTracker gps = new GPSTracker(LoyalityActivity.this);

			// check if GPS enabled
			if (gps.canGetLocation()) {

				latitude = gps.getLatitude();
				longitude = gps.getLongitude();
			}

			deviceInfo = Build.MANUFACTURER + " " + Build.MODEL;

		}

		@Override
		protected String doInBackground(String... args) {

			// The endpoint is built from the stored base URL. When no base URL is stored, the path
			// is used without a host.
			String baseUrl = myContext.getSharedPreferences(
					"BaseUrlPreference", Context.MODE_PRIVATE).getString(
					"base_url", "");
			String urlString = baseUrl + "fetch_loyalty.php";

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user_id", UserBasicInfo
					.getIxvetraUserId()));
			params.add(new BasicNameValuePair("app_id", getResources()
					.getString(R.string.Client_ID)));
			params.add(new BasicNameValuePair("access_token",
					UserBasicInfo.getIxvetraAccessToken()));
			params.add(new BasicNameValuePair("device_time", ""
					+ deviceTime));
			params.add(new BasicNameValuePair("platform", "android"));
			params.add(new BasicNameValuePair("device", deviceInfo));
			params.add(new BasicNameValuePair("os_version", "" + sdkVersion));
			params.add(new BasicNameValuePair("network", networkType));
			params.add(new BasicNameValuePair("latitude", String
					.valueOf(latitude)));
			params.add(new BasicNameValuePair("longitude", String
					.valueOf(longitude)));

			Log.i("Gallery",
					"Request Parameter FetchLoyality - "
							+ getResources().getString(R.string.Client_ID));
			// The HTTP call runs here on the worker thread. Only its raw response string is passed
			// on to onPostExecute.
			String response = httpConnectRequest.makeHttpPostRequest(urlString,
					params);
			Log.i("Gallery", "Response of FetchLoyality :-" + response);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					int error = jsonObj.getInt("error");
					if (error == 0) {

						int visits = new JSONObject(result).getInt("visits");
						ContentValues values = new ContentValues();
						// A negative visit count leaves both preferences as they were. initButtons
						// still runs below with the old values.
						if (visits >= 0) {

							editorVersion.putInt("Loyalty_visits",visits);
							editorVersion.commit();

							String date_of_visit = new JSONObject(result).getString("date_of_visit");
							
							String loyalty_dates ="";
							
							// Each server date is parsed and reformatted as yyyy-MM-dd, so
							// validateLoyalty can compare it with its own string. The count is
							// committed before this step, so a date that fails to parse leaves the
							// new count stored beside the old dates.
							if (!TextUtils.isEmpty(date_of_visit)) {
								
								SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
								
								if(date_of_visit.contains(",")){
									String tempString[]=date_of_visit.split(",");
									for (int i = 0; i < tempString.length; i++) {
										
										String formattedDate= simpleDateFormat.format(simpleDateFormat.parse(tempString[i]));
										
										if(i!=tempString.length-1){
											loyalty_dates =loyalty_dates+formattedDate+",";
										}else{
											loyalty_dates =loyalty_dates+formattedDate;
										}
										
									}
								}else{
									loyalty_dates = simpleDateFormat.format(simpleDateFormat.parse(date_of_visit));
								}

							}
							editorVersion.putString("loyalty_dates",loyalty_dates);
							editorVersion.commit();
						}

					} else {
						// The server's error message is shown unless it contains "Unauthorize".
						// Such errors are not shown to the user.
						if (result.contains("error_msg")) {
							String error_msg = new JSONObject(result)
									.getString("error_msg");
							if (!error_msg.contains("Unauthorize")) {

								Toast.makeText(LoyalityActivity.this,
										"" + error_msg, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
					initButtons();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
						myContext);
				baseUrlAsyncTask.execute();
			}
		}
	}

	/**
	 * Records one scan on the server with the new visit count as its only argument, and then
	 * mirrors the accepted count and today's date in preferences.
	 */
	private class StoreLoyality extends AsyncTask<Integer, String, String> {

		private String deviceTime = "0";
		private int sdkVersion = 0;
		private String networkType = "";
		private String userAccountID = "";
		private String deviceInfo = "";
		/**
		 * Set from the task argument in doInBackground and read in onPostExecute, which AsyncTask
		 * runs after the background step has finished.
		 */
		private int visits = 0;
		private double latitude = 0, longitude = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			deviceTime = sdf.format(cal.getTime());

			sdkVersion = Build.VERSION.SDK_INT;

			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			for (NetworkInfo ni : netInfo) {
				if (ni.getTypeName().equalsIgnoreCase("WIFI"))
					if (ni.isConnected())
						networkType = "wifi";
				if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					if (ni.isConnected()) {
						if (ni.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE)
							networkType = "2G";
						else if (ni.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA)
							networkType = "3G";
						else if (ni.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS)
							networkType = "GPRS";
					}
			}

			GPSTracker gps = new GPSTracker(LoyalityActivity.this);

			// check if GPS enabled
			if (gps.canGetLocation()) {

				latitude = gps.getLatitude();
				longitude = gps.getLongitude();

			}

			deviceInfo = Build.MANUFACTURER + " " + Build.MODEL;

		}

		@Override
		protected String doInBackground(Integer... args) {
			// Only args[0] is read, so the task must be started with exactly one count.
			// onActivityResult passes the stored count plus one.
			visits = args[0];
			String baseUrl = myContext.getSharedPreferences(
					"BaseUrlPreference", Context.MODE_PRIVATE).getString(
					"base_url", "");
			String urlString = baseUrl + "store_loyalty.php";

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user_id", UserBasicInfo
					.getIxvetraUserId()));
			params.add(new BasicNameValuePair("app_id", getResources()
					.getString(R.string.Client_ID)));
			params.add(new BasicNameValuePair("access_token",
					UserBasicInfo.getIxvetraAccessToken()));
			params.add(new BasicNameValuePair("device_time", ""
					+ deviceTime));
			params.add(new BasicNameValuePair("platform", "android"));
			params.add(new BasicNameValuePair("device", deviceInfo));
			params.add(new BasicNameValuePair("os_version", "" + sdkVersion));
			params.add(new BasicNameValuePair("network", networkType));
			params.add(new BasicNameValuePair("latitude", String
					.valueOf(latitude)));
			params.add(new BasicNameValuePair("longitude", String
					.valueOf(longitude)));

			Log.i("Gallery",
					"Request Parameter store Loyality - "
							+ getResources().getString(R.string.Client_ID));
			String response = httpConnectRequest.makeHttpPostRequest(urlString,
					params);
			Log.i("Gallery", "Response of store Loyality :-" + response);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					int error = jsonObj.getInt("error");
					if (error == 0) {
						
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						Calendar c = Calendar.getInstance();            
						String currrentDateString = df.format(c.getTime()); 
						
						// A fifth visit completes the card: the count goes back to 0 and the date
						// list is cleared, so initButtons shows four empty slots. For example, a
						// stored count of 4 plus one scan gives 5, which resets.
						if (visits == 5) {
							editorVersion.putInt("Loyalty_visits", 0);
							editorVersion.putString("loyalty_dates", "");
						} else {
							editorVersion.putInt("Loyalty_visits", visits);
							
							// Today's date is added to the comma-separated list, so
							// validateLoyalty blocks a second scan on the same day.
							String date = sharedPreferencesVersion.getString("loyalty_dates", "");
							
							if (!TextUtils.isEmpty(date)) {
								date = date + "," +currrentDateString;
							}else {
								date=currrentDateString;
							}
							editorVersion.putString("loyalty_dates", date);
						}

						editorVersion.commit();

					} else {
						if (result.contains("error_msg")) {
							String error_msg = new JSONObject(result)
									.getString("error_msg");

							Toast.makeText(LoyalityActivity.this,
									"" + error_msg, Toast.LENGTH_SHORT).show();

						}
					}
					// Redraws the slots from the updated preferences after any parsed reply,
					// success or error. A JSON error skips this call.
					initButtons();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
						myContext);
				baseUrlAsyncTask.execute();
			}
		}
	}

}
