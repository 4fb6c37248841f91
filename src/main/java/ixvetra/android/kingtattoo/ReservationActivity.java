/*
 * Runs a reservation form where the user picks a date and then a time, fills in name, phone, party
 * size, occasion and instructions, and submits. A valid submit composes a message, sends it
 * through GMailSender, and then starts SendReservationRequest to post the same data to the
 * server's reservation endpoint. parseClientDetail fills the call rows and recipient addresses
 * from preferences during onCreate, after setupUI has bound the views it writes to. The date
 * listener sets timeValidation through isDateAfter, and the time listener reads it. The submit
 * path sets mailsend, and SendReservationRequest reads it to choose its parameters and whether to
 * show the success dialog.
 */
package ixvetra.android.kingtattoo;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.kingtattoo.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.CallAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.NotificationsAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.UserBasicInfo;

/**
 * Activity is used for book a table.
 */
public class ReservationActivity extends IxvetraBaseActivity implements View.OnClickListener {

	/**
	 * Request codes passed to showDialog and matched in onCreateDialog to build either the date or
	 * the time picker dialog.
	 */
	static final int DATE_DIALOG_ID = 1;
	static final int TIME_DIALOG_ID = 2;
	/**
	 * The date and time buttons double as state: their text stays a "DATE"/"TIME" placeholder
	 * until a value is accepted, and the submit and time checks compare against those
	 * placeholders.
	 */
	private Button dateButton, timButton, reserveButton;
	private ImageView expandImageView, minViewImageView;
	private RelativeLayout extraInfoRelativeLayout;
	private TimePicker timePicker;
	private DatePicker dpResult;
	private EditText nameEditText, telEditText, emailEditText, noPeopleEditText, specialInstructionEditText;
	private TextView reservnumber1TextView, reservnumber2TextView;
	private TableRow rowReservationClientNumber ,rowReservationClientNumber1;
	private Context myContext;
	private ProgressDialog progressDialog;
	private Spinner occasionSpinner;
	private String[] occasionList;
	private String TAG = "ReservationActivity";
	/**
	 * Recipient lists for the reservation mail, set only from non-empty stored or fetched values,
	 * so they may still be null when reserve is pressed.
	 */
	private String primary_email_id, cc_email_id, bcc_email_id;
	/**
	 * timeValidation is true only while the accepted date equals today; mailsend holds the result
	 * of the latest mail send and steers SendReservationRequest.
	 */
	private boolean timeValidation = false, mailsend = false;
	private ImageButton phoneBtn;
	private ImageButton phoneBtn1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds a custom action bar view with a title and a notification count, and reuses a
		// cached profile picture or downloads it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation);
		myContext = this;
		LayoutInflater inflator = LayoutInflater.from(this);
		View customNav = inflator.inflate(R.layout.title_sharlocak_action_bar, null);
		TextView title = (TextView) customNav.findViewById(R.id.action_custom_title);
		title.setTypeface(helvetica);
		title.setText(getResources().getString(R.string.txtReservations));
		titleNotifiCount = (TextView) customNav.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);
		actionBar.setCustomView(customNav);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		// Must run before parseClientDetail, which writes into the number TextViews and may hide
		// the second number row.
		setupUI();
		if (UserBasicInfo.getUserProfilePicture() != null) {
			imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
			txtUserName.setText(getResources().getString(R.string.app_name));
		} else {
			ixvetraFunctions.downloadProfilePicture(imgUserProfile, txtUserName, txtUserScore);
		}
		
		parseClientDetail();
	}

	private void setupUI() {
		// These pickers are created in code rather than found in the layout, so they are never
		// shown; they only keep the last accepted date and time.
		dpResult = new DatePicker(this);
		timePicker = new TimePicker(this);
		dateButton = (Button) findViewById(R.id.btnReservation_date);
		timButton = (Button) findViewById(R.id.btnReservation_time);
		reserveButton = (Button) findViewById(R.id.btnReservation_reserve);
		expandImageView = (ImageView) findViewById(R.id.imgVwReservation_expand);
		minViewImageView = (ImageView) findViewById(R.id.imgVwReservation_min);
		reservnumber1TextView = (TextView) findViewById(R.id.txtReservClientContactNumber);
		reservnumber2TextView = (TextView) findViewById(R.id.txtReservClientContactNumber1);
		extraInfoRelativeLayout = (RelativeLayout) findViewById(R.id.relativeReservation_extrainfo);
		occasionList = new String[3];
		// Spinner entries; the selected text is appended to the mail and posted as "occasion".
		ArrayList<String> occasionArrayList = new ArrayList<String>();
		occasionArrayList.add("General");
		occasionArrayList.add("Birthday");
		occasionArrayList.add("Anniversary");
		occasionSpinner = (Spinner) findViewById(R.id.spnrReservation_occasion);
		final ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, occasionArrayList);
		occasionSpinner.setAdapter(adapter);
		rowReservationClientNumber = (TableRow) findViewById(R.id.rowReservationClientNumber);
		rowReservationClientNumber1 = (TableRow) findViewById(R.id.rowReservationClientNumber1);
		nameEditText = (EditText) findViewById(R.id.editTxtReservation_name);
		telEditText = (EditText) findViewById(R.id.editTxtReservation_tel);
		emailEditText = (EditText) findViewById(R.id.editTxtReservation_email);
		noPeopleEditText = (EditText) findViewById(R.id.editTxtReservation_no_pepole);
		specialInstructionEditText = (EditText) findViewById(R.id.editTxtReservation_spl_instn);
		// Every listener is this activity, so onClick tells the sources apart by comparing view
		// identity.
		expandImageView.setOnClickListener(this);
		minViewImageView.setOnClickListener(this);
		dateButton.setOnClickListener(this);
		timButton.setOnClickListener(this);
		reserveButton.setOnClickListener(this);
		rowReservationClientNumber.setOnClickListener(this);
		rowReservationClientNumber1.setOnClickListener(this);
		titleNotifiCount.setOnClickListener(this);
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
	protected void onResume() {
		super.onResume();
		// When the stored "restricted" version is at or above the running version, the blocking
		// update dialog is shown; any exception from showing it is swallowed.
		int version = sharedPreferencesVersion.getInt("restricted", 0);
		if (version >= IxvetraFunctions.getCurrentVersion()) {
			try {
				showAlert();
			} catch (Exception e) {
			}
		}
		// Runs on every resume so that the login label, update row, notification counts and city
		// label reflect changes made on other screens.
		updateDisplay();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Home calls toggle(); item id 1 asks for confirmation and then dials the first
		// reservation number with ACTION_CALL.
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			break;
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
			builder.setMessage("Do you want to Call WTF ?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + reservnumber1TextView.getText().toString()));
					startActivity(callIntent);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cached picture is saved as PNG bytes, a lossless format where the quality argument
		// is ignored, and onRestoreInstanceState decodes it back into the header image.
		Bitmap bitmap = UserBasicInfo.getUserProfilePicture();
		if (bitmap != null) {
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
		// The name is restored unconditionally, but the picture only when bytes were saved,
		// because onSaveInstanceState skips a null bitmap.
		if (savedInstanceState != null) {
			String userName = savedInstanceState.getString("userName");
			txtUserName.setText(userName);
			byte[] pic = savedInstanceState.getByteArray("userImage");
			if (pic != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(pic, 0, pic.length);
				imgUserProfile.setImageBitmap(bitmap);
			}
		}
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The expand and collapse icons swap the extra-info panel; only one of the expand icon and
		// the panel is visible at a time.
		if (v == expandImageView) {
			expandImageView.setVisibility(View.GONE);
			extraInfoRelativeLayout.setVisibility(View.VISIBLE);
		} else if (v == minViewImageView) {
			expandImageView.setVisibility(View.VISIBLE);
			extraInfoRelativeLayout.setVisibility(View.GONE);
		} else if (v == dateButton) {
			showDialog(DATE_DIALOG_ID);
		} else if (v == timButton) {
			// A time can only be chosen after a date, because today's date turns on the check that
			// rejects past times. The comparison ignores case, so the "DATE" text set after a
			// successful submit also counts as no date.
			if (!dateButton.getText().toString().equalsIgnoreCase("Date")) {
				showDialog(TIME_DIALOG_ID);

			} else {
				Toast.makeText(this, "Select Date First.", Toast.LENGTH_LONG).show();
			}

		} else if (v == reserveButton) {
			// Both the user id and the access token must be non-empty; otherwise the user is sent
			// to IxvetraFragementActivity instead of submitting.
			if (!TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) && !TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
				// Name, phone and party size must be non-blank, and neither button may still show
				// its placeholder. The reset value "Time" matches "TIME" because case is ignored.
				if (!(TextUtils.isEmpty(telEditText.getText().toString().trim()) || TextUtils.isEmpty(noPeopleEditText.getText().toString().trim())
						|| TextUtils.isEmpty(nameEditText.getText().toString().trim()) || timButton.getText().toString().equalsIgnoreCase("TIME") || dateButton.getText().toString()
						.equalsIgnoreCase("DATE"))) {

					// The phone must pass isGlobalPhoneNumber and be 10 to 13 characters long,
					// counted untrimmed. For example, a 13-character "+" plus 12 digits passes,
					// while "12345" fails the length test.
					if (PhoneNumberUtils.isGlobalPhoneNumber(telEditText.getText().toString()) && (telEditText.length() <= 13 && telEditText.length() >= 10)) {

						trackAction(this.getResources().getString(R.string.txtReservations), "reserve_button_click");
						progressDialog = new ProgressDialog(this);
						progressDialog.setCancelable(true);
						progressDialog.setMessage("Wait...");
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setProgress(0);
						progressDialog.show();

						// The body reads, for example, "...request from Ann for 4 people on
						// 5-3-<year> at 19:30 ... Enquiry for : Birthday". Special instructions
						// and a sign-off are then appended.
						String messageContain = "Dear Client," + " \nYou have received a reservation request from " + nameEditText.getText().toString() + " for "
								+ noPeopleEditText.getText().toString() + " people on " + dateButton.getText().toString() + " at " + timButton.getText().toString() + " \n\nPlease contact at "
								+ telEditText.getText().toString() + " and confirm the reservation." + " \nEnquiry for :  "+occasionSpinner.getSelectedItem().toString();
						
						if(!TextUtils.isEmpty(specialInstructionEditText.getText().toString()))
							messageContain = messageContain + "\n" + specialInstructionEditText.getText().toString();
						messageContain = messageContain + "\n\n" + "Thanking You," + "\nSample Tech.";
						try {
							// Null or empty recipient fields become "" so the replace calls below
							// never run on null.
							if (TextUtils.isEmpty(cc_email_id))
								cc_email_id = "";
							if (TextUtils.isEmpty(primary_email_id))
								primary_email_id = "";
							if (TextUtils.isEmpty(bcc_email_id))
								bcc_email_id = "";
							GMailSender sender = new GMailSender("reservation@mailer.example", "PASSWORD_PLACEHOLDER");
							mailsend = sender.sendMail("Reservation Request for " + getResources().getString(R.string.app_name) + " via Sample", messageContain, "reservation@mailer.example",
									primary_email_id.replace(" ", ""), cc_email_id.replace(" ", ""), bcc_email_id.replace(" ", ""));
							// execute runs onPreExecute at once on this thread, so the task
							// captures the form fields and mailsend before the fields are cleared
							// below.
							new SendReservationRequest().execute();
							// When the mail succeeded, the confirmation and form reset happen
							// here. When it failed, SendReservationRequest shows them only after
							// the server reports success.
							if (mailsend) {
								AlertDialog alert = new AlertDialog.Builder(this).create();
								alert.setTitle(getResources().getString(R.string.app_name));
								alert.setMessage("Your reservation request has been sent to " + getResources().getString(R.string.app_name) + ".\nWe will contact you shortly to confirm the reservation.\nThank You.");
								alert.setCancelMessage(null);
								alert.setButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								alert.show();
								nameEditText.setText("");
								telEditText.setText("");
								emailEditText.setText("");
								noPeopleEditText.setText("");
								specialInstructionEditText.setText("");
								dateButton.setText("DATE");
								timButton.setText("Time");

							}
							if (progressDialog != null)
								progressDialog.dismiss();
						} catch (Exception e) {
							Log.e("SendMail", e.getMessage(), e);
						}
					} else {

						Toast.makeText(this, "Please enter valid phone number.", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, "Please enter all information.", Toast.LENGTH_SHORT).show();
				}

			} else {

				// CLEAR_TOP plus NEW_TASK brings the login host activity forward.
				Intent intent = new Intent(this, IxvetraFragementActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				IxvetraFragementActivity ixvetraFragementActivity = new IxvetraFragementActivity();
				ixvetraFragementActivity.setActivty(this);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		} else if (v == rowReservationClientNumber) {
			// Both number rows follow the same flow: an initial tracking event, a confirmation,
			// then a success event, a CallAsyncTask labelled "Number_1" or "Number_2", and a dial
			// of that row's number.
			trackAction(this.getResources().getString(R.string.txtReservations), "call_click_initial");
			AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
			builder.setMessage("Do you want to Call " + getResources().getString(R.string.app_name) + " ?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					trackAction(ReservationActivity.this.getResources().getString(R.string.txtReservations), "call_click_success");
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					CallAsyncTask callAsyncTask = new CallAsyncTask(ReservationActivity.this, 1, "call_click", "Number_1");
					callAsyncTask.execute();
					callIntent.setData(Uri.parse("tel:" + reservnumber1TextView.getText().toString()));
					startActivity(callIntent);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}else if (v == rowReservationClientNumber1) {
			trackAction(this.getResources().getString(R.string.txtReservations), "call_click_initial");
			AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
			builder.setMessage("Do you want to Call " + getResources().getString(R.string.app_name) + " ?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					trackAction(ReservationActivity.this.getResources().getString(R.string.txtReservations), "call_click_success");
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					CallAsyncTask callAsyncTask = new CallAsyncTask(ReservationActivity.this, 1, "call_click", "Number_2");
					callAsyncTask.execute();
					callIntent.setData(Uri.parse("tel:" + reservnumber2TextView.getText().toString()));
					startActivity(callIntent);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Update display data
	 */
	public void updateDisplay() {

		// The label reads "Log In" only when both the id and the token are empty. Otherwise the
		// notification task starts, unless checkNotificationService reports true.
		if (TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) && TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken()))
			txtLogout.setText("Log In");
		else {
			if (!IxvetraFunctions.checkNotificationService()) {
				NotificationsAsyncTask getNotificationService = new NotificationsAsyncTask(this, titleNotifiCount, txtNotifiCount);
				getNotificationService.execute();
			}
			txtLogout.setText("Logout");
		}
		// With the default of 1, the update row appears only once a higher available version has
		// been stored.
		if (sharedPreferencesVersion.getInt("availableVersion", 1) > IxvetraFunctions.getCurrentVersion())
			rowUpdateApp.setVisibility(View.VISIBLE);
		else
			rowUpdateApp.setVisibility(View.GONE);
		// Both the side-menu badge and the action bar badge mirror the same global count and are
		// hidden when it is zero.
		if (Constant.getUserNotificationCount() > 0) {
			txtNotifiCount.setVisibility(View.VISIBLE);
			txtNotifiCount.setText("" + Constant.getUserNotificationCount());
			titleNotifiCount.setVisibility(View.VISIBLE);
			titleNotifiCount.setText("" + Constant.getUserNotificationCount());
		} else {
			txtNotifiCount.setVisibility(View.GONE);
			titleNotifiCount.setVisibility(View.GONE);
		}
		// Show the selected city in the change-city text
		if (!TextUtils.isEmpty(Constant.getCityCode())) {
			// City codes are 1-based, so code "3" selects citys[2].
			int position = Integer.parseInt(Constant.getCityCode()) - 1;
			txtChangeCity.setText(getResources().getString(R.string.txtChangeCity) + " (" + Constant.citys[position] + ")");
		}
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

			// isDateAfter reads the picker itself, so the listener's arguments are only used for
			// display and for storage in dpResult.
			if (isDateAfter(view)) {
				// The DatePicker month is 0-based, hence the +1. Day 5 with month index 2 shows
				// "5-3-<year> " with a trailing space that also ends up in date_time.
				dateButton.setText(new StringBuilder().append(selectedDay).append("-").append(selectedMonth + 1).append("-").append(selectedYear).append(" "));
				dpResult.init(selectedYear, selectedMonth, selectedDay, null);
			} else {
				Toast.makeText(ReservationActivity.this, "Select Valid Date.", Toast.LENGTH_LONG).show();

			}
		}
	};

	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		// when dialog box is closed, below method will be called.
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			// for today's date only a time later than now is accepted
			if (timeValidation) {
				// Both clock times are parsed with only "HH:mm", so each lands on the same
				// reference day and only the hour and minute are compared.
				Calendar mCalendar = Calendar.getInstance();
				Calendar tCalendar = Calendar.getInstance();
				try {
					tCalendar.set(0, 0, 0, view.getCurrentHour(), view.getCurrentMinute(), 0);
					Date selected_date = new SimpleDateFormat("HH:mm").parse(view.getCurrentHour() + ":" + view.getCurrentMinute());
					String sysdate = mCalendar.get(Calendar.HOUR_OF_DAY) + ":" + mCalendar.get(Calendar.MINUTE);
					SimpleDateFormat df;
					df = new SimpleDateFormat("HH:mm");
					Date currDate = df.parse(sysdate);
					Log.d(TAG, "Date" + selected_date + " " + currDate);
					// The time must be strictly later than now. If it is 14:30, choosing 14:30 is
					// rejected and 14:31 is accepted. A parse exception is swallowed and leaves
					// the button unchanged.
					if (selected_date.after(currDate)) {
						// Zero-padded to match the HH:mm style, so hour 9 and minute 5 show
						// "09:05".
						timButton.setText(new StringBuilder().append(padding_str(selectedHour)).append(":").append(padding_str(selectedMinute)));
						timePicker.setCurrentHour(selectedHour);
						timePicker.setCurrentMinute(selectedMinute);
					} else {
						// A rejected time resets the button to the placeholder, so submit stays
						// blocked until a valid time is set.
						timButton.setText("TIME");
						Toast.makeText(ReservationActivity.this, "Select Valid Time.", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
				}
			} else {
				// For future dates, any time is accepted without comparison.
				timButton.setText(new StringBuilder().append(padding_str(selectedHour)).append(":").append(padding_str(selectedMinute)));
				timePicker.setCurrentHour(selectedHour);
				timePicker.setCurrentMinute(selectedMinute);
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// getting system's date
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			dialog = new DatePickerDialog(this, datePickerListener, year, month, day);
			break;
		case TIME_DIALOG_ID:
			// getting system's Time
			Calendar time = Calendar.getInstance();
			int hour = time.get(Calendar.HOUR_OF_DAY);
			int min = time.get(Calendar.MINUTE);
			// The last argument selects a 12-hour display; the listener still receives 24-hour
			// values.
			dialog = new TimePickerDialog(this, timePickerListener, hour, min, false);
			break;
		}
		return dialog;
	}

	/**
	 * Only cancelling the dialog leaves the screen: it finishes this activity and starts
	 * SplashScreen with CLEAR_TOP and an EXIT extra. "Update App" opens the store URL and leaves
	 * this activity running.
	 */
	public void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Update App");
		builder.setCancelable(true);
		builder.setMessage("Your app version is deprecated.Please update your app.");
		builder.setPositiveButton("Update App", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.play_store_url)));
				startActivity(intent);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
				Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT", true);
				startActivity(intent);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Returns true for today or a later date and false for an earlier date or a parse failure. It
	 * also resets timeValidation and sets it again only for today. Both strings use the same raw
	 * 0-based month, so the two parsed values are built alike.
	 */
	private boolean isDateAfter(DatePicker selectedDate) {
		Calendar mCalendar = Calendar.getInstance();
		Calendar tCalendar = Calendar.getInstance();
		try {
			tCalendar.set(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDayOfMonth(), 0, 0, 0);
			Date selected_date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDate.getDayOfMonth() + "/" + selectedDate.getMonth() + "/" + selectedDate.getYear());
			String sysdate = mCalendar.get(Calendar.DAY_OF_MONTH) + "/" + mCalendar.get(Calendar.MONTH) + "/" + mCalendar.get(Calendar.YEAR);
			SimpleDateFormat df;
			df = new SimpleDateFormat("dd/MM/yyyy");
			Date currDate = df.parse(sysdate);
			Log.d(TAG, "Date" + selected_date + " " + currDate);
			if (timeValidation)
				timeValidation = false;
			// Today gives true with timeValidation true, tomorrow gives true with it false, and
			// yesterday gives false with it false.
			if (selected_date.equals(currDate)) {
				timeValidation = true;
			}
			if (selected_date.equals(currDate) || selected_date.after(currDate)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Left-pads values below ten, so 7 gives "07" and 12 stays "12".
	 */
	private static String padding_str(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * Parsed Client Details
	 */

	public void parseClientDetail() {
		// Locals shadow the fields on purpose, so a blank stored value never overwrites an address
		// already held.
		String contac_no = "";
		String primary_email_id = "", cc_email_id = "", bcc_email_id = "";
		// Trailing commas are stripped, so "111,222," becomes "111,222". That fills both rows,
		// while a value without a comma hides the second row.
		contac_no = preferences.getString("contac_no", "").replaceAll(",+$", "");
		primary_email_id = preferences.getString("primary_email_id", "");
		cc_email_id = preferences.getString("cc_email_id", "");
		bcc_email_id = preferences.getString("bcc_email_id", "");
		if (contac_no.contains(",")) {
			String[] contactStrings = contac_no.split(",");
			reservnumber1TextView.setText(contactStrings[0]);
			reservnumber2TextView.setText(contactStrings[1]);
		} else{
			reservnumber1TextView.setText(contac_no);
			rowReservationClientNumber1.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(primary_email_id))
			this.primary_email_id = primary_email_id;
		if (!TextUtils.isEmpty(cc_email_id))
			this.cc_email_id = cc_email_id;
		if (!TextUtils.isEmpty(bcc_email_id))
			this.bcc_email_id = bcc_email_id;

	}

	/**
	 * Posts the client id to the location-details endpoint and, on error 0 with a "PUNE" array,
	 * saves each entry's contacts and addresses to preferences and to the fields; the last entry
	 * wins.
	 */
	private class GetClientLocationDetails extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			if (isCancelled()) {
				return responseString;
			}
			// The base URL comes from the "BaseUrlPreference" file; when it is absent, the request
			// goes to the bare endpoint name.
			SharedPreferences sharedPreferences = myContext.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
			String baseurl = sharedPreferences.getString("base_url", "");
			String REQUEST_URL = baseurl + "get_client_location_details.php";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("client_id", getResources().getString(R.string.Client_ID)));
			Log.i(TAG, "Request Parameter for Get client location details:  client_id - " + getResources().getString(R.string.Client_ID));
			responseString = httpConnectRequest.makeHttpPostRequest(REQUEST_URL, nameValuePairs);
			Log.i(TAG, "Response of Get client location details:" + responseString);
			return responseString;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty response starts BaseUrlAsyncTask instead of parsing anything.
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("error") == 0) {
						String clientdetail = new JSONObject(result).getJSONObject("data").toString();
						// The check is a substring test on the data JSON, after which the "PUNE"
						// array is read by key.
						if (clientdetail.contains("PUNE")) {
							JSONObject object = new JSONObject(clientdetail);
							JSONArray jArray = object.getJSONArray("PUNE");
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject locationObject = jArray.getJSONObject(i);
								String contactNumbers = "";
								String primary_email_id = "", cc_email_id = "", bcc_email_id = "";
								// These return values are discarded; getString still throws
								// JSONException when a key is absent, which ends the loop and is
								// caught below.
								locationObject.getString("city");
								locationObject.getString("city_code");
								locationObject.getString("area");
								contactNumbers = locationObject.getString("contac_no");
								primary_email_id = locationObject.getString("primary_email_id");
								cc_email_id = locationObject.getString("cc_email_id");
								bcc_email_id = locationObject.getString("bcc_email_id");
								locationObject.getString("latitude");
								locationObject.getString("longitude");
								editor.putString("primary_email_id", primary_email_id);
								editor.putString("cc_email_id", cc_email_id);
								editor.putString("bcc_email_id", bcc_email_id);
								editor.putString("contac_no", contactNumbers);
								// Committing on each pass leaves the last entry's values in
								// preferences.
								editor.commit();
								if (contactNumbers.contains(",")) {
									String[] contactStrings = contactNumbers.split(",");
									// Only the first of several numbers is shown here; the second
									// row is not updated.
									reservnumber1TextView.setText(contactStrings[0]);
								} else
									reservnumber1TextView.setText(contactNumbers);


								// As in parseClientDetail, only non-empty values replace the
								// current recipients.
								if (!TextUtils.isEmpty(primary_email_id))
									ReservationActivity.this.primary_email_id = primary_email_id;
								if (!TextUtils.isEmpty(cc_email_id))
									ReservationActivity.this.cc_email_id = cc_email_id;
								if (!TextUtils.isEmpty(bcc_email_id))
									ReservationActivity.this.bcc_email_id = bcc_email_id;
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(myContext);
				baseUrlAsyncTask.execute();
			}
		}
	}

	/**
	 * Posts the reservation to the server. Its parameters are captured in onPreExecute, and the
	 * result decides whether the success dialog is shown.
	 */
	private class SendReservationRequest extends AsyncTask<String, String, String> {
		private String REQUEST_URL;
		private List<NameValuePair> nameValuePairs;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// the form is read here, on the main thread, before it is cleared
			SharedPreferences sharedPreferences = myContext.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
			String baseurl = sharedPreferences.getString("base_url", "");
			REQUEST_URL = baseurl + "reservation.php";
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("name", "" + nameEditText.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("tel_no", "" + telEditText.getText().toString()));
			// is_user is always sent as "1"; the user id and access token identify the account.
			nameValuePairs.add(new BasicNameValuePair("is_user", "1"));
			nameValuePairs.add(new BasicNameValuePair("no_people", "" + noPeopleEditText.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("user_id", UserBasicInfo.getIxvetraUserId()));
			nameValuePairs.add(new BasicNameValuePair("accessToken", UserBasicInfo.getIxvetraAccessToken()));
			// Sent as the date text, a comma and the time, for example "5-3-<year> ,19:30",
			// including the date's trailing space.
			nameValuePairs.add(new BasicNameValuePair("date_time", dateButton.getText().toString() + "," + timButton.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("occasion", occasionSpinner.getSelectedItem().toString()));
			nameValuePairs.add(new BasicNameValuePair("email", "" + emailEditText.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("instruction", specialInstructionEditText.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("client_id", getResources().getString(R.string.Client_ID)));
			nameValuePairs.add(new BasicNameValuePair("custom_app_id", getResources().getString(R.string.Client_ID)));
			// The recipient addresses are posted only when the mail failed, leaving delivery to
			// the server.
			if (!mailsend) {
				nameValuePairs.add(new BasicNameValuePair("to_email", primary_email_id));
				nameValuePairs.add(new BasicNameValuePair("cc_email_id", cc_email_id));
				nameValuePairs.add(new BasicNameValuePair("bcc_email_id", bcc_email_id));
			}
			Log.i(TAG, "Request Parameter for ReserveTable:  name - " + nameEditText.getText().toString() +"tel_no:-"+telEditText.getText().toString() + "no_people :-"+ noPeopleEditText.getText().toString()+" date_time :-"  +dateButton.getText().toString()+" fbUserid :-"+UserBasicInfo.getIxvetraUserId()+" email :-"+emailEditText.getText().toString()+" instruction :-"+specialInstructionEditText.getText().toString());
		}

		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			if (isCancelled()) {
				return responseString;
			}
			// Runs off the main thread and uses only the values captured in onPreExecute, so it
			// never touches views.
			responseString = httpConnectRequest.makeHttpPostRequest(REQUEST_URL, nameValuePairs);
			Log.i(TAG, "Response of ReserveTable :-" + responseString);
			return responseString;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				String error = null;
				try {
					// A JSON failure leaves error null, skips the success branch, and starts
					// BaseUrlAsyncTask.
					error = new JSONObject(result).getString("error");
					new JSONObject(result).getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
					BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(myContext);
					baseUrlAsyncTask.execute();
				}
				// The dialog appears only when error is "0" and the mail had failed, so a
				// successful submit shows one confirmation, not two.
				if ("0".equalsIgnoreCase(error)) {
					if (!mailsend) {
						AlertDialog alert = new AlertDialog.Builder(ReservationActivity.this).create();
						alert.setTitle(getResources().getString(R.string.app_name));
						alert.setMessage("Your reservation request has been sent to " + getResources().getString(R.string.app_name) + ".\nWe will contact you shortly to confirm the reservation.\nThank You.");
						alert.setCancelMessage(null);
						alert.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alert.show();
						nameEditText.setText("");
						telEditText.setText("");
						emailEditText.setText("");
						noPeopleEditText.setText("");
						specialInstructionEditText.setText("");
						dateButton.setText("DATE");
						timButton.setText("Time");
					}
				}
			} else {
				// An empty response starts BaseUrlAsyncTask, and no confirmation is shown.
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(myContext);
				baseUrlAsyncTask.execute();
			}

		}
	}

}
