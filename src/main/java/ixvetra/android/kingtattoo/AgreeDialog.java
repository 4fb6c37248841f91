/*
 * Shows a dialog-styled screen for one chat message: the poster's picture and name, the users who
 * agreed with it, an agree control and a delete-or-report row. onCreate reads the chat's fields
 * from the launching Intent and splits the comma-separated agreedBy name, id, score and thumbnail
 * strings into Agree rows for AgreedUserAdapter. Tapping agree appends the current user to those
 * strings and writes them back into Constant.chatInfoList at the Intent's position, then posts the
 * agree with UserAgree. The bottom row confirms in showAlert, then runs DeleteChat when the
 * current user is the asker or the fId owner, otherwise ReportAbuse.
 */
package ixvetra.android.kingtattoo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.kingtattoo.adapter.AgreedUserAdapter;
import ixvetra.android.kingtattoo.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.UserBasicInfo;
import ixvetra.android.kingtattoo.networkInfo.CheckNetworkStatus;
import ixvetra.android.kingtattoo.networkInfo.HttpConnectRequest;

/**
 * The activity is its own click listener; setupUI registers it on the report row, the agree row
 * and the agree checkbox, and onClick tells them apart by reference.
 */
public class AgreeDialog extends Activity implements View.OnClickListener {

