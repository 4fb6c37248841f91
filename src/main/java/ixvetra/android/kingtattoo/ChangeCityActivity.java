/*
 * A city-selection screen with a left sliding menu, backed by two static holders: Constant for the
 * city code, cached lists and notification count, and UserBasicInfo for the profile picture, score
 * and login tokens. The ListView is filled from two parallel arrays, and onItemClick copies the
 * tapped row into getCityName/getCityCode. The submit button writes that pair to SharedPreferences
 * and Constant, clears the cached lists and forwards to ClientProfile_Ixvetra. onCreate itself
 * ends by storing a fixed city, forwarding and finishing. Menu rows in onClick open other screens,
 * most of them only once a city is known, and the invite row posts Facebook request ids to the
 * server through InviteFriends.
 */
package ixvetra.android.kingtattoo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ixvetra.android.kingtattoo.adapter.ChangeCityAddapter;
import ixvetra.android.kingtattoo.commanUtility.LogOutAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.City;
import ixvetra.android.kingtattoo.model.UserBasicInfo;
import ixvetra.android.kingtattoo.networkInfo.CheckNetworkStatus;
import ixvetra.android.kingtattoo.networkInfo.HttpConnectRequest;

/**
 * Acts as its own click listener for the city list, every menu row, the submit button and the
 * action-bar notification badge, so onClick and onItemClick tell sources apart by comparing view
 * references.
 */
