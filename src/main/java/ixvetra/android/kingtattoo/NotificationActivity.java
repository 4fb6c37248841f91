/*
 * Shows the signed-in user's notifications in a pull-to-refresh, load-more list backed by the
 * shared Constant.notificationList, which keeps its rows between visits. onResume reads the
 * isGCMIntentTrue extra, resets the stored unread count, starts UpdateBadge when a user id and
 * token are present, and starts GetNotification when the cached list is empty or the screen was
 * opened from a push. GetNotification posts to notification.php, chooses poll or fetch from the
 * cache size and the pullDown flag, parses the JSON rows and merges them into the shared list.
 * NotificationAdapter renders that list, and a row tap opens the chat or the client profile
 * depending on notif_type. updateDisplay refreshes the side-menu rows, the version alert and the
 * city label on every resume.
 */
package ixvetra.android.kingtattoo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.kingtattoo.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.commanUtility.TimeFormatInfo;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.NotificationModel;
import ixvetra.android.kingtattoo.model.UserBasicInfo;
import ixvetra.android.kingtattoo.networkInfo.HttpConnectRequest;

public class NotificationActivity extends IxvetraBaseActivity implements View.OnClickListener {
	private String TAG = "NotificationActivity";
	private ProgressBar progressBarnNotification;
	private PullAndLoadListView pullAndLoadListView;
	private NotificationAdapter adapter;
	/**
	 * Set from the intent extra in onResume or from saved state. When true and rows are already
	 * cached, it forces a new fetch instead of showing only the cached rows.
	 */
	private boolean isGCMIntentTrue = false;
	/**
	 * The list the adapter reads. The adapter's constructor and setNewList assign it, always with
	 * Constant.notificationList here, so getCount and getView index the same shared list that
	 * joinChat reads.
	 */
	public ArrayList<NotificationModel> notificationList;
	private Context myContext;
	/**
	 * List scroll state, saved when a chat row is tapped and restored after the next list update
	 * so the user returns to the same position.
	 */
	private Parcelable parcelable;
	/**
	 * false means pull-to-refresh, which polls for newer rows and inserts them at the top. true
	 * means load-more, which fetches the next page and appends it. Both doInBackground and
	 * onPostExecute read it, so it must be set before the task starts.
	 */
	private boolean pullDown=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		myContext = this;
		
		// Inflated with no parent and installed as the action bar's custom view. The count view is
		// kept in titleNotifiCount for later updates.
		View titleBar =LayoutInflater.from(this).inflate(R.layout.title_sharlocak_action_bar, null);
		TextView titleTV = (TextView) titleBar.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(helvetica);
		titleTV.setText(getResources().getString(R.string.txtNotification));	
		
