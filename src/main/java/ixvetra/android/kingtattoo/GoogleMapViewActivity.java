/*
 * Shows a map of location markers and a list of the same locations. The locations come from the
 * "client_details" JSON cached in preferences, or from a background POST when nothing could be
 * read from that cache. setupUI creates the shared loactionLists and finds the views,
 * parseClientDetail fills the list, and LocationAdapter shows it. setUpMapIfNeeded then redraws
 * one marker per entry and centres the camera on the first one. Each background task appends to
 * the same list, rebuilds the adapter and redraws the map. The list and the map share
 * loactionLists, mMap and currentLocationLatLng.
 */
package ixvetra.android.kingtattoo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.kingtattoo.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.model.UserBasicInfo;

/**
 * Fields such as actionBar, slidingMenu, helvetica, preferences, editor, networkStatus and
 * httpConnectRequest are used here but not declared, so they are inherited from
 * IxvetraBaseActivity. Implementing OnClickListener sends clicks on the minimize label and the
 * notification count to onClick below.
 */
public class GoogleMapViewActivity extends IxvetraBaseActivity implements
		android.view.View.OnClickListener {
	
	private String TAG = "GoogleMapViewActivity";
	
	
	/**
	 * Null when the map fragment has no map ready; setUpMapIfNeeded, the map click setup and the
	 * address click handler all check it before use.
	 */
	private GoogleMap mMap;
	private GeoPoint p;
	private FrameLayout mapFrameLayout;
	private MapController mc;
	private String lat, longi, clientAddress;
	/**
	 * The point the camera centres on. The background tasks assign it only while it is still null,
	 * so the first location with coordinates stays the centre.
	 */
	private LatLng currentLocationLatLng;
	private MapView mapView;
	LatLngBounds.Builder boundsBuilder;
	private Context myContext;
	private TextView txtMinimizeMap;
	private ListView loactionsListView;
	/**
	 * The one model behind both the list rows and the map markers. It is created in setupUI, so
	 * setupUI must run before anything adds to it.
	 */
	private ArrayList<LoactionList> loactionLists;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.google_map);
		myContext = this;
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.title_sharlocak_action_bar, null);
		TextView title = (TextView) v.findViewById(R.id.action_custom_title);
		title.setTypeface(helvetica);
		title.setText(getResources().getString(R.string.txtLocation));
		// titleNotifiCount must be assigned here, before setupUI, because setupUI registers a
		// click listener on it.
		titleNotifiCount = (TextView) v.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);
		actionBar.setCustomView(v);
		actionBar.setDisplayShowCustomEnabled(true);
		// Margin touch mode opens the menu only from a swipe at the screen edge, so drags on the
		// map itself are not taken by the menu.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		// Must come before parseClientDetail and the adapter, because it creates loactionLists and
		// looks up loactionsListView.
		setupUI();
		txtUserName.setText(getResources().getString(R.string.app_name));
		
		// A cached profile bitmap is always used when present; a download is started only when
		// there is no cached bitmap and the network is up.
		if (networkStatus.isNetworkAvailable()) {
			if(UserBasicInfo.getUserProfilePicture()!=null){
				imgUserProfile.setImageBitmap(UserBasicInfo
						.getUserProfilePicture());
			}else{
				ixvetraFunctions.downloadProfilePicture(imgUserProfile,
						txtUserName, txtUserScore);
			}
		} else {
			if (UserBasicInfo.getUserProfilePicture() != null) {
				imgUserProfile.setImageBitmap(UserBasicInfo
						.getUserProfilePicture());
				txtUserName.setText(getResources().getString(R.string.app_name));
			}
		}

		String[] testArray = { "18.553346", "73.892743" };
		// The map frame is hidden while the sliding menu is open and shown again when it closes.
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				mapFrameLayout.setVisibility(View.GONE);
				
			}
		});
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				mapFrameLayout.setVisibility(View.VISIBLE);

			}
		});

		// Fills loactionLists from the cache only. If nothing was parsed, the list is still empty
		// here and the task started inside adds entries later.
		parseClientDetail();
		LocationAdapter loactionAdapter = new LocationAdapter(
				GoogleMapViewActivity.this);
		loactionsListView.setAdapter(loactionAdapter);

		boundsBuilder = new LatLngBounds.Builder();
		
		
		// With an empty list, get(0) throws IndexOutOfBoundsException, which this catch swallows.
		// In that case the markers and camera are set later by the task's onPostExecute. A
		// non-numeric coordinate is also swallowed, leaving the map without markers.
		try {
			if (!TextUtils.isEmpty(loactionLists.get(0).getLat()) && !TextUtils
					.isEmpty(loactionLists.get(0).getLongi())) {

				currentLocationLatLng = new LatLng(Double.parseDouble(loactionLists.get(0).getLat()),
						Double.parseDouble(loactionLists.get(0).getLongi()));
				boundsBuilder.include(currentLocationLatLng);
				setUpMapIfNeeded();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Expects the cache to look like {"data":{"PUNE":[...],"MUMBAI":[...]}}. Each item needs city,
	 * city_code, area, latitude, longitude and address, and the area becomes the row name. A
	 * missing key throws, and the catch ends all further parsing.
	 */
	public void parseClientDetail() {

		String details = preferences.getString("client_details", "");
		// Stays true unless at least one entry was added. An empty cache "" makes the JSONObject
		// constructor throw, so the catch is reached and the request still runs.
		boolean callAPi = true;
		try {

			String clientdetail = new JSONObject(details).getJSONObject("data")
					.toString();

			// The test searches the whole serialized object as text. If "PUNE" appears only inside
			// a value, getJSONArray throws and the catch also skips the MUMBAI block.
			if (clientdetail.contains("PUNE")) {
				JSONArray array = new JSONObject(clientdetail)
						.getJSONArray("PUNE");

				for (int j = 0; j < array.length(); j++) {

					JSONObject obj = array.getJSONObject(j);

					// city and city_code are not stored, but if either key is missing, getString
					// still throws and parsing stops.
					String city = obj.getString("city");
					String city_code = obj.getString("city_code");
					String area = obj.getString("area");
					String latitude = obj.getString("latitude");
					String longitude = obj.getString("longitude");
					String address = obj.getString("address");

					LoactionList list = new LoactionList();
					list.setAddress(address);
					list.setName(area);
					list.setLat(latitude);
					list.setLongi(longitude);
					loactionLists.add(list);
					// Set once any entry is added. Entries parsed before a later failure therefore
					// stay in the list, and no request is made.
					callAPi = false;

				}

			}

			if (clientdetail.contains("MUMBAI")) {
				JSONArray array = new JSONObject(clientdetail)
						.getJSONArray("MUMBAI");

				for (int j = 0; j < array.length(); j++) {

					JSONObject obj = array.getJSONObject(j);

					String city = obj.getString("city");
					String city_code = obj.getString("city_code");
					String area = obj.getString("area");
					String latitude = obj.getString("latitude");
					String longitude = obj.getString("longitude");
					String address = obj.getString("address");

					LoactionList list = new LoactionList();
					list.setAddress(address);
					list.setName(area);
					list.setLat(latitude);
					list.setLongi(longitude);
					loactionLists.add(list);
					callAPi = false;
				}

			}

		} catch (Exception e) {

		}
		// The task appends to the same list on completion and rebinds the adapter itself.
		if (callAPi) {
			new GetClientLocationDetails().execute();
		}
		loactionsListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing while mMap is null. Otherwise it redraws every marker and, once a centre
	 * exists, jumps the camera there at zoom 13.
	 */
	private void setUpMapIfNeeded() {

		if (mMap != null) {
			// The Map is verified. It is now safe to manipulate the map.
			setUpMap();

			if (currentLocationLatLng != null) {
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						currentLocationLatLng, 13));

			}
		}
	}

	/**
	 * Clearing first means calling this again after each appended entry redraws the full list
	 * without duplicate markers. An entry with both coordinates empty is placed at (0,0). If only
	 * one is empty, parseDouble("") throws NumberFormatException out of this method.
	 */
	private void setUpMap() {
		
		mMap.clear();
		for (int i = 0; i < loactionLists.size(); i++) {
			if (TextUtils.isEmpty(loactionLists.get(i).getLat())
					&& TextUtils.isEmpty(loactionLists.get(i).getLongi())) {
				mMap.addMarker(new MarkerOptions()
						.position(new LatLng(Double.parseDouble("0"), Double
								.parseDouble("0"))).title(
								loactionLists.get(i).getName()));
			} else {
				mMap.addMarker(new MarkerOptions().position(new LatLng(
						Double.parseDouble(loactionLists.get(i).getLat()),
						Double.parseDouble(loactionLists.get(i).getLongi())))
						.title(loactionLists.get(i).getName()));
			}

		}

	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics session for this activity; onStop ends it with activityStop.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	   @Override
		protected void onStop() {
			super.onStop();
			ixvetraFunctions.getReminderNotifTime();
			EasyTracker.getInstance(this).activityStop(this);
		}
	

	/**
	 * Every menu item, including home, just toggles the sliding menu and consumes the event.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId,
			MenuItem item) {
		toggle();
		return true;
	}

	private void setupUI() {

		loactionLists = new ArrayList<GoogleMapViewActivity.LoactionList>();
		mapFrameLayout = (FrameLayout) findViewById(R.id.mapFrame);
		loactionsListView = (ListView) findViewById(R.id.listVw_map);
		txtMinimizeMap = (TextView) findViewById(R.id.txtVw_tab_minimize);
		// getMap can return null when the map is not available yet, which is why mMap is
		// null-checked everywhere after this.
		mMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		txtMinimizeMap.setTypeface(helvetica);
		
		
		txtMinimizeMap.setOnClickListener(this);
		titleNotifiCount.setOnClickListener(this);

		if (mMap != null) {
			// Tapping the map hides the list and shows the minimize label; onClick below reverses
			// both.
			mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng point) {
					loactionsListView.setVisibility(View.GONE);
					txtMinimizeMap.setVisibility(View.VISIBLE);

				}
			});
		}

		// "Log In" is shown only when both the user id and the access token are empty.
		if (TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())
				&& TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
			txtLogout.setText("Log In");
		} else {
			txtLogout.setText("Logout");
		}
		// Defaults to 1 when no version was stored. For example, a stored 5 against a current
		// version of 4 shows the update row.
		int versionLatest = sharedPreferencesVersion.getInt(
				"availableVersion", 1);
		if (versionLatest > IxvetraFunctions.getCurrentVersion()) {
			rowUpdateApp.setVisibility(View.VISIBLE);
		} else {
			rowUpdateApp.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {

		// The base class handles its own shared views first; this override only adds the minimize
		// label, which brings the list back.
		super.onClick(v);
		if (v == txtMinimizeMap) {
			loactionsListView.setVisibility(View.VISIBLE);
			txtMinimizeMap.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Keeps the coordinates as the strings received. They are parsed to double only when a marker
	 * is drawn or the camera is moved.
	 */
	public class LoactionList {
		public String name;
		public String address;
		public String lat;
		public String longi;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getLat() {
			return lat;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}

		public String getLongi() {
			return longi;
		}

		public void setLongi(String longi) {
			this.longi = longi;
		}

	}

	/**
	 * Reads loactionLists live, so getCount follows every append once the adapter is rebound. Rows
	 * do not expose items through getItem and getItemId; the click handlers capture the row
	 * position instead.
	 */
	public class LocationAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater layoutInflater;
		View view;
		/**
		 * Shared across getView calls but reassigned on every call before use, so it always refers
		 * to the row being bound.
		 */
		private ViewHolder viewHolder;

		public LocationAdapter(Context c) {
			mContext = c;
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return loactionLists.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Uses the view-holder pattern for recycled rows. Both listeners are set again on every
		 * bind, so a recycled row acts on its current position, not the one it was inflated for.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			view = convertView;
			if (convertView == null) { // if it's not recycled, inflate a new row

				view = layoutInflater.inflate(R.layout.google_map_list_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.txtTitle = (TextView) view
						.findViewById(R.id.txtVw_map_name);
				viewHolder.txtClientAddress = (TextView) view
						.findViewById(R.id.txtVw_map_address);
				viewHolder.directionImageView = (ImageView) view
						.findViewById(R.id.imgVw_map_direction);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.txtTitle
					.setText("" + loactionLists.get(position).getName());
			viewHolder.txtClientAddress.setText(""
					+ loactionLists.get(position).getAddress());
			// Tapping the address jumps the camera, without animation, to that entry at zoom 17.
			// Empty coordinates on both sides go to (0,0), matching setUpMap.
			viewHolder.txtClientAddress
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (mMap != null) {
								LatLng latlng;
								LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

								if (TextUtils.isEmpty(loactionLists.get(
										position).getLat())
										&& TextUtils.isEmpty(loactionLists.get(
												position).getLongi())) {
									latlng = new LatLng(Double.parseDouble("0"),
											Double.parseDouble("0"));
									boundsBuilder.include(latlng);
									mMap.moveCamera(CameraUpdateFactory
											.newLatLngZoom(latlng, 17));
								} else {
									latlng = new LatLng(Double
											.parseDouble(loactionLists.get(
													position).getLat()), Double
											.parseDouble(loactionLists.get(
													position).getLongi()));

									boundsBuilder.include(latlng);

									mMap.moveCamera(CameraUpdateFactory
											.newLatLngZoom(latlng, 17));
								}
								
								

							}
						}
					});

			viewHolder.directionImageView
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							trackAction(
									getResources().getString(
											R.string.txtLocation),
											"get_direction_click");
							String uri = "http://maps.google.com/maps?daddr="
									+ loactionLists.get(position).getLat()
									+ ","
									+ loactionLists.get(position).getLongi()
									+ "&directionsmode=driving";

							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(uri));
							startActivity(intent);
						}
					});
			return view;
		}

		class ViewHolder {
			public ImageView directionImageView;
			public TextView txtClientAddress;
			public TextView txtTitle;
		}
	}
	
	
		/**
		 * Posts client_id to base_url plus "get_client_location_details.php". On success it caches
		 * the reply as client_details, so the next onCreate can parse it without the network.
		 */
		private class GetClientLocationDetails extends
		AsyncTask<String, String, String> {


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		// Returns null without a request if the task was cancelled before it ran.
		if (isCancelled())
			return null;

		String result = null;
		// If no base URL is stored, the empty default leaves only the script name as the URL.
		String url = myContext
				.getSharedPreferences("BaseUrlPreference", MODE_PRIVATE)
				.getString("base_url", "");
		url += "get_client_location_details.php";
		List<NameValuePair> credentials = new ArrayList<NameValuePair>();

		credentials.add(new BasicNameValuePair("client_id", getResources()
				.getString(R.string.Client_ID)));
		Log.i(TAG, "Request Parameter for Get client location details: " + " client_id - " + getResources()
				.getString(R.string.Client_ID));

		result = httpConnectRequest.makeHttpPostRequest(url, credentials);
		Log.i(TAG, "Response of Get client location details:"+result);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null or empty reply starts BaseUrlAsyncTask instead of parsing anything.
		if (!TextUtils.isEmpty(result)) {
			try {

				JSONObject main = new JSONObject(result);
				// Only a reply with error 0 is cached and parsed; any other value leaves the list
				// unchanged.
				if (main.getInt("error") == 0) {
				
					editor.putString("client_details", result);
					editor.commit();
					
					
					String clientdetail = new JSONObject(result).getJSONObject(
							"data").toString();
					

					// Only the PUNE array is read here, while parseClientDetail also reads MUMBAI
					// from the same cached reply.
					if (clientdetail.contains("PUNE")) {
						JSONArray array = new JSONObject(clientdetail)
								.getJSONArray("PUNE");

						for (int j = 0; j < array.length(); j++) {
							
							JSONObject obj = array.getJSONObject(j);
							
							String city = obj.getString("city");
							String city_code = obj.getString("city_code");
							String area = obj.getString("area");
							String contac_no = obj.getString("contac_no");
							String primary_email_id = "user@mail.example";
							String cc_email_id = obj.getString("cc_email_id");
							String bcc_email_id = obj.getString("bcc_email_id");
							String latitude = obj.getString("latitude");
							String longitude = obj.getString("longitude");
							String address = obj.getString("address");

							
							 // Every entry writes the same single-value keys and commits, so after
							 // the loop the last entry's values remain.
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
							
							LoactionList list = new LoactionList();
							list.setAddress(address);
							// Rows added here are named with the app name, not with the area as in
							// parseClientDetail.
							list.setName(getResources().getString(R.string.app_name));
							list.setLat(latitude);
							list.setLongi(longitude);
							loactionLists.add(list);
							loactionsListView.setVisibility(View.VISIBLE);
							// A new adapter is set for each entry so the list shows the row just
							// appended.
							LocationAdapter loactionAdapter = new LocationAdapter(
									GoogleMapViewActivity.this);
							loactionsListView.setAdapter(loactionAdapter);

							// Set only while no centre exists, so with several entries the camera
							// stays on the first usable one.
							if (currentLocationLatLng == null) {
								LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
								
								if (!TextUtils.isEmpty(latitude) && !TextUtils
										.isEmpty(longitude)) {
									
									currentLocationLatLng = new LatLng(Double.parseDouble(latitude),
											Double.parseDouble(longitude));
									boundsBuilder.include(currentLocationLatLng);
								}
							}
							// Runs once per entry, each time clearing and redrawing every marker.
							setUpMapIfNeeded();
						}

					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			BaseUrlAsyncTask b = new  BaseUrlAsyncTask(myContext);
			b.execute();

		}
	}
}

	
	
	
	
	
	/**
	 * Posts the access token, is_user, fbId and client id to base_url plus "poweredAppMapApi.php".
	 * Only the first element of the "maplocation" array is read, and it needs lat, long, address
	 * and title.
	 */
	public class GetLocationForClient extends
			AsyncTask<String, String, String> {
		String msg = "";
		int position;

		@Override
		protected String doInBackground(String... params) {

			String url = myContext
					.getSharedPreferences("BaseUrlPreference", MODE_PRIVATE)
					.getString("base_url", "");

			url += "poweredAppMapApi.php";

			List<NameValuePair> credentials = new ArrayList<NameValuePair>();
			credentials.add(new BasicNameValuePair("accessToken",
					UserBasicInfo.getIxvetraAccessToken()));
			credentials.add(new BasicNameValuePair("is_user", "1"));
			credentials.add(new BasicNameValuePair("fbId",
					UserBasicInfo.getIxvetraUserId()));
			credentials.add(new BasicNameValuePair("powered_app_client_id",
					getResources().getString(R.string.Client_ID)));
			Log.i(TAG, "Request Parameter Map - "
					+ UserBasicInfo.getIxvetraUserId());

			String result = httpConnectRequest.makeHttpPostRequest(url,
					credentials);

			Log.i(TAG, "Response of Map :" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String lat, longi, name, clientAddress;
			// A null reply, and any exception while parsing, including an empty array at index 0,
			// starts BaseUrlAsyncTask.
			if (result != null) {
				try {
					JSONArray array;
					JSONObject obj = new JSONObject(result);
					array = obj.getJSONArray("maplocation");

					obj = array.getJSONObject(0);
					lat = obj.getString("lat");
					longi = obj.getString("long");
					clientAddress = obj.getString("address");
					name = obj.getString("title");

					LoactionList list = new LoactionList();
					list.setAddress(clientAddress);
					list.setName(name);
					list.setLat(lat);
					list.setLongi(longi);
					loactionLists.add(list);
					loactionsListView.setVisibility(View.VISIBLE);
					LocationAdapter loactionAdapter = new LocationAdapter(
							GoogleMapViewActivity.this);
					loactionsListView.setAdapter(loactionAdapter);

					// As in the other task, the centre is taken only while none exists, and the
					// map is then redrawn from the whole list.
					if (currentLocationLatLng == null) {
						LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
						if (!TextUtils.isEmpty(lat) && !TextUtils
								.isEmpty(longi)) {

							currentLocationLatLng = new LatLng(
									Double.parseDouble(lat),
									Double.parseDouble(longi));
							boundsBuilder.include(currentLocationLatLng);
						}
					}
					setUpMapIfNeeded();

				} catch (Exception e) {

					BaseUrlAsyncTask b = new  BaseUrlAsyncTask(myContext);
					b.execute();
				}
			} else {
				BaseUrlAsyncTask b = new  BaseUrlAsyncTask(myContext);
				b.execute();

			}
		}
	}
	
	
	/**
	 * Works like GetLocationForClient, except that the URL comes from the string resource
	 * R.string.url and the client id is fixed. A JSONException here is only printed:
	 * BaseUrlAsyncTask is not started, and the list is left unchanged.
	 */
	public class GetLocationForClient_2 extends
	AsyncTask<String, String, String> {
String msg = "";
int position;

@Override
protected String doInBackground(String... params) {

	String url = getResources()
			.getString(R.string.url);

	url += "poweredAppMapApi.php";

	List<NameValuePair> credentials = new ArrayList<NameValuePair>();
	credentials.add(new BasicNameValuePair("accessToken",
			UserBasicInfo.getIxvetraAccessToken()));
	credentials.add(new BasicNameValuePair("is_user", "1"));
	credentials.add(new BasicNameValuePair("fbId",
			UserBasicInfo.getIxvetraUserId()));
	credentials.add(new BasicNameValuePair("powered_app_client_id",
			"28"));
	Log.i(TAG, "Request Parameter Map - "
			+ UserBasicInfo.getIxvetraUserId());

	String result = httpConnectRequest.makeHttpPostRequest(url,
			credentials);

	Log.i(TAG, "Response of Map :" + result);
	return result;
}

@Override
protected void onPostExecute(String result) {
	super.onPostExecute(result);
	String lat, longi, name, clientAddress;
	// A null reply falls through and does nothing; there is no else branch here.
	if (result != null) {
		try {
			JSONArray array;
			JSONObject obj = new JSONObject(result);
			array = obj.getJSONArray("maplocation");

			obj = array.getJSONObject(0);
			lat = obj.getString("lat");
			longi = obj.getString("long");
			clientAddress = obj.getString("address");
			name = obj.getString("title");

			LoactionList list = new LoactionList();
			list.setAddress(clientAddress);
			list.setName(name);
			list.setLat(lat);
			list.setLongi(longi);
				loactionLists.add(list);
			loactionsListView.setVisibility(View.VISIBLE);
			LocationAdapter loactionAdapter = new LocationAdapter(
					GoogleMapViewActivity.this);
			loactionsListView.setAdapter(loactionAdapter);

			
			
			
			if (currentLocationLatLng == null) {
				LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
				if (!TextUtils.isEmpty(lat) && !TextUtils
						.isEmpty(longi)) {

					currentLocationLatLng = new LatLng(
							Double.parseDouble(lat),
							Double.parseDouble(longi));
					boundsBuilder.include(currentLocationLatLng);
				}
			}
			setUpMapIfNeeded();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
}

	
	
	
	

}
