/*
 * Shows one client's profile screen. A header holds the client's name, address and phone number,
 * and below it a pull-to-refresh list shows the client's updates fetched from the server. onCreate
 * builds the header and starts GetClientUpdates when the network is up. onResume refreshes the
 * side menu and rebuilds the header contact lines from cached location JSON, starting
 * GetClientLocationDetails when the cache yields no entry. Updates live in the static list
 * Constant.arrayListClientUpdateInfos. GetClientUpdates replaces, prepends to or appends to that
 * list according to the pullUP/pullDown flags, and ClientUpdateAdapter and the share, profile and
 * chat helpers index it by row position.
 */
package ixvetra.android.kingtattoo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.kingtattoo.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.CallAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.commanUtility.IxvetraSpan;
import ixvetra.android.kingtattoo.commanUtility.TimeFormatInfo;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.ClientBasicInfo;
import ixvetra.android.kingtattoo.model.LoactionList;
import ixvetra.android.kingtattoo.model.UserBasicInfo;
import ixvetra.android.kingtattoo.model.UserUpdateInfo;
import ixvetra.android.kingtattoo.networkInfo.IxvetraService;

/**
 * Builds on IxvetraBaseActivity, which supplies preferences, editor, networkStatus, actionBar,
 * httpConnectRequest, ixvetraFunctions, trackAction and the side-menu views used here. The
 * activity is also the click listener that setupUI registers on the header views, so their taps
 * arrive in onClick.
 */
public class ClientProfile_Ixvetra extends IxvetraBaseActivity {

