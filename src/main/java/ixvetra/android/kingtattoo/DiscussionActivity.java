/*
 * Shows a wall feed of user updates fetched from the server's getUpdates.php endpoint, in a list
 * that supports pull-to-refresh and load-more. All fetched rows live in the shared static list
 * Constant.arrayListDiscussion. The inner DiscussionListAdapter draws whichever list was last
 * handed to it, and that list is also stored in the outer field userUpdateInfoListForAdapter.
 * onResume and the refresh listener run PullAndLoadDiscussionData with (true,false) to get newer
 * rows, and the load-more listener runs it with (false,true) to get older ones. onPostExecute
 * merges the response into the static list, updates the last/least markers kept in Constant, and
 * re-points the adapter. The Friends tab filters the static list locally against Facebook uids
 * gathered by getUserFriends. Row taps open ChatRoom, share a link, delete a post through
 * DeletePost, or open a full-screen popup whose picture DownloadImageTask loads.
 */
package ixvetra.android.kingtattoo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.kingtattoo.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.DownloadImage;
import ixvetra.android.kingtattoo.commanUtility.NotificationsAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.commanUtility.IxvetraSpan;
import ixvetra.android.kingtattoo.commanUtility.TimeFormatInfo;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.UserBasicInfo;
import ixvetra.android.kingtattoo.model.UserUpdateInfo;

/**
 * Implements OnClickListener so that the two tab buttons and the title notification count can all
 * use the activity itself as their listener; onClick passes every click to the base class first.
 */
public class DiscussionActivity extends IxvetraBaseActivity implements OnClickListener {
	private Context myContext;
	private DiscussionListAdapter adapter;
	private PullAndLoadListView pullAndLoadListView;
	private Button btnAll,btnFriends,btnInviteFriends;
	
	private RelativeLayout relativeLayoutDiscussion,relativeLayoutForJoinChat,relativeLayoutForShare,relativeLayoutForIxvetraListRow;
	private TextView textUserUpdate,textSeprator;
	private ImageView urlImage;
	private LinearLayout linearLayout;
	private PopupWindow imagePopupWindow;
	private MenuItem searchMenuItem;
	private SearchView searchView;
	private String userUpdate;
	/**
	 * Built fresh by setFriendsList on every Friends tab click, and on each load or uid answer
	 * while that tab is selected; it holds the static-list rows whose author id matches a friend
	 * uid.
	 */
	private ArrayList<UserUpdateInfo>updateInfoFriendList;
	/**
	 * The list the adapter is drawing right now, set by the adapter constructor and by setNewList.
	 * joinChat and DeletePost index into this list, so a row position is meaningful only against
	 * it. When the All tab is shown, it is the same object as Constant.arrayListDiscussion.
	 */
	private ArrayList<UserUpdateInfo>userUpdateInfoListForAdapter;
	/**
	 * Facebook uids as strings. getUserFriends replaces it with a new empty list, and the list is
	 * filled later, asynchronously, by the request callback.
	 */
	private ArrayList<Friend>friendList;
	private boolean showFriend=false;
	private ProgressBar progressBar,progressBarDiscussion;
	/**
	 * Written by the list listeners and by onResume. Inside PullAndLoadDiscussionData the same
	 * names refer to the task's own fields, which are filled from its execute arguments.
	 */
	private Boolean pullDown=false,pullUp;
	/**
	 * True only until the first task's onPreExecute shows the centred spinner, so only the first
	 * load in this activity instance shows it. Later loads rely on the list's own refresh and
	 * load-more indicators.
	 */
	private Boolean showProgressBar = true;
	/**
	 * Cleared when a pull or a load-more starts and set back to true in onPause; while it is true,
	 * a completed load restores the scroll position that onPause saved.
	 */
	private boolean isScrolled=true;
	private String TAG="DiscussionActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussion_activity);
		myContext=this;
		
		
		
		// Inflates a custom action-bar view that holds a title and a notification counter; the
		// counter is kept in titleNotifiCount so updateDisplay can show or hide it later.
		LayoutInflater li = LayoutInflater.from(this);
        View customView = li.inflate(R.layout.title_sharlocak_action_bar, null);
        
        // Get the textview of the title
        TextView titleTV = (TextView)customView.findViewById(R.id.action_custom_title);        
        titleTV.setTypeface(helvetica);
        titleTV.setText(getResources().getString(R.string.txtWall));
        
