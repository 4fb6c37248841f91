package ixvetra.android.kingtattoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home (ClientProfile_Ixvetra): the studio's updates, its header's buttons, an update's actions, and its paging. */
public class FeedTest extends AppTest {

	static final String WELCOME = "Welcome to Sample Ink Studio! Walk in for a free consultation.";
	static final String FLASH = "New flash designs are up in the gallery this week.";
	static final String OPEN_LATE = "Open till 10 pm all weekend. Book your slot today.";

	// Helpers that WallTest shares

	/** Starts the screen as the app does, waits for its first rows, and drops what it started on the way (the first run's help). */
	static <T extends Activity> T open(AppTest test, Class<T> cls, Intent intent) {
		T a = AppRun.start(cls, intent);
		AppRun.waitFor("the first rows", () -> list(a).getAdapter() != null && !messages(a).isEmpty());
		while (test.nextStarted() != null) {
			// the first run's help screen
		}
		return a;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(a instanceof DiscussionActivity ? R.id.listViewDiscussion : R.id.listViewForClientUpdate_clientProfile);
	}

	/** The updates' messages as the list's rows show them, top first. */
	static List<String> messages(Activity a) {
		ListView list = list(a);
		List<String> out = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
				out.add(message(a, list.getAdapter().getView(i, null, list)));
			}
		}
		return out;
	}

	static String message(Activity a, View row) {
		View m = row.findViewById(a instanceof DiscussionActivity ? R.id.txtUpdateMessage_ixvetraListRow : R.id.txtUpdateMessage_clientListRow);
		return m == null ? null : ((TextView) m).getText().toString();
	}

	/** The on-screen row that shows the message, scrolling to it as the user would. */
	static View row(Activity a, String message) {
		ListView list = list(a);
		for (int tries = 0; tries < 20; tries++) {
			AppRun.layout(a);
			for (int i = 0; i < list.getChildCount(); i++) {
				if (message.equals(message(a, list.getChildAt(i)))) return list.getChildAt(i);
			}
			// short drags towards the row, so that it comes into sight before the list's end (where it loads more) does
			boolean above = messages(a).indexOf(message) + list.getHeaderViewsCount() < list.getFirstVisiblePosition();
			drag(list, list.getHeight() * (above ? 3 : 6) / 10, list.getHeight() * (above ? 6 : 3) / 10);
		}
		throw new AssertionError("no row shows " + message);
	}

	/** A finger drag on the list from y0 to y1, without a fling. */
	static void drag(ListView list, int y0, int y1) {
		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10f, 0));
		}
		// the finger rests before it lifts, so that the list does not fling on past where it was dragged
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 520, MotionEvent.ACTION_UP, x, y1, 0));
		AppRun.drain();
	}

	/** Pulls the list down from its top, as far as the user would to refresh. */
	static void pull(Activity a) {
		ListView list = list(a);
		list.setSelection(0);
		AppRun.layout(a);
		drag(list, list.getHeight() / 10, list.getHeight() * 9 / 10);
	}

	/** Scrolls to the list's end, where it loads more, and waits until the list has grown to the count. */
	static void loadMore(Activity a, int count) {
		row(a, messages(a).get(messages(a).size() - 1));
		drag(list(a), list(a).getHeight() * 9 / 10, list(a).getHeight() / 10);
		AppRun.waitFor("more rows", () -> messages(a).size() == count);
	}

	static void clickYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.drain();
	}

	/**
	 * The host's part: on Android, URL.getContent() gives the stream of an image (Android has no content handler for
	 * images); the JVM that hosts Robolectric gives an AWT ImageProducer instead. Makes it answer as Android does.
	 */
	static void androidImageContent() {
		try {
			java.net.URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new java.net.ContentHandler() {
				@Override
				public Object getContent(java.net.URLConnection c) throws java.io.IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// once per JVM
		}
	}

	/** Waits for the picture in the latest popup and returns it. */
	static Bitmap popupPicture() {
		ImageView picture = (ImageView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.imgForEntireScreen);
		AppRun.waitFor("the picture", () -> picture.getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) picture.getDrawable()).getBitmap();
	}

	/** What the chooser that the app started shares. */
	static String shared(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	// Tests

	@Test
	public void homeShowsTheStudiosUpdatesAndItsButtonsAndUpdatesAct() {
		signIn("200001", "Asha");
		ClientProfile_Ixvetra home = open(this, ClientProfile_Ixvetra.class, new Intent(app, ClientProfile_Ixvetra.class));
		assertEquals(List.of(OPEN_LATE, FLASH, WELCOME), messages(home));
		assertFalse(AppRun.texts(home).toString(), AppRun.texts(home).toString().contains("null"));

		// the header: call after a yes, SMS, website, share and ask
		home.findViewById(R.id.rowForClientNumber).performClick();
		clickYes();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		String number = ((TextView) home.findViewById(R.id.txtClientContactNumber)).getText().toString();
		assertTrue(number, number.startsWith("0202550000"));
		assertEquals("tel:" + number, dial.getDataString());
		home.findViewById(R.id.linearLayoutForSMS_ClientProfile).performClick();
		assertEquals("9800000001", nextStarted().getStringExtra("address"));
		home.findViewById(R.id.linearLayoutForWebSite_ClientProfile).performClick();
		assertEquals("http://www.example.com", nextStarted().getDataString());
		home.findViewById(R.id.linearLayoutForShare_ClientProfile).performClick();
		assertEquals(app.getString(R.string.play_store_url), shared(nextStarted()));
		home.findViewById(R.id.linearLayoutForAsk_ClientProfile).performClick();
		assertEquals(AskQuestionActivity.class.getName(), nextStarted().getComponent().getClassName());
		AppRun.waitFor("the logged calls", () -> server.calls().size() == 3);
		assertEquals(List.of("call_click", "website_click", "share_click"), server.calls().stream().map(c -> c.get("action")).toList());
		assertEquals("200001", server.calls().get(0).get("user_id"));

		// an update's share, favourite (then the list reloads) and picture
		row(home, FLASH).findViewById(R.id.relativeLayoutForShare_clientListRow).performClick();
		assertEquals("http://www.example.com/flash", shared(nextStarted()));
		server.post("1", "Walk-in Friday!", "");
		row(home, FLASH).findViewById(R.id.relativeLayoutFor_Favourite).performClick();
		AppRun.waitFor("the reloaded list", () -> messages(home).get(0).equals("Walk-in Friday!"));
		assertEquals(Set.of("1"), server.favorites("200001"));
		androidImageContent();
		row(home, WELCOME).findViewById(R.id.imgUploaded_clientListRow).performClick();
		Bitmap picture = popupPicture();
		assertEquals(320, picture.getWidth());
		assertEquals(240, picture.getHeight());
	}

	@Test
	public void homeRefreshAddsOnlyNewerUpdatesAndLoadMoreTheNextOlderPage() {
		started();
		List<String> expected = new ArrayList<>(List.of(OPEN_LATE, FLASH, WELCOME));
		for (int i = 1; i <= 10; i++) {
			server.post("1", "Studio news " + i, "");
			expected.add(0, "Studio news " + i);
		}
		ClientProfile_Ixvetra home = open(this, ClientProfile_Ixvetra.class, new Intent(app, ClientProfile_Ixvetra.class));
		assertEquals(expected.subList(0, 10), messages(home));
		server.post("1", "Fresh from the studio", "");
		expected.add(0, "Fresh from the studio");
		pull(home);
		AppRun.waitFor("the refreshed list", () -> messages(home).size() == 11);
		assertEquals(expected.subList(0, 11), messages(home));
		// 11 shown, so the next page starts at the 12th: the three oldest, once each
		loadMore(home, 14);
		assertEquals(expected, messages(home));
	}

	/** The studio's place comes without an address: home asks for the places once more, not without end, and shows its number. */
	@Test
	public void homeAsksOnceMoreForAPlaceWithoutAnAddress() throws Exception {
		started();
		Map<String, Integer> calls = new ConcurrentHashMap<>();
		HttpServer canned = AppRun.cannedServer(Map.of("get_client_location_details.php", "{\"error\":0,\"num_rows\":1,\"data\":{\"PUNE\":[{"
				+ "\"city\":\"PUNE\",\"city_code\":\"1\",\"area\":\"Camp\",\"address\":\"\",\"latitude\":\"18.5\",\"longitude\":\"73.8\","
				+ "\"contac_no\":\"02025500009\",\"primary_email_id\":\"\",\"cc_email_id\":\"\",\"bcc_email_id\":\"\"}]}}"), calls);
		try {
			ClientProfile_Ixvetra home = AppRun.start(ClientProfile_Ixvetra.class, new Intent(app, ClientProfile_Ixvetra.class));
			AppRun.waitFor("the places asked again", () -> calls.getOrDefault("get_client_location_details.php", 0) >= 2);
			AppRun.drain();
			assertEquals(2, (int) calls.get("get_client_location_details.php"));
			assertEquals("02025500009", ((TextView) home.findViewById(R.id.txtClientContactNumber)).getText().toString());
		} finally {
			canned.stop(0);
		}
	}
}
