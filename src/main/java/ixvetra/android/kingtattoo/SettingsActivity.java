/*
 * Shows the settings screen: a custom action-bar title with an unread-count badge, the user's
 * profile picture and name, and two toggles that save notification preferences. Most views and
 * helpers used here (preferences, editor, actionBar, the text views and rows) are fields inherited
 * from the base activity. setupUI and updateDisplay rely on those fields being set by the time
 * this onCreate runs. onCreate builds the view once, and onResume refreshes the login, update,
 * badge and city text through updateDisplay. The instance-state callbacks carry the picture and
 * the name across recreation.
 */
package ixvetra.android.kingtattoo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayOutputStream;

import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.UserBasicInfo;

public class SettingsActivity extends IxvetraBaseActivity implements
		View.OnClickListener {
	private String TAG = "SettingsActivity";
	private ToggleButton notificationToggleButton,
			notificationSoundToggleButton;
	private Context myContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		myContext = this;

		// The title view is inflated without a parent and handed to the action bar below.
		// titleNotifiCount must be assigned here before setupUI runs, because setupUI attaches a
		// click listener to it.
		View customView = LayoutInflater.from(this).inflate(
				R.layout.title_sharlocak_action_bar, null);
		TextView titleTV = (TextView) customView
				.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(helvetica);
		titleTV.setText(getResources().getString(R.string.txtSettings));

		titleNotifiCount = (TextView) customView
				.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);

		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		setupUI();

		// A cached picture is reused whether or not the network is up. A download starts only when
		// nothing is cached and the network is available. When offline with no cache, the picture
		// and name stay as the layout defines them.
		if (networkStatus.isNetworkAvailable()) {
			if (UserBasicInfo.getUserProfilePicture() != null) {
				imgUserProfile
						.setImageBitmap(UserBasicInfo.getUserProfilePicture());
				txtUserName
						.setText(getResources().getString(R.string.app_name));
			} else {
				ixvetraFunctions.downloadProfilePicture(imgUserProfile,
						txtUserName, txtUserScore);
			}
		} else {
			if (UserBasicInfo.getUserProfilePicture() != null) {
				imgUserProfile
						.setImageBitmap(UserBasicInfo.getUserProfilePicture());
				txtUserName
						.setText(getResources().getString(R.string.app_name));
			}
		}
	}

	private void setupUI() {
		notificationToggleButton = (ToggleButton) findViewById(R.id.tglbtn_notification);
		notificationSoundToggleButton = (ToggleButton) findViewById(R.id.tglbtn_notification_sound);

		titleNotifiCount.setOnClickListener(this);

		// Code for for notificationToggleButton
		if (preferences.getBoolean("notification", true))
			notificationToggleButton
					.setBackgroundResource(R.drawable.toggle_hover);
		else
			notificationToggleButton.setBackgroundResource(R.drawable.toggle);

		// setChecked runs before the listener is attached, so restoring the saved state neither
		// records an analytics action nor writes the preference again. A missing key counts as on.
		notificationToggleButton.setChecked(preferences.getBoolean(
				"notification", true));

		notificationToggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							trackAction(getResources().getString(
									R.string.txtSettings),
									"notification_on_click");
							notificationToggleButton
									.setBackgroundResource(R.drawable.toggle_hover);
						} else {
							trackAction(getResources().getString(
									R.string.txtSettings),
									"notification_off_click");
							notificationToggleButton
									.setBackgroundResource(R.drawable.toggle);
						}
						// Each change is written at once with commit, so the value is saved even
						// if the screen is left right away.
						editor.putBoolean("notification", isChecked);
						editor.commit();
					}
				});

		// Code for notificationSoundToggleButton
		if (preferences.getBoolean("notificationSound", true))
			notificationSoundToggleButton
					.setBackgroundResource(R.drawable.toggle_hover);
		else
			notificationSoundToggleButton
					.setBackgroundResource(R.drawable.toggle);

		notificationSoundToggleButton.setChecked(preferences.getBoolean(
				"notificationSound", true));

		notificationSoundToggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							trackAction(getResources().getString(
									R.string.txtSettings),
									"notification_sound_on_click");
							notificationSoundToggleButton
									.setBackgroundResource(R.drawable.toggle_hover);
						} else {
							trackAction(getResources().getString(
									R.string.txtSettings),
									"notification_sound_off_click");
							notificationSoundToggleButton
									.setBackgroundResource(R.drawable.toggle);
						}
						editor.putBoolean("notificationSound", isChecked);
						editor.commit();
					}
				});

	}

	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * Runs each time the screen stops, so the reminder-time routine is called after any toggle
	 * changes made here have been committed.
	 */
	protected void onStop() {
		super.onStop();

		// Get Notification Setting Time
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
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			break;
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

		// The picture is stored as lossless PNG bytes. When no picture is cached the key is left
		// out, and restore then skips the image.
		Bitmap bmp = UserBasicInfo.getUserProfilePicture();
		if (bmp != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

			byte[] byteArray = stream.toByteArray();

			outState.putByteArray("userImage", byteArray);
		}
		outState.putString("userName", txtUserName.getText().toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Android calls this after onStart, so the saved name and image replace whatever onCreate
		// displayed.
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String userName = savedInstanceState.getString("userName");
			txtUserName.setText(userName);

			byte[] pic = savedInstanceState.getByteArray("userImage");
			if (pic != null) {
				Bitmap bmp = BitmapFactory.decodeByteArray(pic, 0, pic.length);
				imgUserProfile.setImageBitmap(bmp);
			}
		}
	}

	public void onClick(View v) {
		// Clicks, including those on the title badge wired in setupUI, are handled by the base
		// class.
		super.onClick(v);
	}

	/**
	 * Recomputes state that may change while the screen is away, which is why onResume calls it.
	 */
	public void updateDisplay() {

		/** Show log in or logout depending on the stored user session */
		if (TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())
				&& TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
			// Log In appears only when both the user id and the access token are empty; either one
			// being set keeps Logout.
			txtLogout.setText("Log In");
		} else {
			txtLogout.setText("Logout");
		}

		/** Check the app update status is available or not */
		if (sharedPreferencesVersion.getInt("availableVersion", 1) > IxvetraFunctions
				.getCurrentVersion()) {
			// The row shows when the stored available version exceeds the installed one, e.g.
			// available 5 against installed 4. With no stored value, the default of 1 hides the
			// row for any installed version of 1 or more.
			rowUpdateApp.setVisibility(View.VISIBLE);
		} else {
			rowUpdateApp.setVisibility(View.GONE);
		}

		/** Check the user unread notification count */
		if (Constant.getUserNotificationCount() > 0) {
			// The in-page badge and the action-bar badge show the same count, and both hide when
			// the count is zero or less.
			txtNotifiCount.setVisibility(View.VISIBLE);
			txtNotifiCount.setText(""
					+ Constant.getUserNotificationCount());
			titleNotifiCount.setVisibility(View.VISIBLE);
			titleNotifiCount.setText(""
					+ Constant.getUserNotificationCount());
		} else {
			txtNotifiCount.setVisibility(View.GONE);
			titleNotifiCount.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(Constant.getCityCode())) {
			// City codes are one-based, so code "3" reads Constant.citys[2]. The code must parse
			// as an integer that falls within the array's range.
			int cityNo = Integer.parseInt(Constant.getCityCode()) - 1;
			txtChangeCity.setText(getResources()
					.getString(R.string.txtChangeCity)
					+ " (" + Constant.citys[cityNo] + ")");
		}
	}
}