public class ChangeCityActivity extends SlidingFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ImageView imgUserProfile;
	private TextView txtUserName, txtUserScore, txtAboutExotica, txtGallery,
			txtLocation, txtPage0, txtWhatsUp, txtDiscussion, txtTrending,
			txtAsk, txtPage01, txtChangeCity, txtSetting, txtLogout,
			txtNotification;
	private Typeface helvetica, helvitica_Lt;
	private Button btnSubmit;

	// listView city
	private ArrayList<City> cities;
	private ChangeCityAddapter addapter;

	/**
	 * Parallel to cityCode: entry i has code i + 1, so code "2" pairs with "Mumbai" at index 1;
	 * code-to-index lookups elsewhere subtract one on this basis.
	 */
	private String[] citys = { "Pune", "Mumbai", "Kolkata", "Delhi", "Bangalore" };
	private String[] cityCode = { "1", "2", "3", "4", "5" };
	/**
	 * Current selection, seeded from preferences in onCreate and replaced by onItemClick; both are
	 * null until a city is stored or tapped, which the city checks in onClick treat as "no city".
	 */
	private String getCityName, getCityCode;
	private SharedPreferences preferences;
	private Context myContext;
	private CheckNetworkStatus networkStatus;
	private String TAG = "ChangeCityActivity";
	private IxvetraFunctions ixvetraFunctions;
	private TextView txtNotifiCount, titleNotifiCount;
	private ListView listView;

	private TableRow rowChangeCity, rowNotification, rowPrivacyPolicy,
			rowAboutExotica, rowGallery, rowLocation, rowAboutIxvetra,
			rowReservation, rowWhatsUp, rowTrending, rowDiscussion, rowAsk,
			rowInviteFriend, rowLogout, rowSetting;
	private RelativeLayout rowUserProfile;
	private HttpConnectRequest httpConnectRequest;
	private ActionBar actionBar;
	private SlidingMenu slidingMenu;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_city);

		myContext = this;
		helvetica = Typeface.createFromAsset(getAssets(), "helvetica_normal.ttf");
		networkStatus = CheckNetworkStatus
				.getInstanceCheckNetworkStatus(myContext);
		preferences = getSharedPreferences(myContext.getPackageName(),
				Context.MODE_PRIVATE);
		ixvetraFunctions = IxvetraFunctions
				.getInstanceOfIxvetraFunctions(myContext);

		// getUserData from preferences
		getCityCode = preferences.getString("cityCode", null);
		getCityName = preferences.getString("cityName", null);

		actionBar = getSupportActionBar();
		// action bar
		actionBar.setIcon(R.drawable.slide_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dark_title)));
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = LayoutInflater.from(this);
        View customView = mInflater.inflate(R.layout.title_sharlocak_action_bar, null);
        TextView titleTV = (TextView) customView.findViewById(R.id.action_custom_title);
        titleTV.setTypeface(helvetica);
        
        // Must be assigned before setupUI runs, because setupUI registers a click listener on this
        // badge and its updateDisplay call shows or hides it.
        titleNotifiCount = (TextView) customView.findViewById(R.id.action_custom_count);
        titleNotifiCount.setTypeface(helvetica);
        
        if (!TextUtils.isEmpty(getCityCode)) {
        	titleTV.setText("Change city");
        } else {
        	titleTV.setText("Select city");
        }
        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);

		// configure the SlidingMenu
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);

		setBehindContentView(R.layout.menu_layout);

		setSlidingActionBarEnabled(true);

		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		// Binds the menu and list views; the list, profile views and txtChangeCity are used below,
		// so this call has to come before them.
		setupUI();

		// CityList List
		cities = new ArrayList<City>();

		// Builds one City per array slot; the arrays must stay the same length or cityCode[i]
		// throws for the extra names.
		for (int i = 0; i < citys.length; i++) {
			City city = new City();
			city.setCityName(citys[i]);
			city.setCityCode(cityCode[i]);

			cities.add(city);
		}

		
		// Set List Addapter city
		addapter = new ChangeCityAddapter(myContext, cities);
		listView.setAdapter(addapter);

		httpConnectRequest = HttpConnectRequest.getInstanceOfHttpConnectRequest(myContext);

		// Set Check State on Old City

		if (!TextUtils.isEmpty(getCityCode)) {

			// Assumes the stored code is a number from 1 to the list size: "4" gives index 3, the
			// fourth row; a non-numeric code throws NumberFormatException and an out-of-range one
			// fails in getView.
			int cityIndex = Integer.parseInt(getCityCode) - 1;

			// performItemClick goes through the listener, so onItemClick sets the selection
			// fields, and with single-choice mode the row is also shown as checked.
			listView.performItemClick(listView.getAdapter().getView(cityIndex,
					null, null), cityIndex, listView.getAdapter()
					.getItemId(cityIndex));
		}

		// Toggles the sliding menu open or shut as the screen is built.
		toggle();

		// Online, the user info is loaded first and a picture already held in UserBasicInfo is
		// reused; without one, the three profile views are passed to downloadProfilePicture
		// instead.
		if (networkStatus.isNetworkAvailable()) {
			// getUser Info
			ixvetraFunctions.getUserInfo();

			// Set user information

			if (UserBasicInfo.getUserProfilePicture() != null) {
				imgUserProfile.setImageBitmap(UserBasicInfo
						.getUserProfilePicture());
				txtUserName.setText(this.getResources().getString(R.string.app_name));

				// The score is shown only when non-empty, after being reformatted by
				// convertUserScore.
				if (!TextUtils.isEmpty(UserBasicInfo.getUserScore())) {
					String convertedScore = ixvetraFunctions.convertUserScore(UserBasicInfo.getUserScore());
					txtUserScore.setText(convertedScore);
				}

			} else {
				ixvetraFunctions.downloadProfilePicture(imgUserProfile,
						txtUserName, txtUserScore);
			}
		} else {

			// Offline, only a picture already held in memory is shown, and the score view is left
			// untouched.
			if (UserBasicInfo.getUserProfilePicture() != null) {
				imgUserProfile.setImageBitmap(UserBasicInfo
						.getUserProfilePicture());
				txtUserName.setText(this.getResources().getString(
						R.string.app_name));
			}
			Toast.makeText(myContext, "Please check your network.",
					Toast.LENGTH_LONG).show();
		}

		// Set Pune city automatically
		// Save city in preferences
		SharedPreferences.Editor editor = preferences
				.edit();
		// Whatever was read or tapped above, the stored city is overwritten with the name "pune"
		// and the code from the Client_city_code resource, then the same value goes into Constant.
		editor.putString("cityName", "pune");
		editor.putString("cityCode", this.getResources().getString(
				R.string.Client_city_code));
		editor.commit();

		// Set Static City Code Also
		Constant.setCityCode(this.getResources().getString(
				R.string.Client_city_code));

		// Clear all cached data
		clearAllData();

		Intent profileIntent = new Intent(ChangeCityActivity.this, ClientProfile_Ixvetra.class);
		// CLEAR_TOP drops any activities stacked above an existing profile instance, and NEW_TASK
		// is added to the same intent.
		profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Mirrors the submit path in onClick: clear caches, open the profile screen and finish, so
		// this activity closes before the user can pick from the list.
		startActivity(profileIntent);
		finish();

	}

	/**
	 * Setup UI variables
	 */
	private void setupUI() {

		// ListView
		listView = (ListView) findViewById(R.id.listView_ChangeCity);
		// Single-choice mode keeps at most one row checked, matching the single name/code pair
		// held in the fields.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(this);

		// TextView
		imgUserProfile = (ImageView) findViewById(R.id.imgForUser_menu);

		txtUserName = (TextView) findViewById(R.id.txtUserName_menu);
		txtUserScore = (TextView) findViewById(R.id.txtUserScore_menu);

		txtAboutExotica = (TextView) findViewById(R.id.txtAboutExotica_menu);

		txtGallery = (TextView) findViewById(R.id.txtGallery_menu);

		txtLocation = (TextView) findViewById(R.id.txtLocation_menu);

		txtPage0 = (TextView) findViewById(R.id.txtPage_0);

		txtWhatsUp = (TextView) findViewById(R.id.txtWhatsUP_menu);

		txtDiscussion = (TextView) findViewById(R.id.txtDiscussion_menu);

		txtTrending = (TextView) findViewById(R.id.txtTrending_menu);

		txtAsk = (TextView) findViewById(R.id.txtAsk_menu);

		txtPage01 = (TextView) findViewById(R.id.txtPage_01);

		txtChangeCity = (TextView) findViewById(R.id.txtChangeCity_menu);

		txtSetting = (TextView) findViewById(R.id.txtSetting_menu);

		// table rows for reservation and about
		rowAboutIxvetra = (TableRow) findViewById(R.id.tableRowAboutIxvetra);
		rowReservation = (TableRow) findViewById(R.id.tableRowForReservation);

		txtLogout = (TextView) findViewById(R.id.txtLogout_menu);

		txtNotifiCount = (TextView) findViewById(R.id.txtNotifiCount_menu);

		// set typeFace
		txtAboutExotica.setTypeface(helvetica);
		txtGallery.setTypeface(helvetica);
		txtLocation.setTypeface(helvetica);

		txtUserName.setTypeface(helvetica);
		txtUserScore.setTypeface(helvetica);

		txtPage0.setTypeface(helvetica);
		txtWhatsUp.setTypeface(helvetica);
		txtDiscussion.setTypeface(helvetica);
		txtTrending.setTypeface(helvetica);
		txtAsk.setTypeface(helvetica);
		txtPage01.setTypeface(helvetica);
		txtChangeCity.setTypeface(helvetica);
		txtSetting.setTypeface(helvetica);
		txtLogout.setTypeface(helvetica);

		txtNotification = (TextView) findViewById(R.id.txtNotification_menu);
		txtNotification.setTypeface(helvetica);

		// set Row Id's
		rowUserProfile = (RelativeLayout) findViewById(R.id.tableRowForProfile);
		rowAboutExotica = (TableRow) findViewById(R.id.tableRowForAboutExotica);
		rowGallery = (TableRow) findViewById(R.id.tableRowForGallery);
		rowLocation = (TableRow) findViewById(R.id.tableRowForLocation);
		rowWhatsUp = (TableRow) findViewById(R.id.tableRowForWhatsUp);
		rowDiscussion = (TableRow) findViewById(R.id.tableRowForDiscussion);
		rowTrending = (TableRow) findViewById(R.id.tableRowForTrending);
		rowAsk = (TableRow) findViewById(R.id.tableRowForAsk);
		rowInviteFriend = (TableRow) findViewById(R.id.tableRowInviteFriend);
		rowNotification = (TableRow) findViewById(R.id.tableRowForNotification);
		rowChangeCity = (TableRow) findViewById(R.id.tableRowForChangeCity);

		rowSetting = (TableRow) findViewById(R.id.tableRowForSetting);
		rowPrivacyPolicy = (TableRow) findViewById(R.id.tableRowForPrivacyPolicy);
		rowLogout = (TableRow) findViewById(R.id.tableRowForLogout);

		// set on Click
		rowAboutExotica.setOnClickListener(this);
		rowGallery.setOnClickListener(this);
		rowLocation.setOnClickListener(this);
		rowAboutIxvetra.setOnClickListener(this);
		rowReservation.setOnClickListener(this);
		rowWhatsUp.setOnClickListener(this);
		rowDiscussion.setOnClickListener(this);
		rowTrending.setOnClickListener(this);
		rowAsk.setOnClickListener(this);
		rowInviteFriend.setOnClickListener(this);
		rowChangeCity.setOnClickListener(this);
		rowSetting.setOnClickListener(this);
		rowLogout.setOnClickListener(this);
		rowNotification.setOnClickListener(this);
		rowPrivacyPolicy.setOnClickListener(this);
		rowUserProfile.setOnClickListener(this);

		// Button
		btnSubmit = (Button) findViewById(R.id.btnChangeCity);

		// Set On click activity

		btnSubmit.setOnClickListener(this);
		titleNotifiCount.setOnClickListener(this);

		txtNotifiCount.setTypeface(helvetica);
		
		// Reads txtNotifiCount, titleNotifiCount and txtChangeCity, so it must stay after all
		// three are assigned.
		updateDisplay();
	}

	/**
	 * Update display
	 */
	public void updateDisplay() {

		// Both badges show the same count; any count of zero or less hides them with GONE so they
		// take no space.
		if (Constant.getUserNotificationCount() > 0) {
			txtNotifiCount.setVisibility(View.VISIBLE);
			// Concatenating with "" turns the int count into text, for example 3 becomes "3".
			txtNotifiCount.setText(""
					+ Constant.getUserNotificationCount());
			
			titleNotifiCount.setVisibility(View.VISIBLE);
			titleNotifiCount.setText(""
					+ Constant.getUserNotificationCount());
		} else {
			txtNotifiCount.setVisibility(View.GONE);
			titleNotifiCount.setVisibility(View.GONE);
		}

		// set change city Text
		if (!TextUtils.isEmpty(Constant.getCityCode())) {
			// Maps Constant's code to a name in Constant.citys, so code "1" gives index 0 and the
			// menu reads the txtChangeCity string followed by " (" + that name + ")"; that array
			// must follow the same 1-based order.
			int cityIndex = Integer.parseInt(Constant.getCityCode()) - 1;

			txtChangeCity.setText(getResources().getString(
					R.string.txtChangeCity)
					+ " ("
					+ Constant.citys[cityIndex]
					+ ")");
		}
	}

	/**
	 * On item click listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {

		// Walks the list to the tapped position, which matches cities.get(position); a position
		// past the end leaves the previous selection in place.
		int index = 0;

		for (City ixvetraCity : cities) {
			if (index == position) {
				// set city code &city Name

				getCityName = ixvetraCity.getCityName();
				getCityCode = ixvetraCity.getCityCode();
				break;
			}
			index++;

		}
	}

	/**
	 * On menu selected listner
	 */
	@Override
	public boolean onMenuItemSelected(int featureID, MenuItem item) {

		toggle();
		return true;
	}

	@Override
	public void onStart() {
		// Paired with activityStop in onStop so the analytics tracker sees each visible period of
		// this screen.
		super.onStart();

		// Start analytics session.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stop analytics session.
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The profile picture lives in UserBasicInfo, so it is copied into the state bundle as PNG
		// bytes; PNG is lossless, so the quality value of 100 has no effect.
		Bitmap pic = UserBasicInfo.getUserProfilePicture();

		if (pic != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			pic.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();

			outState.putByteArray("userImage", byteArray);
		}

		// The name and score are saved as the text currently shown, not re-read from
		// UserBasicInfo.
		outState.putString("userName", txtUserName.getText().toString());
		outState.putString("userScore", txtUserScore.getText().toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Puts the saved name and score text back into the menu views; the picture is decoded from
		// the "userImage" bytes only when they were stored.
		if (savedInstanceState != null) {
			String userName = savedInstanceState.getString("userName");
			String userScore = savedInstanceState.getString("userScore");

			txtUserName.setText(userName);
			txtUserScore.setText(userScore);

			byte[] pic = savedInstanceState.getByteArray("userImage");
			if (pic != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(pic, 0,
						pic.length);
				imgUserProfile.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Saving requires both a name and a code; it persists them, updates Constant, empties the
		// caches and replaces this screen with the profile screen, otherwise it only shows a
		// toast.
		if (v == btnSubmit) {

			if (!TextUtils.isEmpty(getCityName)
					&& !TextUtils.isEmpty(getCityCode)) {
				// Save city in preferences
				SharedPreferences.Editor editor = preferences
						.edit();
				editor.putString("cityName", getCityName);
				editor.putString("cityCode", getCityCode);
				editor.commit();

				// Set Static City Code Also
				Constant.setCityCode(getCityCode);

				// Clear all cached data
				clearAllData();

				Intent myIntent = new Intent(ChangeCityActivity.this, ClientProfile_Ixvetra.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);
				finish();

			} else {
				Toast.makeText(myContext, "Please select your city.",
						Toast.LENGTH_LONG).show();
			}

		} else if (v == rowWhatsUp) {

			// Check city
			if (!TextUtils.isEmpty(getCityName)
					&& !TextUtils.isEmpty(getCityCode)) {

				// Closes the menu and opens the profile screen without finishing this activity, so
				// it stays in the back stack.
				toggle();

				Intent myIntent = new Intent(ChangeCityActivity.this, ClientProfile_Ixvetra.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);

			} else {
				Toast.makeText(myContext, "Please select your city.",
						Toast.LENGTH_LONG).show();
			}

		} else if (v == rowDiscussion) {

			// Check city
			if (!TextUtils.isEmpty(getCityName)
					&& !TextUtils.isEmpty(getCityCode)) {

				// With a city chosen, this row only toggles the menu and opens nothing.
				toggle();

			} else {
				Toast.makeText(myContext, "Please select your city.",
						Toast.LENGTH_LONG).show();
			}

		} else if (v == rowAsk) {

			// Check city
			if (!TextUtils.isEmpty(getCityName)
					&& !TextUtils.isEmpty(getCityCode)) {

				toggle();

				Intent myIntent = new Intent(ChangeCityActivity.this, AskQuestionActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);

			} else {
				Toast.makeText(myContext, "Please select your city.",
						Toast.LENGTH_LONG).show();
			}

		} else if (v == rowAboutExotica) {

			// Unlike the rows around it there is no city check and no flags, so a fresh profile
			// screen is stacked on top.
			this.toggle();

			Intent myIntent = new Intent(ChangeCityActivity.this, ClientProfile_Ixvetra.class);
			startActivity(myIntent);

		} else if (v == rowGallery) {

			// Only toggles the menu.
			this.toggle();

		} else if (v == rowLocation) {

			this.toggle();
			Intent maps = new Intent(ChangeCityActivity.this, GoogleMapViewActivity.class);
			maps.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			maps.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(maps);

		} else if (v == rowChangeCity) {
			// This screen is already the city picker, so the row just toggles the menu.
			this.toggle();

		}

		else if (v == rowAboutIxvetra) {

			// Opens a store listing with ACTION_VIEW, leaving it to whatever app handles that URL.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=aj.ixvetra.android&hl=en"));
			startActivity(intent);

		} else if (v == rowReservation) {

			Intent reserveAct = null;
			reserveAct = new Intent(ChangeCityActivity.this, ReservationActivity.class);
			reserveAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			reserveAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// NO_ANIMATION suppresses the transition in addition to the CLEAR_TOP and NEW_TASK
			// flags used elsewhere.
			reserveAct.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(reserveAct);

		}

		// Handle settings
		if (v == rowSetting) {

			// Check city
			if (!TextUtils.isEmpty(getCityName)
					&& !TextUtils.isEmpty(getCityCode)) {

				Intent settingAct = null;
				settingAct = new Intent(ChangeCityActivity.this, SettingsActivity.class);

				settingAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				settingAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				settingAct.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(settingAct);

			} else {
				Toast.makeText(myContext, "Please select your city.",
						Toast.LENGTH_LONG).show();
			}

		} else if (v == rowPrivacyPolicy) {

			// Check city
			if (!TextUtils.isEmpty(getCityName)
					&& !TextUtils.isEmpty(getCityCode)) {

				this.toggle();

				Intent privacyAct;

				// The privacy page address comes from the privacy_url string resource and is
				// opened by whatever app handles ACTION_VIEW.
				privacyAct = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getResources().getString(R.string.privacy_url)));

				startActivity(privacyAct);
			} else {
				Toast.makeText(myContext, "Please select your city.",
						Toast.LENGTH_LONG).show();
			}
		} else if (v == rowInviteFriend) {

			if (!TextUtils.isEmpty(getCityCode)) {
				inviteFriend();
			} else {
				Toast.makeText(myContext, "Please select your city.",
						Toast.LENGTH_LONG).show();
			}

		} else if (v == rowLogout) {

			toggle();

			// ALLlogout Async
			LogOutAsyncTask logOutTask = new LogOutAsyncTask(this);
			logOutTask.execute();

		} else if (v == rowNotification) {

			// check city
			if (!TextUtils.isEmpty(getCityCode)) {

				Intent notificationIntent = new Intent(ChangeCityActivity.this, NotificationActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(notificationIntent);

			} else {
				Toast.makeText(myContext, "Please select your city.",
						Toast.LENGTH_LONG).show();
			}

		} 
		
		else if(v==titleNotifiCount) {
			// check city
			if (!TextUtils.isEmpty(getCityCode)) {

				// The action-bar badge opens the same notification screen, with the same flags, as
				// the menu row.
				Intent notificationIntent = new Intent(ChangeCityActivity.this, NotificationActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(notificationIntent);

			} else {
				Toast.makeText(myContext, "Please select your city.",
						Toast.LENGTH_LONG).show();
			}
			
		}

	}

	/*
	 * Invite friends
	 */
	public void inviteFriend() {

		// The dialog is built with the currently active Facebook session and this fixed message.
		Bundle params = new Bundle();
		params.putString("message", "Message from Brandly.");

		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(
				ChangeCityActivity.this, Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {

						// When values is null the callback does nothing at all; the error argument
						// is never examined.
						if (values != null) {

							String requestId = values.getString("request");
							ArrayList<String> friendsId = new ArrayList<String>();

							int i = 0;
							String to;
							// Reads "to[0]", "to[1]" and onward until a key is missing and
							// getString returns null; empty ids are skipped without ending the
							// loop, so keys "" and "b" followed by nothing collect only "b".
							do {
								to = values.getString("to[" + i + "]");

								if (!TextUtils.isEmpty(to)) {
									friendsId.add(to);
								}

								i++;
							} while (to != null);

							String requestedFriends = "";

							// A missing request id is reported as "Request cancelled"; with an id
							// but no friend ids the toast still says "Request sent", but nothing
							// is posted.
							if (requestId != null) {
								if (friendsId.size() > 0) {

									// Joins each friend as requestId_friendId with commas between
									// them and none at the end: request "r" with friends "a" and
									// "b" gives "r_a,r_b".
									for (int j = 0; j < friendsId.size(); j++) {

										if (j == friendsId.size() - 1) {
											requestedFriends = requestedFriends.concat(requestId + "_" + friendsId.get(j));

										} else {
											requestedFriends = requestedFriends.concat(requestId + "_" + friendsId.get(j) + ",");
										}

									}

									// Invite friend
									InviteFriends inviteFriends = new InviteFriends();
									// The joined string becomes params[0] of doInBackground, so
									// the HTTP post runs off the UI thread.
									inviteFriends.execute(requestedFriends);
								}

								Toast toast = Toast.makeText(ChangeCityActivity.this, "Request sent",Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								Toast toast = Toast.makeText(ChangeCityActivity.this, "Request cancelled",Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					}

				}).build();
		requestsDialog.show();

	}

	/**
	 * Invite friend.
	 * 
	 */
	public class InviteFriends extends AsyncTask<String, String, String> {

		/**
		 * Do in background.
		 * 
		 * @param params
		 *            the params
		 * @return the string
		 */
		@Override
		protected String doInBackground(String... params) {

			// get user information
			ixvetraFunctions.getUserInfo();

			String basicURL = myContext.getResources().getString(R.string.url);

			// The endpoint is the url string resource with "handleRequests.php?" appended, and the
			// pairs are sent as the POST body, not in the query.
			String finalURL = basicURL + "handleRequests.php?";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("requestIds", params[0]));
			nameValuePairs.add(new BasicNameValuePair("fbId",
					UserBasicInfo.getIxvetraUserId()));
			nameValuePairs.add(new BasicNameValuePair("accessToken",
					UserBasicInfo.getFbAccessToken()));
			// Each post carries the joined request ids, the user id under "fbId", the access token
			// and an is_user flag fixed at "1".
			nameValuePairs.add(new BasicNameValuePair("is_user", "1"));

			// The city code and device registration id appear only in this log line and are not
			// among the posted pairs.
			Log.i(TAG, "Request Parameter for InviteFriends FBId - "
					+ UserBasicInfo.getIxvetraUserId() + "city code :-"
					+ Constant.getCityCode() + " Device Id :-"
					+ Constant.getGcm_Registered_Id());

			String result = httpConnectRequest.makeHttpPostRequest(finalURL,
					nameValuePairs);

			return result;
		}

		/**
		 * On post execute.
		 * 
		 * @param result
		 *            the results
		 */
		@Override
		protected void onPostExecute(String result) {

			// The server's response string is passed here but never read, so a failed post shows
			// no message.
			super.onPostExecute(result);

		}
	}

	/**
	 * Clear all cached data
	 */
	private void clearAllData() {

		// Empties the shared static lists and resets their update markers to null, so screens that
		// read Constant after a city change do not reuse entries loaded under the previous city.
		Constant.arrayListWhatsUp.clear();
		Constant.arrayListDiscussion.clear();
		Constant.arrayListTrending.clear();
		Constant.arrayListMyChat.clear();

		Constant.setLastUpdate_WhatsUp(null);
		Constant.setLastUpdate_Discussion(null);
		Constant.setLastUpdate_Trending(null);

		Constant.setLeastUpdate_WhatsUp(null);
		Constant.setLeastUpdate_Discussion(null);
		Constant.setLeastUpdate_Trending(null);
		Constant.setLeastUpdate_ClientProfile(null);

	}

}
