/*
 * Runs a chat room for one update: it shows the update's header and its chats, posts the user's
 * messages, and polls the server for new and deleted chats. onResume takes the update id from the
 * launching intent or, for a notification launch, from SharedPreferences, and then starts
 * GetChatHistory. Each GetChatHistory run merges its batch into the shared Constant.chatInfoList,
 * redraws through showChat and schedules the next run through UpdateChatView. A sent message is
 * drawn at once by postSingleChat and confirmed or marked failed by PostComment, which finds it by
 * its index in that shared list. The lifecycle callbacks cancel the poll timer so no poll outlives
 * the screen.
 */
package ixvetra.android.kingtattoo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.kingtattoo.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.ChatInfo;
import ixvetra.android.kingtattoo.model.UserBasicInfo;
import ixvetra.android.kingtattoo.model.UserUpdateInfo;
import ixvetra.android.kingtattoo.networkInfo.CheckNetworkStatus;
import ixvetra.android.kingtattoo.networkInfo.HttpConnectRequest;

/**
 * Activity and click handler for every tappable view it registers; the shared chat list lives in
 * Constant, so this class and AgreeDialog both read and change the same entries.
 */
public class ChatRoom extends SherlockFragmentActivity implements
		View.OnClickListener {
	private String TAG = "ChatRoom";

	private TextView txtTitle, txtUpdateMessage;
	private ImageView imgUserProfileChatRoom;
	private EditText etSendComment;
	private Button btnSend;
	private RelativeLayout relativeLayout_ChatRoomUser;

	/**
	 * id is the update id sent as update_id on every request; the other strings describe the
	 * update and are filled from the intent, from update_details in the history response, or from
	 * saved state.
	 */
	private String id = null, image, title, clientId, date, updatedMessage,
			isUser, updateSince, mobile, category, categoryName, profile_name,
			addr1, addr2;
	/**
	 * CHAT_HISTORY_COUNTER at 0 means the next history batch replaces Constant.chatInfoList, and
	 * at 1 or more that it is merged in; SHOW_DIALOG at 0 means the next GetChatHistory shows the
	 * progress dialog and resets the shared list.
	 */
	private int chatCount, CHAT_HISTORY_COUNTER = 0, SHOW_DIALOG = 0;
	private SharedPreferences preferences, sharedPreferencesVersion;
	private String chatIdFromNotification = null;
	private LinearLayout linearLayoutForChat;
	private SlidingMenu slidingMenu;
	private TableRow rowShare, rowInviteFriend;
	private HttpConnectRequest httpConnectRequest;
	private LayoutInflater layoutInflater;
	private EasyTracker easyTracker;
	private Context myContext;
	private File cacheDir;
	private CheckNetworkStatus networkStatus;
	/**
	 * One-shot timer for the next poll; it is set to null after it is cancelled so that the null
	 * checks in the lifecycle callbacks skip it.
	 */
	private Timer timer;
	/** True from onPause to onResume; a history run that completes then schedules no next poll. */
	private boolean isPaused = false;
	private ProgressDialog dialog;
	/**
	 * Chats parsed from the latest history response, before they are merged into
	 * Constant.chatInfoList.
	 */
	private ArrayList<ChatInfo> chatInfosList;
	/**
	 * True when the screen was opened from a push notification; it selects where the update id
	 * comes from and adds notiflag=1 to history requests.
	 */
	private boolean isGCMIntentTrue = false;
	private ScrollView scrollView;
	/**
	 * Facebook permission that postOnFacbook requests when the active session lacks it.
	 */
	private final static List<String> PERMISSIONS = Arrays
			.asList("publish_actions");
	private ActionBar actionBar;
	private int myChatCount = 0;
	private Typeface helvetica, helvitica_Lt;
	private IxvetraFunctions ixvetraFunctions;

	/**
	 * Sets up the action bar, the views and the helper singletons, and leaves the loading of data
	 * to onResume so that it runs again each time the screen returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_room);
		myContext = this;

		// Both typefaces must be loaded before setupUI, which applies them to the header views.
		helvetica = Typeface.createFromAsset(getAssets(),
				"helvetica_normal.ttf");

		helvitica_Lt = Typeface.createFromAsset(getAssets(),
				"helvetica_light.otf");

		easyTracker = EasyTracker.getInstance(this);

		actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.ixvetra_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.dark_title)));
		actionBar.setDisplayShowTitleEnabled(false);
		View customView = LayoutInflater.from(this).inflate(
				R.layout.title_sharlocak_action_bar, null);
		TextView titleTV = (TextView) customView
				.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(helvetica);
		titleTV.setText("CHAT ROOM");
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		sharedPreferencesVersion = getSharedPreferences("versionCodes", Context.MODE_PRIVATE);
		setupUI();

		networkStatus = CheckNetworkStatus
				.getInstanceCheckNetworkStatus(myContext);
		httpConnectRequest = HttpConnectRequest
				.getInstanceOfHttpConnectRequest(myContext);
		layoutInflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cacheDir = StorageUtils.getOwnCacheDirectory(myContext,
				myContext.getPackageName());
		ixvetraFunctions = IxvetraFunctions
				.getInstanceOfIxvetraFunctions(myContext);

		// With neither a user id nor an access token the user is treated as logged out and sent to
		// the login activity; onResume then skips the history request because the same check
		// fails.
		if (TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())
				&& TextUtils
						.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
			Intent loginIntent = new Intent(this, IxvetraFragementActivity.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(loginIntent);
			// A new IxvetraFragementActivity object is built only to hand this activity to it
			// through setActivty.
			IxvetraFragementActivity ixvetraFragementActivity = new IxvetraFragementActivity();
			ixvetraFragementActivity.setActivty(ChatRoom.this);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	}

	/** Method to setup UI */
	private void setupUI() {
		// Binds the header and chat views; the send button and the header row both route their
		// taps to onClick.
		imgUserProfileChatRoom = (ImageView) findViewById(R.id.imgUserProfile_ChatRoom);
		txtTitle = (TextView) findViewById(R.id.txtTitle_ChatRoom);
		txtUpdateMessage = (TextView) findViewById(R.id.txtUpdateMsg_ChatRoom);

		txtTitle.setTypeface(helvetica);
		txtUpdateMessage.setTypeface(helvitica_Lt);

		etSendComment = (EditText) findViewById(R.id.etSendComment_ChatRoom);
		btnSend = (Button) findViewById(R.id.btnSend_ChatRoom);
		linearLayoutForChat = (LinearLayout) findViewById(R.id.linearLayoutForAddingChat);
		relativeLayout_ChatRoomUser = (RelativeLayout) findViewById(R.id.relativeLayout_ChatRoomUser);
		scrollView = (ScrollView) findViewById(R.id.scrollView_ChatRoom);
		btnSend.setOnClickListener(this);
		relativeLayout_ChatRoomUser.setOnClickListener(this);
	}

	// Adds the share item to the action bar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 2 is what onMenuItemSelected matches to start the share chooser.
		menu.add(Menu.NONE, 2, 1, "Share")
				.setIcon(R.drawable.social_share)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		return super.onCreateOptionsMenu(menu);
	}

	// Handle event of Menu like up-button
	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {

		// Going up also clears the stored last-chat date, so the next chat room opened starts with
		// a full fetch rather than a poll.
		switch (item.getItemId()) {
		case android.R.id.home:
			if (timer != null) {
				timer.cancel();
			}
			Constant.setLastUpdateChat(null);
			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	// Handles the share and home menu items
	@Override
	public boolean onMenuItemSelected(int featureId,
			com.actionbarsherlock.view.MenuItem item) {

		// Both the share item and the home item are handled here, and true is returned for every
		// item, so selection never goes on to the superclass.
		switch (item.getItemId()) {
		case 2:

			// Code to share the app link with friends
			if (networkStatus.isNetworkAvailable()) {
				// Shares the store link from resources as plain text; without a network only a
				// toast is shown.
				String shareMessage = getResources().getString(
						R.string.play_store_url);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, shareMessage);
				startActivity(Intent.createChooser(share, "Share via..."));
			} else {
				Toast.makeText(myContext, "Please check your network.",
						Toast.LENGTH_LONG).show();
			}

			break;

		case android.R.id.home:
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			finish();
			break;

		default:
			break;
		}
		return true;
	}

	// This method will called at start of activity
	@Override
	public void onStart() {
		// Starts the analytics session that onStop ends.
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * Cancels the pending poll after the activity starts to finish, so no further history request
	 * is scheduled.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	// Method called when activity is come in foreground
	@Override
	public void onResume() {
		// A stored restricted version at or above the current app version marks this build as
		// deprecated, and the update dialog is shown; any exception from showing it is ignored.
		super.onResume();
		isPaused = false;

		if (sharedPreferencesVersion.getInt("restricted", 0) >= IxvetraFunctions
				.getCurrentVersion()) {
			try {
				showAlert();
			} catch (Exception e) {
			}
		}

		// Nothing is loaded without a network; the toast is the only result and no poll is
		// scheduled.
		if (networkStatus.isNetworkAvailable()) {

			Intent intent = getIntent();
			Log.i(TAG, "GCMINtent: " + intent);
			if (intent != null) {
				// The notification flag is read from the intent's extras; a launch without it
				// counts as a normal launch.
				isGCMIntentTrue = intent.getExtras().getBoolean(
						"isGCMIntentTrue", false);
				Log.i(TAG, "Intent for GCMINtent: " + isGCMIntentTrue);
			}
			if (isGCMIntentTrue) {
				// A notification launch resets GCMIntentService.idNotification to 0 and reads the
				// update id and chat id that were stored under the package-named preferences, with
				// " " and "0" as defaults.
				GCMIntentService.idNotification = 0;
				preferences = getSharedPreferences(myContext.getPackageName(),
						Context.MODE_PRIVATE);
				id = preferences.getString("updateId", " ");
				chatIdFromNotification = preferences.getString("chatid", "0");
				Log.i(TAG, "Intent Data for GCMINtent:" + id + "-"
						+ chatIdFromNotification);
			} else {
				// A normal launch copies the update details from the intent extras instead.
				getChatInfo();
			}

			if (!TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())
					&& !TextUtils.isEmpty(UserBasicInfo
							.getIxvetraAccessToken())) {
				// The history task is started only for a logged-in user; it shows the progress
				// dialog only on the first run.
				new GetChatHistory().execute();
			}
		} else {
			Toast.makeText(myContext, "Please check your network.",
					Toast.LENGTH_LONG).show();
		}
	}

	// Method called when activity go behind
	@Override
	public void onPause() {
		// Dismisses the progress dialog so it does not outlive the window, and stops polling while
		// the screen is hidden.
		super.onPause();
		isPaused = true;
		if (dialog != null) {
			dialog.dismiss();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onStop() {

		super.onStop();

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// The reminder notification time is refreshed each time the screen stops.
		ixvetraFunctions.getReminderNotifTime();

		EasyTracker.getInstance(this).activityStop(this);
	}

	/** Resets the chat state when a new intent (e.g. from a notification) arrives */
	@Override
	protected void onNewIntent(Intent intent) {
		// Storing the new intent lets onResume read its extras; resetting the counter and clearing
		// the shared list and last-chat date makes the next history response replace the list.
		super.onNewIntent(intent);
		setIntent(intent);
		CHAT_HISTORY_COUNTER = 0;
		Constant.chatInfoList.clear();
		Constant.setLastUpdateChat(null);
	}

	/**
	 * Saves the notification flag and the update header fields so onRestoreInstanceState can
	 * restore them.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("isGCMIntentTrue", isGCMIntentTrue);
		outState.putString("id", id);
		outState.putString("image", image);
		outState.putString("title", title);
		outState.putString("updatedMessage", updatedMessage);
		outState.putString("isUser", isUser);
	}

	/**
	 * Saved fields are put back only while Constant.arrayListWhatsUp still holds entries;
	 * otherwise the values from onResume are kept.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			if (Constant.arrayListWhatsUp.size() > 0) {

				id = savedInstanceState.getString("id", null);
				image = savedInstanceState.getString("image", null);
				updatedMessage = savedInstanceState.getString("updatedMessage",
						null);
				title = savedInstanceState.getString("title", null);
				clientId = savedInstanceState.getString("clientId", null);
				isUser = savedInstanceState.getString("isUser", null);
				isGCMIntentTrue = savedInstanceState
						.getBoolean("isGCMIntentTrue");

			}
		}
	}

	/**
	 * Request code 1 is the AgreeDialog started from a chat row; on return the notification flag
	 * is cleared and all rows are redrawn from Constant.chatInfoList, so any change made to the
	 * shared list while the dialog was open shows up.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {

			isGCMIntentTrue = false;
			chatInfosList = Constant.chatInfoList;

			linearLayoutForChat.removeAllViews();
			showChat();
		}
	}

	/**
	 * Routes taps by comparing the view reference with each registered field.
	 */
	@Override
	public void onClick(View v) {

		if (v == btnSend) {

			// A message made only of whitespace is refused with a toast and nothing is sent.
			String getComment = etSendComment.getText().toString();

			if (TextUtils.isEmpty(getComment.trim())) {
				Toast.makeText(myContext, "Please enter text message.",
						Toast.LENGTH_LONG).show();
			} else {
				if (networkStatus.isNetworkAvailable()) {

					// for tracking google analytics data
					trackAction("Chat Room", "chat_send_click");

					// The current list size is the index the new chat will take; for example, with
					// 3 chats postSingleChat gets 4 for its tag and appends at index 3, and
					// PostComment gets "3" to update that same entry later.
					int position = Constant.chatInfoList.size();
					postSingleChat(getComment, position + 1);
					// The input is cleared before the post completes; a failed send is kept in the
					// list and shown as a failure row.
					etSendComment.setText("");
					new PostComment().execute(getComment,
							Integer.toString(position));
				} else {
					Toast.makeText(myContext, "Please check your network.",
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (v == relativeLayout_ChatRoomUser) {
			// Tapping the header only cancels the pending poll; the history request is not
			// restarted here.
			if (timer != null) {
				timer.cancel();
			}
		} else if (v == rowInviteFriend) {
			if (networkStatus.isNetworkAvailable()) {
				inviteFriend();
			} else {
				Toast.makeText(myContext, "Please check internet connection.",
						Toast.LENGTH_LONG).show();
			}
		} else if (v == rowShare) {

			// Code to share the update with friends
			if (networkStatus.isNetworkAvailable()) {
				// Shares the update's link built from the current update id.
				String shareMessage = "http://host.example/updates/" + id;
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, shareMessage);
				startActivity(Intent.createChooser(share, "Share via..."));
			} else {
				Toast.makeText(myContext, "Please check internet connection.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Adds the prefix "a_" to every field; for example ("Chat Room", "chat_send_click") is sent as
	 * category "a_Chat Room", action "a_chat_send_click", label "a_" plus the app name, and value
	 * 0.
	 */
	public void trackAction(String category, String action) {
		String eventCategory = "a_" + category;
		String eventAction = "a_" + action;
		String label = "a_" + getResources().getString(R.string.app_name);
		easyTracker.send(MapBuilder.createEvent(eventCategory, eventAction,
				label, 0L).build());
	}

	/** Method to get value from intent */
	private void getChatInfo() {

		// Copies the update's details from the extras; missing string extras leave null and
		// chatCount defaults to 0, which addToMyChat later raises by one.
		Intent intent = getIntent();

		if (intent != null) {

			id = intent.getStringExtra("id");
			image = intent.getStringExtra("image");
			date = intent.getStringExtra("date");
			title = intent.getStringExtra("title");
			updateSince = intent.getStringExtra("updatedSince");
			updatedMessage = intent.getStringExtra("updateMessage");
			chatCount = intent.getIntExtra("chatCount", 0);
			clientId = intent.getStringExtra("clientId");
			mobile = intent.getStringExtra("mobile");
			category = intent.getStringExtra("category");
			categoryName = intent.getStringExtra("categoryName");
			isUser = intent.getStringExtra("isUser");
			addr1 = intent.getStringExtra("addr1");
			addr2 = intent.getStringExtra("addr2");
			profile_name = intent.getStringExtra("profile_name");
			Log.i("id", "id " + id + " " + clientId + "  " + title + " "
					+ image);

		} else {
			if (TextUtils.isEmpty(id)) {
				if (TextUtils.isEmpty(title)) {

				}
			}
		}
	}

	/** Method to show view of ChatRoom */
	private void setChatView() {

		// Only the profile image needs the image loader; title and message are set only when
		// non-null, so a null field leaves the previous text.
		if (image != null) {
			File cacheDir = StorageUtils.getOwnCacheDirectory(myContext,
					myContext.getPackageName());
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The loader caches on disc without limit in the app's own cache directory and names
			// the files by hash code.
			ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
					myContext)
					.discCache(new UnlimitedDiscCache(cacheDir))
					.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
					.enableLogging().build();
			imageLoader.init(imageLoaderConfiguration);

			// The stub icon shows until the download finishes; RGB_565 with EXACTLY scaling
			// decodes a smaller bitmap for the header.
			DisplayImageOptions displayImageOption = new DisplayImageOptions.Builder()
					.cacheInMemory().cacheOnDisc().showStubImage(R.drawable.profile_icon)
					.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			imageLoader.displayImage(image, imgUserProfileChatRoom,
					displayImageOption);
		}

		if (title != null) {
			txtTitle.setText(title);
		}

		if (updatedMessage != null) {
			txtUpdateMessage.setText(updatedMessage);
		}
	}

	/** Method to invite friend from facebook */
	private void inviteFriend() {
		// Opens the Facebook request dialog for the active session and reports the chosen friends
		// to the server through InviteFriends.
		Bundle params = new Bundle();
		params.putString("message", "Message from Sample App.");

		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this,
				Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {

						// values is null when the dialog ends without a result, and nothing is
						// done then.
						if (values != null) {
							String requestId = values.getString("request");
							ArrayList<String> friendsId = new ArrayList<String>();
							String to = null;
							int i = 0;
							// Reads to[0], to[1] and so on until a key is missing; the do-while
							// runs once more for the null key, which isEmpty keeps out of the
							// list.
							do {
								to = values.getString("to[" + i + "]");
								if (!TextUtils.isEmpty(to)) {
									friendsId.add(to);
								}
								i++;
							} while (to != null);

							// A missing request id means the user cancelled; friends are sent only
							// when there is a request id and at least one friend.
							if (requestId != null) {

								if (friendsId.size() > 0) {
									String requestedFriends = "";
									// Joins each friend as requestId_friendId with commas between;
									// for request R and friends A and B the result is R_A,R_B,
									// with no trailing comma.
									for (int j = 0; j < friendsId.size(); j++) {
										if (j == (friendsId.size() - 1)) {
											requestedFriends = requestedFriends
													.concat(requestId + "_"
															+ friendsId.get(j));

										} else {
											requestedFriends = requestedFriends
													.concat(requestId + "_"
															+ friendsId.get(j)
															+ ",");
										}
									}
									new InviteFriends().execute(requestedFriends);
								}
								Toast toast = Toast.makeText(ChatRoom.this,
										"Request sent", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

							} else {
								Toast toast = Toast.makeText(ChatRoom.this,
										"Request cancelled", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					}
				}).build();

		requestsDialog.show();
	}

	/** This method shows the list of Chat. */

	private void showChat() {
		// Rebuilds every row from Constant.chatInfoList; each row's tag is its list index, which
		// the click handlers use to find the entry.
		linearLayoutForChat.removeAllViews();

		for (int i = 0; i < Constant.chatInfoList.size(); i++) {

			// The user's own chats use the bubble layout, split on isChatPosted into a normal
			// bubble and a failure row; chats by others use the row with name, score and photo.
			if (Constant.chatInfoList.get(i).getfId()
					.equals(UserBasicInfo.getIxvetraUserId())) {
				if (Constant.chatInfoList.get(i).isChatPosted()) {
					myChatCount++;
					View inflatedBubbleChatMe = layoutInflater.inflate(
							R.layout.chat_view_row_me, null);
					inflatedBubbleChatMe.setTag(i);
					final TextView txtChat = (TextView) inflatedBubbleChatMe
							.findViewById(R.id.txtChat_ChatViewRowMe);
					txtChat.setText(Constant.chatInfoList.get(i).getChatMsg());
					// Tapping one's own bubble cancels the poll and opens AgreeDialog with all
					// fields of the entry; the result returns to onActivityResult under request
					// code 1.
					inflatedBubbleChatMe.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int position = (Integer) v.getTag();
							if (timer != null) {
								timer.cancel();
							}
							if (Constant.chatInfoList.get(position).getfId()
									.equalsIgnoreCase(UserBasicInfo
											.getIxvetraUserId())) {

								// for tracking google analytics data
								trackAction("Chat Room", "chat_delete_click");

								Intent intentAgree = new Intent(ChatRoom.this,
										AgreeDialog.class);
								intentAgree.putExtra("position",
										String.valueOf(position));
								intentAgree.putExtra("askClientId", clientId);
								intentAgree.putExtra("id",
										Constant.chatInfoList.get(position)
												.getId());
								intentAgree.putExtra("cId",
										Constant.chatInfoList.get(position)
												.getcId());
								intentAgree.putExtra("fId",
										Constant.chatInfoList.get(position)
												.getfId());
								intentAgree
										.putExtra(
												"isUser",
												Constant.chatInfoList.get(
														position).getIsUser());
								intentAgree
										.putExtra(
												"logo",
												Constant.chatInfoList.get(
														position).getLogo());
								intentAgree.putExtra("date",
										Constant.chatInfoList.get(position)
												.getDate());
								intentAgree.putExtra("name",
										Constant.chatInfoList.get(position)
												.getName());
								intentAgree.putExtra("chatMsg",
										Constant.chatInfoList.get(position)
												.getChatMsg());
								intentAgree
										.putExtra(
												"agreedBy",
												Constant.chatInfoList.get(
														position).getAgreedBy());
								intentAgree
										.putExtra(
												"agreedById",
												Constant.chatInfoList.get(
														position).getAgreedByIds());
								intentAgree
										.putExtra(
												"agreedByScore",
												Constant.chatInfoList.get(
														position)
														.getAgreedByScores());
								intentAgree
										.putExtra(
												"agreedByThumb",
												Constant.chatInfoList.get(
														position)
														.getAgreedByThumb());
								startActivityForResult(intentAgree, 1);
							}
						}
					});
					linearLayoutForChat.addView(inflatedBubbleChatMe);

				} else {
					View view = layoutInflater.inflate(
							R.layout.chat_view_row_failure, null);
					view.setTag(i);
					final TextView txtChat = (TextView) view
							.findViewById(R.id.txtChat_ChatViewRowFailure);
					txtChat.setText(Constant.chatInfoList.get(i).getChatMsg());

					// The index is captured as final so the retry dialog can post to the same list
					// entry.
					final int position = i;
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String msg = txtChat.getText().toString();
							showErrorMsg(position, msg);
						}
					});

					linearLayoutForChat.addView(view);
				}

			} else {
				View view = layoutInflater
						.inflate(R.layout.chat_view_row, null);
				view.setTag(i);
				ImageView imgUserProfile = (ImageView) view
						.findViewById(R.id.imgProfile_chatViewRow);
				TextView txtChat = (TextView) view
						.findViewById(R.id.txtChat_ChatViewRow);
				TextView txtUserName = (TextView) view
						.findViewById(R.id.txtUserName_ChatViewRow);
				TextView txtUserScore = (TextView) view
						.findViewById(R.id.txtUserScore_ChatViewRow);
				RelativeLayout layout = (RelativeLayout) view
						.findViewById(R.id.imgScore_chatViewRow);

				txtChat.setText(Constant.chatInfoList.get(i).getChatMsg());
				String name = Constant.chatInfoList.get(i).getName();
				txtUserName.setText(name);

				txtUserScore.setText(Constant.chatInfoList.get(i)
						.getChatOwnerScore());

				// The loader is configured again for each row from the shared cache directory; the
				// rounded displayer with radius 10 draws the round-cornered photo.
				ImageLoader imageLoader = ImageLoader.getInstance();
				ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
						myContext)
						.discCache(new UnlimitedDiscCache(cacheDir))
						.discCacheFileNameGenerator(
								new HashCodeFileNameGenerator()).enableLogging()
						.build();
				imageLoader.init(imageLoaderConfiguration);

				DisplayImageOptions displayImageOption = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.profile_icon).cacheInMemory()
						.cacheOnDisc()
						.displayer(new RoundedBitmapDisplayer(10)).build();
				String url = Constant.chatInfoList.get(i).getLogo();
				imageLoader.displayImage(url, imgUserProfile, displayImageOption);
				// The tap handler opens AgreeDialog on another user's chat, whose fId differs from the
				// current user id, ignoring case.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						if (timer != null) {
							timer.cancel();
						}

						if (!Constant.chatInfoList.get(position).getfId()
								.equalsIgnoreCase(UserBasicInfo
										.getIxvetraUserId())) {
							Intent intentAgree = new Intent(ChatRoom.this,
									AgreeDialog.class);
							intentAgree.putExtra("position",
									String.valueOf(position));
							intentAgree.putExtra("askClientId", clientId);
							intentAgree.putExtra("id",
									Constant.chatInfoList.get(position).getId());
							intentAgree.putExtra("cId", Constant.chatInfoList
									.get(position).getcId());
							intentAgree
									.putExtra("fId", Constant.chatInfoList.get(
											position).getfId());
							intentAgree.putExtra("isUser",
									Constant.chatInfoList.get(position)
											.getIsUser());
							intentAgree.putExtra("logo",
									Constant.chatInfoList.get(position)
											.getLogo());
							intentAgree.putExtra("date",
									Constant.chatInfoList.get(position)
											.getDate());
							intentAgree.putExtra("name",
									Constant.chatInfoList.get(position)
											.getName());
							intentAgree.putExtra("chatMsg",
									Constant.chatInfoList.get(position)
											.getChatMsg());
							intentAgree
									.putExtra(
											"agreedBy",
											Constant.chatInfoList.get(position)
													.getAgreedBy());
							intentAgree.putExtra(
									"agreedById",
									Constant.chatInfoList.get(position)
											.getAgreedByIds());
							intentAgree.putExtra(
									"agreedByScore",
									Constant.chatInfoList.get(position)
											.getAgreedByScores());
							intentAgree.putExtra(
									"agreedByThumb",
									Constant.chatInfoList.get(position)
											.getAgreedByThumb());
							startActivityForResult(intentAgree, 1);
						}
					}
				});
				linearLayoutForChat.addView(view);
			}
		}
		// Scrolling is posted to the view's queue so it runs after the new rows are laid out and
		// getBottom is final.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, linearLayoutForChat.getBottom());
			}
		});
	}

	/**
	 * Retry starts PostComment again for the same index and text; Cancel removes the entry from
	 * the shared list and redraws, which shifts the index of every later chat down by one.
	 */
	protected void showErrorMsg(final int position, final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		builder.setTitle("Error");

		builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new PostComment().execute(msg, Integer.toString(position));
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Constant.chatInfoList.remove(position);
				dialog.dismiss();
				showChat();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/** This method is called when user post any chat */

	private void postSingleChat(String msg, int position) {

		// Draws the user's message at once and appends a matching entry to the shared list before
		// the server replies; position is one past the list index the entry will get.
		View inflatedBubbleChatMe = layoutInflater.inflate(
				R.layout.chat_view_row_me, null);
		TextView txtChat = (TextView) inflatedBubbleChatMe
				.findViewById(R.id.txtChat_ChatViewRowMe);
		txtChat.setText(msg);
		inflatedBubbleChatMe.setTag(position);

		ChatInfo chatInfo = new ChatInfo();
		chatInfo.setId(id);
		// cId holds the one-based position until PostComment stores the insert_id from the server.
		chatInfo.setcId(Integer.toString(position));
		chatInfo.setfId(UserBasicInfo.getIxvetraUserId());
		chatInfo.setIsUser(isUser);
		chatInfo.setChatOwnerScore(UserBasicInfo.getUserScore());
		chatInfo.setDate(date);
		chatInfo.setName(UserBasicInfo.getFbUserName());
		chatInfo.setChatMsg(msg);
		// The entry starts as posted; PostComment sets it to false when the server reports an
		// error.
		chatInfo.setChatPosted(true);

		// Raising the counter from 0 makes the next history response merge into the list rather
		// than replace it, so the unsent message is not wiped by the first fetch.
		if (CHAT_HISTORY_COUNTER == 0) {
			CHAT_HISTORY_COUNTER++;
		}

		Constant.chatInfoList.add(chatInfo);

		inflatedBubbleChatMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timer != null) {
					timer.cancel();
				}

				// The tag is one past the index of the chat in the list
				int position = (Integer) v.getTag();
				// Subtracting one from the tag gives the list index of this entry.
				if (Constant.chatInfoList.get(position - 1).getfId()
						.equalsIgnoreCase(UserBasicInfo.getIxvetraUserId())) {
					Intent intentAgree = new Intent(ChatRoom.this,
							AgreeDialog.class);
					intentAgree.putExtra("position", String.valueOf(position - 1));
					intentAgree.putExtra("askClientId", clientId);
					intentAgree.putExtra("id", Constant.chatInfoList.get(
							position - 1).getId());
					intentAgree.putExtra("cId", Constant.chatInfoList.get(
							position - 1).getcId());
					intentAgree.putExtra("fId", Constant.chatInfoList.get(
							position - 1).getfId());
					intentAgree.putExtra("isUser", Constant.chatInfoList.get(
							position - 1).getIsUser());
					intentAgree.putExtra("logo", Constant.chatInfoList.get(
							position - 1).getLogo());
					intentAgree.putExtra("date", Constant.chatInfoList.get(
							position - 1).getDate());
					intentAgree.putExtra("name", Constant.chatInfoList.get(
							position - 1).getName());
					intentAgree.putExtra("chatMsg", Constant.chatInfoList.get(
							position - 1).getChatMsg());
					intentAgree.putExtra("agreedBy", Constant.chatInfoList.get(
							position - 1).getAgreedBy());
					intentAgree.putExtra("agreedById", Constant.chatInfoList.get(
							position - 1).getAgreedByIds());
					intentAgree.putExtra("agreedByScore",
							Constant.chatInfoList.get(position - 1)
									.getAgreedByScores());
					intentAgree.putExtra("agreedByThumb",
							Constant.chatInfoList.get(position - 1)
									.getAgreedByThumb());
					startActivityForResult(intentAgree, 1);
				}
			}
		});

		myChatCount++;
		linearLayoutForChat.addView(inflatedBubbleChatMe);

		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, linearLayoutForChat.getBottom());
			}
		});
	}

	/**
	 * Fetches the chat history from the server; rescheduled to poll for new
	 * chats after each run.
	 * */
	public class GetChatHistory extends AsyncTask<String, String, String> {

		/**
		 * The first run after the activity is created shows a cancelable spinner and empties the
		 * shared list and last-chat date so the request is a full fetch; later runs poll silently.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (SHOW_DIALOG == 0) {
				dialog = new ProgressDialog(myContext);
				dialog.setMessage("Please wait...");
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setCancelable(true);
				dialog.show();
				Constant.chatInfoList.clear();
				Constant.setLastUpdateChat(null);
				SHOW_DIALOG++;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// The base URL comes from the BaseUrlPreference store; when it is missing the empty
			// default leaves only the script name.
			SharedPreferences sharedPreferences = myContext.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
			String baseUrl = sharedPreferences.getString("base_url", "");
			String basicURL = baseUrl + "fetch_chat.php";

			// A stored last-chat date turns the request into a poll from that date; with none,
			// fetch_type fetch asks for the whole history.
			String lastChat = Constant.getLastUpdateChat();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("access_token",
					UserBasicInfo.getIxvetraAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("user_id",
					UserBasicInfo.getIxvetraUserId()));
			nameValuePairs.add(new BasicNameValuePair("update_id", id));
			nameValuePairs.add(new BasicNameValuePair("custom_app_id",getResources().getString(R.string.Client_ID)));

			if (!TextUtils.isEmpty(lastChat)) {
				// notiflag=1 is added in both modes when the screen was opened from a
				// notification.
				if (isGCMIntentTrue) {
					nameValuePairs.add(new BasicNameValuePair("last_fetch",
							lastChat));
					nameValuePairs.add(new BasicNameValuePair("notiflag", "1"));
					nameValuePairs.add(new BasicNameValuePair("fetch_type",
							"poll"));
				} else {
					nameValuePairs.add(new BasicNameValuePair("last_fetch",
							lastChat));
					nameValuePairs.add(new BasicNameValuePair("fetch_type",
							"poll"));
					Log.i(TAG,
							"Request parametr Lastchat if GCMIntentTrue is false :-"
									+ lastChat);
				}
			} else {
				if (isGCMIntentTrue) {
					nameValuePairs.add(new BasicNameValuePair("fetch_type",
							"fetch"));
					nameValuePairs.add(new BasicNameValuePair("notiflag", "1"));
				} else {
					nameValuePairs.add(new BasicNameValuePair("fetch_type",
							"fetch"));
				}
			}

			httpConnectRequest = HttpConnectRequest
					.getInstanceOfHttpConnectRequest(myContext);
			Log.i(TAG, "Parameter of ChatRoom-"+"fbUserid-"+UserBasicInfo.getIxvetraUserId()+"chId-"+id+"lastchat-"+"1");
			String result = httpConnectRequest.makeHttpPostRequest(basicURL,
					nameValuePairs);
			Log.i(TAG, "Response of ChatRoom-" + result);
			return result;
		}

		/**
		 * Parses the response, merges new chats into the shared list, removes deleted ones,
		 * redraws when anything changed, and schedules the next poll in 30 seconds unless the
		 * screen has paused meanwhile.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			ArrayList<String> deletedChatsList = new ArrayList<String>();

			if (result != null) {

				ArrayList<ChatInfo> parsedChats = new ArrayList<ChatInfo>();
				ArrayList<ChatInfo> arrayListAbuse = new ArrayList<ChatInfo>();
				chatInfosList = new ArrayList<ChatInfo>();
				int error;
				try {

					JSONObject mainJSONObject = new JSONObject(result);
					// error 0 carries the update and its chats, and error 1 carries an error_msg;
					// any other value leaves the lists empty.
					error = mainJSONObject.getInt("error");

					if (error == 0) {

						// Any failure while reading update_details, including a missing key, is
						// taken as the update having been deleted; the alert's OK closes the
						// screen.
						try {
							mainJSONObject = new JSONObject(result);
							JSONArray jsonArray = mainJSONObject.getJSONArray("update_details");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject updateJSON = jsonArray.getJSONObject(i);
									// Every element overwrites the same header fields, so the last
									// element of update_details is what the header shows.
									image = updateJSON.getString("profile_picture");
									updatedMessage = updateJSON.getString("msg");
									title = updateJSON.getString("name");
									clientId = updateJSON.getString("user_id");
									profile_name = updateJSON.getString("profile_name");
									isUser = "";
									setChatView();
								}
							}

						} catch (Exception e) {
							try {
								AlertDialog alert = new AlertDialog.Builder(ChatRoom.this).create();
								alert.setTitle(getResources().getString(R.string.app_name));
								alert.setMessage("This update is deleted by Update owner.");
								alert.setCancelMessage(null);
								alert.setButton("OK",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								});
								alert.show();
							} catch (Exception ex) {
							}
						}

						// The data array is read when the response has that key; each element
						// becomes a ChatInfo marked as posted and given the current isUser value.
						if (mainJSONObject.has("data")) {
							JSONArray jArray = new JSONObject(result) .getJSONArray("data");
							for (int i = 0; i < jArray.length(); i++) {
								ChatInfo chatInfo = new ChatInfo();
								JSONObject chatRoomJSONResponse = jArray.getJSONObject(i);
								String cId = chatRoomJSONResponse.getString("id");
								String fId = chatRoomJSONResponse.getString("user_id");
								String logo = chatRoomJSONResponse.getString("profile_picture");
								String date = chatRoomJSONResponse.getString("chat_date");
								String name = chatRoomJSONResponse.getString("name");
								String chat = chatRoomJSONResponse.getString("msg");
								
								chatInfo.setcId(cId);
								chatInfo.setfId(fId);
								chatInfo.setIsUser(isUser);
								chatInfo.setLogo(logo);
								chatInfo.setDate(date);
								chatInfo.setName(name);
								chatInfo.setChatMsg(chat);
								chatInfo.setChatPosted(true);
								parsedChats.add(chatInfo);
							}
						}

						// deleted_chat is a comma-separated string of chat ids; for example
						// "12,15" gives the ids 12 and 15, and a value without a comma is taken as
						// one id.
						if (mainJSONObject.has("deleted_chat")) {
							/*Getting list of deleted chats*/
							if (!TextUtils.isEmpty(new JSONObject(result).getString("deleted_chat"))) {
								String deletedArray = new JSONObject(result).getString("deleted_chat");
								if (!deletedArray.contains(",")) {
									deletedChatsList.add(deletedArray);
								} else {
									String[] splitDelete = deletedArray.split(",");
									for (int i = 0; i < splitDelete.length; i++) {
										deletedChatsList.add(splitDelete[i]);
									}
								}
							}
						}
						
					} else if (error == 1) {
						String errorMsg = new JSONObject(result).getString("error_msg");
						// Only the exact message "Unauthorized request", ignoring case, logs the
						// user out; the dialog offers going to login or closing the screen.
						if (errorMsg.equalsIgnoreCase("Unauthorized request")) {
		
							IxvetraFunctions.clearUserData();
							AlertDialog alert = new AlertDialog.Builder(ChatRoom.this).create();
							alert.setTitle(getResources().getString(R.string.app_name));
							alert.setMessage("Something went wrong. Please Login again.");
							alert.setCancelMessage(null);
		
							alert.setButton("Log-In", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent loginIntent = new Intent(ChatRoom.this, IxvetraFragementActivity.class);
									loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(loginIntent);
									IxvetraFragementActivity ixvetraFragementActivity = new IxvetraFragementActivity();
									ixvetraFragementActivity.setActivty(ChatRoom.this);
									overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
								}
							});
		
							alert.setButton2("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									finish();
								}
							});
							alert.show();
						}
					}

				} catch (JSONException e) {
					// A malformed response starts a BaseUrlAsyncTask, and whatever was parsed
					// before the failure is still merged below.
					e.printStackTrace();
					BaseUrlAsyncTask asyncTask = new BaseUrlAsyncTask(myContext);
					asyncTask.execute();
				}

				// Chats whose cId equals a reported-abuse id are left out; with no abuse entries
				// the whole batch becomes chatInfosList.
				if (parsedChats != null && parsedChats.size() > 0) {

					if (arrayListAbuse.size() > 0) {

						for (int i = 0; i < parsedChats.size(); i++) {
							int temp = 0;
							for (int j = 0; j < arrayListAbuse.size(); j++) {
								if (parsedChats
										.get(i)
										.getcId()
										.equals(arrayListAbuse.get(j)
												.getReportedAbuse())) {
									temp = 1;
								}
							}

							if (temp == 0) {
								chatInfosList.add(parsedChats.get(i));
							}
						}
					} else {
						chatInfosList = parsedChats;
					}
				}
			} else {
				BaseUrlAsyncTask asyncTask = new BaseUrlAsyncTask(myContext);
				asyncTask.execute();
			}

			boolean isShowChat = false;
			int temp = 0;

			if (chatInfosList != null && chatInfosList.size() > 0) {

				isShowChat = true;

				// The first batch replaces the shared list outright; later batches add only chats
				// whose cId is not already listed, so polling the same range twice does not
				// duplicate rows.
				if (CHAT_HISTORY_COUNTER == 0) {

					Constant.chatInfoList = chatInfosList;
					CHAT_HISTORY_COUNTER++;
				} else {
					for (int i = 0; i < chatInfosList.size(); i++) {

						temp = 0;

						for (int j = 0; j < Constant.chatInfoList.size(); j++) {

							// An exception while comparing, such as a null cId, is ignored and
							// that pair counts as not matching.
							try {
								if (Constant.chatInfoList.get(j).getcId()
										.equals(chatInfosList.get(i).getcId())) {
									temp = 1;
									break;
								}
							} catch (Exception e2) {
							}
						}

						if (temp == 0) {
							Constant.chatInfoList.add(chatInfosList.get(i));
						}
					}
				}
			}

			if (Constant.chatInfoList != null && Constant.chatInfoList.size() > 0) {
				if (deletedChatsList.size() > 0) {

					isShowChat = true;
					temp = 0;

					// For each deleted id the first entry with that cId is removed, and the inner
					// loop stops there because removing shifts later indices.
					for (int i = 0; i < deletedChatsList.size(); i++) {
						for (int j = 0; j < Constant.chatInfoList.size(); j++) {
							temp = 0;
							if (Constant.chatInfoList.get(j).getcId()
									.equals(deletedChatsList.get(i))) {
								temp = 1;
							}

							if (temp == 1) {
								Constant.chatInfoList.remove(j);
								break;
							}
						}
					}
				}
			}

			// The date of the last entry becomes last_fetch for the next poll; for example, if the
			// last chat is dated T, the next request asks only for chats after T.
			if (Constant.chatInfoList.size() > 0) {
				Constant.setLastUpdateChat(Constant.chatInfoList.get(Constant.chatInfoList.size() - 1).getDate());
			}

			// The list is redrawn only when this batch brought chats or deletions, so an empty
			// poll leaves the rows untouched.
			if (isShowChat) {
				showChat();
			}

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Every completed run schedules the next one, whatever the result, which keeps polling
			// going until a lifecycle callback cancels the timer; a run that completes after onPause
			// schedules none, and onResume starts polling again.
			if (!isPaused) {
				UpdateChatView(30000);
			}
		}
	}

	/**
	 * Cancels the pending poll, if any, and replaces the timer field with a new Timer that runs a
	 * single GetChatHistory after timeInterval milliseconds, and only if the network is up at that
	 * moment; so two runs that complete one after the other leave one chain of polls.
	 */
	private void UpdateChatView(int timeInterval) {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (networkStatus.isNetworkAvailable()) {
					new GetChatHistory().execute();
				}
			}
		}, timeInterval);
	}

	/**
	 * Adds the current update to the list of chats of the user, unless an
	 * update with the same id is already there.
	 */
	public void addToMyChat() {

		// id must parse as an int; a non-numeric id throws NumberFormatException. The chat count
		// is raised by one to count the message just posted.
		UserUpdateInfo userUpdateInfo = new UserUpdateInfo();
		userUpdateInfo.setId(Integer.parseInt(id));
		userUpdateInfo.setImage(image);
		userUpdateInfo.setDate(date);
		userUpdateInfo.setTitle(title);
		userUpdateInfo.setUpdatedSince(updateSince);
		userUpdateInfo.setUpdateMessage(updatedMessage);
		userUpdateInfo.setChatCount(chatCount + 1);
		userUpdateInfo.setClientId(clientId);
		userUpdateInfo.setMobile(mobile);
		userUpdateInfo.setCategory(category);
		userUpdateInfo.setCategoryName(categoryName);
		userUpdateInfo.setIsUser(isUser);
		userUpdateInfo.setAddr1(addr1);
		userUpdateInfo.setAddr2(addr2);

		ArrayList<UserUpdateInfo> arrayList = Constant.arrayListMyChat;

		if (arrayList.size() != 0) {
			// The update is put at the front of the list only when no stored entry has the same id.
			boolean isNewUpdate = true;

			for (int i = 0; i < arrayList.size(); i++) {
				if (userUpdateInfo.getId() == arrayList.get(i).getId()) {
					isNewUpdate = false;
				}
			}

			if (isNewUpdate) {
				Constant.arrayListMyChat.add(0, userUpdateInfo);
			}
		} else {
			Constant.arrayListMyChat.add(0, userUpdateInfo);
		}
	}

	/**
	 * This asynchronous class hits post_chat.php and posts the comment on the
	 * chat server.
	 */
	public class PostComment extends AsyncTask<String, String, String> {

		/**
		 * Index of the list entry being sent and its text; both are set in doInBackground so
		 * onPostExecute can update that entry.
		 */
		int position;
		String msg = "";

		@Override
		protected String doInBackground(String... params) {

			// User info is loaded through ixvetraFunctions before the request is built from
			// UserBasicInfo.
			ixvetraFunctions.getUserInfo();
			SharedPreferences sharedPreferences = myContext.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
			String baseUrl = sharedPreferences.getString("base_url", "");
			String basicURL = baseUrl + "post_chat.php";
			
			msg = params[0];
			// params[0] is the text and params[1] the list index as a string, as passed by onClick
			// and by the retry dialog.
			position = Integer.parseInt(params[1]);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("access_token",
					UserBasicInfo.getIxvetraAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("user_id",
					UserBasicInfo.getIxvetraUserId()));
			nameValuePairs.add(new BasicNameValuePair("update_id", id));
			nameValuePairs.add(new BasicNameValuePair("msg", msg));
			nameValuePairs.add(new BasicNameValuePair("custom_app_id",getResources().getString(R.string.Client_ID)));
			Log.i(TAG,
					"Request Parameter userid - "
							+ UserBasicInfo.getIxvetraUserId()
							+ "update id :-" + id
							+ " custom_app_id :-"+getResources().getString(R.string.Client_ID));

			String result = httpConnectRequest.makeHttpPostRequest(basicURL,
					nameValuePairs);
			Log.i(TAG, "Response of Post :" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// error starts at 1, so a response that fails to parse falls into the error 1 branch
			// and the entry is marked as not posted.
			int error = 1;
			String msgId = "";
			String date = "";

			if (result != null) {

				try {
					error = new JSONObject(result).getInt("error");

					if (error == 0) {
						msgId = new JSONObject(result).getString("insert_id");
						date = new JSONObject(result).getString("timestamp");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					BaseUrlAsyncTask asyncTask = new BaseUrlAsyncTask(myContext);
					asyncTask.execute();
				}

				if (error == 0) {

					// Success stamps the entry with the server's timestamp and insert_id and moves
					// last_fetch to that timestamp, so the next poll starts after this message.
					Constant.chatInfoList.get(position).setDate(date);
					Constant.chatInfoList.get(position).setId(id);
					Constant.chatInfoList.get(position).setcId(msgId);
					Constant.chatInfoList.get(position).setChatPosted(true);

					Constant.setLastUpdateChat(date);

					addToMyChat();
					showChat();

				} else if (error == 1) {

					// On error 1 the entry is marked failed and redrawn as a failure row.
					Constant.chatInfoList.get(position).setChatPosted(false);
					showChat();

					try {
						String errorMsg = new JSONObject(result).getString("error_msg");

						if (errorMsg.equalsIgnoreCase("Unauthorized request")) {

							IxvetraFunctions.clearUserData();

							AlertDialog alert = new AlertDialog.Builder(ChatRoom.this).create();
							alert.setTitle(getResources().getString(R.string.app_name));
							alert.setMessage("Something went wrong. Please Login again.");
							alert.setCancelMessage(null);

							alert.setButton("Log-In", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent loginIntent = new Intent(ChatRoom.this, IxvetraFragementActivity.class);
									loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(loginIntent);
									IxvetraFragementActivity ixvetraFragementActivity = new IxvetraFragementActivity();
									ixvetraFragementActivity.setActivty(ChatRoom.this);
									overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
								}
							});

							alert.setButton2("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							});
							alert.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (Constant.chatInfoList.size() > position) {
					Constant.chatInfoList.get(position).setChatPosted(false);
					showChat();
				}
			} else {
				// A null response starts a BaseUrlAsyncTask and leaves the entry as it was.
				BaseUrlAsyncTask asyncTask = new BaseUrlAsyncTask(myContext);
				asyncTask.execute();
			}
		}
	}

	/**
	 * This asynchronous class hits handleRequests.php and sends the Facebook
	 * request ids of the invited friends.
	 */
	public class InviteFriends extends AsyncTask<String, String, String> {

		/**
		 * Sends the joined request ids, the update id, the user id and the Facebook access token
		 * to handleRequests.php under the URL from resources; is_user is always "1".
		 */
		@Override
		protected String doInBackground(String... params) {

			ixvetraFunctions.getUserInfo();

			String basicURL = getResources().getString(R.string.url);
			String finalURL = basicURL + "handleRequests.php?";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("requestIds", params[0]));
			nameValuePairs.add(new BasicNameValuePair("updateId", id));
			nameValuePairs.add(new BasicNameValuePair("fbId",
					UserBasicInfo.getIxvetraUserId()));
			nameValuePairs.add(new BasicNameValuePair("accessToken",
					UserBasicInfo.getFbAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("is_user", 1 + ""));

			Log.i(TAG,
					"Request Parameter for FBId - "
							+ UserBasicInfo.getIxvetraUserId()
							+ "city code :-" + Constant.getCityCode()
							+ " Device Id :-" + Constant.getGcm_Registered_Id());

			String result = httpConnectRequest.makeHttpPostRequest(finalURL,
					nameValuePairs);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The server's reply is not used.
			super.onPostExecute(result);
		}
	}

	/**
	 * Shows a dialog asking the user to update the deprecated app version.
	 * */
	public void showAlert() {

		// Update App opens the store page but leaves the dialog's cancel path as the only way out;
		// cancelling closes this screen and starts SplashScreen with CLEAR_TOP and EXIT set to
		// true.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Update App");
		builder.setCancelable(true);
		builder.setMessage("Your app version is deprecated.Please update your app.");
		builder.setPositiveButton("Update App",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(getResources().getString(
										R.string.play_store_url)));
						startActivity(intent);
					}
				});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();

				finish();

				Intent intent = new Intent(getApplicationContext(),
						SplashScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT", true);
				startActivity(intent);
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Publishes a join action for this update on Facebook.
	 * */

	public void postOnFacbook() {

		// Asks for publish_actions when the active session lacks it, then posts the join action
		// without waiting for that request to finish.
		Session activeSession = Session.getActiveSession();

		if (activeSession != null) {
			List<String> permisssion = activeSession.getPermissions();
			if (!permisssion.containsAll(PERMISSIONS)) {
				Session.NewPermissionsRequest permissionsRequest = new Session.NewPermissionsRequest(
						this, PERMISSIONS);
				activeSession.requestNewPublishPermissions(permissionsRequest);
			}
		}

		String url = " http://www.host.example/developer/updates/joined/"
				+ id;
		Log.i(TAG, "id " + url + "category " + category);

		// The action's discussion parameter points at the joined-update page built from the update
		// id.
		Bundle params = new Bundle();
		params.putString("discussion", url);
		Uri uri = Uri.parse(image);

		String imageFinal = "";
		// When isUser is "0" the image is the logo path built from the last path segment of the
		// update's image URI; otherwise it is a per-category image, or empty when there is no
		// category.
		if (isUser.equalsIgnoreCase("0")) {
			imageFinal = "http://www.host.example/images/logo_200/"
					+ uri.getLastPathSegment();
		} else {
			if (category != null && !category.equalsIgnoreCase("")) {
				imageFinal = "http://www.host.example/images/site_images/update_type_"
						+ category + ".png";
			}
		}

		Log.i(TAG, "image " + imageFinal);
		params.putString("image", imageFinal);

		// The callback only logs the response; neither success nor failure changes any state.
		Request.Callback callback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				Log.i(TAG, "response " + response);
			}
		};

		// Create the request
		Request request = new Request(activeSession, "me/plobaly:join", params,
				HttpMethod.POST, callback);

		Log.i(TAG, "JSON Send ");

		// Execute the request asynchronously
		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}
}