	private static final String TAG="ClientProfile_Ixvetra";
	private LinearLayout linearLayoutForAsk,linearLayoutForShar,linearLayoutForWebSite,linearLayoutForSMS,linearLayout;
	private TextView txtClientName, txtClientAddress,txtPhoneNumber,textSeprator;
	private Typeface helvetica,helvitica_Lt;
	private TableRow rowForClientNumber;
	/**
	 * Only clientId, title and profile_name are assigned in this class. clientId is sent by
	 * GetClientBasicInfo and saved across recreation in onSaveInstanceState.
	 */
	private String clientId,title,image,date,profile_name;
	private ImageView imgClientProfile,urlImage;
	/**
	 * Carries the update message from showPopupWindow to DownloadImageTask.onPostExecute, which
	 * writes it into the popup once the image has loaded.
	 */
	private String userUpdate;
	private PullAndLoadListView pullAndLoadListView;
	private ProgressBar progressBarClientProfile,progressBar;
	private ClientUpdateAdapter adapter;
	/**
	 * These flags choose how GetClientUpdates builds its request and merges the result. pullDown
	 * true means load-more, which appends older items. pullDown false means refresh, which inserts
	 * newer items at the top. Both listeners in setupUI set the pair before starting the task.
	 */
	private Boolean pullUP=true,pullDown=false;
	private RelativeLayout relativeLayoutForJoinChat,relativeLayoutForIxvetraListRow,relativeLayoutForShare;
	/**
	 * Lets the central progress bar appear only for the first task that runs. Whichever of
	 * GetClientBasicInfo or GetClientUpdates starts first clears it in onPreExecute, so later
	 * refreshes rely on the list's own indicators.
	 */
	private Boolean showProgressBar=true;
	/**
	 * These fields point at the most recently opened image popup. DownloadImageTask reads them
	 * when it finishes, so only the latest popup receives a downloaded image.
	 */
	private PopupWindow imagePopupWindow;
	private TextView textUserUpdate;
	/**
	 * Filled by parseClientDetail from the cached JSON. The first entry supplies the header
	 * address and phone number.
	 */
	private ArrayList<LoactionList> loactionLists;
	private Context myContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_profile_ixvetra);
		// Both typefaces are loaded once per activity and reused by every list row the adapter
		// binds.
		helvetica = Typeface.createFromAsset(getAssets(),"helvetica_normal.ttf");
		helvitica_Lt = Typeface.createFromAsset(getAssets(),"helvetica_light.otf");
		myContext=this;
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.title_sharlocak_action_bar,null);
		TextView titleTV = (TextView) mCustomView.findViewById(R.id.action_custom_title);
		titleTV.setText(getResources().getString(R.string.txtWhatsHappening));
		// titleNotifiCount must be assigned before setupUI runs, because setupUI registers a click
		// listener on it.
		titleNotifiCount=(TextView) mCustomView.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		// A new empty shared list is created on every onCreate. The first GetClientUpdates result
		// therefore takes the "size <= 0" branch and becomes the list as is.
		Constant.arrayListClientUpdateInfos= new ArrayList<UserUpdateInfo>();
		// setupUI must run before the intent block, because that block writes into
		// imgClientProfile and txtClientName, which setupUI looks up in the inflated header.
		setupUI();
		Intent intent=getIntent();
		if(intent!=null){
			// The client id and title come from string resources rather than from the intent's
			// extras, so every instance of this screen shows the same client.
			clientId=getResources().getString(R.string.Client_ID);
			title=getResources().getString(R.string.app_name);
			profile_name=preferences.getString("profile_name", "");
			imgClientProfile.setBackgroundResource(R.drawable.client_logo);
			txtClientName.setText(title);
			if(networkStatus.isNetworkAvailable()){
				new GetClientUpdates().execute();
			}else{
				// When offline, an adapter is bound to the empty list so the header still shows. A
				// later pull-to-refresh then finds a non-null adapter and only swaps its list.
				adapter= new ClientUpdateAdapter(Constant.arrayListClientUpdateInfos);
				pullAndLoadListView.setAdapter(adapter);
				Toast.makeText(myContext, "Please check your internet connection.", Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen. updateDisplay refreshes the menu state, then
		// parseClientDetail rebuilds the address and phone number from the cache. Because onResume
		// follows onRestoreInstanceState, these values replace any restored header text.
		updateDisplay();
		parseClientDetail();
	}
	// Parses the client details stored in the shared preferences; falls back to the server when none are found.
	public void parseClientDetail(){
		// With the default empty string, the JSONObject constructor throws. The exception is
		// swallowed below, callFromServerMethod stays true, and the details are requested from the
		// server.
		String details=preferences.getString("client_details","");
		boolean callFromServerMethod=true;
		try {
			// The "data" object is turned back into text so that the city checks below can be
			// plain substring tests. A city key also matches if that word appears anywhere in the
			// serialized JSON, including inside a value.
			String clientdetail=new JSONObject(details).getJSONObject("data").toString();
			// The list is cleared before refilling, so that repeated onResume calls do not stack
			// duplicate locations.
			loactionLists.clear();
			if(clientdetail.contains("PUNE")){
				JSONArray jArrForCity =  new JSONObject(clientdetail).getJSONArray("PUNE");
				for(int k = 0; k < jArrForCity.length(); k++) {
					JSONObject jsClient = jArrForCity.getJSONObject(k);
					// city and city_code are read but not stored. Like every getString here, they
					// throw JSONException when the key is missing. That jumps to the catch and
					// skips the rest of the entries and cities, while entries already added are
					// kept.
					jsClient.getString("city");
					jsClient.getString("city_code");
					final String area=jsClient.getString("area");
					final String latitude=jsClient.getString("latitude");
					final String longitude=jsClient.getString("longitude");
					final String address=jsClient.getString("address");
					final String contac_no=jsClient.getString("contac_no");
					final String primary_email_id=jsClient.getString("primary_email_id");
					final String cc_email_id=jsClient.getString("cc_email_id");
					final String bcc_email_id=jsClient.getString("bcc_email_id");
					LoactionList loactionList= new LoactionList();
					loactionList.setAddress(address);
					loactionList.setArea(area);
					loactionList.setLat(latitude);
					loactionList.setLongi(longitude);
					loactionList.setContac_no(contac_no);
					loactionList.setCc_email_id(cc_email_id);
					loactionList.setPrimary_email_id(primary_email_id);
					loactionList.setBcc_email_id(bcc_email_id);
					loactionLists.add(loactionList);
					// The flag drops only after at least one entry has been added. A city key with
					// an empty array still leaves the server fetch on. If one entry was added
					// before a later entry threw, no fetch happens.
					callFromServerMethod=false;
				}

			}if(clientdetail.contains("MUMBAI")){
				JSONArray jArrForCity =  new JSONObject(clientdetail).getJSONArray("MUMBAI");
				for(int k = 0; k < jArrForCity.length(); k++) {
					JSONObject jsClient = jArrForCity.getJSONObject(k);
					jsClient.getString("city");
					jsClient.getString("city_code");
					final String area=jsClient.getString("area");
					final String latitude=jsClient.getString("latitude");
					final String longitude=jsClient.getString("longitude");
					final String address=jsClient.getString("address");
					final String contac_no=jsClient.getString("contac_no");
					final String primary_email_id=jsClient.getString("primary_email_id");
					final String cc_email_id=jsClient.getString("cc_email_id");
					final String bcc_email_id=jsClient.getString("bcc_email_id");
					LoactionList loactionList= new LoactionList();
					loactionList.setAddress(address);
					loactionList.setArea(area);
					loactionList.setLat(latitude);
					loactionList.setLongi(longitude);
					loactionList.setContac_no(contac_no);
					loactionList.setCc_email_id(cc_email_id);
					loactionList.setPrimary_email_id(primary_email_id);
					loactionList.setBcc_email_id(bcc_email_id);
					loactionLists.add(loactionList);
					callFromServerMethod=false;
				}

			}if(clientdetail.contains("BANGALORE")){
				JSONArray jArrForCity =  new JSONObject(clientdetail).getJSONArray("BANGALORE");
				for(int k = 0; k < jArrForCity.length(); k++) {
					JSONObject jsClient = jArrForCity.getJSONObject(k);
					jsClient.getString("city");
					jsClient.getString("city_code");
					final String area=jsClient.getString("area");
					final String latitude=jsClient.getString("latitude");
					final String longitude=jsClient.getString("longitude");
					final String address=jsClient.getString("address");
					final String contac_no=jsClient.getString("contac_no");
					final String primary_email_id=jsClient.getString("primary_email_id");
					final String cc_email_id=jsClient.getString("cc_email_id");
					final String bcc_email_id=jsClient.getString("bcc_email_id");
					LoactionList loactionList= new LoactionList();
					loactionList.setAddress(address);
					loactionList.setArea(area);
					loactionList.setLat(latitude);
					loactionList.setLongi(longitude);
					loactionList.setContac_no(contac_no);
					loactionList.setCc_email_id(cc_email_id);
					loactionList.setPrimary_email_id(primary_email_id);
					loactionList.setBcc_email_id(bcc_email_id);
					loactionLists.add(loactionList);
					callFromServerMethod=false;
				}

			}
		} catch (Exception e) {}
		if(callFromServerMethod){
			new GetClientLocationDetails().execute();
		}else{
			if(loactionLists.size()>0){
				txtClientAddress.setText(loactionLists.get(0).getAddress());
			}
			String contact=loactionLists.get(0).getContac_no();
			if(!TextUtils.isEmpty(contact)){
				// A comma-separated list of numbers shows only its first number. For example
				// "111,222" is split into ["111","222"] and the header shows "111", which is also
				// the number the call buttons dial.
				if(contact.contains(",")){
					String[] arrayForPhoneNumber=contact.split(",");
					txtPhoneNumber.setText(arrayForPhoneNumber[0]);
				}else{
					txtPhoneNumber.setText(contact);
				}
			}
		}
	}
	public void updateDisplay() {
		// "Log In" shows only when both the user id and the access token are empty. Otherwise the
		// menu offers logout and IxvetraService is started if it is not already running.
		if((TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())) && (TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken()))){
			txtLogout.setText("Log In");
		}else{
			txtLogout.setText("Logout");
			if(!IxvetraFunctions.isMyServiceRunning()){
				startService(new Intent(this, IxvetraService.class));
			}
		}
		// availableVersion defaults to 1. The update row appears only when the stored value is
		// strictly greater than the installed version, for example 7 against 6.
		if(sharedPreferencesVersion.getInt("availableVersion", 1)>IxvetraFunctions.getCurrentVersion()){
			rowUpdateApp.setVisibility(View.VISIBLE);
		}else{
			rowUpdateApp.setVisibility(View.GONE);
		}
		txtUserName.setText(getResources().getString(R.string.app_name));
		// A profile bitmap already held in UserBasicInfo is shown directly. Otherwise
		// downloadProfilePicture fills the image and the name and score views.
		if(UserBasicInfo.getUserProfilePicture()!=null){
			imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
		}else{
			ixvetraFunctions.downloadProfilePicture(imgUserProfile,txtUserName,txtUserScore);
		}
		// The same count is mirrored into the side menu and the action-bar badge, and both are
		// hidden when it is zero.
		if(Constant.getUserNotificationCount()>0){
			txtNotifiCount.setVisibility(View.VISIBLE);
			txtNotifiCount.setText(Constant.getUserNotificationCount()+"");
			titleNotifiCount.setVisibility(View.VISIBLE);
			titleNotifiCount.setText(Constant.getUserNotificationCount()+"");
		}else{
			txtNotifiCount.setVisibility(View.GONE);
			titleNotifiCount.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(Constant.getCityCode())){
			// The stored city code is 1-based numeric text. For example "3" becomes index 2 of
			// Constant.citys and is appended to the "change city" label.
			int  cityCode = Integer.parseInt(Constant.getCityCode());
			cityCode=cityCode-1;
			txtChangeCity.setText(getResources().getString(R.string.txtChangeCity)+" ("+Constant.citys[cityCode]+")");
		}
	}
	private void setupUI() {
		// The list is created here in onCreate, so it exists before onResume calls
		// parseClientDetail.
		loactionLists= new ArrayList<LoactionList>();
		pullAndLoadListView=(PullAndLoadListView)findViewById(R.id.listViewForClientUpdate_clientProfile);
		progressBarClientProfile=(ProgressBar) findViewById(R.id.progressBarClientProfile);
		LayoutInflater inflater=LayoutInflater.from(this);
		View mTop = inflater.inflate(R.layout.client_profile_header, null);
		// The header is added as a ListView header so that it scrolls with the updates. Its child
		// views are therefore found in mTop, not in the activity layout.
		pullAndLoadListView.addHeaderView(mTop);
		imgClientProfile=(ImageView)mTop.findViewById(R.id.imgClientProfile);
		txtClientName=(TextView) mTop.findViewById(R.id.txtClientName);
		txtClientAddress=(TextView)mTop.findViewById(R.id.txtClientAddress);
		txtPhoneNumber=(TextView)mTop.findViewById(R.id.txtClientContactNumber);
		rowForClientNumber=(TableRow)mTop.findViewById(R.id.rowForClientNumber);
		linearLayoutForAsk=(LinearLayout)mTop.findViewById(R.id.linearLayoutForAsk_ClientProfile);
		linearLayoutForSMS=(LinearLayout)mTop.findViewById(R.id.linearLayoutForSMS_ClientProfile);
		linearLayoutForWebSite=(LinearLayout)mTop.findViewById(R.id.linearLayoutForWebSite_ClientProfile);
		linearLayoutForShar=(LinearLayout)mTop.findViewById(R.id.linearLayoutForShare_ClientProfile);
		rowForClientNumber.setOnClickListener(this);
		linearLayoutForAsk.setOnClickListener(this);
		linearLayoutForSMS.setOnClickListener(this);
		linearLayoutForWebSite.setOnClickListener(this);
		linearLayoutForShar.setOnClickListener(this);
		titleNotifiCount.setOnClickListener(this);
		// A pull-down refresh sets pullDown false, so GetClientUpdates asks for items newer than
		// the current top item. When offline, the refresh spinner is stopped at once.
		pullAndLoadListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(networkStatus.isNetworkAvailable()){
					pullUP=true;
					pullDown=false;
					new GetClientUpdates().execute();
				}else{
					pullAndLoadListView.onRefreshComplete();
				}
			}
		});

		// Scrolling to the end sets pullDown true, so GetClientUpdates sends the current item
		// count as the offset and appends what it gets. When offline, the footer indicator is
		// stopped at once.
		pullAndLoadListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if(networkStatus.isNetworkAvailable()){
					pullDown=true;
					pullUP=false;
					new GetClientUpdates().execute();
				}else{
					pullAndLoadListView.onLoadMoreComplete();
				}
			}
		});

		// "restricted" defaults to 0. The forced-update dialog shows when the stored value is at
		// least the installed version, for example 5 against 5. Any exception while showing it is
		// swallowed.
		if(sharedPreferencesVersion.getInt("restricted", 0)>=IxvetraFunctions.getCurrentVersion()){
			try{
				showAlert();
			}catch(Exception e){

			}
		}
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Item id 1 shares a fixed store link as plain text. The home item toggles the side menu.
		// Every item is reported as handled, because the method always returns true.
		switch (item.getItemId()) {
		case 1:
			if(networkStatus.isNetworkAvailable()){
				String shareMessage="https://play.google.com/store/apps/details?id=com.example.app&hl=en";
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, shareMessage);
				startActivity(Intent.createChooser(share, "Share via..."));
			}else{
				Toast.makeText(myContext, "Please check internet connection.", Toast.LENGTH_LONG).show();
			}
			break;
			//home or up
		case android.R.id.home:
			toggle();
			break;
		}
		return true;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The header text and client id are saved so that onRestoreInstanceState can put them back
		// after recreation. The address and phone number may still be replaced afterwards by
		// parseClientDetail in onResume.
		outState.putString("clientName", txtClientName.getText().toString());
		outState.putString("clientAddress", txtClientAddress.getText().toString());
		outState.putString("phoneNumber", txtPhoneNumber.getText().toString());
		outState.putString("clientId", clientId);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState!=null){
			String _clientName=savedInstanceState.getString("clientName");
			String _clientAddress=savedInstanceState.getString("clientAddress");
			String _phoneNumber=savedInstanceState.getString("phoneNumber");
			String _clientId=savedInstanceState.getString("clientId");
			txtClientName.setText(_clientName);
			txtClientAddress.setText(_clientAddress);
			txtPhoneNumber.setText(_phoneNumber);
			clientId=_clientId;
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// Analytics activity start and stop are paired in onStart and onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		ixvetraFunctions.getReminderNotifTime();
		EasyTracker.getInstance(this).activityStop(this);
	}
	@Override
	public void onClick(View v) {
		// The base class handles its own views first. The branches below compare against this
		// screen's header views by identity.
		super.onClick(v);
		// The header phone row asks for confirmation, then dials through ACTION_CALL, which places
		// the call directly. The number is whatever txtPhoneNumber shows at that moment: from the
		// cache, the server or the restored state.
		if(v==rowForClientNumber){
			trackAction(getResources().getString(R.string.txtWhatsHappening), "call_click_initial");
			AlertDialog.Builder _alertbox = new AlertDialog.Builder(myContext);
			_alertbox.setMessage("Do you want to Call "+getResources().getString(R.string.app_name)+" ?");
			_alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent=new Intent(Intent.ACTION_CALL);
					trackAction(getResources().getString(R.string.txtWhatsHappening), "call_click_success");
					// Each tracked action is also reported through CallAsyncTask with an action
					// name and a source label, here "Profile". The row and popup call buttons use
					// "Update" and "PopUp".
					CallAsyncTask callAsyncTask=new CallAsyncTask(ClientProfile_Ixvetra.this, 0, "call_click","Profile");
					callAsyncTask.execute();
					intent.setData(Uri.parse("tel:"+txtPhoneNumber.getText().toString()));
					startActivity(intent);
				}
			});
			_alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which){
					dialog.dismiss();
				}
			});
			AlertDialog _alert = _alertbox.create();
			_alert.show();
		}else if(v==linearLayoutForWebSite){
			trackAction(getResources().getString(R.string.txtWhatsHappening), "website_click");
			CallAsyncTask callAsyncTask=new CallAsyncTask(ClientProfile_Ixvetra.this, 0, "website_click","Profile");
			callAsyncTask.execute();
			String webLink=ClientBasicInfo.getWebsiteLink();
			if(!webLink.contains("http")){
				webLink="http://"+webLink;
			}
			Intent intentWebActivity=new Intent(Intent.ACTION_VIEW,Uri.parse(webLink));
			startActivity(intentWebActivity);
		}else if(v==linearLayoutForShar){
			if(networkStatus.isNetworkAvailable()){
				String shareMessage=getResources().getString(R.string.play_store_url);
				CallAsyncTask callAsyncTask=new CallAsyncTask(ClientProfile_Ixvetra.this, 0, "share_click","Profile");
				callAsyncTask.execute();
				trackAction(getResources().getString(R.string.txtWhatsHappening), "profile_share_click");
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, shareMessage);
				startActivity(Intent.createChooser(share, "Share via..."));
			}else{
				Toast.makeText(myContext, "Please check your network.", Toast.LENGTH_LONG).show();
			}
		}else if(v==linearLayoutForAsk){
			trackAction(getResources().getString(R.string.txtWhatsHappening), "ask_click");
			Intent intentAskQuestion=new Intent(this,AskQuestionActivity.class);
			startActivity(intentAskQuestion);
		}else if(v==linearLayoutForSMS){
			trackAction(getResources().getString(R.string.txtWhatsHappening), "sms_click");
			// The SMS screen is opened through the MMS-SMS MIME type, with the body and recipient
			// passed as the "sms_body" and "address" extras. The recipient is ClientBasicInfo's
			// mobile number, not the header number.
			Intent sms = new Intent(Intent.ACTION_VIEW);
			sms.putExtra("sms_body", "#Example"); 
			sms.putExtra("address", ClientBasicInfo.getMobile());
			sms.setType("vnd.android-dir/mms-sms");
			startActivity(sms);
		}
	}
	// Shares the link of an update, or the store link when the update has none.
	public void shareLink(int position){
		String shareMessage=null;
		// position indexes the shared update list that the adapter displays. An update without a
		// link shares the store URL resource instead.
		if(TextUtils.isEmpty(Constant.arrayListClientUpdateInfos.get(position).getUpdate_link())){
			shareMessage=getResources().getString(R.string.play_store_url);
		}else{
			shareMessage=Constant.arrayListClientUpdateInfos.get(position).getUpdate_link();
		}
		CallAsyncTask callAsyncTask=new CallAsyncTask(ClientProfile_Ixvetra.this, 0, "share_click","Update");
		callAsyncTask.execute();
		trackAction(getResources().getString(R.string.txtWhatsHappening), "update_share_click");
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, shareMessage);
		startActivity(Intent.createChooser(share, "Share via..."));
	}
	// Shows the profile of the client of an update.
	public void showProfile(int position){
		// Opens another instance of this same activity, passing the selected update's fields as
		// extras.
		Intent intent = new Intent(this, ClientProfile_Ixvetra.class);
		intent.putExtra("clientId",Constant.arrayListClientUpdateInfos.get(position).getClientId());
		intent.putExtra("title",Constant.arrayListClientUpdateInfos.get(position).getTitle());
		intent.putExtra("image",Constant.arrayListClientUpdateInfos.get(position).getImage());
		intent.putExtra("date",Constant.arrayListClientUpdateInfos.get(position).getDate());
		intent.putExtra("addr1", Constant.arrayListClientUpdateInfos.get(position)
				.getAddr1());
		intent.putExtra("addr2", Constant.arrayListClientUpdateInfos.get(position)
				.getAddr2());
		startActivity(intent);
	}
	// Opens the chat room of an update.
	public void joinChat(int position){
		Intent intent=new Intent(this,ChatRoom.class);
		// setFlags replaces any existing flags with CLEAR_TOP, then NEW_TASK is added, so both
		// flags are set on the chat intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The numeric update id is sent as a string extra. The remaining extras are copied
		// one-to-one from the update at this position.
		intent.putExtra("id",Integer.toString(Constant.arrayListClientUpdateInfos.get(position).getId()));
		intent.putExtra("image",Constant.arrayListClientUpdateInfos.get(position).getImage());
		intent.putExtra("date",Constant.arrayListClientUpdateInfos.get(position).getDate());
		intent.putExtra("title",Constant.arrayListClientUpdateInfos.get(position).getTitle());
		intent.putExtra("updatedSince",Constant.arrayListClientUpdateInfos.get(position).getUpdatedSince());
		intent.putExtra("updateMessage",Constant.arrayListClientUpdateInfos.get(position).getUpdateMessage());
		intent.putExtra("chatCount",Constant.arrayListClientUpdateInfos.get(position).getChatCount());
		intent.putExtra("clientId",Constant.arrayListClientUpdateInfos.get(position).getClientId());
		intent.putExtra("mobile",Constant.arrayListClientUpdateInfos.get(position).getMobile());
		intent.putExtra("category",Constant.arrayListClientUpdateInfos.get(position).getCategory());
		intent.putExtra("categoryName", Constant.arrayListClientUpdateInfos.get(position).getCategoryName());
		intent.putExtra("isUser",Constant.arrayListClientUpdateInfos.get(position).getIsUser());
		intent.putExtra("addr1", Constant.arrayListClientUpdateInfos.get(position)
				.getAddr1());
		intent.putExtra("addr2", Constant.arrayListClientUpdateInfos.get(position)
				.getAddr2());
		intent.putExtra("profile_name", Constant.arrayListClientUpdateInfos.get(position)
				.getProfile_name());
		startActivity(intent);
	}
	// Asks the user to update a deprecated app version; cancelling exits through the splash screen.
	public void showAlert(){
		AlertDialog.Builder _alertbox = new AlertDialog.Builder(this);
		_alertbox.setTitle("Update App");
		// Making the dialog cancelable lets the back key or an outside tap reach the cancel
		// listener below. Choosing "Update App" only opens the store page and leaves this activity
		// running.
		_alertbox.setCancelable(true);
		_alertbox.setMessage("Your app version is deprecated.Please update your app.");
		_alertbox.setPositiveButton("Update App", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.play_store_url)));
				startActivity(intent);
			}
		});
		_alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				// On cancel, this activity finishes and the splash screen is brought forward with
				// CLEAR_TOP and the EXIT extra set to true, for the splash screen to act on.
				finish();
				Intent intent=new Intent(getApplicationContext(),SplashScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT", true);
				startActivity(intent);
			}
		});
		AlertDialog _alert = _alertbox.create();
		_alert.show();
	}
	// Adapter for the client update list.
	public class ClientUpdateAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		/**
		 * This is the list the rows are drawn from. GetClientUpdates passes the shared list in
		 * again through setNewList, because a first result replaces that list object.
		 */
		private ArrayList<UserUpdateInfo> clientUpdateInfos;
		/**
		 * Holds the holder of the row bound most recently. getView reassigns it on every call
		 * before using it.
		 */
		private ViewHolder viewHolder;
		public void setNewList(ArrayList<UserUpdateInfo> arrayList) {
			this.clientUpdateInfos = arrayList;
		}
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		@SuppressWarnings("deprecation")
		public ClientUpdateAdapter(ArrayList<UserUpdateInfo> clientUpdateInfos) {
			this.clientUpdateInfos = clientUpdateInfos;
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Get singletone instance of ImageLoader
			final File cacheDir =StorageUtils.getOwnCacheDirectory(myContext,myContext.getPackageName());
			imageLoader = ImageLoader.getInstance();
			// Create configuration for ImageLoader
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(myContext)
			.discCache(new UnlimitedDiscCache(cacheDir))
			.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
			.enableLogging()
			.build();
			// Initialize ImageLoader with configuration
			imageLoader.init(config);
			// Images are cached in memory and on disk, scaled to the exact target size, and
			// decoded as RGB_565. RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap
			// memory.
			options = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.cacheOnDisc()
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		}
		@Override
		public int getCount() {
			// Only the updates are counted. The ListView adds the header view on top of these
			// rows.
			return clientUpdateInfos.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// New rows are inflated once and their child views cached in a ViewHolder tag.
			// Recycled rows reuse the tag, so every field below must be reset on each bind.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.client_profile_row, null);
				viewHolder = new ViewHolder();
				viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtUserName_clientListRow);
				viewHolder.txtSeenBy = (TextView) convertView.findViewById(R.id.txtProfile_clientListRow);
				viewHolder.txtUpdateSince = (TextView) convertView.findViewById(R.id.txtTime_clientListRow);
				viewHolder.txtUserUpdate = (TextView) convertView.findViewById(R.id.txtUpdateMessage_clientListRow);
				viewHolder.imgUserProfile = (ImageView) convertView.findViewById(R.id.imgUserProfile_clientListRow);
				viewHolder.imgFavourite = (ImageButton) convertView.findViewById(R.id.imgBtnFavourite_clientListRow);
				viewHolder.imgUploadedImage = (ImageView) convertView.findViewById(R.id.imgUploaded_clientListRow);
				viewHolder.relativeLayoutForIxvetraListRow = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutFor_clientListRow);
				viewHolder.relativeLayoutFor_Favourite =(RelativeLayout) convertView.findViewById(R.id.relativeLayoutFor_Favourite);
				viewHolder.imgJoinChat = (ImageView) convertView.findViewById(R.id.imgJoinChat_clientListRow);
				viewHolder.relativeLayoutForJoinChat=(RelativeLayout) convertView.findViewById(R.id.relativeLayoutForJoinChat_clientListRow);
				viewHolder.relativeLayoutForProfile=(RelativeLayout) convertView.findViewById(R.id.relativeLayoutForProfile_clientListRow);
				viewHolder.relativeLayoutForShare=(RelativeLayout) convertView.findViewById(R.id.relativeLayoutForShare_clientListRow);
				viewHolder.txtJoinChat = (TextView) convertView.findViewById(R.id.txtJoinChat_clientListRow);
				convertView.setTag(viewHolder);
			} else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(clientUpdateInfos.get(position).getImage(), viewHolder.imgUserProfile, options);
			final String url=clientUpdateInfos.get(position).getImageUrl();
			// The media area is shown only for a non-blank media URL. Sizing also needs both the
			// height and width strings to be non-empty, and both must parse as floats.
			if(url!=null && url.trim().length()>0){
				if((!TextUtils.isEmpty(clientUpdateInfos.get(position).getImg_height()))&&(!TextUtils.isEmpty(clientUpdateInfos.get(position).getImg_width()))){
					float height=Float.parseFloat(clientUpdateInfos.get(position).getImg_height());
					float width=Float.parseFloat(clientUpdateInfos.get(position).getImg_width());
					// Square images count as portrait, since only height < width gives landscape.
					boolean portrait=(height<width)?false:true;
					float newWidth=Math.round(dpFromPxWidth(width, portrait));
					// The width is capped first, then the height keeps the aspect ratio. Example
					// on a 720 px wide screen with density 2: a 800x600 (w x h) landscape image
					// gets width 720 and height 600/800*720 = 540. A 800x1000 portrait image is
					// capped to 720/2 = 360, giving height 1000/800*360 = 450.
					float newHeight=height/width*newWidth;
					ImageSize imageSize = new ImageSize(Math.round(newWidth), Math.round(newHeight));
					Log.i(TAG, "size "+height+"/"+width+"="+height/width+"*"+newWidth+"="+newHeight);
					viewHolder.imgUploadedImage.getLayoutParams().height=imageSize.getHeight();
					viewHolder.imgUploadedImage.getLayoutParams().width=imageSize.getWidth();
				}
				viewHolder.imgUploadedImage.setVisibility(View.VISIBLE);
				// A transparent placeholder is set before loading, so that a recycled row does not
				// show the previous row's picture while the new one downloads.
				viewHolder.imgUploadedImage.setImageResource(R.drawable.trans);
				imageLoader.displayImage(url, viewHolder.imgUploadedImage, options);
			}
			else{
				// Rows without media clear the image and collapse the area. Otherwise a recycled
				// row would keep a stale picture and size.
				viewHolder.imgUploadedImage.setImageResource(R.drawable.trans);
				viewHolder.imgUploadedImage.setVisibility(View.GONE);
			}
			viewHolder.txtTitle.setText(clientUpdateInfos.get(position).getTitle());
			viewHolder.txtTitle.setTypeface(helvetica);
			final String _userUpdateString=clientUpdateInfos.get(position).getUpdateMessage();
			viewHolder.txtUserUpdate.setText(_userUpdateString);
			viewHolder.txtUserUpdate.setTypeface(helvitica_Lt);
			viewHolder.txtSeenBy.setText("Seen By "+clientUpdateInfos.get(position).getSeenBy());
			viewHolder.txtSeenBy.setTypeface(helvitica_Lt);
			TimeFormatInfo timeFormatInfo=TimeFormatInfo.getTimeFormatInstance();
			// TimeFormatInfo turns the update timestamp into the relative "since" text shown on
			// the row.
			String updateSince=timeFormatInfo.getUpdateSince(clientUpdateInfos.get(position).getDate());
			viewHolder.txtUpdateSince.setText(updateSince);
			viewHolder.txtUpdateSince.setTypeface(helvitica_Lt);
			// This row button opens the same call confirmation as the header, dials the header
			// number and reports the source as "Update".
			viewHolder.relativeLayoutForJoinChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					trackAction(getResources().getString(R.string.txtWhatsHappening), "call_click_initial");
					AlertDialog.Builder _alertbox = new AlertDialog.Builder(myContext);
					_alertbox.setMessage("Do you want to Call "+getResources().getString(R.string.app_name)+" ?");
					_alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent(Intent.ACTION_CALL);
							CallAsyncTask callAsyncTask=new CallAsyncTask(ClientProfile_Ixvetra.this, 0, "call_click","Update");
							callAsyncTask.execute();
							trackAction(getResources().getString(R.string.txtWhatsHappening), "call_click_success");
							intent.setData(Uri.parse("tel:"+txtPhoneNumber.getText().toString()));
							startActivity(intent);
						}
					});
					_alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					});
					AlertDialog _alert = _alertbox.create();
					_alert.show();
				}
			});
			viewHolder.relativeLayoutForShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured as final at each bind. Because the listeners are
					// re-registered on every getView, a recycled row always acts on its current
					// item.
					shareLink(position);
				}
			});
			viewHolder.relativeLayoutForIxvetraListRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					trackAction(getResources().getString(R.string.txtWhatsHappening), "update_click");
				}
			});
			// LinkMovementMethod makes clickable spans in the message respond to taps.
			viewHolder.txtUserUpdate.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = viewHolder.txtUserUpdate.getText();
			SpannableStringBuilder sp = new SpannableStringBuilder(text);
			URLSpan[] spans = sp.getSpans(0, text.length(), URLSpan.class);
			// Each URLSpan the TextView holds after setText gets an IxvetraSpan over the same
			// range, so link taps go through IxvetraSpan. SPAN_EXCLUSIVE_INCLUSIVE makes the new
			// span grow with text inserted at its end.
			for (URLSpan urlSpan : spans) {
				IxvetraSpan newSpan = new IxvetraSpan(ClientProfile_Ixvetra.this, urlSpan.getURL());
				int start = sp.getSpanStart(urlSpan);
				int end = sp.getSpanEnd(urlSpan);
				sp.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			viewHolder.txtUserUpdate.setText(sp);
			viewHolder.txtUserUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on a link also reaches this view's click listener. The shared flag is
					// read and always reset, so it affects only one click: when it was set,
					// opening the chat is skipped, and otherwise joinChat runs.
					boolean linkClicked=Constant.isLinkClicked;
					Constant.isLinkClicked=false;
					if(!linkClicked) joinChat(position);
				}
			});
			viewHolder.relativeLayoutFor_Favourite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row position is passed as text and parsed back in doInBackground to pick
					// the client id.
					new MakeFavourite().execute(Integer.toString(position));
				}
			});
			viewHolder.imgUploadedImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupWindow(position, url, _userUpdateString);
				}
			});
			return convertView;
		}
		/**
		 * Caches the row's child views so that recycled rows skip repeated findViewById lookups.
		 */
		class ViewHolder {
			TextView txtUserUpdate, txtJoinChat, txtUpdateSince, txtTitle,txtSeenBy;
			ImageView imgUserProfile,imgUploadedImage,imgJoinChat;
			ImageButton imgFavourite;
			RelativeLayout relativeLayoutForIxvetraListRow,relativeLayoutFor_Favourite,relativeLayoutForJoinChat,relativeLayoutForProfile,relativeLayoutForShare;
		}
		// Limits an image width to the screen width, scaled down by the density for portrait images.
		private float dpFromPxWidth(float px,boolean portrait){
			Log.i(TAG, "size width "+px);
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			// Widths at or below the screen width are returned unchanged. For example 500 px on a
			// 720 px screen stays 500.
			if(px>outMetrics.widthPixels){
				float density  = getResources().getDisplayMetrics().density;
				// Density is clamped to at least 1, so that on low-density screens the portrait
				// limit is never raised above the screen width.
				if(density<1)density=1;
				float newWidth=outMetrics.widthPixels;
				if(portrait) {
					newWidth=newWidth/density;
					float scale=px/density;
				}
				if(px>newWidth){
					px=newWidth;
				}
				Log.i(TAG, "size width "+px);
			}
			return px;
		}
		// Marks the client of an update as favourite and reloads the updates.
		public class MakeFavourite extends AsyncTask<String, String, String>{
			private int position;
			@Override
			protected String doInBackground(String... params) {
				ixvetraFunctions.getUserInfo();
				// The favourite request is built from the client id of the update at this
				// position, together with the user's id and access token.
				position=Integer.parseInt(params[0]);
				// Every request in this class builds its URL from "base_url" in the
				// "BaseUrlPreference" preferences plus a script name. BaseUrlAsyncTask is started
				// on several failure paths here.
				SharedPreferences preferences = myContext.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
				String baseUrl=preferences.getString("base_url","");
				String basicUrl=baseUrl+"favorites.php";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("clientId",clientUpdateInfos.get(position).getClientId()));
				nameValuePairs.add(new BasicNameValuePair("userId",UserBasicInfo.getIxvetraUserId()));
				nameValuePairs.add(new BasicNameValuePair("accessToken",UserBasicInfo.getIxvetraAccessToken()));
				nameValuePairs.add(new BasicNameValuePair("is_user","1"));
				return httpConnectRequest.makeHttpPostRequest(basicUrl, nameValuePairs);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null response is ignored. No reload runs and BaseUrlAsyncTask is not started.
				if(result!=null){
					JSONObject jObj;
					try {
						jObj = new JSONObject(result);
						JSONArray jArrForClient = jObj
								.getJSONArray("data");
						// Success requires a "data" array whose first object has an "ok" key.
						// Anything else throws and starts BaseUrlAsyncTask instead of a reload.
						JSONObject jsClient = jArrForClient.getJSONObject(0);
						jsClient.getString("ok");
						// The reload merges according to the current pullDown flag. After a
						// refresh that flag is false, so any new items are inserted at the top.
						new GetClientUpdates().execute();
					} catch (JSONException e) {
						e.printStackTrace();
						BaseUrlAsyncTask baseUrlAsyncTask=new BaseUrlAsyncTask(myContext);
						baseUrlAsyncTask.execute();
					}
				}
			}
		}
	}
	// Shows a popup with the full image of an update.
	public void showPopupWindow(final int position, final String url,final String _userUpdateString) {
		LayoutInflater layoutInflater 
		= (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final View popupView = layoutInflater.inflate(R.layout.zoom_image,(ViewGroup)findViewById(R.id.imgForEntireScreen));
		// The message is stored in a field because DownloadImageTask writes it only after the
		// image has arrived.
		userUpdate=_userUpdateString;
		linearLayout=(LinearLayout) popupView.findViewById(R.id.linearLayoutFor_ixvetraListRow);
		textSeprator=(TextView) popupView.findViewById(R.id.txtSeperater_ForJoinChat);
		progressBar=(ProgressBar) popupView.findViewById(R.id.progressbar);
		relativeLayoutForJoinChat=(RelativeLayout) popupView.findViewById(R.id.relativeLayoutForJoinChat_ixvetraListRow);
		relativeLayoutForIxvetraListRow=(RelativeLayout) popupView.findViewById(R.id.relativeLayoutForProfile_ixvetraListRow);
		relativeLayoutForShare=(RelativeLayout) popupView.findViewById(R.id.relativeLayoutForShare_ixvetraListRow);
		// These views are reassigned on every popup, so the fields always point at the newest
		// popup's layout.
		urlImage=(ImageView) popupView.findViewById(R.id.imgForEntireScreen);
		textUserUpdate=(TextView) popupView.findViewById(R.id.txtUpdateMessage_ixvetraListRow);
		ImageView imageView=(ImageView) popupView.findViewById(R.id.imgJoinChat_ixvetraListRow);
		imageView.setImageResource(R.drawable.call_new);
		// working with DownloadImageTask class for show ProgressBar on View.
		new DownloadImageTask().execute(url);
		// The popup fills the screen and is focusable, so it takes key input such as back while it
		// is shown.
		imagePopupWindow = new PopupWindow(
				popupView, 
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT,
				true);
		imagePopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// A non-null background drawable is what lets a focusable PopupWindow be dismissed by the
		// back key.
		imagePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		imagePopupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		// Call button
		relativeLayoutForJoinChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackAction(getResources().getString(R.string.txtWhatsHappening), "call_click_initial");
				AlertDialog.Builder _alertbox = new AlertDialog.Builder(myContext);
				_alertbox.setMessage("Do you want to Call "+getResources().getString(R.string.app_name)+" ?");
				_alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent=new Intent(Intent.ACTION_CALL);
						CallAsyncTask callAsyncTask=new CallAsyncTask(ClientProfile_Ixvetra.this, 0, "call_click","PopUp");
						callAsyncTask.execute();
						trackAction(getResources().getString(R.string.txtWhatsHappening), "call_click_success");
						intent.setData(Uri.parse("tel:"+txtPhoneNumber.getText().toString()));
						startActivity(intent);
					}
				});
				_alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
					}
				});
				AlertDialog _alert = _alertbox.create();
				_alert.show();
			}
		});
		// Share link
		relativeLayoutForShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareLink(position);
			}
		});
		// The empty listener swallows taps on this area. DownloadImageTask also hides it once
		// loading finishes.
		relativeLayoutForIxvetraListRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		// Applies the popup's current state. Outside touches are then turned off, so only back or
		// the popup's own controls affect it.
		imagePopupWindow.update();
		imagePopupWindow.setOutsideTouchable(false);
	}
	// Downloads the image shown in the popup window.
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner shown belongs to the popup that started this task, since showPopupWindow
			// assigns progressBar just before execute.
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected Bitmap doInBackground(String... urls) {
			return loadImageFromNetwork(urls[0]);
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// The spinner is hidden whatever the outcome. A failed download shows a fallback
			// background instead of a bitmap.
			progressBar.setVisibility(View.INVISIBLE);	
			if(result != null){
				urlImage.setImageBitmap(result);
			}else{
				urlImage.setBackgroundResource(R.drawable.icon_background);
			}
			// The message, divider, button bar and call button are revealed only after loading
			// ends, so they appear together with the picture.
			textUserUpdate.setVisibility(View.VISIBLE);
			textUserUpdate.setText(userUpdate);
			linearLayout.setVisibility(View.VISIBLE);
			textSeprator.setVisibility(View.VISIBLE);
			relativeLayoutForJoinChat.setVisibility(View.VISIBLE);
			relativeLayoutForIxvetraListRow.setVisibility(View.GONE);
		}
	}
	// Loads a bitmap from the given URL; returns null on failure.
	private Bitmap loadImageFromNetwork(String url)
	{
		Bitmap bitmap = null;
		try {
			final URL aURL = new URL(url);
			// URL.getContent opens the connection and returns its content object, which is cast to
			// a stream here. A failed cast, network error or bad URL is caught and yields null.
			InputStream inputStream=(InputStream) aURL.getContent();
			// decodeStream returns null for data it cannot decode, which the caller treats as a
			// failed download.
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	// Loads the basic company info (name, address) of the client.
	public class GetClientBasicInfo extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The central progress bar is shared with GetClientUpdates and is shown only by
			// whichever task runs first.
			if(showProgressBar){
				progressBarClientProfile.setVisibility(View.VISIBLE);
				showProgressBar=false;
			}
		}
		@Override
		protected String doInBackground(String... params) {
			ixvetraFunctions.getUserInfo();
			SharedPreferences preferences = myContext.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
			String baseUrl=preferences.getString("base_url","");
			String basicUrl=baseUrl+"getchat.php";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The client id here is the resource id set in onCreate, or the value restored by
			// onRestoreInstanceState.
			nameValuePairs.add(new BasicNameValuePair("client_info_id",clientId));
			nameValuePairs.add(new BasicNameValuePair("accessToken",UserBasicInfo.getIxvetraAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("is_user","1"));
			nameValuePairs.add(new BasicNameValuePair("fbUserid",UserBasicInfo.getIxvetraUserId()));
			Log.i(TAG, "Request Parameter for client basic info FBId - "+UserBasicInfo.getIxvetraUserId()+"city code :-"+Constant.getCityCode()+" Device Id :-"+Constant.getGcm_Registered_Id());
			String _response=httpConnectRequest.makeHttpPostRequest(basicUrl, nameValuePairs);
			Log.i(TAG, _response +"");
			return _response;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				JSONObject jObj;
				try {
					jObj = new JSONObject(result);
					JSONArray jArrForHeader = jObj
							.getJSONArray("header");
					// Each entry in "header" overwrites the static ClientBasicInfo fields and the
					// header text, so the last entry wins.
					for (int m = 0; m < jArrForHeader.length(); m++) {
						JSONObject jsClient = jArrForHeader.getJSONObject(m);
						String clientId = jsClient.getString("clientId");
						String pkgId = jsClient.getString("pkgId");
						String totalUpdates = jsClient
								.getString("totalUpdates");
						String email = jsClient.getString("email");
						String compName = jsClient.getString("compname");
						String mobile = jsClient.getString("mobile");
						String addr1 = jsClient.getString("add1");
						String addr2 = jsClient.getString("add2");
						String compLogo = jsClient.getString("complogo");
						String websiteLink = jsClient
								.getString("websiteLink");
						String category = jsClient.getString("category");
						String channelName=jsClient.getString("channelName");
						ClientBasicInfo.setClientId(clientId);
						ClientBasicInfo.setPkgId(pkgId);
						ClientBasicInfo.setTotalUpdates(totalUpdates);
						ClientBasicInfo.setEmail(email);
						ClientBasicInfo.setCompName(compName);
						ClientBasicInfo.setMobile(mobile);
						ClientBasicInfo.setAddr1(addr1);
						ClientBasicInfo.setAddr2(addr2);
						ClientBasicInfo.setCompLogo(compLogo);
						ClientBasicInfo.setWebsiteLink(websiteLink);
						ClientBasicInfo.setCategory(category);
						ClientBasicInfo.setChannelName(channelName);
						txtClientName.setText(compName);
						// The address is the two lines joined with a comma, for example "Line A"
						// and "Line B" give "Line A,Line B".
						txtClientAddress.setText(addr1+","+addr2);
						txtPhoneNumber.setText(mobile);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					BaseUrlAsyncTask baseUrlAsyncTask=new BaseUrlAsyncTask(myContext);
					baseUrlAsyncTask.execute();
				}
			}
			// The updates are loaded after this task on every outcome, including a null response
			// or a parse error.
			new GetClientUpdates().execute();
		}

	}
	// Loads the client location details and stores them in the shared preferences.
	private class GetClientLocationDetails extends AsyncTask<String, String, String> {
		/**
		 * Limits automatic retries to one. A retry is a new task with this flag set, and that task
		 * does not retry again.
		 */
		private boolean retried;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		@Override
		protected String doInBackground(String... params) {
			String result=null;
			// A cancelled task skips the request and returns null, which onPostExecute treats as
			// empty and answers with BaseUrlAsyncTask.
			if (isCancelled()) {
				return null;
			}else{
				SharedPreferences preferences = myContext.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
				String baseUrl=preferences.getString("base_url","");
				String basicUrl=baseUrl+"get_client_location_details.php";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("client_id",getResources().getString(R.string.Client_ID)));
				Log.i(TAG, "Request Parameter for Get client location details:  client_id - "+getResources().getString(R.string.Client_ID));
				result=httpConnectRequest.makeHttpPostRequest(basicUrl, nameValuePairs);
				Log.i(TAG, "Response of Get client location details:"+result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty response skips parsing and starts BaseUrlAsyncTask.
			if(!TextUtils.isEmpty(result)){
				try {
					// Data is used only when "error" is 0. A non-zero error leaves the cache and
					// the header unchanged, with no retry.
					if(0==new JSONObject(result).getInt("error")){
						JSONObject clientDeatilJsonObject = new JSONObject(result).getJSONObject("data");
						// The whole response is cached under "client_details". parseClientDetail
						// reads its "data" object on the next onResume.
						editor.putString("client_details", result);
						editor.commit();
						String clientdetail=clientDeatilJsonObject.toString();
						// Only the PUNE entries are applied here. MUMBAI and BANGALORE entries
						// reach the screen only later, through parseClientDetail reading the
						// cache.
						if(clientdetail.contains("PUNE")){
							JSONArray jArrForCity =  new JSONObject(clientdetail).getJSONArray("PUNE");
							for(int k = 0; k < jArrForCity.length(); k++) {
								JSONObject jsClient = jArrForCity.getJSONObject(k);
								final String city=jsClient.getString("city");
								final String city_code=jsClient.getString("city_code");
								final String area=jsClient.getString("area");
								final String contac_no=jsClient.getString("contac_no");
								final String primary_email_id=jsClient.getString("primary_email_id");
								final String cc_email_id=jsClient.getString("cc_email_id");
								final String bcc_email_id=jsClient.getString("bcc_email_id");
								final String latitude=jsClient.getString("latitude");
								final String longitude=jsClient.getString("longitude");
								final String address=jsClient.getString("address");
								// The flat keys are overwritten for each entry, so after the loop
								// they hold the last PUNE entry. The header also ends up showing
								// the last entry's values.
								editor.putString("primary_email_id", primary_email_id);
								editor.putString("cc_email_id", cc_email_id);
								editor.putString("bcc_email_id", bcc_email_id);
								editor.putString("contac_no", contac_no);
								editor.putString("city", city);
								editor.putString("latitude", latitude);
								editor.putString("address", address);
								editor.putString("longitude", longitude);
								editor.putString("city_code", city_code);
								editor.putString("area", area);
								editor.commit();
								// As in parseClientDetail, only the first of several
								// comma-separated numbers is shown.
								if(contac_no.contains(",")){
									String[] arrayForPhoneNumber=contac_no.split(",");
									txtPhoneNumber.setText(arrayForPhoneNumber[0]);
								}else{
									txtPhoneNumber.setText(contac_no);
								}
								// A blank address triggers one fresh request. That request has
								// retried set, so a second blank address does not loop.
								if(!TextUtils.isEmpty(address)){
									txtClientAddress.setText(address);
								}else if(!retried){
									GetClientLocationDetails getClientLocationDetails=new GetClientLocationDetails();
									getClientLocationDetails.retried=true;
									getClientLocationDetails.execute();
								}
							}	
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				BaseUrlAsyncTask baseUrlAsyncTask=new BaseUrlAsyncTask(myContext);
				baseUrlAsyncTask.execute();
			}
		}
		
	}
	// Loads the updates of the client.
	public class GetClientUpdates extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the central progress bar only if no earlier task has already used it.
			if(showProgressBar){
				progressBarClientProfile.setVisibility(View.VISIBLE);
				showProgressBar=false;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			SharedPreferences preferences = myContext.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
			String baseUrl=preferences.getString("base_url","");
			String basicUrl=baseUrl+"getUpdates.php";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The latitude and longitude are always sent as "0". City, client and device ids come
			// from static state and resources.
			nameValuePairs.add(new BasicNameValuePair("user_id",UserBasicInfo.getIxvetraUserId()));
			nameValuePairs.add(new BasicNameValuePair("latitude","0"));
			nameValuePairs.add(new BasicNameValuePair("longitude","0"));
			nameValuePairs.add(new BasicNameValuePair("update_type","all"));
			nameValuePairs.add(new BasicNameValuePair("city",Constant.getCityCode()));
			nameValuePairs.add(new BasicNameValuePair("profile","1"));
			nameValuePairs.add(new BasicNameValuePair("custom_app_id",getResources().getString(R.string.Client_ID)));
			nameValuePairs.add(new BasicNameValuePair("client_id",getResources().getString(R.string.Client_ID)));
			nameValuePairs.add(new BasicNameValuePair("device_id",Constant.getGcm_Registered_Id()));
			nameValuePairs.add(new BasicNameValuePair("platform","android"));
			// On refresh, the offset is 0 and last_fetch is the newest item's date (index 0), or
			// "1" for an empty list. On load-more, last_fetch is "1" and last_count is the current
			// size, for example "20" when 20 items are shown.
			if(!pullDown){
				nameValuePairs.add(new BasicNameValuePair("last_count","0"));
				if(Constant.arrayListClientUpdateInfos.size()>0){
					nameValuePairs.add(new BasicNameValuePair("last_fetch",Constant.arrayListClientUpdateInfos.get(0).getDate()));
					Log.i(TAG, "--"+Constant.arrayListClientUpdateInfos.get(0).getDate());
				}else{
					nameValuePairs.add(new BasicNameValuePair("last_fetch","1"));
				}
			}else{
				nameValuePairs.add(new BasicNameValuePair("last_fetch","1"));
				nameValuePairs.add(new BasicNameValuePair("last_count",Constant.arrayListClientUpdateInfos.size()+""));
			}
			Log.i(TAG, "Reqest of Client updates..:: "+UserBasicInfo.getIxvetraUserId()+" ::"+Constant.getCityCode()+" ::"+getResources().getString(R.string.Client_ID));
			String _response=httpConnectRequest.makeHttpPostRequest(basicUrl, nameValuePairs);
			Log.i(TAG, "Response of Client updates.."+_response);
			return _response;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			ArrayList<UserUpdateInfo> _arrayListClientUpdateInfo = new ArrayList<UserUpdateInfo>();
			ArrayList<UserUpdateInfo> arrayListClientHeaderDetail = new ArrayList<UserUpdateInfo>();
			JSONObject jsonObject;
			if(result!=null){
				try {
					
					// Items are parsed only when "error" is 0. Otherwise the batch stays empty and
					// the merge below changes nothing.
					if(0==new JSONObject(result).getInt("error")){
						// Store the client details
						JSONArray jsonArrayClientDeatil=new JSONObject(result).getJSONArray("profile_details");
						for(int k = 0; k < jsonArrayClientDeatil.length(); k++) {
							JSONObject jsClient = jsonArrayClientDeatil.getJSONObject(k);
							final String clientId=jsClient.getString("id");
							final String pkgId=jsClient.getString("package_id");
							final String email=jsClient.getString("email");
							Log.i(TAG, "email:- "+email);
							final String compName=jsClient.getString("company");
							final String mobile=jsClient.getString("mobile1");
							final String addr1=jsClient.getString("street_address");
							final String websiteLink=jsClient.getString("additional_info");
							final String category=jsClient.getString("category_id");
							String channelName=jsClient.getString("profile_name");
							ClientBasicInfo.setClientId(clientId);
							ClientBasicInfo.setPkgId(pkgId);
							ClientBasicInfo.setEmail(email);
							ClientBasicInfo.setCompName(compName);
							ClientBasicInfo.setMobile(mobile);
							ClientBasicInfo.setAddr1(addr1);
							ClientBasicInfo.setWebsiteLink(websiteLink);
							ClientBasicInfo.setCategory(category);
							ClientBasicInfo.setChannelName(channelName);
						}
						jsonObject = new JSONObject(result);
						JSONArray jsonArrayUpdate = jsonObject
								.getJSONArray("data");
						for (int k = 0; k < jsonArrayUpdate.length(); k++) {
							UserUpdateInfo clientUpdateInfo = new UserUpdateInfo();
							JSONObject jsonObject2 = jsonArrayUpdate.getJSONObject(k);
							final String id = jsonObject2.getString("update_id");
							final String image = jsonObject2.getString("profile_picture");
							final String date = jsonObject2.getString("update_timestamp");
							final String title = jsonObject2.getString("name");
							final String updateMessage = jsonObject2
									.getString("msg");
							final String clientId = jsonObject2
									.getString("user_id");
							final  String imageUrl=jsonObject2.getString("media_link");
							final  String img_height=jsonObject2.getString("media_height");
							final  String img_width=jsonObject2.getString("media_width");
							// update_link is optional. When it is missing, the item keeps no link,
							// and shareLink falls back to the store URL.
							String update_link=null;
							try{
								update_link=jsonObject2.getString("update_link");
								clientUpdateInfo.setUpdate_link(update_link);
							}catch(Exception e){

							}
							clientUpdateInfo.setImage(image);
							// update_id must be numeric text, because the id is kept as an int and
							// later sent to the chat screen as a string.
							clientUpdateInfo.setId(Integer.parseInt(id));
							clientUpdateInfo.setDate(date);
							clientUpdateInfo.setTitle(title);
							clientUpdateInfo.setUpdateMessage(updateMessage);
							clientUpdateInfo.setClientId(clientId);
							clientUpdateInfo.setImageUrl(imageUrl);
							clientUpdateInfo.setImg_height(img_height);
							clientUpdateInfo.setImg_width(img_width);
							_arrayListClientUpdateInfo.add(clientUpdateInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(myContext, "Something went wrong we will back shortly.", Toast.LENGTH_LONG).show();
					BaseUrlAsyncTask baseUrlAsyncTask=new BaseUrlAsyncTask(myContext);
					baseUrlAsyncTask.execute();
				}
				// The date of the last item in this batch is kept in Constant as the profile's
				// least update.
				if(_arrayListClientUpdateInfo!=null && _arrayListClientUpdateInfo.size()>0){
					Constant.setLeastUpdate_ClientProfile(_arrayListClientUpdateInfo
							.get(_arrayListClientUpdateInfo.size() - 1)
							.getDate());
				}
				Boolean _update =false;
				// For an empty shared list, the batch itself becomes the shared list, so the
				// adapter must be handed the new reference below.
				if(Constant.arrayListClientUpdateInfos.size()<=0){
					Constant.arrayListClientUpdateInfos=_arrayListClientUpdateInfo;
					pullUP=false;
					pullAndLoadListView.onRefreshComplete();
				}else{
					if(!pullDown){
						Boolean _isCompleted=false;
						for (int k = 0; k < _arrayListClientUpdateInfo.size(); k++) {
							// Refresh inserts the batch at indexes 0..n-1, keeping its order above
							// the existing items. For example [A,B] with batch [X,Y] becomes
							// [X,Y,A,B]. There is no check for duplicates.
							Constant.arrayListClientUpdateInfos.add(k,_arrayListClientUpdateInfo.get(k));
							_isCompleted=true;
						}
						pullAndLoadListView.onRefreshComplete();
					}else if(pullDown){
						Boolean _isCompleted=false;
						for (int k = 0; k < _arrayListClientUpdateInfo.size(); k++) {
							// Load-more appends the batch, so [A,B] with [X,Y] becomes [A,B,X,Y].
							// pullDown is then reset, so that a later favourite reload counts as a
							// refresh.
							Constant.arrayListClientUpdateInfos.add(_arrayListClientUpdateInfo.get(k));
							_isCompleted=true;
						}
						pullDown=false;
						pullAndLoadListView.onLoadMoreComplete();
					}
				}
				if(progressBarClientProfile.isShown()){
					progressBarClientProfile.setVisibility(View.GONE);
				}
				// Refresh the list data.
				if(pullAndLoadListView.getVisibility()==View.GONE){
					pullAndLoadListView.setVisibility(View.VISIBLE);
				}
				// The adapter is created on the first result. Later results swap the list
				// reference before notifyDataSetChanged, because the shared list object may have
				// been replaced.
				if(adapter==null){
					adapter= new ClientUpdateAdapter(Constant.arrayListClientUpdateInfos);
					pullAndLoadListView.setAdapter(adapter);
				}else{
					adapter.setNewList(Constant.arrayListClientUpdateInfos);
					adapter.notifyDataSetChanged();
				}
				// After a refresh, the load-more footer is also stopped, so neither indicator
				// keeps spinning.
				if(!pullDown){
					pullAndLoadListView.onLoadMoreComplete();
				}
			}else{
				// A null response starts BaseUrlAsyncTask, clears both the spinner and the footer,
				// and leaves the list unchanged.
				BaseUrlAsyncTask baseUrlAsyncTask=new BaseUrlAsyncTask(myContext);
				baseUrlAsyncTask.execute();
				if(progressBarClientProfile.isShown()){
					progressBarClientProfile.setVisibility(View.GONE);
				}
				pullAndLoadListView.onLoadMoreComplete();
				Toast.makeText(myContext, "Oops no data...", Toast.LENGTH_LONG).show();
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled load-more still stops the footer indicator, so the list does not stay in
			// loading state.
			if(pullDown){
				pullAndLoadListView.onLoadMoreComplete();
			}
		}
	}
}