        titleNotifiCount = (TextView)customView.findViewById(R.id.action_custom_count);
        titleNotifiCount.setTypeface(helvetica);
        
        
        // Change the title
        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);
       
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        
        
		// When started from the ask-question screen, the adapter reference is dropped, so that the
		// first data pass in onResume or onPostExecute builds a new adapter instead of reusing
		// one.
		Intent intent = getIntent();
		if (intent !=null)
		{
		boolean isFromAskQuestion = intent.getBooleanExtra("FROM_ASK_QUESTION", false);
		if(isFromAskQuestion)
		{
			adapter = null;
		}
		}
		// setupUI must run after setContentView, because it looks up views in discussion_activity,
		// and after titleNotifiCount is assigned, because it attaches a click listener to it.
		setupUI();
	}

	/**
	 * Wires the two tabs and the list's two listeners. The All tab starts highlighted, matching
	 * showFriend's initial value of false.
	 */
	private void setupUI() {
		
		pullAndLoadListView = (PullAndLoadListView) findViewById(R.id.listViewDiscussion);
		btnAll=(Button)findViewById(R.id.btnAllDiscussion);
		btnFriends=(Button)findViewById(R.id.btnFavouriteDiscussion);
		btnAll.setOnClickListener(this);
		btnFriends.setOnClickListener(this);
		btnAll.setBackgroundResource(R.drawable.btn_background_highlited);
		btnAll.setTextColor(getResources().getColor(android.R.color.white));
		relativeLayoutDiscussion=(RelativeLayout) findViewById(R.id.relativeLayout_Discussion);
		progressBarDiscussion = (ProgressBar) findViewById(R.id.progressBarDiscussion);
		titleNotifiCount.setOnClickListener(this);
		
		
		// Pull-to-refresh fetches newer rows. With no network, the refresh is completed at once so
		// that the list header does not keep spinning.
		pullAndLoadListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				trackAction(getResources().getString(R.string.txtWall),"pulltorefresh");
				 if(networkStatus.isNetworkAvailable()){
					pullUp = true;
					isScrolled=false;
					// Argument order is (pullUp, pullDown): params[0] selects a request for newer
					// rows and params[1] a request for older ones.
					new PullAndLoadDiscussionData().execute(true,false);
				}else{
					pullAndLoadListView.onRefreshComplete();
				}
			}
		});
		
		// Load-more fetches older rows, using the count of rows already held as the offset. With
		// no network, the footer indicator is released at once.
		pullAndLoadListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				trackAction(getResources().getString(R.string.txtWall),"loadmore");
				if(networkStatus.isNetworkAvailable()){
					pullDown = true;
					isScrolled=false;
					new PullAndLoadDiscussionData().execute(false,true);
	            }else{
	            	pullAndLoadListView.onLoadMoreComplete();
	            }
				
			}
		});
		
	}
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	/**
	 * Before stopping analytics tracking, asks ixvetraFunctions for the reminder notification time.
	 */
	@Override                                                           
	protected void onStop() 
	   {
	       super.onStop();
	       ixvetraFunctions.getReminderNotifTime();
	       EasyTracker.getInstance(this).activityStop(this);
	       
	   }
	

	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    
    	return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Consumes every options item without acting on it; the actual menu handling is in
	 * onMenuItemSelected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return true;
		
	}
	/**
	 * Any menu item, including the home button enabled in onCreate, calls the inherited toggle().
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		this.toggle();
		return true;	
	}
	/**
	 * Saves the scroll state as the first visible position and the top pixel offset of the first
	 * child view. For example, if row 5 is first and scrolled 30 px off the top, it stores index 5
	 * and top -30. An empty list has no child at 0, so top falls back to 0.
	 */
	@Override
	public void onPause(){
		super.onPause();
		
		int index = pullAndLoadListView.getFirstVisiblePosition();
	    View v = pullAndLoadListView.getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();
	    
	    SharedPreferences preferences = getSharedPreferences("DiscussionActivity", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.putInt("index", index);
	    editor.putInt("top", top);
	    editor.commit();
	    isScrolled=true;
	}
	@Override
	protected  void onResume(){
		super.onResume();
		// A stored "restricted" value at or above the running version marks this build as blocked,
		// and the update dialog is shown. Any exception from showing the dialog is swallowed so
		// that onResume carries on.
		if(sharedPreferencesVersion.getInt("restricted", 0)>=IxvetraFunctions.getCurrentVersion()){
			try{
			showAlert();
			}catch(Exception e){
		        
			}
		}
		
		if(networkStatus.isNetworkAvailable()){
            	// An empty static list resets both paging markers and the adapter. The next
            	// request then sends last_fetch=1, and onPostExecute takes the response as the
            	// whole list.
            	if (Constant.arrayListDiscussion.size() <= 0) {
            		Constant.setLastUpdate_Discussion(null);
    				Constant.setLeastUpdate_Discussion(null);
    				adapter = null;
    			}
            // Every resume with network fetches newer rows, never older ones.
            ixvetraFunctions.getUserInfo();
			pullUp = true;
			new PullAndLoadDiscussionData().execute(true,false);
        }
		
        else {
 			 // Offline, the cached static list is shown if it has rows, filtered again on the
 			 // Friends tab; with no rows the list is left as it was.
 			 if (Constant.arrayListDiscussion.size() > 0) {
 				if (showFriend) {
 					setFriendsList();
 				} else if (adapter != null) {
						
					adapter.setNewList(Constant.arrayListDiscussion);
					adapter.notifyDataSetChanged();
 				} else {
					adapter = new DiscussionListAdapter(Constant.arrayListDiscussion);
					pullAndLoadListView.setAdapter(adapter);
				}
 			 }
		}
		updateDisplay();
		
		
	}
	/**
	 * Keeps the profile picture and the user name across recreation. The bitmap is stored as PNG
	 * bytes, and since PNG is lossless the quality argument of 100 has no effect.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bitmap imgUserProfile_Bitmap = UserBasicInfo.getUserProfilePicture();
		if(imgUserProfile_Bitmap!=null)
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			imgUserProfile_Bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] imageByte = stream.toByteArray();
			outState.putByteArray("userImage", imageByte);
		}
		outState.putString("userName", txtUserName.getText().toString());
		
	}
	/**
	 * Mirrors onSaveInstanceState: restores the name and, when image bytes were saved, decodes
	 * them back into the profile image view.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    if(savedInstanceState!=null)
	    {
	    	String userName = savedInstanceState.getString("userName");
	    	txtUserName.setText(userName);
	    	byte[] imageByte = savedInstanceState.getByteArray("userImage");
	    	if(imageByte!=null)
	    	{
		    	Bitmap imgUserProfile_Bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
				imgUserProfile.setImageBitmap(imgUserProfile_Bitmap);
	    	}
	    }
	}
	public void onClick(View v) {
		super.onClick(v);
		// All tab: swaps the highlight, hides and detaches the invite button if one was added,
		// shows the list again, and points the adapter at the full static list.
		if (v == btnAll) {
			showFriend = false;
			btnAll.setBackgroundResource(R.drawable.btn_background_highlited);
			btnAll.setTextColor(getResources().getColor(android.R.color.white));
			btnFriends.setBackgroundResource(R.drawable.btn_background);
			btnFriends.setTextColor(getResources().getColor(android.R.color.black));
			if (btnInviteFriends!=null) {
				btnInviteFriends.setVisibility(View.GONE);
			}
			relativeLayoutDiscussion.removeView(btnInviteFriends);
			
			pullAndLoadListView.setVisibility(View.VISIBLE);
	
			if (networkStatus.isNetworkAvailable()){
				if (adapter != null) {
					adapter.setNewList(Constant.arrayListDiscussion);
					adapter.notifyDataSetChanged();
				} else {
					adapter = new DiscussionListAdapter(Constant.arrayListDiscussion);
					pullAndLoadListView.setAdapter(adapter);
				}
			}	
			else{
				Toast.makeText(myContext,"Please check your network.", Toast.LENGTH_LONG).show();
			}
		}
		else if (v == btnFriends) {
			showFriend = true;
			btnFriends.setBackgroundResource(R.drawable.btn_background_highlited);
			btnFriends.setTextColor(getResources().getColor(android.R.color.white));
			btnAll.setBackgroundResource(R.drawable.btn_background);
			btnAll.setTextColor(getResources().getColor(android.R.color.black));
					if (networkStatus.isNetworkAvailable()){
						setFriendsList();
					}
					else{
						Toast.makeText(myContext,"Please check your network.", Toast.LENGTH_LONG).show();
					}
		}
	}
	/**
	 * Refreshes the shared menu and header widgets: the login label, the app-update row, the user
	 * name and picture, the notification counters, and the city label. It runs at the end of every
	 * onResume.
	 */
	public void updateDisplay() {
		
		// Shows "Log In" only when both the user id and the access token are empty; if either one
		// is set, the label reads "Logout".
		if (TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) && TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
			
			txtLogout.setText("Log In");
		}
		else{
			
			txtLogout.setText("Logout");
		}
		// The update row appears only when the stored "availableVersion" is greater than the
		// running version. Its default of 1 keeps the row hidden when nothing is stored, unless
		// the running version is below 1.
		if (sharedPreferencesVersion.getInt("availableVersion", 1) > IxvetraFunctions.getCurrentVersion()) {
		
			rowUpdateApp.setVisibility(View.VISIBLE);
		}
		else{
			rowUpdateApp.setVisibility(View.GONE);
		}
		
		if(networkStatus.isNetworkAvailable()){
			
			ixvetraFunctions.getUserInfo();
			txtUserName.setText(getResources().getString(R.string.app_name));
			
			// Friend uids are fetched only when both the id and the token are present; otherwise
			// friendList keeps its old contents, or stays null if it was never set.
			if (!TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) && !TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
				
				getUserFriends();
			}

			// Uses the cached profile bitmap when there is one; otherwise it asks ixvetraFunctions
			// to download the picture and fill the picture, name and score views.
			if (UserBasicInfo.getUserProfilePicture() != null) 
			{
				imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
				
			} else 
			{
				ixvetraFunctions.downloadProfilePicture( imgUserProfile, txtUserName, txtUserScore );
			}
		}
		else{
			if (UserBasicInfo.getUserProfilePicture() != null) {
				imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
				txtUserName.setText(getResources().getString(R.string.app_name));
			}
			Toast.makeText(myContext, "Please check your network.", Toast.LENGTH_LONG).show();
		}
		// Both the menu counter and the action-bar counter show the same count and are hidden
		// together when the count is zero.
		if (Constant.getUserNotificationCount() > 0) 
		{
			txtNotifiCount.setVisibility(View.VISIBLE);
			txtNotifiCount.setText(""+Constant.getUserNotificationCount());
			titleNotifiCount.setVisibility(View.VISIBLE);
			titleNotifiCount.setText(""+Constant.getUserNotificationCount());
			
		} else 
		{
			txtNotifiCount.setVisibility(View.GONE);
			titleNotifiCount.setVisibility(View.GONE);
		}
		// The city code is 1-based: code "3" selects Constant.citys[2]. A non-numeric code would
		// throw NumberFormatException.
		if (!TextUtils.isEmpty(Constant.getCityCode())) {
			int cityCode = Integer.parseInt(Constant.getCityCode())-1;
			txtChangeCity.setText(getResources().getString(R.string.txtChangeCity)+" ("+Constant.citys[cityCode]+")");
		}
	
	}	
	
	/**
	 * Sends an FQL query for the current user's friend uids through the Facebook SDK on the active
	 * session. executeBatchAsync returns at once, so the Friends button is enabled before the
	 * callback runs, and friendList may still be empty if that tab is tapped right away; the
	 * callback then filters that tab again.
	 */
	private void getUserFriends() {

		friendList=new ArrayList<Friend>();
		String fqlQuery = "SELECT uid FROM user WHERE uid IN " +
				"(SELECT uid2 FROM friend WHERE uid1 = me())";
		Session session = Session.getActiveSession();
		Bundle params = new Bundle();
	    params.putString("q", fqlQuery);
	    Request request = new Request(session,
		    "/fql",                    
		    params,                    
		    HttpMethod.GET,            
		    new Request.Callback() { 
		        public void onCompleted(Response response) {
		            try {
		            	GraphObject go = response.getGraphObject();
		            	JSONArray jArr;
		            	// A null GraphObject, as returned with a failed response, leaves
		            	// friendList empty. A JSONException part-way through keeps the uids added
		            	// before it.
		            	if (go!=null) {
	            			jArr = go.getInnerJSONObject().getJSONArray("data");
							for (int i=0;i<jArr.length();i++) {
							 JSONObject jObj = jArr.getJSONObject(i);
							 Friend friend = new Friend();
							 friend.setFriendFbId(jObj.getString("uid"));
							 friendList.add(friend);
							}
							// the Friends tab, shown before the uids came, is filtered again with them
							if (showFriend) {
								setFriendsList();
							}
				    	}
		            }
		            catch (JSONException e) {
						e.printStackTrace();
		            }
		        }                  
		    });                    
		Request.executeBatchAsync(request);
					
		btnFriends.setEnabled(true);
		btnFriends.setClickable(true);
		
	}
	/**
	 * Collects the static-list rows whose author id equals one of the friend uids. This is a
	 * nested loop, and a row is added once for every matching friend entry. For example, 10 posts
	 * with 2 friend uids, where only post 4 is by a friend, yields just post 4.
	 */
	private void setFriendsList(){
		updateInfoFriendList=new ArrayList<UserUpdateInfo>();
		
		int list1Size = Constant.arrayListDiscussion.size();
		if (friendList!=null && friendList.size()>0) {
			int list2Size = friendList.size();
			for (int j = 0; j < list1Size; j++) {
				for (int k = 0; k < list2Size; k++) {
					if (Constant.arrayListDiscussion.get(j).getClientId().equals(friendList.get(k).getFriendFbId())) {
						updateInfoFriendList.add(Constant.arrayListDiscussion.get(j));
					}
				}
			}
		}
				// With at least one match, the list is shown and the adapter draws the filtered
				// list. With none, the list is hidden, and a new centred "Invite Friends" button
				// is created and added to relativeLayoutDiscussion in place of the one before.
				if (updateInfoFriendList.size()>0) {
					if (btnInviteFriends!=null) {
						btnInviteFriends.setVisibility(View.GONE);
					}
					pullAndLoadListView.setVisibility(View.VISIBLE);
					if (adapter != null) {
						adapter.setNewList(updateInfoFriendList);
						adapter.notifyDataSetChanged();
					} else {
						adapter = new DiscussionListAdapter(updateInfoFriendList);
						pullAndLoadListView.setAdapter(adapter);
					}
				}
				else{
					pullAndLoadListView.setVisibility(View.GONE);
						relativeLayoutDiscussion.removeView(btnInviteFriends);
						btnInviteFriends = new Button(myContext);
						btnInviteFriends.setText("Invite Friends");
						btnInviteFriends.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								inviteFriend();
							}
						});
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						btnInviteFriends.setLayoutParams(layoutParams);
						relativeLayoutDiscussion.addView(btnInviteFriends);
				}
		
				
		
	}
	
	/**
	 * Fetches one page of updates on a background thread and merges it into
	 * Constant.arrayListDiscussion on the UI thread. The execute arguments are (pullUp, pullDown),
	 * and exactly one is expected to be true.
	 */
	private class PullAndLoadDiscussionData extends AsyncTask<Boolean, String, String> {
		
		Boolean pullUp,pullDown;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Shows the centred spinner only on the first task of this activity instance, then
			// clears the flag.
			if(showProgressBar)
			{
				progressBarDiscussion.setVisibility(View.VISIBLE);
				showProgressBar = false;
			}
		}

		@Override
		protected String doInBackground(Boolean... params) 
		{
			pullDown = params[1];
			pullUp = params[0];
			// The base URL comes from the "BaseUrlPreference" store. If it is missing, the empty
			// default leaves just the relative path "getUpdates.php".
			SharedPreferences sharedPreferencesBaseUrl = myContext.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
			String baseUrl = sharedPreferencesBaseUrl.getString("base_url", "");
			String makeRequestForString = baseUrl+"getUpdates.php";
			String lastUpdate = Constant.getLastUpdate_Discussion();
			String leastUpdate = Constant.getLeastUpdate_Discussion();
			List<NameValuePair> requestParametersList = new ArrayList<NameValuePair>();
			// Location is always sent as 0,0, and the request always asks for updates of every
			// type, not for a profile view.
			requestParametersList.add(new BasicNameValuePair("latitude", "0"));
			requestParametersList.add(new BasicNameValuePair("longitude", "0"));
			requestParametersList.add(new BasicNameValuePair("update_type", "all"));			
			requestParametersList.add(new BasicNameValuePair("user_id", UserBasicInfo.getIxvetraUserId()));			
			requestParametersList.add(new BasicNameValuePair("profile", "0"));			
			requestParametersList.add(new BasicNameValuePair("city", Constant.getCityCode()));
			// The hashtag is "#" followed by the stored profile_name, or "#" alone when none is
			// stored.
			requestParametersList.add(new BasicNameValuePair("hashtag", "#"+preferences.getString("profile_name", "")));
			requestParametersList.add(new BasicNameValuePair("custom_app_id", getResources().getString(R.string.Client_ID)));
			requestParametersList.add(new BasicNameValuePair("client_id", getResources().getString(R.string.Client_ID)));
			requestParametersList.add(new BasicNameValuePair("device_id", Constant.getGcm_Registered_Id()));
			requestParametersList.add(new BasicNameValuePair("platform", "android"));
			
			// A refresh asks for rows newer than the stored timestamp of the newest row, sending
			// last_count 0. With no stored timestamp it sends last_fetch "1".
			if(pullUp){
				requestParametersList.add(new BasicNameValuePair("last_count", "0"));
				if(!TextUtils.isEmpty(lastUpdate)){
					requestParametersList.add(new BasicNameValuePair("last_fetch", lastUpdate)); 
					Log.i(TAG, "Request parametrer :- "+lastUpdate);
				}
				else{
					requestParametersList.add(new BasicNameValuePair("last_fetch", "1"));
				}
			}
			else if(pullDown){
				requestParametersList.add(new BasicNameValuePair("last_fetch", "1"));
				requestParametersList.add(new BasicNameValuePair("last_count", ""+leastUpdate));
				Log.i(TAG, "Request parametrer :- "+leastUpdate);
			}
			
			Log.i(TAG, "Request Parameter FBId - "+UserBasicInfo.getIxvetraUserId()+"city code :-"+Constant.getCityCode()+" Device Id :-"+Constant.getGcm_Registered_Id());
			
			// Runs on the worker thread; the returned string is passed unchanged to onPostExecute,
			// and a null or empty result takes the no-data branch there.
			String response = httpConnectRequest.makeHttpPostRequest(makeRequestForString, requestParametersList);
			Log.i(TAG, "Response of Disscussion :-" + response);
			return response;
		}

		/**
		 * Parses the response, merges its rows into the static list according to which pull
		 * started the task, applies the ids in "deleted", re-binds the adapter, restores the
		 * scroll offset, and may start the notification poll.
		 */
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			ArrayList<UserUpdateInfo> userUpdateInfoList = null;
			int index=0,top=0;
			if (!TextUtils.isEmpty(result)){
					
				userUpdateInfoList = new ArrayList<UserUpdateInfo>();
				ArrayList<String> deleteArrayList = new ArrayList<String>();
				ArrayList<String> deletedChatsList = new ArrayList<String>();
				JSONObject jsonObject;
				String errorString;
				int num_rows;
				try {
					jsonObject = new JSONObject(result);
					// Rows are read only when "error" is 0 and "num_rows" is positive. Any missing
					// key throws JSONException, which is caught below.
					errorString = jsonObject.getInt("error") + "";

					if (errorString.equalsIgnoreCase("0")) {
						num_rows = new JSONObject(result).getInt("num_rows");
						// This is a plain substring test on the whole response text, not a key
						// lookup.
						if(result.contains("data")){
							if (num_rows > 0) {
								JSONArray jsonArray = new JSONObject(result).getJSONArray("data");

								for (int j = 0; j < jsonArray.length(); j++) {
									UserUpdateInfo userInfo = new UserUpdateInfo();
									JSONObject jsonObject2 = jsonArray.getJSONObject(j);
									String updateId = jsonObject2.getString("update_id");
									String image = jsonObject2.getString("profile_picture");
									String date = jsonObject2.getString("update_timestamp");
									String title = jsonObject2.getString("name");
									String updateMessage = jsonObject2.getString("msg");
									String clientId = jsonObject2.getString("user_id");
									String imageUrl = jsonObject2.getString("media_link");
									String img_height = jsonObject2.getString("media_height");
									String img_width = jsonObject2.getString("media_width");
									String profile_name = jsonObject2.getString("profile_name");
									
									
									userInfo.setImage(image);
									// update_id must be numeric; a non-numeric value throws
									// NumberFormatException, which the JSONException handler does
									// not catch.
									userInfo.setId(Integer.parseInt(updateId));
									userInfo.setDate(date);
									userInfo.setTitle(title);
									userInfo.setUpdateMessage(updateMessage);
									userInfo.setClientId(clientId);
									userInfo.setImageUrl(imageUrl);
									userInfo.setImg_height(img_height);
									userInfo.setImg_width(img_width);
									userInfo.setProfile_name(profile_name);
									
									userUpdateInfoList.add(userInfo);
								}

							}
						}
						// "deleted" is a comma-separated id list. For example, "12,15" becomes
						// ["12","15"], and a single "12" becomes ["12"].
						if(result.contains("deleted")){
							String deleted = new JSONObject(result).getString("deleted");
							if(!TextUtils.isEmpty(deleted)){
								if(!deleted.contains(",")){//the string dont have comma 
									deletedChatsList.add(deleted);
								}
								else{
									String[] splitedDelete=deleted.split(",");
									for (int i = 0; i < splitedDelete.length; i++) {
										deletedChatsList.add(splitedDelete[i]);
									}
								}
							}
						}
					}
					
					}

				catch (JSONException e) {
					e.printStackTrace();
					UserUpdateInfo.newChatList = null;
					
					BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(myContext);
					baseUrlAsyncTask.execute();
				}
				Boolean isUpdateFound = false;
				// When the cache is empty, the parsed list object itself becomes the static list,
				// and the newest-row marker is taken from its first row.
				if (Constant.arrayListDiscussion.size() <=0) {

					Constant.arrayListDiscussion = userUpdateInfoList;
					pullUp = false;
					pullAndLoadListView.onRefreshComplete();
					if(Constant.arrayListDiscussion.size()>0){
						Constant.setLastUpdate_Discussion(Constant.arrayListDiscussion.get(0).getDate());
					}
				}
				else if(pullUp){//latest update
					for (int i=0;i<userUpdateInfoList.size();i++){
						Constant.arrayListDiscussion.add(i, userUpdateInfoList.get(i));
						isUpdateFound=true;
					}
					if (Constant.arrayListDiscussion.size()>0) {
						Constant.setLastUpdate_Discussion(Constant.arrayListDiscussion.get(0).getDate());
					}
					pullUp = false;
					pullAndLoadListView.onRefreshComplete();
				}
				else if(pullDown){
					for (int i=0;i<userUpdateInfoList.size();i++){
						Constant.arrayListDiscussion.add(userUpdateInfoList.get(i));
						isUpdateFound=true;
					}					
					pullDown = false;
					pullAndLoadListView.onLoadMoreComplete();
				}
				
				if (Constant.arrayListDiscussion !=null && Constant.arrayListDiscussion.size() > 0) 
				{
					if (deleteArrayList.size() > 0) 
					{
						for (int i = 0; i < deleteArrayList.size(); i++) 
						{
							for (int j = 0; j < Constant.arrayListDiscussion.size(); j++) 
							{
								if (deleteArrayList.get(i).equalsIgnoreCase(Constant.arrayListDiscussion.get(j).getId() + "")) 
								{
									Constant.arrayListDiscussion.remove(j);
									break;
								}
							}
						}
					}
				}
				
				// Each deleted id removes at most one row, the first one whose numeric id, as a
				// string, equals it exactly. The break also avoids skipping the element that
				// shifts into the removed slot.
				if (Constant.arrayListDiscussion !=null && Constant.arrayListDiscussion.size() > 0) {
					if (deletedChatsList.size() > 0) 
					{
						for (int i = 0; i < deletedChatsList.size(); i++) 
						{
							for (int j = 0; j < Constant.arrayListDiscussion.size(); j++) 
							{
								if ((Constant.arrayListDiscussion.get(j).getId()+"").equals(deletedChatsList.get(i))) 
								{
									Constant.arrayListDiscussion.remove(j);
									break;
								}
							}
						}
					}
				}
				
				// The row count after merging and deleting becomes the offset for the next
				// load-more.
				Constant.setLeastUpdate_Discussion(String.valueOf(Constant.arrayListDiscussion.size()));
				if(progressBarDiscussion.isShown())
					progressBarDiscussion.setVisibility(View.GONE);
				// Captures the current scroll position before the adapter is swapped, so that it
				// can be reapplied below.
				index = pullAndLoadListView.getFirstVisiblePosition();
			    View v = pullAndLoadListView.getChildAt(0);
			    top = (v == null) ? 0 : v.getTop();
			   
				// On the Friends tab the friends' rows are filtered again from the static list.
				// Otherwise the adapter is created once and then only re-pointed at the static
				// list, followed by notifyDataSetChanged.
				if (showFriend)
				{
					setFriendsList();
				}
				else if (adapter == null) 
				{
					adapter = new DiscussionListAdapter(Constant.arrayListDiscussion);
					pullAndLoadListView.setAdapter(adapter);
				}
				else
				{
					adapter.setNewList(Constant.arrayListDiscussion);
					adapter.notifyDataSetChanged();
				}
			       
			} else {
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(myContext);
				baseUrlAsyncTask.execute();
				if(progressBarDiscussion.isShown())
					progressBarDiscussion.setVisibility(View.GONE);
				if (pullUp) 
				{
					pullAndLoadListView.onRefreshComplete();
				}
				if (pullDown) 
				{
					pullAndLoadListView.onLoadMoreComplete();
				}
				Toast.makeText(myContext, "Oops no data...", Toast.LENGTH_SHORT).show();
			}
			
			SharedPreferences preferences = getSharedPreferences("DiscussionActivity", Context.MODE_PRIVATE); 
			
			// A load that no pull or load-more started, as on a return to the screen, takes the
			// position that onPause saved instead of the one captured above.
			if (isScrolled)
			{
				index = preferences.getInt("index", 0);
			    top = preferences.getInt("top", 0);
			}
		    // Reapplies that scroll position. Index 0 is changed to 1, so a list at
		    // the very top is positioned at row 1. If the response was empty and nothing was
		    // restored, index and top are still 0, so this also selects row 1 with no offset.
		    if(index>=0)
			{
			    Log.i(TAG, "in current "+index);
			    if(index==0)
		    	{
		    		index = 1;
		    	}
			    pullAndLoadListView.setSelectionFromTop(index,top);
			}

			
			// The notification poll starts only for a logged-in user, meaning both id and token
			// are set, and only when checkNotificationService reports that it is not running.
			if (!TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) && !TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
			if (!IxvetraFunctions.checkNotificationService()) {
			  NotificationsAsyncTask getNotificationService = new NotificationsAsyncTask(DiscussionActivity.this,titleNotifiCount,txtNotifiCount);
			  getNotificationService.execute();
			}
			}
		}
		
		/**
		 * Releases whichever list indicator this task started, so that a cancelled fetch does not
		 * leave the header or footer spinning.
		 */
		@Override
		protected void onCancelled()
		{
		   super.onCancelled();
		   if (pullUp) 
		   {
		       pullAndLoadListView.onRefreshComplete();
		   }
		   if (pullDown) 
		   {
		       pullAndLoadListView.onLoadMoreComplete();
		   }
		}
		
	}	
	
	/**
	 * Draws rows from userUpdateInfoListForAdapter, an outer field shared with joinChat and
	 * DeletePost. Every construction re-initialises the ImageLoader singleton with an unlimited
	 * disk cache in the app's own cache directory.
	 */
	public class DiscussionListAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private ViewHolder viewHolder;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		
		
		public DiscussionListAdapter(ArrayList<UserUpdateInfo> updateInfoList) {
			userUpdateInfoListForAdapter = updateInfoList;
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Image Loader.....Initialization
			File cacheDir = StorageUtils.getOwnCacheDirectory(myContext,myContext.getPackageName());
			this.imageLoader = ImageLoader.getInstance();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(myContext)
					.discCache(new UnlimitedDiscCache(cacheDir))
					.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
					.enableLogging().build();
			this.imageLoader.init(config);
			// Images are cached in memory and on disk and scaled exactly to the view. RGB_565 uses
			// 2 bytes per pixel, against 4 for ARGB_8888.
			options = new DisplayImageOptions.Builder().cacheInMemory()
					.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();

		}

		/**
		 * Only swaps the list reference; the caller must call notifyDataSetChanged for the list
		 * view to redraw.
		 */
		public void setNewList(ArrayList<UserUpdateInfo> arrayList) {
			userUpdateInfoListForAdapter = arrayList;
		}

		@Override
		public int getCount() {
			return userUpdateInfoListForAdapter.size();
		}

		/**
		 * Rows are read from userUpdateInfoListForAdapter by position, not through getItem or
		 * getItemId.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses row views through a ViewHolder kept in the view's tag. The adapter's viewHolder
		 * field is reassigned on every call, and each listener captures the final position of the
		 * row it was bound for.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View listRowView = convertView;
			if (convertView == null) {
				listRowView = layoutInflater.inflate(R.layout.ixvetra_list_row, null);
				viewHolder = new ViewHolder();
				//list row view variable initilization
				viewHolder.txtTitle = (TextView) listRowView.findViewById(R.id.txtUserName_ixvetraListRow);
				viewHolder.txtSeenBy = (TextView) listRowView.findViewById(R.id.txtSeenBy_ixvetraListRow);
				viewHolder.txtUpdateSince = (TextView) listRowView.findViewById(R.id.txtTime_ixvetraListRow);
				viewHolder.txtUserUpdate = (TextView) listRowView.findViewById(R.id.txtUpdateMessage_ixvetraListRow);
				viewHolder.imgUserProfile = (ImageView) listRowView.findViewById(R.id.imgUserProfile_ixvetraListRow);
				viewHolder.imgFavourite = (ImageButton) listRowView.findViewById(R.id.imgBtnFavourite_ixvetraListRow);
				viewHolder.imgUploadedImage=(ImageView)listRowView.findViewById(R.id.imgUploaded_ixvetraListRow);
				viewHolder.relativeLayoutForIxvetraListRow = (RelativeLayout) listRowView.findViewById(R.id.relativeLayoutFor_IxvetraListRow);
				viewHolder.relativeLayoutFor_Favourite = (RelativeLayout) listRowView.findViewById(R.id.relativeLayoutFor_Favourite);
				viewHolder.imgJoinChat=(ImageView)listRowView.findViewById(R.id.imgJoinChat_ixvetraListRow);
				viewHolder.relativeLayoutForJoinChat=(RelativeLayout)listRowView.findViewById(R.id.relativeLayoutForJoinChat_ixvetraListRow);
				viewHolder.relativeLayoutForProfile=(RelativeLayout)listRowView.findViewById(R.id.relativeLayoutForProfile_ixvetraListRow);
				viewHolder.relativeLayoutForShare=(RelativeLayout)listRowView.findViewById(R.id.relativeLayoutForShare_ixvetraListRow);
				viewHolder.txtJoinChat=(TextView)listRowView.findViewById(R.id.txtJoinChat_ixvetraListRow);
				// The profile area is hidden in every list row; only the popup has a listener that
				// acts on it.
				viewHolder.relativeLayoutForProfile.setVisibility(View.GONE);
				listRowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) listRowView.getTag();
			}

			this.imageLoader.displayImage(userUpdateInfoListForAdapter.get(position).getImage(), viewHolder.imgUserProfile, options);
			String uploadImageUrl = userUpdateInfoListForAdapter.get(position).getImageUrl();
			// The uploaded image is shown only for a non-blank media link. When both media
			// dimensions are present, the view is sized from them before loading.
			if(uploadImageUrl!=null&&uploadImageUrl.trim().length()>0)
			{
				if((!TextUtils.isEmpty(userUpdateInfoListForAdapter.get(position).getImg_height()))
						&&(!TextUtils.isEmpty(userUpdateInfoListForAdapter.get(position).getImg_width()))){
					float mediaHeight=0,mediaWidth=0,imW=0,imH=0,value=0;
					boolean portrait = true;
					// For example, a 1200-wide by 800-high image on a 720 px screen at density 2
					// gives portrait false, so dpFromPxWidth clamps 1200 to 720, imW = 720, and
					// imH = 800/1200*720 = 480.
					mediaHeight=Float.parseFloat(userUpdateInfoListForAdapter.get(position).getImg_height());
					mediaWidth=Float.parseFloat(userUpdateInfoListForAdapter.get(position).getImg_width());
					if (mediaHeight<mediaWidth) {
						portrait=false;
					}
					else portrait=true;
					
					value=dpFromPxWidth(mediaWidth,portrait);
					imW=Math.round(value);
					value=(mediaHeight/mediaWidth)*imW;
					imH=value;
					ImageSize targetSize = new ImageSize((Math.round(imW)), (Math.round(imH)));
					Log.i(TAG, "size "+mediaHeight+"/"+mediaWidth+"="+mediaHeight/mediaWidth+"*"+imW+"="+imH);
					
					viewHolder.imgUploadedImage.getLayoutParams().height=targetSize.getHeight();
					viewHolder.imgUploadedImage.getLayoutParams().width=targetSize.getWidth();
				}
				viewHolder.imgUploadedImage.setVisibility(View.VISIBLE);
				// The transparent placeholder is set first, so a recycled row does not show the
				// previous row's picture while the new one loads.
				viewHolder.imgUploadedImage.setImageResource(R.drawable.trans);
				imageLoader.displayImage(uploadImageUrl, viewHolder.imgUploadedImage, options);
			}
			else
			{
				// Clears and hides the image for text-only rows, so a recycled row does not carry
				// an image over.
				viewHolder.imgUploadedImage.setImageResource(R.drawable.trans);
				viewHolder.imgUploadedImage.setVisibility(View.GONE);
			}
			// Only the author of a post can delete it
			if (userUpdateInfoListForAdapter.get(position).getClientId().equalsIgnoreCase(UserBasicInfo.getIxvetraUserId())) {
				viewHolder.relativeLayoutFor_Favourite.setVisibility(View.VISIBLE);
				viewHolder.imgFavourite.setVisibility(View.VISIBLE);
			} else {
				viewHolder.relativeLayoutFor_Favourite.setVisibility(View.GONE);
				viewHolder.imgFavourite.setVisibility(View.GONE);
			}
			
			viewHolder.txtTitle.setText(userUpdateInfoListForAdapter.get(position).getTitle());
			viewHolder.txtTitle.setTypeface(helvetica);
			
			viewHolder.txtUserUpdate.setText(userUpdateInfoListForAdapter.get(position).getUpdateMessage());
			viewHolder.txtUserUpdate.setTypeface(helvitica_Lt);
			
			viewHolder.txtSeenBy.setText("Seen By "+userUpdateInfoListForAdapter.get(position).getSeenBy());
			viewHolder.txtSeenBy.setTypeface(helvitica_Lt);

			// Converts the stored update timestamp into the elapsed-time text shown on the row.
			TimeFormatInfo timeFormatInfo = TimeFormatInfo.getTimeFormatInstance();
			String updateSince = timeFormatInfo.getUpdateSince(userUpdateInfoListForAdapter.get(position).getDate());
			viewHolder.txtUpdateSince.setText(updateSince);
			viewHolder.txtUpdateSince.setTypeface(helvitica_Lt);
			
			// Captured so that the image popup can show this row's message.
			final String _userUpdateString =userUpdateInfoListForAdapter.get(position).getUpdateMessage();
		
			viewHolder.txtJoinChat.setText("Let's Talk!");
			viewHolder.relativeLayoutForProfile.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
				}
			});
			// Both the Let's Talk area and the whole row open the chat for this position.
			viewHolder.relativeLayoutForJoinChat.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					trackAction(getResources().getString(R.string.txtWall),"let's_talk_click");
					joinChat(position);
				}
			});
			// Sharing needs both a user id and a token; otherwise the tap opens
			// IxvetraFragementActivity.
			viewHolder.relativeLayoutForShare.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					if (!TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) && !TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) 
					{
						shareLink(position);
					}
					else
					{
						Intent loginIntent = new Intent(DiscussionActivity.this, IxvetraFragementActivity.class);
						loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(loginIntent);
						overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
					}
				}
			});
			viewHolder.relativeLayoutForIxvetraListRow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					trackAction(getResources().getString(R.string.txtWall),"update_click");
					joinChat(position);
				}
			});
			// The delete area is visible only on the user's own posts. After a Yes and a network
			// check, DeletePost receives the position as a string.
			viewHolder.relativeLayoutFor_Favourite.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
					builder.setMessage("Do you want to delete this post?");
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							trackAction(getResources().getString(R.string.txtWall),"delete_click_success");
							dialog.dismiss();
							if (networkStatus.isNetworkAvailable()) {
								try {
									new DeletePost().execute(position+"");
								} catch (Exception e) {
								}
							} else {
								Toast.makeText(myContext, "Please check your network.", Toast.LENGTH_LONG).show();
							}
						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							trackAction(getResources().getString(R.string.txtWall),"delete_click_fail");
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			
			
			// Replace plain URL spans with IxvetraSpan so link clicks are handled in-app
			viewHolder.txtUserUpdate.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence textViewText = viewHolder.txtUserUpdate.getText();
			SpannableStringBuilder sp = new SpannableStringBuilder(textViewText);
			// URLSpan objects are found only if the text already carries them; for plain text the
			// array is empty and the loop adds nothing.
			URLSpan[] spans = sp.getSpans(0, textViewText.length(), URLSpan.class);
			for (URLSpan uls : spans) {
				
			   IxvetraSpan ixvetraSpan = new IxvetraSpan(DiscussionActivity.this,uls.getURL()); 
			   sp.setSpan(ixvetraSpan, sp.getSpanStart(uls), sp.getSpanEnd(uls), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			   
			}
			viewHolder.txtUserUpdate.setText(sp);
			// When Constant.isLinkClicked is true, this tap opens no chat. The flag is reset to
			// false after every tap, so only that one tap is suppressed.
			viewHolder.txtUserUpdate.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!Constant.isLinkClicked)
					{
						joinChat(position);
					}
					Constant.isLinkClicked = false;
				}
			});
			// Captured as final so that the click listener opens the popup with this row's media
			// link.
			final String url = uploadImageUrl;
			viewHolder.imgUploadedImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					trackAction(getResources().getString(R.string.txtWall),"update_click");
					showPopupWindow(position,url,_userUpdateString);
				}
			});
			
			return listRowView;
		}
		/**
		 * Clamps a pixel length to the screen. A size within the screen width in pixels is
		 * returned unchanged. Otherwise density is floored at 1, and the limit is the screen width
		 * in pixels, or that width divided by density when portrait is true. For example, 1200 on a
		 * 720 px screen at density 2 becomes 360 with portrait true and 720 with it false.
		 */
		private float dpFromPxWidth(float size,boolean portrait)
		{
			Log.i(TAG, "size width "+size);
			Display display = getWindowManager().getDefaultDisplay(); 
			DisplayMetrics outMetrics = new DisplayMetrics (); 
			display.getMetrics(outMetrics);
			
			
			if (size>outMetrics.widthPixels)
			{
				float density  = getResources().getDisplayMetrics().density;
				
				if (density<1) {
					density=1;
				}
				
				float dWidth = outMetrics.widthPixels;
				
				if (portrait) {
					dWidth =dWidth/density;
					float sizeInDp = size/density;
				}
				if (size>dWidth) {
					size=dWidth;
				}
				Log.i(TAG, "size width "+size);
			}
			
			return size;
		}
		/**
		 * Caches the row's child views so that findViewById runs only when a row view is first
		 * inflated.
		 */
		class ViewHolder {
			TextView txtUpdateSince,txtSeenBy,txtTitle,txtUserUpdate,txtJoinChat; 
			ImageButton imgFavourite;
			ImageView imgUserProfile,imgUploadedImage,imgJoinChat;
			RelativeLayout relativeLayoutForIxvetraListRow,relativeLayoutFor_Favourite,relativeLayoutForJoinChat,relativeLayoutForShare,relativeLayoutForProfile;
		}
		
		
		/**
		 * Posts the row author's clientId with the user's id and token to favorites.php. A
		 * parseable response with a data[0].ok entry starts a refresh for newer rows.
		 */
		public class MakeFavourite extends AsyncTask<String, String, String> {
			private int position;

			@Override
			protected String doInBackground(String... params) {
				ixvetraFunctions.getUserInfo();
				// params[0] is the row position as a string and indexes
				// userUpdateInfoListForAdapter, so it must be read before that list changes.
				position = Integer.parseInt(params[0]);
				SharedPreferences sharedPreferencesBaseUrl = myContext.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
		        String baseUrl = sharedPreferencesBaseUrl.getString("base_url", "");
				String makeRequestForString = baseUrl+"favorites.php";
				List<NameValuePair> requestParametersList = new ArrayList<NameValuePair>();
				
				requestParametersList.add(new BasicNameValuePair("clientId", userUpdateInfoListForAdapter.get(position).getClientId()));
				requestParametersList.add(new BasicNameValuePair("userId",UserBasicInfo.getIxvetraUserId()));
				requestParametersList.add(new BasicNameValuePair("accessToken",UserBasicInfo.getIxvetraAccessToken()));
				requestParametersList.add(new BasicNameValuePair("is_user","1"));
				
				return httpConnectRequest.makeHttpPostRequest(makeRequestForString, requestParametersList);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				
				if (result != null) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(result);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						JSONObject jsonObject2 = jsonArray.getJSONObject(0);
						String ok = jsonObject2.getString("ok");
						
						PullAndLoadDiscussionData discussionData = new PullAndLoadDiscussionData();
						discussionData.execute(true,false);
						
					} catch (JSONException e) {
						e.printStackTrace();
						
						// A malformed response starts BaseUrlAsyncTask instead of refreshing the
						// list.
						BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(myContext);
						baseUrlAsyncTask.execute();
					}

				}
			}

		}
		/**
		 * Deletes one post on the server by its update_id, then removes that position from the
		 * adapter's list. Because that list is the same object as the static list on the All tab,
		 * the cache shrinks too.
		 */
		public class DeletePost extends AsyncTask<String, String, String> {
			public int position;

			@Override
			protected String doInBackground(String... params) {
				position = Integer.parseInt(params[0]);
				SharedPreferences sharedPreferencesBaseUrl = myContext.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
		        String baseUrl = sharedPreferencesBaseUrl.getString("base_url", "");
				String makeRequestForString = baseUrl+"delete_update.php";
				List<NameValuePair> requestParametersList = new ArrayList<NameValuePair>();
				requestParametersList.add(new BasicNameValuePair("user_id",UserBasicInfo.getIxvetraUserId()));
				requestParametersList.add(new BasicNameValuePair("update_id",userUpdateInfoListForAdapter.get(position).getId()+""));
				requestParametersList.add(new BasicNameValuePair("access_token",UserBasicInfo.getIxvetraAccessToken()));
				requestParametersList.add(new BasicNameValuePair("delete","1"));
				
				Log.i(TAG, "request delete "+UserBasicInfo.getIxvetraUserId()+" "+ userUpdateInfoListForAdapter.get(position).getId());
				String response = httpConnectRequest.makeHttpPostRequest(makeRequestForString, requestParametersList);
				
				Log.i(TAG, "response delete"+response);
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);	
				if (result != null) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(result);
						String errorCode=jsonObject.getString("error");
						
						// Only an "error" value of "0" removes the row; any other value keeps it
						// and shows a failure toast.
						if (errorCode.equalsIgnoreCase("0")) {
							userUpdateInfoListForAdapter.remove(position);
							DiscussionListAdapter.this.notifyDataSetChanged();
						}
						else {
												Toast.makeText(myContext, "Unable to delete this post", Toast.LENGTH_SHORT).show();
											}
						
						
					} catch (JSONException e) {
						// A malformed response is shown raw in a toast, and BaseUrlAsyncTask is
						// started.
						Toast.makeText(myContext, "result"+result, Toast.LENGTH_SHORT).show();
						BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(myContext);
						baseUrlAsyncTask.execute();
						
						e.printStackTrace();
					}

				}
				else{
					// A null response changes no rows and only starts BaseUrlAsyncTask.
					BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(myContext);
					baseUrlAsyncTask.execute();
				}
		    }

		}

	}

	/**
	 * Holds one friend uid from the FQL result; setFriendsList compares it with each row's
	 * clientId.
	 */
	public class Friend{
			
			private String friendFbId;

			public String getFriendFbId() {
				return friendFbId;
			}

			public void setFriendFbId(String friendFbId) {
				this.friendFbId = friendFbId;
			}

			
			
		}

	/**
	 * Builds the share text from a fixed prefix plus the update id at this position in
	 * userUpdateInfoListForAdapter, then opens the system share chooser.
	 */
	public void shareLink(int position)
	{
		String shareMessage = "http://app.example/updates/"+userUpdateInfoListForAdapter.get(position).getId();
		
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
		startActivity(Intent.createChooser(sharingIntent,"Share via..."));
	}
	
	/**
	 * Opens ClientProfile_Ixvetra with the app's own client id, name, a fixed logo image and the
	 * stored profile_name.
	 */
	public void showProfile(int position)
	{
		Intent clientProfile = new Intent(this, ClientProfile_Ixvetra.class);
		clientProfile.putExtra("clientId", getResources().getString(R.string.Client_ID));
		clientProfile.putExtra("title", getResources().getString(R.string.app_name));
		clientProfile.putExtra("image", "http://www.app.example/images/logo_200/client.jpg");
		clientProfile.putExtra("profile_name",preferences.getString("profile_name", ""));
		
		startActivity(clientProfile);
	}
	
	/**
	 * Copies every field of the row at this position in userUpdateInfoListForAdapter into extras
	 * for ChatRoom. isGCMIntentTrue is false, which marks an open from the list rather than from a
	 * push message.
	 */
	public void joinChat(int position)
	{
		Intent makeChat = new Intent(DiscussionActivity.this, ChatRoom.class);
		makeChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		makeChat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		makeChat.putExtra("isGCMIntentTrue", false);
		makeChat.putExtra("id", userUpdateInfoListForAdapter.get(position).getId()+"");
		makeChat.putExtra("image", userUpdateInfoListForAdapter.get(position).getImage());
		makeChat.putExtra("date", userUpdateInfoListForAdapter.get(position).getDate());
		makeChat.putExtra("title", userUpdateInfoListForAdapter.get(position).getTitle());
		makeChat.putExtra("updatedSince", userUpdateInfoListForAdapter.get(position).getUpdatedSince());
		makeChat.putExtra("updateMessage", userUpdateInfoListForAdapter.get(position).getUpdateMessage());
		makeChat.putExtra("chatCount", userUpdateInfoListForAdapter.get(position).getChatCount());
		makeChat.putExtra("clientId", userUpdateInfoListForAdapter.get(position).getClientId());
		makeChat.putExtra("mobile", userUpdateInfoListForAdapter.get(position).getMobile());
		makeChat.putExtra("category", userUpdateInfoListForAdapter.get(position).getCategory());
		makeChat.putExtra("categoryName", userUpdateInfoListForAdapter.get(position).getCategoryName());
		makeChat.putExtra("isUser", userUpdateInfoListForAdapter.get(position).getIsUser());
		makeChat.putExtra("addr1", userUpdateInfoListForAdapter.get(position).getAddr1());
		makeChat.putExtra("addr2", userUpdateInfoListForAdapter.get(position).getAddr2());
		makeChat.putExtra("profile_name",userUpdateInfoListForAdapter.get(position).getProfile_name());
		
		
		startActivity(makeChat);
	}
	
	
	/**
	 * Shows the blocked-version dialog. "Update App" opens the store address from resources.
	 * Cancelling finishes this activity and starts SplashScreen with EXIT=true and CLEAR_TOP.
	 */
	public void showAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("Update App");
		builder.setCancelable(true);
		builder.setMessage("Your app version is deprecated.Please update your app.");
		
		builder.setPositiveButton("Update App", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
								intent.setData(Uri.parse(getResources().getString(R.string.play_store_url)));
								startActivity(intent);
							}
						});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	         @Override
	         public void onCancel(DialogInterface dialog) {
	        	 dialog.dismiss();
	        	 DiscussionActivity.this.finish();
				 Intent splashScreen = new Intent(DiscussionActivity.this.getApplicationContext(),SplashScreen.class);
				 splashScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 splashScreen.putExtra("EXIT", true);
				 startActivity(splashScreen);
	         }
	     });
				AlertDialog dialog = builder.create();
				dialog.show();
		
	}
	
	/**
	 * Opens a focusable full-screen popup that shows the uploaded image and the message. The
	 * popup's view references are stored in activity fields, and DownloadImageTask fills whichever
	 * popup was opened last.
	 */
	public void showPopupWindow(final int position, String url, String _UserUpdate) 
	{
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.zoom_image, (ViewGroup)findViewById(R.id.imgForEntireScreen));
		
		// Stored so that DownloadImageTask can set the message text once the image arrives.
		userUpdate = _UserUpdate;
		
		linearLayout = (LinearLayout) layout.findViewById(R.id.linearLayoutFor_ixvetraListRow);
		textSeprator = (TextView) layout.findViewById(R.id.txtSeperater_ForJoinChat);
		progressBar = (ProgressBar) layout.findViewById(R.id.progressbar);
		relativeLayoutForJoinChat = (RelativeLayout)layout.findViewById(R.id.relativeLayoutForJoinChat_ixvetraListRow);
		relativeLayoutForIxvetraListRow = (RelativeLayout)layout.findViewById(R.id.relativeLayoutForProfile_ixvetraListRow);
		relativeLayoutForShare = (RelativeLayout)layout.findViewById(R.id.relativeLayoutForShare_ixvetraListRow);
		
		urlImage = (ImageView)layout.findViewById(R.id.imgForEntireScreen);
		textUserUpdate = (TextView) layout.findViewById(R.id.txtUpdateMessage_ixvetraListRow);
		// The download starts before the popup is shown; onPostExecute then fills the image and
		// reveals the text and buttons.
		new DownloadImageTask().execute(url);
		
		TextView joinChatTextView = (TextView) layout
				.findViewById(R.id.txtJoinChat_ixvetraListRow);
		ImageView joinChatImageView = (ImageView) layout
				.findViewById(R.id.imgJoinChat_ixvetraListRow);
		joinChatTextView.setText("Let's Talk");
		// The popup is focusable and fills the parent in both dimensions; it is shown centred with
		// the dialog animation.
		imagePopupWindow = new PopupWindow(layout,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		imagePopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		imagePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		imagePopupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		// In the popup, Let's Talk opens the chat, Share shares the link, and the profile area
		// opens the profile, all for the same position.
		relativeLayoutForJoinChat.setOnClickListener(new OnClickListener() 
		{
		
			@Override
			public void onClick(View v) 
			{
				joinChat(position);
				
			}
		});
		
		relativeLayoutForShare.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				shareLink(position);
				
			}
		});
		relativeLayoutForIxvetraListRow.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				showProfile(position);
				
			}
		});
        imagePopupWindow.update();
        imagePopupWindow.setOutsideTouchable(false);
	}
	
	/**
	 * Shows the popup spinner, fetches the bitmap through the DownloadImage singleton on a worker
	 * thread, then fills the popup views. It relies on progressBar, urlImage and the other popup
	 * fields being set by showPopupWindow first.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
	{
	    @Override
	    protected void onPreExecute() 
	    {
	           super.onPreExecute();
	           progressBar.setVisibility(View.VISIBLE);
	    }
	
	    @Override
	    protected Bitmap doInBackground(String... urls) 
	    {
	    	DownloadImage downloadimage = DownloadImage.getDownloadImageInstance();
	        return downloadimage.getBitmap(urls[0]);
	    }
	
	    @Override
	    protected void onPostExecute(Bitmap result) {
	           progressBar.setVisibility(View.INVISIBLE);
	        // A null bitmap shows the icon_background drawable instead of an image.
	        if(result != null)
	        {
	               urlImage.setImageBitmap(result);
	        }
	        else
	        {
	               urlImage.setBackgroundResource(R.drawable.icon_background);
	        }
	            // After loading, the message and the Let's Talk area are revealed, while the
	            // profile and share areas are hidden even though listeners are attached to them.
	            textUserUpdate.setVisibility(View.VISIBLE);
	        textUserUpdate.setText(userUpdate);
	        linearLayout.setVisibility(View.VISIBLE);
	        textSeprator.setVisibility(View.VISIBLE);
	        relativeLayoutForJoinChat.setVisibility(View.VISIBLE);
	        relativeLayoutForIxvetraListRow.setVisibility(View.GONE);
	        relativeLayoutForShare.setVisibility(View.GONE);
	    }
	}
}
