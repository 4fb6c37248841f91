/*
 * Provides the shared base for screens that carry a left sliding menu. onCreate styles the action
 * bar, attaches the menu layout behind the content, opens two preference stores and the helper
 * singletons, wires the menu rows through setUI, and opens the help screen on first launch. Menu
 * taps come back to onClick, which closes the menu, logs an analytics event through trackAction
 * and usually starts the matching screen unless it is already showing. The invite row opens a
 * request dialog whose result becomes a comma-separated id list posted in the background by
 * InviteFriends, and logout asks for confirmation before handing off to LogOutAsyncTask.
 */
package ixvetra.android.kingtattoo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.AsyncTask;
import android.view.Gravity;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import ixvetra.android.kingtattoo.commanUtility.LogOutAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.model.UserBasicInfo;
import ixvetra.android.kingtattoo.networkInfo.CheckNetworkStatus;
import ixvetra.android.kingtattoo.networkInfo.HttpConnectRequest;

/**
 * Abstract, so each concrete screen supplies its own content view while inheriting the menu. It
 * implements View.OnClickListener so that one onClick method serves every row registered with
 * this.
 */
public abstract class IxvetraBaseActivity extends SlidingFragmentActivity implements View.OnClickListener {

    protected ActionBar          actionBar;
    /**
     * Menu labels assigned in setUI from the behind layout; apart from typefaces, this class never
     * writes to them.
     */
    protected TextView           txtUserName, txtUserScore, txtAboutExotica, txtNotification, txtGallery, txtWhatsUp, txtAsk;
    protected TextView           txtLocation, txtLogout, txtLoyalty, txtNotifiCount, txtPage0, txtPage01, txtDiscussion;
    protected TextView           txtChangeCity, txtSetting, txtFeedback, titleNotifiCount, txtHelp;
    protected ImageView          imgUserProfile;

    protected TableRow           rowWhatsUp, rowAboutExotica, rowGallery, rowAsk, rowLocation, rowLoyalty, rowUpdateApp, rowDiscussion;
    protected RelativeLayout     rowUserProfile;

    protected SlidingMenu        slidingMenu;

    /**
     * Both typefaces are loaded from assets on every onCreate; setUI applies only helvetica, and
     * helvitica_Lt is left for subclasses.
     */
    protected Typeface           helvetica;
    protected Typeface           helvitica_Lt;

    protected TableRow           rowChangeCity, rowSetting, rowLogout, rowNotification, rowAboutIxvetra;

    /**
     * Two stores: "versionCodes" holds the first-run help flag, while preferences is keyed by the
     * package name for subclasses. Each editor is created once in onCreate and reused, so changes
     * take effect only after commit.
     */
    protected SharedPreferences  preferences, sharedPreferencesVersion;
    protected SharedPreferences.Editor editor, editorVersion;
    protected TableRow           rowReservation, rowFeedback, rowInviteFriend, rowPrivacyPolicy, rowHelp;

    /**
     * These helpers are fetched through their getInstance methods in onCreate, so they stay null
     * until that runs.
     */
    protected CheckNetworkStatus networkStatus;
    protected IxvetraFunctions    ixvetraFunctions;
    protected HttpConnectRequest httpConnectRequest;
    protected EasyTracker easyTracker;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        helvetica = Typeface.createFromAsset(getAssets(), "helvetica_normal.ttf");
        helvitica_Lt = Typeface.createFromAsset(getAssets(), "helvetica_light.otf");