		titleNotifiCount=(TextView) titleBar.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);
		
		
		actionBar.setCustomView(titleBar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		setupUI();
		// Not logged in: open the login screen.
		if(TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())&& TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())){
			Intent loginIntent = new Intent(this, IxvetraFragementActivity.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(loginIntent);
			IxvetraFragementActivity ixvetraFragementActivity=new IxvetraFragementActivity();
			ixvetraFragementActivity.setActivty(this);
			
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		
		
	
	}

	/**
	 * Wires both list gestures to GetNotification. When there is no network, the matching complete
	 * call closes the list's spinner at once so it does not stay open.
	 */
	private void setupUI() {
		pullAndLoadListView = (PullAndLoadListView) findViewById(R.id.listViewNotification);
		progressBarnNotification = (ProgressBar) findViewById(R.id.progressBarnNotification);

		pullAndLoadListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				// Do work to refresh the list here.
				trackAction(getResources().getString(R.string.txtNotification), "pulltorefresh");
				if (networkStatus.isNetworkAvailable()) {
				// Set before execute so the task builds a poll request and merges new rows at the
				// top.
				pullDown=false;
				new GetNotification().execute();}
				else{
					pullAndLoadListView.onRefreshComplete();
				}
			}
		});
		pullAndLoadListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			public void onLoadMore() {
				trackAction(getResources().getString(R.string.txtNotification), "loadmore");
				Log.d(TAG, "Load More");
				if (networkStatus.isNetworkAvailable()) {
					pullDown=true;
					new GetNotification().execute();}
				else{
					pullAndLoadListView.onLoadMoreComplete();
				}
			}
		});
	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		toggle();
		return true;
	}

	/**
	 * Called at the end of every onResume, online or offline. The logout row is hidden only when
	 * both the user id and the access token are empty.
	 */
	public void updateDisplay() {
		if(TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())&& TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())){
			rowLogout.setVisibility(View.GONE);
		}else{
			rowLogout.setVisibility(View.VISIBLE);
		}
		// The default is 0. Example: restricted=5 with current version 5 shows the blocking alert;
		// with current version 6 it does not. Exceptions from showAlert are swallowed.
		if (sharedPreferencesVersion.getInt("restricted", 0)>=IxvetraFunctions.getCurrentVersion()) {
			try {
				showAlert();
			} catch (Exception e) {
			}
		}
		// The default is 1. The update row shows only when the stored available version is
		// strictly greater than the current one.
		if (sharedPreferencesVersion.getInt("availableVersion", 1)>IxvetraFunctions.getCurrentVersion()) {
			rowUpdateApp.setVisibility(View.VISIBLE);
		}else{
			rowUpdateApp.setVisibility(View.GONE);
		}
		
		if (networkStatus.isNetworkAvailable()) {
			txtUserName.setText(getResources().getString(R.string.app_name));
			if (UserBasicInfo.getUserProfilePicture() != null) {
				imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
			} else {
				ixvetraFunctions.downloadProfilePicture(imgUserProfile, txtUserName,txtUserScore);
			}
		}else{
			txtUserName.setText(getResources().getString(R.string.app_name));
			if (UserBasicInfo.getUserProfilePicture() != null) {
				imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
			}if(Constant.notificationList.size()>0){
				adapter=new NotificationAdapter(Constant.notificationList);
				pullAndLoadListView.setAdapter(adapter);
			}
			Toast.makeText(myContext, "Please check your network.", Toast.LENGTH_LONG).show();
		}
		if(!TextUtils.isEmpty(Constant.getCityCode())){

			// City codes are 1-based and must lie between 1 and citys.length. Example: code "3"
			// gives index 2, so the label reads the third city.
			int index=Integer.parseInt(Constant.getCityCode())-1;
			
			txtChangeCity.setText(getResources().getString(R.string.txtChangeCity)+ " ("+Constant.citys[index]+ ")");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ixvetraFunctions.getReminderNotifTime();
		EasyTracker.getInstance(this).activityStop(this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that the onResume that follows reads the extras of the new
		// launch, for example a later push, rather than those of the first one.
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// All network work is gated here, while updateDisplay still runs offline.
		if (networkStatus.isNetworkAvailable()) {
			Intent intent = getIntent();
			if (intent != null && intent.getExtras() != null) {
				// If the intent has no extras, the previous value is kept, including one restored
				// from saved state.
				isGCMIntentTrue = intent.getExtras().getBoolean("isGCMIntentTrue", false);

			}
			// Clears the local unread count. UpdateBadge then reports to the server when the user
			// is signed in.
			Constant.setUserNotificationCount(0);
			ixvetraFunctions.getUserInfo();
			if(!TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())&& !TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())){
				new UpdateBadge().execute();
			}
			Log.i(TAG, "lastNotifiedAt "+Constant.notificationList.size());
			// With cached rows the list is shown at once and refetched only when opened from a
			// push. With an empty cache, the first fetch always runs for a signed-in user.
			if(Constant.notificationList.size()>0){
				adapter=new NotificationAdapter(Constant.notificationList);
				pullAndLoadListView.setAdapter(adapter);
				if(isGCMIntentTrue){
					GCMIntentService.idNotification=0;
					if(!TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())&& !TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())){
						new GetNotification().execute();
						
					}
				}	
			}else{
				if(isGCMIntentTrue){
					GCMIntentService.idNotification=0;
				}
				if(!TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())&& !TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())){
					new GetNotification().execute();
					
				}
			}
			if(!TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())&& !TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())){
				Constant.getUserNotificationCount();
			}
		}
		updateDisplay();	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Bitmap profilePicture = UserBasicInfo.getUserProfilePicture();

		if (profilePicture != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			profilePicture.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			outState.putByteArray("userImage", byteArray);
		}
		outState.putBoolean("isGCMIntentTrue", isGCMIntentTrue);
		outState.putString("userName", txtUserName.getText().toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String userName = savedInstanceState.getString("userName");
			 isGCMIntentTrue = savedInstanceState.getBoolean("isGCMIntentTrue");
			txtUserName.setText(userName);

			// Absent when no profile picture was in memory at save time; the image view is then
			// left as it is.
			byte[] bb = savedInstanceState.getByteArray("userImage");
			if (bb != null) {
				Bitmap bmp = BitmapFactory.decodeByteArray(bb, 0, bb.length);
				imgUserProfile.setImageBitmap(bmp);
			}
		}

	}

	/**
	 * The dialog is cancelable. The positive button only opens the store URL from string resources
	 * and does not close the activity.
	 */
	public void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Update App");
		builder.setCancelable(true);
		builder.setMessage("Your app version is deprecated.Please update your app.");
		builder.setPositiveButton("Update App", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.play_store_url)));
				startActivity(intent);
			};
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			// Back or an outside touch finishes this screen and starts SplashScreen with CLEAR_TOP
			// and EXIT=true.
			public void onCancel(final DialogInterface dialog) {
				dialog.dismiss();
				finish();
				Intent intent1 = new Intent(getApplicationContext(), SplashScreen.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent1.putExtra("EXIT", true);
				startActivity(intent1);
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	
	/**
	 * One task type serves the first load, pull-to-refresh, load-more and push-driven refreshes;
	 * the mode comes from the cache size and pullDown at the time it runs.
	 */
	public class GetNotification extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-screen spinner shows only for an empty cache; otherwise the list's own
			// header or footer indicator is the only progress shown.
			if (Constant.notificationList.size() == 0) {
				progressBarnNotification.setVisibility(View.VISIBLE);
				progressBarnNotification.setClickable(false);
			}
		}

		@Override
		protected String doInBackground(final String... params) {
			ixvetraFunctions.getUserInfo();
			Constant.getLastNotification();
			// The base URL is read from BaseUrlPreference each run, so a value refreshed by
			// BaseUrlAsyncTask takes effect on the next request.
			SharedPreferences baseUrlPreference = myContext.getSharedPreferences("BaseUrlPreference", MODE_PRIVATE);
			String base_url=baseUrlPreference.getString("base_url", "");
			String basicURL = base_url + "notification.php";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("access_token", UserBasicInfo.getIxvetraAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("user_id", UserBasicInfo.getIxvetraUserId()));
			nameValuePairs.add(new BasicNameValuePair("custom_app_id", getResources().getString(R.string.Client_ID)));
			// With a cached list: poll for newer items, or fetch the next page when loading more.
			if (Constant.notificationList.size() > 0) {
				 if(!pullDown){
					nameValuePairs.add(new BasicNameValuePair("notification_type", "poll"));
					nameValuePairs.add(new BasicNameValuePair("last_limit", "0"));
					// Index 0 holds the newest row because polls insert at the top, so its
					// timestamp marks what is already held.
					nameValuePairs.add(new BasicNameValuePair("last_notif", Constant.notificationList.get(0).getTimestamp()));
				}else{
					nameValuePairs.add(new BasicNameValuePair("notification_type", "fetch"));
					// The offset is the number of rows held. Example: 20 cached rows send
					// last_limit=20.
					nameValuePairs.add(new BasicNameValuePair("last_limit",""+ Constant.notificationList.size()));
					nameValuePairs.add(new BasicNameValuePair("last_notif", ""));
					
				}
				
			}else{
				// An empty cache always sends a plain fetch from 0, whichever gesture started the
				// task.
				nameValuePairs.add(new BasicNameValuePair("notification_type", "fetch"));
				nameValuePairs.add(new BasicNameValuePair("last_limit", "0"));
				nameValuePairs.add(new BasicNameValuePair("last_notif", ""));
			}
			
			
			Log.i(TAG, "Request Parameter for notification FBId - " + UserBasicInfo.getIxvetraUserId()+"city code :-"+Constant.getCityCode()+" Device Id :-"+ Constant.getGcm_Registered_Id());
			// Runs off the UI thread. A null result is handled in onPostExecute by refreshing the
			// base URL.
			String jsonString = httpConnectRequest.makeHttpPostRequest(basicURL, nameValuePairs);
			Log.i(TAG, "Response of notification :-" + jsonString);
			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			if (result != null) {
				ArrayList<NotificationModel> notificationTempList=new ArrayList<NotificationModel>();
				try {
					// The body is re-parsed for each field read. error 0 carries data, and error 1
					// carries error_msg.
					int error=new JSONObject(result).getInt("error");
					if(error==0){
						// num_rows of 0 leaves the temporary list empty; the merge below then adds
						// nothing.
						if (new JSONObject(result).getInt("num_rows") > 0) {
							JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
							int lastSize=Constant.notificationList.size();
							
							for (int i = 0; i < jsonArray.length(); i++) {
								// getString and getInt throw JSONException on a missing key. The
								// loop then stops, rows parsed before it are kept, and the catch
								// below runs.
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								String update_id = jsonObject.getString("update_id");
								String from_name = jsonObject.getString("name");
								String from_logo = jsonObject.getString("profile_picture");
								String chat_message = jsonObject.getString("notif_msg");
								String message = jsonObject.getString("type");
								String timestamp = jsonObject.getString("timestamp");
								// notif_type drives the tap routing in getView: 1 and 2 open the
								// chat, 7 the client profile.
								int notif_type = jsonObject.getInt("notif_type");
								String upd_owner_name = jsonObject.getString("upd_owner_name");
								String profile_name = jsonObject.getString("profile_name");
								String notif_id=jsonObject.getString("notif_id");
								NotificationModel notificationModel = new NotificationModel();
								notificationModel.setProfile_name(profile_name);
								notificationModel.setNotif_id(notif_id);
								notificationModel.setUpd_owner_name(upd_owner_name);
								notificationModel.setUpdate_id(update_id);
								notificationModel.setFrom_name(from_name);
								notificationModel.setFrom_logo(from_logo);
								notificationModel.setChat_message(chat_message);
								notificationModel.setMessage(message);
								notificationModel.setTimestamp(timestamp);
								notificationModel.setNotif_type(notif_type);
								 notificationTempList.add(notificationModel);
							}
							
							
							
						}
						
					}else if(error==1){
						String error_msg=new JSONObject(result).getString("error_msg");
						// Matched without regard to case. Stored user data is cleared before the
						// dialog appears, so the user is signed out even if they press Cancel.
						if(error_msg.equalsIgnoreCase("Unauthorized request"))
						{
							IxvetraFunctions.clearUserData();
							
							AlertDialog alert = new AlertDialog.Builder(NotificationActivity.this).create();
							alert.setTitle(getResources().getString(R.string.app_name));
							alert.setMessage("Something went wrong. Please Login again.");
							alert.setCancelMessage(null);
							// The first button starts the login screen and the second finishes
							// this activity; both dismiss the dialog first.
							alert.setButton("Log-In", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent loginIntent = new Intent(NotificationActivity.this, IxvetraFragementActivity.class);
									loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(loginIntent);
									IxvetraFragementActivity ixvetraFragementActivity=new IxvetraFragementActivity();
									ixvetraFragementActivity.setActivty(NotificationActivity.this);
									
									
									overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
									
								}
							});
							alert.setButton2("Cancel", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									NotificationActivity.this.finish();
									
								}
							});
							alert.show();
						}
					}
					
				} catch (JSONException e) {
					// Any parse failure starts BaseUrlAsyncTask, and the merge below still runs
					// with whatever rows were parsed.
					e.printStackTrace();
					BaseUrlAsyncTask baseUrlAsyncTask=new BaseUrlAsyncTask(myContext);
					baseUrlAsyncTask.execute();
				}
				// Newer items go to the top, older pages to the bottom.
				if(Constant.notificationList.size()>0){
					if(!pullDown){
						// Reversing first keeps the server's order when each row is inserted at
						// index 0. Example: cache [C], response [A,B]; reversed [B,A]; inserting B
						// gives [B,C], then A gives [A,B,C].
						Collections.reverse(notificationTempList);
					}
					for(int j=0;j<notificationTempList.size();j++){
						if(!pullDown){
							Constant.notificationList.add(0,notificationTempList.get(j));	
						}else{
							Constant.notificationList.add(notificationTempList.get(j));
						}
						
						
						
					}
					
				}else{
					// With an empty cache, the temporary list itself becomes the shared list, even
					// when it is empty.
					Constant.notificationList=notificationTempList;
				}
				
				if (progressBarnNotification.isShown()) {
					progressBarnNotification.setVisibility(View.GONE);
				}
				if(Constant.notificationList.size()>0){
					// The first filled result creates and sets the adapter. Later results reuse it
					// through setNewList, which is the only path that restores the saved scroll
					// state.
					if(adapter==null){
						adapter=new NotificationAdapter(Constant.notificationList);
						pullAndLoadListView.setAdapter(adapter);	
						pullAndLoadListView.onRefreshComplete();
						// Both completes are called because the same task serves both gestures,
						// and only one indicator is open.
						pullAndLoadListView.onLoadMoreComplete();
					}else{
						adapter.setNewList(Constant.notificationList);
						pullAndLoadListView.onRefreshComplete();
						pullAndLoadListView.onLoadMoreComplete();
					
						if(parcelable!=null){
							pullAndLoadListView.onRestoreInstanceState(parcelable);
							
						}
					}	
					
				}else{
					// An empty result also clears the stored last-notification marker.
					Constant.setLastNotification(null);
					pullAndLoadListView.onRefreshComplete();
					pullAndLoadListView.onLoadMoreComplete();
				}
			}else{
				BaseUrlAsyncTask baseUrlAsyncTask=new BaseUrlAsyncTask(myContext);
				baseUrlAsyncTask.execute();
				pullAndLoadListView.onRefreshComplete();
				pullAndLoadListView.onLoadMoreComplete();
				// A null response hides the list only when nothing is cached; with cached rows the
				// list stays and a toast is shown.
				if(Constant.notificationList.size()<=0){
					pullAndLoadListView.setVisibility(View.GONE);
				}else{
					Toast.makeText(myContext, "Oops no data..", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Each instance calls init on the shared ImageLoader with a disc cache in the app's own cache
	 * directory, named by URL hash codes. Images are cached in memory and on disc, show
	 * profile_icon while loading, and decode as RGB_565.
	 */
	private class NotificationAdapter extends BaseAdapter {
		
		private ViewHolder viewHolder;
		private LayoutInflater layoutInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		private File cacheDir = StorageUtils.getOwnCacheDirectory(myContext, myContext.getPackageName());
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(myContext).discCache(new UnlimitedDiscCache(cacheDir)).discCacheFileNameGenerator(new HashCodeFileNameGenerator()).enableLogging().build();
		private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.profile_icon).cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

		public NotificationAdapter(final ArrayList<NotificationModel> notification) {
			imageLoader.init(config);
			// Writes the activity's notificationList field, not a field of this adapter.
			notificationList = notification;
			

		}
		/**
		 * Points at the given list and redraws. Changes made to the shared list in place only show
		 * once this or a new adapter runs.
		 */
		public void setNewList(ArrayList<NotificationModel> newList)
	    {
			notificationList=newList;
	        this.notifyDataSetChanged();
	    }
		@Override
		public int getCount() {
			return notificationList.size();
		}

		@Override
		public Object getItem(final int position) {
			return null;
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, final ViewGroup viewGroup) {
			if(view==null)
			{
				view = layoutInflater.inflate(R.layout.notification_row, null);
				viewHolder=new ViewHolder();
				viewHolder.txtUserName = (TextView) view.findViewById(R.id.txtUserName_NotificationRow);
				viewHolder.txtNotifyMsg = (TextView) view.findViewById(R.id.txtNotifiedMsg_NotificationRow);
				viewHolder.txtChatMsg = (TextView) view.findViewById(R.id.txtChatMsg_NotificationRow);
				viewHolder.imgUserProfile = (ImageView) view.findViewById(R.id.imgUserProfile_NotificationRow);
				viewHolder.txtTime = (TextView) view.findViewById(R.id.txtTime_NotificationRow);
				view.setTag(viewHolder);
				
			}else{
				viewHolder=(ViewHolder) view.getTag();
			}
			imageLoader.displayImage(notificationList.get(position).getFrom_logo(), viewHolder.imgUserProfile, options);
			
			
			viewHolder.txtUserName.setText(notificationList.get(position).getFrom_name());
			viewHolder.txtNotifyMsg.setText(notificationList.get(position).getMessage());
			// A null chat message is shown as empty text so a recycled row does not keep the
			// previous row's text.
			if (notificationList.get(position).getChat_message() != null) {
				viewHolder.txtChatMsg.setText(notificationList.get(position).getChat_message());
			}else{
				viewHolder.txtChatMsg.setText("");
			}
			TimeFormatInfo timeFormatInfo = TimeFormatInfo.getTimeFormatInstance();
			String timeSince;
			// If the timestamp cannot be formatted, the time is blanked rather than left from a
			// recycled row.
			try {
				timeSince = timeFormatInfo.getUpdateSince(notificationList.get(position).getTimestamp());
				viewHolder.txtTime.setText(timeSince);
			} catch (Exception e) {
				viewHolder.txtTime.setText("");
			}
			
			 // A new listener is set on each bind so it captures the current position. Types other
			 // than 1, 2 and 7 only record the tap.
			 view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					trackAction(getResources().getString(R.string.txtNotification), "update_click");
					
					// Types 1 and 2 open the chat, type 7 the client profile.
					if(notificationList.get(position).getNotif_type()==1 || notificationList.get(position).getNotif_type()==2) {
						// The scroll state is saved before leaving so that the next
						// GetNotification result can restore the position.
						parcelable = pullAndLoadListView.onSaveInstanceState();
						joinChat(position);
					} 
					 else if(notificationList.get(position).getNotif_type()==7){
						Intent whatsIntent = new Intent(NotificationActivity.this,ClientProfile_Ixvetra.class);
						// This screen is finished before the profile opens, so back does not
						// return here.
						finish();
						
						startActivity(whatsIntent);
					}
				}
			});
			
			return view;
		}

	}

	/**
	 * Sends the read marker and device token to updateBadge.php, using the base URL from string
	 * resources rather than BaseUrlPreference.
	 */
	public class UpdateBadge extends AsyncTask<String, String, String> {
		String response;

		protected String doInBackground(final String... args) {
			ixvetraFunctions.getUserInfo();
			try {
				String lastNotifiedAt =Constant.getLastNotification();
				String basicURL = getResources().getString(R.string.url);
				String finalUrl = basicURL + "updateBadge.php";
				
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				nameValuePairs.add(new BasicNameValuePair("accessToken", UserBasicInfo.getIxvetraAccessToken()));
				nameValuePairs.add(new BasicNameValuePair("deviceToken", Constant.getGcm_Registered_Id()+""));
				nameValuePairs.add(new BasicNameValuePair("is_user", 1+""));
				nameValuePairs.add(new BasicNameValuePair("fbUserid", UserBasicInfo.getIxvetraUserId()));

				// With no stored last notification, "1" is sent instead.
				if (lastNotifiedAt != null) {
					nameValuePairs.add(new BasicNameValuePair("lastNotification", lastNotifiedAt));
				} else {
					nameValuePairs.add(new BasicNameValuePair("lastNotification", 1+""));
				}
				// Any exception, including a network failure, is caught and leaves response null,
				// which onPostExecute ignores.
				this.response = httpConnectRequest.makeHttpPostRequest(finalUrl, nameValuePairs);
				Log.i(TAG, "Parameter of UpdateBadge::::deviceToken-"+Constant.getGcm_Registered_Id()+"is_user-"+1+"fbUserid-"+UserBasicInfo.getIxvetraUserId()+"lastNotification"+1+"Response"+response);
				Log.i(TAG, "Response for Notification UpdateBadge:" + this.response);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return this.response;
		}

		@Override
		protected void onPostExecute(final String jsonString) {
			super.onPostExecute(jsonString);
			if (jsonString != null) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					// Only done equal to "1" clears the local unread count; any other value leaves
					// it unchanged.
					if (jsonObject.getString("done").equalsIgnoreCase("1")) {
						Constant.setUserNotificationCount(0);
					}
				} catch (JSONException e) {
					// A body that is not JSON or has no done key is shown raw in a toast.
					Toast.makeText(myContext, "result" + jsonString, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Caches a row's views so that getView can rebind a recycled row without new lookups.
	 */
	public static class ViewHolder {
		ImageView imgUserProfile;
		TextView txtUserName;
		TextView txtNotifyMsg;
		 TextView txtChatMsg;
		 TextView txtTime;
			 
}
  /**
   * Position indexes Constant.notificationList, the list the adapter shows. The preferences are
   * committed synchronously, so they are written before ChatRoom starts.
   */
  public void joinChat(int position) {
		Intent chatroom = new Intent(this, ChatRoom.class);
		chatroom.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		chatroom.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SharedPreferences appPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		SharedPreferences.Editor preferenceEditor = appPreferences.edit();
		preferenceEditor.putString("updateId",  Constant.notificationList.get(position).getUpdate_id());

		preferenceEditor.putString("chatid",  Constant.notificationList.get(position).getChat_id());

		preferenceEditor.putString("is_user",  "none");
		preferenceEditor.commit();

		// Opens the chat with the same push flag that this screen reads from its own intent.
		chatroom.putExtra("isGCMIntentTrue", true);
		
		
		startActivity(chatroom);
		
	}

  @Override
  public void onClick(View v) {
  	super.onClick(v);
  }
	/**
	 * A plain id and name pair returned by getUserInfo.
	 */
	public class NotificationUserInfo {
		private String userName;
		private String userId;

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}
	// Parses "id*name,id*name,..." into user entries.
	public ArrayList<NotificationUserInfo> getUserInfo(String userIdsAndNames) {
		ArrayList<NotificationUserInfo> arrayList = new ArrayList<NotificationUserInfo>();

		// Example: "12*name1,34*name2" gives two entries, (12, name1) and (34, name2).
		String useridnUsername[] = userIdsAndNames.split(",");

		for (int i = 0; i < useridnUsername.length; i++) {
			// The star is escaped as a regex class. A piece without a star has no index 1, and the
			// call throws ArrayIndexOutOfBoundsException.
			String useridnUsername_[] = useridnUsername[i].split("[*]");
			NotificationUserInfo userInfo = new NotificationUserInfo();
			userInfo.setUserId(useridnUsername_[0]);
			userInfo.setUserName(useridnUsername_[1]);
			arrayList.add(userInfo);
		}
		return arrayList;

	}

}
