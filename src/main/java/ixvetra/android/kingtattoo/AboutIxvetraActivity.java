/*
 * Shows a static about screen whose only action is a button that opens another app's store page,
 * under a custom action bar title and the user header inherited from the base activity. onCreate
 * sets the title and header, setupUI wires both clickable views to onClick, and onResume refreshes
 * login, update, badge and city state through updateDisplay. Analytics tracking runs from onStart
 * to onStop, and the header picture and name survive recreation through the state bundle.
 */
package ixvetra.android.kingtattoo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayOutputStream;

import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.UserBasicInfo;

public class AboutIxvetraActivity extends IxvetraBaseActivity implements View.OnClickListener {
	
	private String TAG = "AboutIxvetraActivity";
	/**
	 * Found in setupUI; onClick compares views against it by reference to recognise the store
	 * button.
	 */
	private Button getAppButton;
	private Context myContext;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_ixvetra);
		myContext = this;

		LayoutInflater inflator = LayoutInflater.from(this);
		View customView = inflator.inflate(R.layout.title_sharlocak_action_bar, null);
		TextView titleTV = (TextView) customView.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(helvetica);
		titleTV.setText(getResources().getString(R.string.txtAboutIxvetra));

		// Set before setupUI so the listener attached there lands on this badge and not on null.
		titleNotifiCount = (TextView) customView.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		setupUI();
		
		// Uses the cached picture when present in either network state; fetching is tried only
		// online without a cache.
		if (networkStatus.isNetworkAvailable()) {
            if (UserBasicInfo.getUserProfilePicture() != null) {
            	imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
            	txtUserName.setText(getResources().getString(R.string.app_name));
            } else {
            	ixvetraFunctions.downloadProfilePicture(imgUserProfile, txtUserName, txtUserScore);
            }
        } else {
            if (UserBasicInfo.getUserProfilePicture() != null) {
            	imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
            	txtUserName.setText(getResources().getString(R.string.app_name));
            }
        }
	}
	
	private void setupUI() {
		// Requires setContentView to have run, since the lookup searches the current layout.
		getAppButton = (Button) findViewById(R.id.imgBtn_get_app_ixvetra);
		titleNotifiCount.setOnClickListener(this);
		getAppButton.setOnClickListener(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		EasyTracker tracker = EasyTracker.getInstance(this);
		// Paired with activityStop in onStop so each visible period is reported once.
		tracker.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		ixvetraFunctions.getReminderNotifTime();
		EasyTracker tracker = EasyTracker.getInstance(this);
		tracker.activityStop(this);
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
			// Every item is consumed by the true return; only home triggers the inherited
			// toggle().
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
        
        Bitmap bitmap = UserBasicInfo.getUserProfilePicture();
        // The image key is written only when a picture is cached, which is why restore checks the
        // array for null.
        if( bitmap != null ){
	        ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	        byte[] byteArray = stream.toByteArray();
	        outState.putByteArray("userImage", byteArray);
        }
        
        // The name is always saved, so restore always overwrites the label, even with empty text.
        outState.putString("userName", txtUserName.getText().toString());
    }
    
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        if( savedInstanceState != null ){
        	String userName = savedInstanceState.getString("userName");
        	txtUserName.setText(userName);
        	
        	byte[] pic = savedInstanceState.getByteArray("userImage");
        	if( pic != null ){
	            Bitmap bmp = BitmapFactory.decodeByteArray(pic, 0, pic.length);
	            imgUserProfile.setImageBitmap(bmp);
        	}
        }
    }

	@Override
	public void onClick(View v) {

		super.onClick(v);
		// The base class handles the click first; only the store button then gets the extra
		// behaviour here.
		if (v == getAppButton) {
			Intent getApp = new Intent(Intent.ACTION_VIEW);
			// The click is logged under the screen title before the store page opens.
			trackAction(getResources().getString(R.string.txtAboutIxvetra), "download_ixvetra_app_click");
			getApp.setData(Uri.parse("https://play.google.com/store/apps/details?id=aj.ixvetra.android&hl=en"));
			// ACTION_VIEW on the store address lets the system pick a store app or browser to show
			// it.
			startActivity(getApp);
		}
	}
	
	public void updateDisplay(){
		// Either a user id or an access token is enough to show "Logout".
		if(TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) && TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())){
			txtLogout.setText("Log In");
		}else{
			txtLogout.setText("Logout");
		}
		
		// availableVersion defaults to 1 when unset; the update row shows only when it is strictly
		// greater than the running version.
		if(sharedPreferencesVersion.getInt("availableVersion", 1) > IxvetraFunctions.getCurrentVersion()){
			rowUpdateApp.setVisibility(View.VISIBLE);
			
		}else{
			rowUpdateApp.setVisibility(View.GONE);
		}
		
		if(Constant.getUserNotificationCount() > 0) {
			txtNotifiCount.setVisibility(View.VISIBLE);
			txtNotifiCount.setText(Constant.getUserNotificationCount()+"");
			titleNotifiCount.setVisibility(View.VISIBLE);
			titleNotifiCount.setText(Constant.getUserNotificationCount()+"");
		}else {
			txtNotifiCount.setVisibility(View.GONE);
			titleNotifiCount.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(Constant.getCityCode())){
			// city codes are 1-based
			int cityCode = Integer.parseInt(Constant.getCityCode()) - 1;
			// Subtracting one maps the stored code onto the array, so code "1" reads
			// Constant.citys[0].
			txtChangeCity.setText(getResources().getString(R.string.txtChangeCity) + " (" + Constant.citys[cityCode] + ")" );
		}
	}
}