        /** Action Bar */
        actionBar = getSupportActionBar();
        // The icon doubles as the menu toggle; see onMenuItemSelected.
        actionBar.setIcon(R.drawable.slide_icon);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dark_title)));
        actionBar.setDisplayShowTitleEnabled(false);

        /** Sliding Menu */
        slidingMenu = getSlidingMenu();
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        // The menu layout must be attached before setUI, because every row and label looked up
        // there lives in this layout.
        setBehindContentView(R.layout.menu_layout);

        sharedPreferencesVersion = getSharedPreferences("versionCodes", Context.MODE_PRIVATE);
        editorVersion = sharedPreferencesVersion.edit();

        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        editor = preferences.edit();
        /**
         * Instance of IxvetraFunctions class.
         * Instance of HttpConnectRequest.
         * Instance of CheckNetworkStatus class.
         */
        networkStatus = CheckNetworkStatus.getInstanceCheckNetworkStatus(this);
        ixvetraFunctions = IxvetraFunctions.getInstanceOfIxvetraFunctions(this);
        httpConnectRequest = HttpConnectRequest.getInstanceOfHttpConnectRequest(this);
        easyTracker = EasyTracker.getInstance(this);


        // The action bar slides together with the content when the menu opens.
        setSlidingActionBarEnabled(true);

        setUI();

        // The flag defaults to false, so a fresh install sees the help screen once. It is
        // committed before the screen starts, so later onCreate calls in any subclass skip it.
        boolean helpDisplayed = sharedPreferencesVersion.getBoolean("helpDisplayed", false);
        if (!helpDisplayed) {
            editorVersion.putBoolean("helpDisplayed", true);
            editorVersion.commit();
            Intent helpIntent = new Intent(this, HelpActivity.class);
            startActivity(helpIntent);
        }
    }

    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {

        // android.R.id.home is the action bar icon, so tapping it opens or closes the menu. True
        // is returned for every item, which marks any selection as handled.
        if (item.getItemId() == android.R.id.home) {
            toggle();
        }
        return true;
    }

    /**
     * Initialize UI
     * define font settings
     */
    private void setUI() {

        // All lookups depend on the behind layout set in onCreate; a missing id yields null and
        // fails at the setTypeface or setOnClickListener calls below.
        imgUserProfile = (ImageView) findViewById(R.id.imgForUser_menu);
        txtUserName = (TextView) findViewById(R.id.txtUserName_menu);
        txtUserScore = (TextView) findViewById(R.id.txtUserScore_menu);
        rowUserProfile = (RelativeLayout) findViewById(R.id.tableRowForProfile);
        rowUpdateApp = (TableRow) findViewById(R.id.tableRowForUpdate);
        rowAboutExotica = (TableRow) findViewById(R.id.tableRowForAboutExotica);
        rowGallery = (TableRow) findViewById(R.id.tableRowForGallery);
        rowLocation = (TableRow) findViewById(R.id.tableRowForLocation);
        rowWhatsUp = (TableRow) findViewById(R.id.tableRowForWhatsUp);
        rowDiscussion = (TableRow) findViewById(R.id.tableRowForDiscussion);
        rowFeedback = (TableRow) findViewById(R.id.tableRowForFeedback);
        rowAsk = (TableRow) findViewById(R.id.tableRowForAsk);
        rowInviteFriend = (TableRow) findViewById(R.id.tableRowInviteFriend);
        rowChangeCity = (TableRow) findViewById(R.id.tableRowForChangeCity);
        rowSetting = (TableRow) findViewById(R.id.tableRowForSetting);
        rowLoyalty = (TableRow) findViewById(R.id.tableRowForLoyality);
        rowNotification = (TableRow) findViewById(R.id.tableRowForNotification);
        rowPrivacyPolicy = (TableRow) findViewById(R.id.tableRowForPrivacyPolicy);
        rowAboutIxvetra = (TableRow) findViewById(R.id.tableRowAboutIxvetra);
        rowReservation = (TableRow) findViewById(R.id.tableRowForReservation);
        rowHelp = (TableRow) findViewById(R.id.tableRowForHelp);
        rowLogout = (TableRow) findViewById(R.id.tableRowForLogout);

        txtAboutExotica = (TextView) findViewById(R.id.txtAboutExotica_menu);
        txtGallery = (TextView) findViewById(R.id.txtGallery_menu);
        txtLocation = (TextView) findViewById(R.id.txtLocation_menu);
        txtLoyalty = (TextView) findViewById(R.id.txtLoyality_menu);
        txtPage0 = (TextView) findViewById(R.id.txtPage_0);
        txtWhatsUp = (TextView) findViewById(R.id.txtWhatsUP_menu);
        txtDiscussion = (TextView) findViewById(R.id.txtDiscussion_menu);
        txtFeedback = (TextView) findViewById(R.id.txtFeedback_menu);
        txtAsk = (TextView) findViewById(R.id.txtAsk_menu);
        txtPage01 = (TextView) findViewById(R.id.txtPage_01);
        txtChangeCity = (TextView) findViewById(R.id.txtChangeCity_menu);
        txtSetting = (TextView) findViewById(R.id.txtSetting_menu);
        txtLogout = (TextView) findViewById(R.id.txtLogout_menu);
        txtNotification = (TextView) findViewById(R.id.txtNotification_menu);
        txtNotifiCount = (TextView) findViewById(R.id.txtNotifiCount_menu);
        txtHelp = (TextView) findViewById(R.id.txtHelp_menu);

        /** Set Type Face */
        txtHelp.setTypeface(helvetica);
        txtLoyalty.setTypeface(helvetica);
        txtAboutExotica.setTypeface(helvetica);
        txtGallery.setTypeface(helvetica);
        txtLocation.setTypeface(helvetica);
        txtNotification.setTypeface(helvetica);
        txtUserName.setTypeface(helvetica);
        txtUserScore.setTypeface(helvetica);
        txtPage0.setTypeface(helvetica);
        txtWhatsUp.setTypeface(helvetica);
        txtDiscussion.setTypeface(helvetica);
        txtFeedback.setTypeface(helvetica);
        txtAsk.setTypeface(helvetica);
        txtPage01.setTypeface(helvetica);
        txtChangeCity.setTypeface(helvetica);
        txtSetting.setTypeface(helvetica);
        txtLogout.setTypeface(helvetica);

        // Rows registered with this are routed to onClick; the help and privacy rows below use
        // their own listeners instead.
        rowAboutExotica.setOnClickListener(this);
        rowUpdateApp.setOnClickListener(this);
        rowLoyalty.setOnClickListener(this);
        rowGallery.setOnClickListener(this);
        rowLocation.setOnClickListener(this);
        rowAboutIxvetra.setOnClickListener(this);
        rowReservation.setOnClickListener(this);
        rowWhatsUp.setOnClickListener(this);
        rowDiscussion.setOnClickListener(this);
        rowFeedback.setOnClickListener(this);
        rowAsk.setOnClickListener(this);
        rowInviteFriend.setOnClickListener(this);
        rowChangeCity.setOnClickListener(this);
        rowSetting.setOnClickListener(this);
        rowNotification.setOnClickListener(this);

        // Unlike most rows, help has no current-screen check, so it opens even when the help
        // screen is already showing.
        rowHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                toggle();
                Intent helpActivityIntent = new Intent(IxvetraBaseActivity.this, HelpActivity.class);
                trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_help_click));
                startActivity(helpActivityIntent);
            }
        });
        rowPrivacyPolicy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                toggle();
                trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_privacy_policy_click));
                // The privacy address comes from string resources and opens in whatever app
                // handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_url)));
                startActivity(intent);
            }
        });
        rowLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {

        // Branches compare view identity against the row fields, so only views registered here
        // match. Most branches call toggle first so the menu closes before the next screen
        // appears.
        if (v == rowWhatsUp) {
            toggle();
            // getLocalClassName returns the class name relative to the package, so the literal
            // must match the class name exactly; tapping the current screen's row only closes the
            // menu.
            if (!getLocalClassName().equals("ClientProfile_Ixvetra")) {
                trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_whats_happening_click));
                Intent ixvetraActivityIntent = new Intent(IxvetraBaseActivity.this, ClientProfile_Ixvetra.class);
                // CLEAR_TOP brings an existing instance forward and drops the screens above it.
                // finish() closes the current screen, so it is not left underneath.
                ixvetraActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ixvetraActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
                startActivity(ixvetraActivityIntent);
            }
        }
        else if (v == rowDiscussion) {

            toggle();
            if (!getLocalClassName().equals("DiscussionActivity")) {

                trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_wall_click));
                Intent intent = new Intent(IxvetraBaseActivity.this, DiscussionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
                startActivity(intent);
            }
        }
        else if (v == rowAsk) {
            toggle();
            if (!getLocalClassName().equals("AskQuestionActivity")) {

                trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_ask_click));
                Intent intent = new Intent(IxvetraBaseActivity.this, AskQuestionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Unlike the two branches above, this one does not finish the current screen, so
                // Back returns to it.
                startActivity(intent);
            }
        }
        else if (v == rowAboutExotica) {
            toggle();
            if (!getLocalClassName().equals("AboutClientActivity")) {
                Intent aboutClientIntent = new Intent(IxvetraBaseActivity.this, AboutClientActivity.class);
                trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_about_client_click));
                startActivity(aboutClientIntent);
            }
        }
        else if (v == rowFeedback) {

            // feedback click
            toggle();
            if (!getLocalClassName().equals("FeedBackActivity")) {

                Intent feedBackIntent = new Intent(IxvetraBaseActivity.this,FeedBackActivity.class);
                trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_feedback_client_click));
                startActivity(feedBackIntent);
            }
        }
        else if (v == rowGallery) {

            // gallery hits
            toggle();
            if (!getLocalClassName().equals("GalleryActivity")) {
                trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_gallery_menu_click));
                Intent galleryActivityIntent = new Intent(IxvetraBaseActivity.this, GalleryActivity.class);
                startActivity(galleryActivityIntent);
            }
        }
        else if (v == rowLocation) {

            // location hits
            toggle();
            if (!getLocalClassName().equals("GoogleMapViewActivity")) {

                trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_location_click));
                Intent locationIntent = new Intent(IxvetraBaseActivity.this, GoogleMapViewActivity.class);
                startActivity(locationIntent);
            }
        }
        else if (v == rowLoyalty) {

            // Loyalty hits
            toggle();
            if (!getLocalClassName().equals("LoyalityActivity")) {

                trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_loyalty_click));
                Intent loyalityActivityIntent = new Intent(IxvetraBaseActivity.this, LoyalityActivity.class);
                startActivity(loyalityActivityIntent);
            }
        }
        else if (v == rowUpdateApp) {

            // update button click
            toggle();
            // This branch has no current-screen check: it always logs the tap and opens the store
            // address from resources.
            trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_update_app_click));
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.play_store_url)));
            startActivity(downloadIntent);
        }
        else if (v == rowChangeCity) {

            // change city button click

            toggle();
            // This branch has no current-screen check and no tracking call, so every tap starts
            // the city screen.
            Intent changeCityIntent = new Intent(IxvetraBaseActivity.this, ChangeCityActivity.class);
            changeCityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            changeCityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            changeCityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(changeCityIntent);
        }
        else if (v == rowAboutIxvetra) {

            toggle();
            if (!getLocalClassName().equals("AboutIxvetraActivity")) {
                trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_about_ixvetra_click));
                Intent aboutIxvetraIntent = new Intent(IxvetraBaseActivity.this, AboutIxvetraActivity.class);
                aboutIxvetraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                aboutIxvetraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                aboutIxvetraIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(aboutIxvetraIntent);
            }
        }
        else if (v == rowReservation) {

            toggle();
            if (!getLocalClassName().equals("ReservationActivity")) {

                trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_reservation_click));
                Intent reservationIntent = new Intent(IxvetraBaseActivity.this, ReservationActivity.class);
                reservationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(reservationIntent);
            }
        }
        else if (v == rowSetting) {

            toggle();
            if (!getLocalClassName().equals("SettingsActivity")) {

                trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_settings_click));
                Intent settingsActivityIntent = new Intent(IxvetraBaseActivity.this, SettingsActivity.class);
                settingsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(settingsActivityIntent);
            }
        }

        // Logout button click in left panel
        else if (v == rowLogout) {

            // The user counts as logged out only when both the id and the token are empty. For
            // example, an id of "123" with an empty token takes the logout path.
            if (TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) && TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {

                /** Not logged in: track login click in left panel */
                trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_login_click));
                Intent loginIntent = new Intent(this, IxvetraFragementActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginIntent);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

            }
            else {

                // Network is checked here before the dialog is shown, and again when Yes is
                // pressed.
                if (networkStatus.isNetworkAvailable()) {
                    	
	                AlertDialog.Builder builder = new AlertDialog.Builder(this);
		            builder.setMessage("Do you want to Logout?");
		            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                    
		                @Override
	                    public void onClick(final DialogInterface dialog, final int which) {
	                    	
		                    dialog.dismiss();
	                        // The second check covers a connection lost while the dialog was open;
	                        // in that case only a toast is shown.
	                        if (networkStatus.isNetworkAvailable()) {
	                            trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_logout_click));
	                            // A new task object is built for each confirmation because an
	                            // AsyncTask instance can be executed only once.
	                            LogOutAsyncTask logOutTask = new LogOutAsyncTask(IxvetraBaseActivity.this);
	                            logOutTask.execute();
	                        }
	                        else {
	                        	Toast.makeText(IxvetraBaseActivity.this, "Please check your network.", Toast.LENGTH_LONG).show();
	                        }
	                    }
	                });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    	
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                        	
                            dialog.dismiss();
                        }
                    });
                    
                    builder.create().show();
                }
                else {
                	Toast.makeText(this, "Please check your network.", Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (v == rowNotification) {

            /** Notification Button */
            toggle();
            if (!getLocalClassName().equals("NotificationActivity")) {

                trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_notification_click));
                Intent notificationIntent = new Intent(IxvetraBaseActivity.this, NotificationActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(notificationIntent);
            }
        }
        else if (v == rowInviteFriend) {
            toggle();
            // Closes the menu first, then opens the request dialog.
            inviteFriend();
        }
        else if (v == titleNotifiCount) {

            /** Notification Button */
            toggle();
            if (!getLocalClassName().equals("NotificationActivity")) {
                Intent notificationIntent = new Intent(IxvetraBaseActivity.this, NotificationActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(notificationIntent);
            }
        }

    }

	/**
	 * Opens a request dialog on the active Facebook session with a fixed message. All follow-up
	 * work happens in the completion listener: collecting the invited ids, posting them, and
	 * showing a toast.
	 */
	public void inviteFriend() {
		Bundle params = new Bundle();
		params.putString("message", "Message from Inkbook.");
		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(IxvetraBaseActivity.this, Session.getActiveSession(), params).setOnCompleteListener(new WebDialog.OnCompleteListener() {
			public void onComplete(final Bundle values, final FacebookException error) {
				// When values is null, as when the dialog ends with an error, nothing is shown or
				// sent.
				if (values != null) {
					String requestId = values.getString("request");
					ArrayList<String> requestedFriends_=new ArrayList<String>();
					int i = 0;
					// Collect the invited ids from "to[0]", "to[1]", ... until one is missing.
					do {
						// The dialog reports recipients as numbered keys. An empty string is
						// skipped but the scan continues, while a null value ends it. For example,
						// to[0]="A", to[1]="B" and a missing to[2] give the list [A, B].
						String to = values.getString("to[" + i + "]");
						if(!TextUtils.isEmpty(to)){
							requestedFriends_.add(to);
						}
						
						if (to == null) {
							break;
						}
						i++;
					} while (true);
					// Without a request id the request is treated as cancelled, even if recipient
					// keys were present.
					if (requestId != null) {
						if(requestedFriends_.size()>0){
							// Each recipient is prefixed with the request id, and entries are
							// joined by commas with no trailing comma. For example, request "R1"
							// with [A, B] gives "R1_A,R1_B".
							String requestedFriends_id="";
								for(int j=0;j<requestedFriends_.size();j++){
									if(j==requestedFriends_.size()-1){
										requestedFriends_id=requestedFriends_id.concat(requestId+"_"+requestedFriends_.get(j));
									}else{
										requestedFriends_id=requestedFriends_id.concat(requestId+"_"+requestedFriends_.get(j)+",");
									}
								}
								InviteFriends inviteFriends=new InviteFriends();
								inviteFriends.execute(requestedFriends_id);
						}
						
						// "Request sent" appears whenever a request id exists, even if no
						// recipients were collected and nothing was posted.
						Toast toast = Toast.makeText(IxvetraBaseActivity.this, "Request sent", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						Toast toast = Toast.makeText(IxvetraBaseActivity.this, "Request cancelled", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
		})).build();
		requestsDialog.show();
	}

	/**
	 * Posts the joined request-id string to the server on a background thread.
	 */
	public class InviteFriends extends AsyncTask<String, String, String> {

		protected String doInBackground(final String... requestIds) {
			
			// The endpoint is the base URL from resources plus "handleRequests.php?", sent as a
			// POST with form pairs.
			String basicURL = getResources().getString(R.string.url);
			String finalURL = basicURL + "handleRequests.php?";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Only the first argument is read; inviteFriend passes exactly one joined string.
			nameValuePairs.add(new BasicNameValuePair("requestIds", requestIds[0]));
			// The user id and the Facebook token come from static UserBasicInfo getters at send
			// time, not from the values present when the dialog was built.
			nameValuePairs.add(new BasicNameValuePair("fbId", UserBasicInfo.getIxvetraUserId()));
			nameValuePairs.add(new BasicNameValuePair("accessToken", UserBasicInfo.getFbAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("is_user", "1"));


			HttpConnectRequest httpConnectRequest = HttpConnectRequest.getInstanceOfHttpConnectRequest(IxvetraBaseActivity.this);
			// The blocking request runs inside doInBackground, so it stays off the UI thread.
			String result = httpConnectRequest.makeHttpPostRequest(finalURL, nameValuePairs);
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			// Only delegates to the superclass, so the server response triggers no UI change.
			super.onPostExecute(result);	
		}

	}
	
    /**
     * Track Action.
     */
    public void trackAction(String category, String action) {
        // Every field gets an "a_" prefix. For example, category "left" and action "help" become
        // "a_left" and "a_help", labelled "a_" plus the app name.
        String eventCategory = "a_" + category;
        String eventAction = "a_" + action;
        String label = "a_" + getResources().getString(R.string.app_name);
        // The event value is always 0L; each call sends one event through the tracker obtained in
        // onCreate.
        easyTracker.send(MapBuilder.createEvent(eventCategory, eventAction, label, 0L).build());
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the superclass; the helpers, preferences and editors are not released
        // here.
        super.onDestroy();
    }


}
