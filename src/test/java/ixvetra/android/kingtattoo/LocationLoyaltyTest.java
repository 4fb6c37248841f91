/*
 * Exercises the locations map and the loyalty stamp card against the test server. The map tests
 * check that the two studio places become two markers and two list rows with the camera on the
 * first, and that a row's address or direction icon recentres the map or starts a
 * driving-directions view intent. The loyalty tests drive the card's submit button through
 * DecoderActivity. They answer its camera request with a QR bitmap drawn by ZXing, then read the
 * stamp count back from the drawable each of the four slot images was created from. onDay pins the
 * server's day clock, so the once-a-day rule and the restart after the fifth visit can be checked.
 */
package ixvetra.android.kingtattoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import ixvetra.android.kingtattoo.model.UserBasicInfo;

public class LocationLoyaltyTest extends AppTest {

	/**
	 * The four stamp slot image views in card order; stamps counts how many of them show
	 * loyalty_selected.
	 */
	private static final int[] SLOTS = { R.id.loyality_1_imageView, R.id.loyality_2_imageView, R.id.loyality_3_imageView,
			R.id.loyality_4_imageView };

	@Test
	public void locationFromTheMenuListsThePlacesMarksThemAndShowsTheWay() {
		started();
		Activity home = AppRun.start(ClientProfile_Ixvetra.class, new Intent(app, ClientProfile_Ixvetra.class));
		// The home screen stores the location details under client_details, so the map screen
		// opened next finds them stored; the second test covers the case where they are absent.
		AppRun.waitFor("the stored location details", () -> app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
				.contains("client_details"));
		home.findViewById(R.id.tableRowForLocation).performClick();
		GoogleMapViewActivity screen = (GoogleMapViewActivity) AppRun.startNext();
		GoogleMap map = map(screen);
		List<Marker> markers = map.getMarkers();
		// Markers follow the order of the places: Camp first at 18.5167, 73.8780, then Baner.
		assertEquals(2, markers.size());
		assertPosition(18.5167, 73.8780, markers.get(0).getPosition());
		assertPosition(18.5590, 73.7868, markers.get(1).getPosition());
		assertEquals("Baner", markers.get(1).getTitle());
		assertPosition(18.5167, 73.8780, map.getCameraPosition().target);
		List<String> texts = AppRun.texts(screen);
		assertTrue(texts.toString(), texts.containsAll(List.of("Camp", "12 MG Road, Camp, Pune 411001", "Baner",
				"7 Baner Road, Baner, Pune 411045")));

		ListView list = (ListView) screen.findViewById(R.id.listVw_map);
		// getChildAt(1) is the second laid-out row, so both rows must be on screen for this to be
		// Baner.
		View baner = list.getChildAt(1);
		baner.findViewById(R.id.txtVw_map_address).performClick();
		assertPosition(18.5590, 73.7868, map.getCameraPosition().target);
		// Tapping an address moves the camera to that place at zoom 17 exactly.
		assertEquals(17f, map.getCameraPosition().zoom, 0f);
		baner.findViewById(R.id.imgVw_map_direction).performClick();
		Intent directions = nextStarted();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// The directions URL carries the place as daddr, each coordinate written with four
		// decimals, and driving mode.
		assertEquals("http://maps.google.com/maps?daddr=18.5590,73.7868&directionsmode=driving", directions.getDataString());

		View tab = screen.findViewById(R.id.txtVw_tab_minimize);
		// Tapping the map itself collapses the list into the minimize tab; tapping the tab brings
		// the list back and hides the tab.
		fragment(screen).getView().performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, tab.getVisibility());
		tab.performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, tab.getVisibility());
	}

	@Test
	public void firstVisitWithoutStoredDetailsAsksTheServerAndMarksTheMap() {
		started();
		GoogleMapViewActivity screen = AppRun.start(GoogleMapViewActivity.class, new Intent(app, GoogleMapViewActivity.class));
		ListView list = (ListView) screen.findViewById(R.id.listVw_map);
		// The adapter is set only after the server answers, so this waits until it holds both
		// places.
		AppRun.waitFor("the locations", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertTrue(AppRun.texts(screen).contains("7 Baner Road, Baner, Pune 411045"));
		GoogleMap map = map(screen);
		// a marker each, the camera on the first place
		assertEquals(2, map.getMarkers().size());
		assertPosition(18.5167, 73.8780, map.getMarkers().get(0).getPosition());
		assertPosition(18.5590, 73.7868, map.getMarkers().get(1).getPosition());
		assertPosition(18.5167, 73.8780, map.getCameraPosition().target);
		// After the request the details are stored, so a later visit takes the path of the first
		// test.
		assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).contains("client_details"));
	}

	@Test
	public void loyaltyCardShowsTheServersStampsAndTheSlotsOffers() throws Exception {
		signIn("200001", "Asha");
		// Two visits are posted straight to the server, one on each pinned day, because it takes
		// only one visit a day.
		for (int day = 1; day <= 2; day++) {
			onDay(day);
			postVisit();
		}
		LoyalityActivity card = openCard();
		assertEquals(2, stamps(card));
		ImageView offer = (ImageView) card.findViewById(R.id.loyality_offer_imageView);
		card.findViewById(R.id.loyality_free_imageView).performClick();
		assertEquals(R.drawable.offer_3, resId(offer));
		card.findViewById(R.id.loyality_3_imageView).performClick();
		assertEquals(R.drawable.offer_2, resId(offer));
	}

	@Test
	public void scanningTheStudiosCodeStampsTheCardOnceADay() {
		signIn("200001", "Asha");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(18.5167);
		here.setLongitude(73.878);
		// The last known GPS fix becomes the visit's coordinates; the server keeps them as
		// strings, so 73.878 comes back as "73.878".
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		LoyalityActivity card = openCard();
		assertEquals(0, stamps(card));

		// The app's own Client_ID string is the code the card accepts as the studio's.
		assertNotNull(scan(card, app.getString(R.string.Client_ID)));
		List<Map<String, Object>> visits = server.loyaltyVisits("200001");
		assertEquals(1, visits.size());
		assertEquals("18.5167", visits.get(0).get("latitude"));
		assertEquals("73.878", visits.get(0).get("longitude"));
		assertEquals(1, stamps(card));

		// Empties the queue of started intents so the final assertNull sees only what the second
		// submit asks for.
		while (nextStarted() != null) {
			// screens asked for so far (the first run's help)
		}
		card.findViewById(R.id.loyality_code_submit_button).performClick();
		// A second submit on the same day is refused by the card with a toast before the reader is
		// started.
		assertEquals("Only once allowed in a Day.", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void submitNeedsASignedInUserAndTheStudiosCode() {
		started();
		LoyalityActivity card = openCard();
		card.findViewById(R.id.loyality_code_submit_button).performClick();
		// Without a signed-in user, submit starts the login screen instead of the reader.
		assertEquals(IxvetraFragementActivity.class.getName(), nextStarted().getComponent().getClassName());

		signIn("200001", "Asha");
		card = openCard();
		// A code other than Client_ID is refused by the card with a toast and no visit reaches the
		// server.
		assertNotNull(scan(card, "another studio"));
		assertEquals("Scan Valid QR Code.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.loyaltyVisits("200001").size());
	}

	@Test
	public void serverTakesOneVisitADayAndStartsAgainAfterTheFifth() {
		signIn("200001", "Asha");
		for (int day = 1; day <= 6; day++) {
			onDay(day);
			LoyalityActivity card = openCard();
			// Before each day's scan the card shows (day - 1) % 5 stamps: days 1 to 5 show 0 to 4,
			// and day 6 shows 0 because the server starts again after the fifth visit.
			assertEquals("stamps on day " + day, (day - 1) % 5, stamps(card));
			scan(card, app.getString(R.string.Client_ID));
			assertEquals(day, server.loyaltyVisits("200001").size());
			if (day == 1) {
				// the card's own check passes (it knows only the server's dates), the server refuses
				ShadowToast.reset();
				scan(openCard(), app.getString(R.string.Client_ID));
				assertEquals("Only once allowed in a Day.", ShadowToast.getTextOfLatestToast());
				assertEquals(1, server.loyaltyVisits("200001").size());
			}
		}
		// The sixth visit is the first of the new round, so a fresh card shows one stamp.
		assertEquals(1, stamps(openCard()));
	}

	// helpers

	private LoyalityActivity openCard() {
		// Each call starts a new card activity, which loads its stamps again.
		return AppRun.start(LoyalityActivity.class, new Intent(app, LoyalityActivity.class));
	}

	/** Submit, then the QR reader: the camera answers with a picture of a QR code holding the text. Returns the reader's answer. */
	private Intent scan(LoyalityActivity card, String text) {
		card.findViewById(R.id.loyality_code_submit_button).performClick();
		Intent toReader = nextStarted();
		assertEquals(DecoderActivity.class.getName(), toReader.getComponent().getClassName());
		// The reader is built from the card's own intent, so that same intent can later be
		// answered on the card's behalf.
		DecoderActivity reader = Robolectric.buildActivity(DecoderActivity.class, toReader).setup().get();
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries the QR bitmap in its "data" extra, where the reader looks for
		// the captured picture.
		shadowOf(reader).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", qr(text)));
		assertTrue(reader.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
		Intent answer = shadowOf(reader).getResultIntent();
		assertEquals(text, answer.getStringExtra("param_result"));
		// Delivers the reader's answer to the card as the result of its request, then drains
		// pending work so the card's upload and redraw have happened.
		shadowOf(card).receiveResult(toReader, Activity.RESULT_OK, answer);
		AppRun.drain();
		return answer;
	}

	private static Bitmap qr(String text) {
		try {
			// Encodes the text into a 240 by 240 module matrix, drawn as opaque black for set
			// modules and opaque white otherwise.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
			Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
				}
			}
			return b;
		} catch (Exception e) {
			// Any encoding failure fails the test at once.
			throw new AssertionError(e);
		}
	}

	/** A visit recorded by the server for the signed-in user, as the app posts it. */
	private void postVisit() throws Exception {
		String base = app.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "");
		HttpURLConnection c = (HttpURLConnection) new URL(base + "store_loyalty.php").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// Posts the signed-in user's id and form-encoded access token in the same form the app
			// posts.
			out.write(("user_id=" + UserBasicInfo.getIxvetraUserId() + "&access_token="
					+ URLEncoder.encode(UserBasicInfo.getIxvetraAccessToken(), "UTF-8")).getBytes("UTF-8"));
		}
		// The server answers JSON with "error":0 when it took the visit.
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"error\":0"));
	}

	private void onDay(int day) {
		// Pins the server clock to UTC midnight on day `day` of a fixed month; the tests use days
		// 1 to 6 only.
		server.dayClock = Clock.fixed(LocalDate.of(2001, 1, day).atStartOfDay(ZoneOffset.UTC).toInstant(), ZoneOffset.UTC);
	}

	private static int stamps(Activity card) {
		int n = 0;
		for (int id : SLOTS) {
			// A slot counts as stamped when its drawable was created from loyalty_selected.
			if (resId((ImageView) card.findViewById(id)) == R.drawable.loyalty_selected) n++;
		}
		return n;
	}

	private static int resId(ImageView v) {
		// Robolectric's shadow records the resource id a drawable was loaded from, which the image
		// view itself does not expose.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static SupportMapFragment fragment(GoogleMapViewActivity screen) {
		return (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map);
	}

	private static GoogleMap map(GoogleMapViewActivity screen) {
		return fragment(screen).getMap();
	}

	private static void assertPosition(double lat, double lng, LatLng at) {
		// A tolerance of 1e-9 degrees means the coordinates must match the server's values
		// essentially exactly.
		assertEquals(lat, at.latitude, 1e-9);
		assertEquals(lng, at.longitude, 1e-9);
	}
}
