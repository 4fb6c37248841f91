/*
 * Shows a fixed, justified about text in a WebView under a custom action bar title, beside the
 * user header and menu widgets inherited from the base activity. onCreate builds the title bar and
 * fills the header picture, and onResume calls updateDisplay so the login label, update row,
 * badges and city label follow shared state each time the screen returns. The picture and name go
 * into the state bundle on save and come back on restore.
 */
package ixvetra.android.kingtattoo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayOutputStream;

import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.UserBasicInfo;

public class AboutClientActivity extends IxvetraBaseActivity implements View.OnClickListener{
	
	private String TAG = "AboutClientActivity";
	private Context myContext;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_client);
		myContext = this;

		LayoutInflater inflator = LayoutInflater.from(this);
		View customView = inflator.inflate(R.layout.title_sharlocak_action_bar, null);
		TextView titleTV = (TextView) customView.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(helvetica);
		titleTV.setText(getResources().getString(R.string.txtAboutus));

		// Must be assigned before setupUI registers a listener on it and before onResume runs
		// updateDisplay, or both would meet a null field.
		titleNotifiCount = (TextView) customView.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		setupUI();
		
		// A cached picture is reused whether online or not; a download starts only when nothing is
		// cached and the network is up, and offline with no cache the header keeps its layout
		// defaults.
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
		// The text is wrapped in a minimal HTML page asking for justified black text, so the
		// WebView renders it straight from this string.
		String finalString = "<html><body><p align=\"justify\" ><font color=\"black\">"
				+ "Studio based in Pune offers you unlimited designs to choose from and you can also customize your own tattoo according to your style,interest and passions . We maintain World Class levels of hygiene, safety and work with the best of Tattoo equipment . Boxed needles are opened in front of you and you can take them home as a Special Memento because we treat Tattoos as an Art form and we make sure that it is the best memory of your lifetime . Apart from normal Tattoo designs we also offer Ambigrams, Logos and modern art of painting like Graffitti . Our Tattoo Artist has a crazy amount of experience in making all types of Tattoos and is a true professional in Tattoo Art . <br/><br/>" + 
"</p></body></html>";
		WebView aboutWebView = (WebView) findViewById(R.id.txtVw_about_client);
		aboutWebView.loadData(String.format(finalString), "text/html", "utf-8");
		
		titleNotifiCount.setOnClickListener(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		EasyTracker tracker = EasyTracker.getInstance(this);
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
		// True is returned for every item, so all are reported handled; only home acts, calling
		// the inherited toggle().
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
        
        // PNG is lossless, so the quality value 100 has no effect; with no cached picture the key
        // is left out and restore skips it.
        Bitmap bitmap = UserBasicInfo.getUserProfilePicture();
        if( bitmap != null ){
	        ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	        byte[] byteArray = stream.toByteArray();
	        outState.putByteArray("userImage", byteArray);
        }
        
        outState.putString("userName", txtUserName.getText().toString());
    }
    
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        if( savedInstanceState != null ){
        	String userName = savedInstanceState.getString("userName");
        	txtUserName.setText(userName);
        	
        	// The decoded bitmap goes only to the view; the cached picture in UserBasicInfo is not
        	// set here.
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
	}
	
	public void updateDisplay(){
		// "Log In" appears only when both id and token are empty; either one present gives
		// "Logout".
		if(TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) && TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())){
			txtLogout.setText("Log In");
		}else{
			txtLogout.setText("Logout");
		}
		
		// A missing availableVersion defaults to 1; a stored 5 against a current 4 shows the row,
		// 4 against 4 hides it.
		if(sharedPreferencesVersion.getInt("availableVersion", 1) > IxvetraFunctions.getCurrentVersion()){
			rowUpdateApp.setVisibility(View.VISIBLE);
			
		}else{
			rowUpdateApp.setVisibility(View.GONE);
		}
		
		// Both badges carry the same count and hide together when it is zero or below.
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
			// A stored code "3" selects Constant.citys[2]; with no code the label stays unchanged.
			txtChangeCity.setText(getResources().getString(R.string.txtChangeCity) + " (" + Constant.citys[cityCode] + ")" );
		}
	}
}
