/*
 * Shows a splash screen and decides where the app goes next. onResume finishes at once when the
 * intent carries EXIT, or shows an update dialog when the stored restricted version is at or above
 * the installed one. Otherwise it starts the base-URL task and posts a five-second delayed step.
 * That step clears user preferences after an upgrade, checks GCM registration, registers the push
 * receiver, stores the client city code and opens the client profile screen. onPause cancels the
 * pending step, onStart starts the background service when it is not running, and onDestroy
 * unregisters the receiver.
 */
package ixvetra.android.kingtattoo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import ixvetra.android.kingtattoo.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.networkInfo.HttpConnectRequest;
import ixvetra.android.kingtattoo.networkInfo.IxvetraService;

public class SplashScreen extends Activity {

	private Context myContext;
	private Handler handler;
	private ImageView splashLogoImageView;
	private SharedPreferences sharedPreferences, sharedPreferencesVersion;
	private SharedPreferences.Editor editor;
	private TextView poweredbyplobalTextView;
	private Typeface amarnathFont;

	private String TAG = "SplashScreen";
	private IxvetraFunctions ixvetraFunctions;
	private HttpConnectRequest httpConnectRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);
		myContext = this;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		int screenHeight = outMetrics.heightPixels;
		// Top margin of the logo is 17% of the screen height
		float logoTopMargin = (screenHeight / 100.0F) * 17.0F;
		Log.i(TAG, "ma" + logoTopMargin);

		splashLogoImageView = (ImageView) findViewById(R.id.splash_main_img);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, (int) logoTopMargin, 0, 0);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		splashLogoImageView.setLayoutParams(lp);
		amarnathFont = Typeface.createFromAsset(getAssets(), "AMARANTH.OTF");

		poweredbyplobalTextView = (TextView) findViewById(R.id.poweredplobaltxt);
		poweredbyplobalTextView.setTypeface(amarnathFont);

		httpConnectRequest = HttpConnectRequest
				.getInstanceOfHttpConnectRequest(this);
		ixvetraFunctions = IxvetraFunctions
				.getInstanceOfIxvetraFunctions(SplashScreen.this);

		// Read in onResume, so it must be opened here, before the first resume.
		sharedPreferencesVersion = getSharedPreferences("versionCodes", Context.MODE_PRIVATE);
	}

	protected void onResume() {
		super.onResume();

		// Get Notification Setting Time
		ixvetraFunctions.getReminderNotifTime();
		
		// A caller that starts this screen with EXIT set to true closes it without showing
		// anything further.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
		} else {
			//Check App version status
			if (sharedPreferencesVersion.getInt("restricted", 0) >= IxvetraFunctions
					.getCurrentVersion()) {
				// With no stored value the default 0 stays below any real version, so the normal
				// path runs. For example, restricted 7 with installed 7 shows the dialog and skips
				// navigation.
				try {
					showAlert();
				} catch (Exception e) {
				}
			} else {
				// A new task and a new delayed step are created on every resume that takes this
				// branch. The previous pending step is removed in onPause.
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(this);
				baseUrlAsyncTask.execute();

				handler = new Handler();
				handler.postDelayed(new Runnable() {

					public void run() {
						sharedPreferences = getSharedPreferences(
								getPackageName(), Context.MODE_PRIVATE);
						editor = sharedPreferences.edit();

						SharedPreferences.Editor editorVersion = sharedPreferencesVersion
								.edit();

						// Stored 3 against installed 4 clears the user preferences and stores 4,
						// so the clear happens once per upgrade. A missing value counts as 1.
						if (sharedPreferencesVersion.getInt("versionCode", 1) < IxvetraFunctions
								.getCurrentVersion()) {
							IxvetraFunctions.clearUserPreferences();
							editorVersion.putInt("versionCode", IxvetraFunctions
									.getCurrentVersion());
							editorVersion.commit();
						}
						
						// Check GCM
						GCMRegistrar.checkDevice(myContext);

						// The receiver is registered only here, so it exists only after the
						// delayed step has run.
						registerReceiver(mHandleMessageReceiver,
								new IntentFilter(
										"com.androidhive.pushnotifications.DISPLAY_MESSAGE"));

						// Get GCM registration id
						String regId = GCMRegistrar.getRegistrationId(myContext);
						Log.i(TAG, "Registration Id present :-" + !regId.equals(""));
						// Check if regid already presents
						if (regId.equals("")) {
							// Registration is not present, register now with
							// GCM
							GCMRegistrar.register(myContext, getResources()
									.getString(R.string.GCM_ID));

						} else {
							// Device is already registered on GCM
							// Set Registered Id
							Constant.setGcm_Registered_Id(regId);

							SharedPreferences sharedPrefe = getSharedPreferences(
									getPackageName(), Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPrefe.edit();
							editor.putString("GCM_Id", regId);
							editor.commit();
						}

						// This uses the field editor set above; the local editor declared in the
						// else branch is out of scope here.
						editor.putString("cityCode", getResources()
								.getString(R.string.Client_city_code));
						editor.commit();
						Constant.setCityCode(getResources().getString(
								R.string.Client_city_code));
						Intent trannsIntent = new Intent(SplashScreen.this,
								ClientProfile_Ixvetra.class);
						// The profile screen opens with CLEAR_TOP and NEW_TASK and the splash
						// finishes, so Back does not return to it.
						trannsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						trannsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(trannsIntent);
						finish();
					}
				}, 5000);
			}
		}
	}

	/**
	 * Back or an outside touch cancels the dialog and finishes the splash. The update button only
	 * opens the store page, so returning resumes this screen and shows the dialog again while the
	 * restriction holds.
	 */
	public void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Update App");
		builder.setCancelable(true);
		builder.setMessage("Your app version is deprecated.Please update your app.");

		builder.setPositiveButton("Update App",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(getResources().getString(
										R.string.play_store_url)));
						startActivity(intent);
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Receiving push messages
	 * */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		// Handles broadcasts of the action registered in the delayed step, holding the device wake
		// lock only between acquire and release.
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");

			// Waking up mobile if it is sleeping
			WakeLockerDevice.acquire(context);

			WakeLockerDevice.release();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, but returning true still lets the empty menu be shown.
		return true;
	}

	public void onStart() {
		// Runs before every onResume, so the service check happens on each return to the splash.
		super.onStart();

		EasyTracker.getInstance(this).activityStart(this);

		// Start Ixvetra Service if it stop
		if (!IxvetraFunctions.isMyServiceRunning()) {
			// It is not running
			startService(new Intent(this, IxvetraService.class));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stop the timer to the next screen; onResume starts it again
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}

	public void onDestroy() {
		super.onDestroy();
		// The try covers a destroy that happens before the receiver was registered, e.g. after the
		// update dialog or a cancelled delayed step. unregisterReceiver then throws
		// IllegalArgumentException, which is printed rather than rethrown.
		try {
			// Unregister receivers on destroy
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(myContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