	private TextView txtAgree;
	private ImageView imgUserProfile;
	private TextView txtUserName;
	private ListView listViewForAgreedUser;
	private String TAG = "AgreeDialog";
	private TableRow rowReportAbuse;
	/**
	 * Index into Constant.chatInfoList for this chat, parsed from the string extra "position";
	 * onClick writes the agreed data back at this index and DeleteChat removes the entry at it.
	 */
	private int position;
	private String id;
	private String date;
	private String askClientId;
	/**
	 * Chat id, sent as chat_id to chat_action.php and as msgId to agreeAbuseHandler.php.
	 */
	private String cid;
	/**
	 * Compared with the current user id to choose delete or report, and used to build the profile
	 * picture address in LoadUserProfile.
	 */
	private String fid;
	private String isUser;
	private String logo;
	private Context myContext;
	private CheckNetworkStatus networkStatus;
	private HttpConnectRequest httpConnectRequest;
	private IxvetraFunctions ixvetraFunctions;
	private ArrayList<Agree> agreeList = new ArrayList<Agree>();
	private AgreedUserAdapter adapter;
	private TableRow rowAgree;
	private CheckBox checkBoxAgree;
	private TextView txtReportDelete;
	private String name, chatMsg;
	/**
	 * The four agreedBy strings are parallel comma-separated lists: the i-th entry of each
	 * describes the same user, and onClick appends to all four together to keep them aligned.
	 */
	private String agreedBy;
	private String agreedByids;
	private String agreedByScores;
	private String agreedByThumb;
	/**
	 * Counts agree taps in this activity instance; it is only incremented, never reset.
	 */
	private int AGREE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.agree_dialog);
		// setupUI has to run before the Intent block below, which writes to txtReportDelete,
		// rowReportAbuse and the agree controls.
		setupUI();
		// The three helper singletons are built from myContext, so it is assigned before they are
		// fetched.
		myContext = this;
		httpConnectRequest = HttpConnectRequest
				.getInstanceOfHttpConnectRequest(myContext);
		networkStatus = CheckNetworkStatus
				.getInstanceCheckNetworkStatus(myContext);
		ixvetraFunctions = IxvetraFunctions
				.getInstanceOfIxvetraFunctions(myContext);
		Intent intent = getIntent();
		if (intent != null) {
			// Integer.parseInt throws NumberFormatException if the "position" extra is missing or
			// not a number, so callers must always send it as a numeric string.
			position = Integer.parseInt(intent.getStringExtra("position"));

			id = intent.getStringExtra("id");
			askClientId = intent.getStringExtra("askClientId");
			cid = intent.getStringExtra("cId");
			fid = intent.getStringExtra("fId");
			isUser = intent.getStringExtra("isUser");
			logo = intent.getStringExtra("logo");
			date = intent.getStringExtra("date");
			name = intent.getStringExtra("name");
			chatMsg = intent.getStringExtra("chatMsg");
			agreedBy = intent.getStringExtra("agreedBy");
			agreedByids = intent.getStringExtra("agreedById");
			agreedByScores = intent.getStringExtra("agreedByScore");
			agreedByThumb = intent.getStringExtra("agreedByThumb");

			Log.i(TAG, "agree " + askClientId + " " + fid);
			// The report row is shown in both branches; only its label differs, and showAlert
			// repeats the same test to pick the matching request.
			if (askClientId.equalsIgnoreCase(UserBasicInfo.getIxvetraUserId())
					|| fid.equalsIgnoreCase(UserBasicInfo.getIxvetraUserId())) {
				txtReportDelete.setText("Delete");
				rowReportAbuse.setVisibility(View.VISIBLE);

			} else {
				rowReportAbuse.setVisibility(View.VISIBLE);
				txtReportDelete.setText("Report Abuse");
			}
			// Without a network neither the profile picture nor the agreed list is loaded; only a
			// toast is shown and txtAgree keeps its layout text.
			if (networkStatus.isNetworkAvailable()) {
				new LoadUserProfile().execute();
				txtUserName.setText(name);
				// All four strings must be non-blank, otherwise no Agree rows are built and no
				// adapter is set until the user agrees.
				if (agreedBy != null && agreedBy.trim().length() > 0
						&& agreedByScores != null
						&& agreedByScores.trim().length() > 0
						&& agreedByids != null && agreedByids.trim().length() > 0
						&& agreedByThumb != null
						&& agreedByThumb.trim().length() > 0) {
					// For example agreedBy "Ann,Bob" with agreedById "11,22" gives names [Ann,
					// Bob] and ids [11, 22], paired by index in the loop below.
					List<String> agreedByNameList = Arrays.asList(agreedBy
							.split(","));
					List<String> agreedByScoreList = Arrays
							.asList(agreedByScores.split(","));
					List<String> agreedByIdList = Arrays.asList(agreedByids
							.split(","));
					List<String> agreedByThumbList = Arrays
							.asList(agreedByThumb.split(","));
					if (agreedByNameList.size() > 0
							&& agreedByScoreList.size() > 0) {
						for (int i = 0; i < agreedByIdList.size(); i++) {
							Agree agree = new Agree();
							agree.setUserName(agreedByNameList.get(i));
							agree.setUserScore(agreedByScoreList.get(i));
							agree.setImgUserProfile(agreedByThumbList.get(i));
							// When the current user's id is already among the agreers, the agree
							// row and checkbox are locked and checked so they cannot be tapped.
							if (agreedByIdList.get(i).equalsIgnoreCase(
									UserBasicInfo.getIxvetraUserId())) {
								rowAgree.setClickable(false);
								checkBoxAgree.setClickable(false);
								checkBoxAgree.setChecked(true);
							}
							agreeList.add(agree);
						}
						if (agreeList.size() <= 0) {
							txtAgree.setText("Agree Now");
						}
						if (agreeList.size() > 0) {
							boolean hasUserAgreed = false;
							// Agreed versus Agree is chosen by matching names against the current
							// user's name, not ids; two entries, one of them this user, show "2
							// Agreed".
							for (int i = 0; i < agreeList.size(); i++) {
								if (agreeList
										.get(i)
										.getUserName()
										.equals(UserBasicInfo.getFbUserName())) {
									hasUserAgreed = true;
								}
							}

							if (hasUserAgreed) {
								txtAgree.setText(agreeList.size() + " Agreed");
							} else {
								txtAgree.setText(agreeList.size() + " Agree");
							}
							adapter = new AgreedUserAdapter(myContext,
									agreeList);
							listViewForAgreedUser.setAdapter(adapter);
						}

					}
				}
			} else {
				Toast.makeText(myContext,
						"Please check your internet connection.",
						Toast.LENGTH_LONG).show();
			}

		}
	}

	private void setupUI() {
		txtAgree = (TextView) findViewById(R.id.txtAgree);
		imgUserProfile = (ImageView) findViewById(R.id.imgUserAgree);
		txtUserName = (TextView) findViewById(R.id.txtUserAgree);
		listViewForAgreedUser = (ListView) findViewById(R.id.listViewForAgree);
		rowReportAbuse = (TableRow) findViewById(R.id.rowReportAbuse_Agreed);
		checkBoxAgree = (CheckBox) findViewById(R.id.cbAgree);
		rowAgree = (TableRow) findViewById(R.id.rowAgree);
		txtReportDelete = (TextView) findViewById(R.id.txtDelete);
		rowReportAbuse.setOnClickListener(this);
		checkBoxAgree.setOnClickListener(this);
		rowAgree.setOnClickListener(this);

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	public class ReportAbuse extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// Refreshes the stored user info before UserBasicInfo is read for the id and access
			// token below.
			ixvetraFunctions.getUserInfo();
			// Takes the server base from the url string resource, while DeleteChat takes it from
			// SharedPreferences.
			String basicURL = getResources().getString(R.string.url);
			String finalURL = basicURL + "chat_action.php";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", UserBasicInfo
					.getIxvetraUserId()));
			nameValuePairs.add(new BasicNameValuePair("chat_id", cid));
			nameValuePairs.add(new BasicNameValuePair("access_token",
					UserBasicInfo.getIxvetraAccessToken()));
			// The report flag set to "1" separates this call from the delete call to the same
			// chat_action.php endpoint.
			nameValuePairs.add(new BasicNameValuePair("report", "1"));
			nameValuePairs.add(new BasicNameValuePair("custom_app_id",
					getResources().getString(R.string.Client_ID)));
			Log.i(TAG, "Request of delete chat " + cid);
			Log.i(TAG, "Request Parameter for ReportAbuse FBId - "
					+ UserBasicInfo.getIxvetraUserId()
					+ "city code :-"
					+ Constant.getCityCode() + " Device Id :-"
					+ Constant.getGcm_Registered_Id());
			
			result = httpConnectRequest.makeHttpPostRequest(finalURL,
					nameValuePairs);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a JSON body with error "0" closes the activity; a null result, unparsable JSON
			// or any other error code leaves it open.
			if (result != null) {
				try {
					JSONObject object = new JSONObject(result);
					String error = object.getString("error");
					if (error.equalsIgnoreCase("0")) {

						finish();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// After finish() isFinishing() returns true, so this toast appears only when the
			// report did not succeed.
			if (!isFinishing()) {
				Toast.makeText(myContext, "Unable to report this chat",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == rowReportAbuse) {
			if (networkStatus.isNetworkAvailable())
				showAlert();
			else
				Toast.makeText(myContext, "Please check internet connection.",
						Toast.LENGTH_LONG).show();
		} else if (v == rowAgree || v == checkBoxAgree) {
			Agree agree = new Agree();
			AGREE++;
			// Builds the current user's row locally before the server answers; with a stored score
			// of "120" the row shows "170", and parseInt throws if the score is not numeric.
			agree.setUserName(UserBasicInfo.getFbUserName());
			int score = Integer
					.parseInt(UserBasicInfo.getUserScore()) + 50;
			agree.setUserScore(Integer.toString(score));
			String url = "http://graph.facebook.com/"
					+ UserBasicInfo.getIxvetraUserId() + "/picture";
			agree.setImgUserProfile(url);

			// Appends to the existing lists, e.g. agreedBy "Ann" becomes "Ann,Me", or starts all
			// four lists with this user when there were no agreers.
			if (agreedBy != null && agreedBy.trim().length() > 0) {
				agreedBy = agreedBy + "," + UserBasicInfo.getFbUserName();
				agreedByids = agreedByids + ","
						+ UserBasicInfo.getIxvetraUserId();
				agreedByScores = agreedByScores + "," + score;
				agreedByThumb = agreedByThumb + "," + url;

			} else {
				agreedBy = UserBasicInfo.getFbUserName();
				agreedByids = UserBasicInfo.getIxvetraUserId();
				agreedByScores = score + "";
				agreedByThumb = url;
			}
			// Writing back into the shared Constant.chatInfoList lets other screens that read the
			// list see the new agree after this one closes.
			Constant.chatInfoList.get(position).setAgreedBy(agreedBy);
			Constant.chatInfoList.get(position).setAgreedByIds(agreedByids);
			Constant.chatInfoList.get(position).setAgreedByScores(agreedByScores);
			Constant.chatInfoList.get(position).setAgreedByThumb(agreedByThumb);
			
			agreeList.add(agree);
			// The adapter is still null when onCreate found no earlier agreers, so it is created
			// here; otherwise the grown list is handed to it and refreshed.
			if (adapter == null) {
				adapter = new AgreedUserAdapter(myContext, agreeList);
				listViewForAgreedUser.setAdapter(adapter);
			} else {
				adapter.setListsize(agreeList);
				adapter.notifyDataSetChanged();
			}
			if (agreeList != null && agreeList.size() != 0)
				txtAgree.setText(agreeList.size() + " Agreed");
			else
				txtAgree.setText("1 Agreed");

			// Locks and checks the agree controls before the request starts, so a second tap
			// cannot post the same agree again.
			if (AGREE >= 0) {
				rowAgree.setClickable(false);
				checkBoxAgree.setClickable(false);
				checkBoxAgree.setChecked(true);
				new UserAgree().execute();
			}
		}

	}

	private void showAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		// The owner test compares both the asker id and the fId with the current user id,
		// case-insensitively.
		if (askClientId.equalsIgnoreCase(UserBasicInfo.getIxvetraUserId())
				|| fid.equalsIgnoreCase(UserBasicInfo.getIxvetraUserId()))
			builder.setMessage("Do you want to delete this chat?");
		else
			builder.setMessage("Do you want to report abuse this chat?");
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (askClientId.equalsIgnoreCase(UserBasicInfo
								.getIxvetraUserId())
								|| fid.equalsIgnoreCase(UserBasicInfo
										.getIxvetraUserId())) {
							// The dialog is dismissed right after starting the task; the task's
							// own onPostExecute decides whether the activity finishes.
							new DeleteChat().execute();
							dialog.dismiss();
						} else {
							new ReportAbuse().execute();
							dialog.dismiss();

						}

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

	public class DeleteChat extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String finalURL = null;
			// The base comes from the "base_url" preference; when it is absent the default ""
			// leaves just "chat_action.php" as the address.
			String baseUrl = myContext.getSharedPreferences(
					"BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "");
			finalURL = baseUrl + "chat_action.php";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", UserBasicInfo
					.getIxvetraUserId()));
			nameValuePairs.add(new BasicNameValuePair("chat_id", cid));
			nameValuePairs.add(new BasicNameValuePair("access_token",
					UserBasicInfo.getIxvetraAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("delete", "1"));
			nameValuePairs.add(new BasicNameValuePair("custom_app_id",
					getResources().getString(R.string.Client_ID)));
			Log.i(TAG, "Request of delete chat " + cid);

			String result = httpConnectRequest.makeHttpPostRequest(finalURL,
					nameValuePairs);
			Log.i(TAG, "Response of delete chat" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject object = new JSONObject(result);
					String error = object.getString("error");
					if (error.equalsIgnoreCase("0")) {
						// The chat is removed from the shared list at position before the screen
						// closes, so the list no longer holds the deleted chat.
						Constant.chatInfoList.remove(position);
						finish();

					} else {
						Toast.makeText(myContext, "Unable to delete this chat",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// An unparsable response shows the raw body in a toast and starts
					// BaseUrlAsyncTask, the same step as for a null response below.
					Toast.makeText(myContext, "result" + result, Toast.LENGTH_SHORT)
							.show();
					BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
							myContext);
					baseUrlAsyncTask.execute();
					e.printStackTrace();
				}
			} else {
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
						myContext);
				baseUrlAsyncTask.execute();
			}
		}
	}

	public class UserAgree extends AsyncTask<String, String, String> {
		/**
		 * Set only on the task a failed attempt creates, so a response with one of these codes
		 * leads to at most one extra request.
		 */
		private boolean retried;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			ixvetraFunctions.getUserInfo();
			String basicURL = getResources().getString(R.string.url);
			// The request goes to a different endpoint than delete and report, and uses agreedBy,
			// msgId and accessToken as parameter names.
			String finalURL = basicURL + "agreeAbuseHandler.php?";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("agreedBy",
					UserBasicInfo.getIxvetraUserId()));
			nameValuePairs.add(new BasicNameValuePair("msgId", cid));
			nameValuePairs.add(new BasicNameValuePair("accessToken",
					UserBasicInfo.getIxvetraAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("is_user", "1"));
			Log.i(TAG, "Request Parameter for UserAgree FBId - "
					+ UserBasicInfo.getIxvetraUserId()
					+ "city code :-"
					+ Constant.getCityCode() + " Device Id :-"
					+ Constant.getGcm_Registered_Id());
			result = httpConnectRequest.makeHttpPostRequest(finalURL,
					nameValuePairs);
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// these server error codes trigger one new attempt
				if (!retried
						&& (result.contains("error14") || result.contains("error24"))) {
					// A new task instance is needed because an AsyncTask can be executed only
					// once.
					UserAgree userAgree = new UserAgree();
					userAgree.retried = true;
					userAgree.execute("");
				} else if (result.equalsIgnoreCase("success")) {
					
				}
			}
		}
	}

	/**
	 * One row of the agreed-users list; all three values are kept as strings exactly as split from
	 * the Intent or built in onClick.
	 */
	public class Agree {
		public String userName;
		public String imgUserProfile;
		public String userScore;

		public String getImgUserProfile() {
			return imgUserProfile;
		}

		public void setImgUserProfile(String imgUserProfile) {
			this.imgUserProfile = imgUserProfile;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getUserScore() {
			return userScore;
		}

		public void setUserScore(String userScore) {
			this.userScore = userScore;
		}

	}

	public class LoadUserProfile extends AsyncTask<String, String, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap bitmap = null;
			try {
				URL url;
				// Builds the Facebook Graph picture address for the fId user, whose name
				// txtUserName shows.
				String generateUrl = "http://graph.facebook.com/" + fid
						+ "/picture";
				url = new URL(generateUrl);
				InputStream inputStream = url.openConnection().getInputStream();
				// decodeStream returns null when the bytes are not a decodable image, and
				// connection failures are caught, so the task can yield null.
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();

			} catch (MalformedURLException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null bitmap leaves the layout's default image in place.
			if (result != null)
				imgUserProfile.setImageBitmap(result);

		}

	}

}
