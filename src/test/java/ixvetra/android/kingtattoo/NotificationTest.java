/*
 * Drives the notification features against the test server: the notifications list with paging and
 * pull-to-refresh, the unread counters in the menu and title, pushes handled by GCMIntentService,
 * call-click logging and the reminder from IxvetraService. Server data is created with the form
 * POSTs another user's app would send (send and post). Pushes arrive as the GCM broadcast, after
 * which the recorded service start is built and run by hand. Lists are scrolled with synthetic
 * touch drags and laid out between steps until the expected rows appear. The @Before method resets
 * the static counters, and the @After method puts back the default time zone that the reminder
 * test replaces.
 */
package ixvetra.android.kingtattoo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import com.sun.net.httpserver.HttpServer;

import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.networkInfo.IxvetraService;

public class NotificationTest extends AppTest {
	/**
	 * Two users: ME is the one signed in on the device and OTHER posts the chats that notify ME.
	 */
	private static final String ME = "200001", OTHER = "300001";
	/**
	 * Read when the test instance is built, before any test changes the default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private NotificationManager manager;
	/**
	 * Access tokens filled in by myUpdateWithOthersChats.
	 */
	private String myToken, otherToken;

	@Before
	public void freshCounters() {
		// app statics of primitive type, which AppTest leaves as the last test set them
		GCMIntentService.idNotification = 0;
		GCMIntentService.notificationCount = -1;
		GCMIntentService.position = -1;
		// The user notification count is reset too, so counters in the menu and title start from
		// zero.
		Constant.setUserNotificationCount(0);
		manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void notificationsScreenListsRefreshesLoadsMoreAndOpensWhatTheyAreAbout() throws Exception {
		// Eleven chats plus the agree notice make 12 notifications; the first page shows the 10
		// newest, and loading more brings the two oldest.
		int update = myUpdateWithOthersChats(11);
		int myChat = post("post_chat.php", "user_id", ME, "access_token", myToken, "update_id", "" + update, "msg", "Black ink").getInt("insert_id");
		// OTHER agreeing with an abuse report on my chat creates the "agreed with your chat"
		// notification, the newest of all.
		assertEquals("success", send("agreeAbuseHandler.php", "agreedBy", OTHER, "accessToken", otherToken, "msgId", "" + myChat));

		Activity home = AppRun.start(ClientProfile_Ixvetra.class, new Intent(app, ClientProfile_Ixvetra.class));
		// Clears earlier starts so startNext returns the notifications screen.
		shadowOf(app).clearNextStartedActivities();
		home.findViewById(R.id.tableRowForNotification).performClick();
		NotificationActivity screen = (NotificationActivity) AppRun.startNext();
		ListView list = (ListView) screen.findViewById(R.id.listViewNotification);
		AppRun.waitFor("the first page", () -> rows(list) == 10);
		List<String> texts = AppRun.texts(screen);
		// Rows run newest first.
		assertTrue(texts.toString(), texts.indexOf("agreed with your chat") < texts.indexOf("Chat 11"));
		assertTrue(texts.toString(), texts.indexOf("Chat 11") < texts.indexOf("Chat 10"));

		// load more at the end of the list brings the two oldest
		dragUntil(screen, list, true, () -> rows(list) == 12);
		AppRun.waitFor("the older page", () -> rows(list) == 12);
		// row searches only laid-out children, so the list is dragged until the "Chat 1" row is on
		// screen.
		dragUntil(screen, list, true, () -> row(list, "Chat 1") != null);
		row(list, "Chat 1").performClick();
		Intent chat = nextStarted();
		assertEquals(ChatRoom.class.getName(), chat.getComponent().getClassName());
		// Tapping a chat row stores its update id under updateId before ChatRoom starts.
		assertEquals("" + update, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("updateId", null));
		Activity room = AppRun.start(ChatRoom.class, chat);
		AppRun.waitFor("the update's chats", () -> AppRun.texts(room).contains("Chat 1"));

		// back on the list: the studio's news comes with a pull, and opens the home screen
		server.studioUpdate("Flash sale on Saturday");
		// Dragging down at the top pulls to refresh, which brings the studio's news as the 13th
		// row.
		dragUntil(screen, list, false, () -> rows(list) == 13);
		AppRun.waitFor("the studio's news", () -> rows(list) == 13);
		// A layout pass creates the views of the new row before its texts are read.
		AppRun.layout(screen);
		texts = AppRun.texts(screen);
		assertTrue(texts.toString(), texts.contains("posted a new update") && texts.contains("Flash sale on Saturday"));
		row(list, "Flash sale on Saturday").performClick();
		assertEquals(ClientProfile_Ixvetra.class.getName(), nextStarted().getComponent().getClassName());
		// Tapping the news row opens home and finishes the list screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pullsOnAnEmptyListEndTheirSpinnerWhenTheRequestFailsAndWhenRowsCome() throws Exception {
		// No chats, so the list starts empty.
		int update = myUpdateWithOthersChats(0);
		NotificationActivity screen = AppRun.start(NotificationActivity.class, new Intent(app, NotificationActivity.class));
		ListView list = (ListView) screen.findViewById(R.id.listViewNotification);
		// the server's address that the app keeps is out of date: the pull fails and the app asks for it again
		int closed;
		// Binding port 0 gets a free port, and closing the socket at once leaves an address that
		// refuses connections.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		app.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).edit().putString("base_url", "http://localhost:" + closed + "/").commit();
		AppRun.layout(screen);
		// One pull from near the top towards the bottom, which fails against the closed port.
		drag(list, 10, list.getHeight() - 10);
		AppRun.drain();

		// Now one row exists; dragUntil keeps pulling until it comes, and the spinner text must
		// then be gone.
		post("post_chat.php", "user_id", OTHER, "access_token", otherToken, "update_id", "" + update, "msg", "Chat 1");
		dragUntil(screen, list, false, () -> rows(list) == 1);
		assertFalse(AppRun.texts(screen).contains("Loading..."));
	}

	@Test
	public void newNotificationsCountIntoTheMenuAndTitleUntilTheScreenIsOpened() throws Exception {
		int update = myUpdateWithOthersChats(1);
		push("type", "0"); // the server's "poll now" message, which makes the screens look for notifications
		NotificationActivity screen = AppRun.start(NotificationActivity.class, new Intent(app, NotificationActivity.class));
		ListView list = (ListView) screen.findViewById(R.id.listViewNotification);
		AppRun.waitFor("the list", () -> rows(list) == 1);
		screen.findViewById(R.id.tableRowForDiscussion).performClick();
		// Built with a controller so the test can drive the wall's lifecycle by hand.
		ActivityController<DiscussionActivity> wall = Robolectric.buildActivity(DiscussionActivity.class, nextStarted()).setup();
		AppRun.drain();
		// Right after the list was opened there is nothing new to count.
		assertEquals(View.GONE, wall.get().txtNotifiCount.getVisibility());

		post("post_chat.php", "user_id", OTHER, "access_token", otherToken, "update_id", "" + update, "msg", "Chat 2");
		post("post_chat.php", "user_id", OTHER, "access_token", otherToken, "update_id", "" + update, "msg", "Chat 3");
		// A full stop and restart makes the wall look for notifications again on resume.
		wall.pause().stop().restart().start().resume();
		AppRun.waitFor("the counters", () -> wall.get().txtNotifiCount.getVisibility() == View.VISIBLE);
		// Two new chats show as 2 in both the menu counter and the title counter.
		assertEquals("2", wall.get().txtNotifiCount.getText().toString());
		assertEquals(View.VISIBLE, wall.get().titleNotifiCount.getVisibility());
		assertEquals("2", wall.get().titleNotifiCount.getText().toString());

		// The server's badge for ME counts the same two unread notifications.
		assertEquals(2, server.badge(ME));
		wall.get().titleNotifiCount.performClick();
		// The wall pauses and stops as the notifications screen comes in front.
		wall.pause().stop();
		Activity opened = AppRun.startNext();
		assertTrue(opened instanceof NotificationActivity);
		// Opening the notifications screen resets the badge on the server.
		AppRun.waitFor("the server's badge reset", () -> server.badge(ME) == 0);
		List<String> texts = AppRun.texts(opened);
		assertTrue(texts.toString(), texts.indexOf("Chat 3") < texts.indexOf("Chat 2") && texts.indexOf("Chat 2") < texts.indexOf("Chat 1"));
		wall.restart().start().resume();
		AppRun.drain();
		// Counters are hidden once the screen has been opened.
		assertEquals(View.GONE, wall.get().txtNotifiCount.getVisibility());
		assertEquals(View.GONE, wall.get().titleNotifiCount.getVisibility());
	}

	@Test
	public void pushMessageShowsANotificationThatOpensTheChatAndCallsFromTheStudiosNews() throws Exception {
		int update = myUpdateWithOthersChats(1);
		// Type 1 with an update id posts notification 0, with the default sound on.
		push("type", "1", "alert", "Ravi commented on your update", "cuId", "" + update, "chatId", "5", "is_user", "1");
		Notification n = shadowOf(manager).getNotification(0);
		assertEquals("Ravi commented on your update", shadowOf(n).getContentText());
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		// Sending the content intent starts ChatRoom for that update.
		n.contentIntent.send();
		Activity room = AppRun.startNext();
		assertTrue(room instanceof ChatRoom);
		AppRun.waitFor("the update's chats", () -> AppRun.texts(room).contains("Chat 1"));

		// Type 7 with from_user_contact adds a CALL action that dials that number.
		push("type", "7", "alert", "New designs this week", "cuId", "", "update_url", "http://localhost/news", "from_user_contact", "9876543210");
		n = shadowOf(manager).getNotification(0);
		assertEquals("New designs this week", shadowOf(n).getContentText());
		n.contentIntent.send();
		assertEquals(ClientProfile_Ixvetra.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("CALL", n.actions[0].title.toString());
		n.actions[0].actionIntent.send();
		// The action's broadcast is handled on the main looper, which idle runs.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:9876543210", dial.getDataString());
		// The click is logged on the server as call_click for ME; the request is sent in the
		// background, so the test waits for it.
		AppRun.waitFor("the call log", () -> server.calls().size() == 1);
		assertEquals("call_click", server.calls().get(0).get("action"));
		assertEquals(ME, server.calls().get(0).get("user_id"));
	}

	@Test
	public void aCallClickThatTheServerRefusesIsSentAgainOnceNotForever() throws Exception {
		started();
		// in place of the backend stand-in, a server that refuses every call
		Map<String, Integer> calls = new ConcurrentHashMap<>();
		HttpServer refusing = AppRun.cannedServer(Map.of(), calls);
		try {
			push("type", "7", "alert", "New designs this week", "cuId", "", "update_url", "http://localhost/news", "from_user_contact", "9876543210");
			shadowOf(manager).getNotification(0).actions[0].actionIntent.send();
			// Waits for at least two call.php requests, the first send and its repeat.
			AppRun.waitFor("the call log sent again", () -> calls.getOrDefault("call.php", 0) >= 2);
			AppRun.drain();
			// After draining, there are exactly two requests: one resend after the refusal and no
			// more.
			assertEquals(Map.of("call.php", 2), calls);
		} finally {
			// Stopped with no delay even when an assertion fails, so the port is freed.
			refusing.stop(0);
		}
	}

	@Test
	public void eachMessageTypeOpensItsScreenAndTheSettingsSilenceThem() throws Exception {
		started();
		// Creates the functions instance with the app context before its static check is used.
		IxvetraFunctions.getInstanceOfIxvetraFunctions(app);
		// Before any type 0 push the check reports true.
		assertTrue(IxvetraFunctions.checkNotificationService());
		push("type", "0");
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		assertFalse(IxvetraFunctions.checkNotificationService()); // its time is stored: the screens poll now

		push("type", "3", "alert", "A chat on an update you follow", "cuId", "4", "is_user", "1");
		// Type 3 opens ChatRoom.
		assertEquals(ChatRoom.class.getName(), opens(shadowOf(manager).getNotification(0)));
		push("type", "6", "alert", "Another chat", "cuId", "4", "is_user", "1");
		Notification grouped = shadowOf(manager).getNotification(0);
		// A second notification merges with the first into one under id 0 that counts them and
		// opens the list.
		assertEquals("You have 2 new Notifications", shadowOf(grouped).getContentText());
		assertEquals(NotificationActivity.class.getName(), opens(grouped));
		push("type", "10", "alert", "Happy hour");
		// Type 10 opens home.
		assertEquals(ClientProfile_Ixvetra.class.getName(), opens(shadowOf(manager).getNotification(0)));
		push("type", "8", "alert", "Unknown");
		// An unknown type posts nothing.
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

		Activity settings = AppRun.start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
		// Sound off first, then notifications off, each checked with one push.
		settings.findViewById(R.id.tglbtn_notification_sound).performClick();
		push("type", "10", "alert", "Quietly");
		assertEquals(0, shadowOf(manager).getNotification(0).defaults & Notification.DEFAULT_SOUND);
		settings.findViewById(R.id.tglbtn_notification).performClick();
		push("type", "10", "alert", "Not at all");
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}

	@Test
	public void splashStartsTheServiceWhichRemindsAfterTwoDaysAwayAndWakeLocksAreReleased() throws Exception {
		// the reminder is not posted between 2 and 8 o'clock: make it noon here
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Hours to add to the UTC hour to reach 12, kept within -11 to 12; at UTC hour 20, (12 -
		// 20 + 36) % 24 - 12 = 4 - 12 = -8, and 20 - 8 = 12.
		int offset = ((12 - utc.get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12) * 3600000;
		TimeZone.setDefault(new SimpleTimeZone(offset, "noon"));

		Activity splash = AppRun.start(SplashScreen.class, AppRun.launcherIntent());
		// SplashScreen only asks for IxvetraService to start; the test builds it and calls
		// onStartCommand itself.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(IxvetraService.class.getName(), started.getComponent().getClassName());
		IxvetraService service = Robolectric.buildService(IxvetraService.class, started).create().get();
		service.onStartCommand(started, 0, 1);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty()); // the user is here now

		// two days and more later (the screens store the time when they stop), at the next hourly look
		long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 3600000L;
		// The time is stored as a decimal string of epoch milliseconds.
		app.getSharedPreferences("ReminderNotiTime", Context.MODE_PRIVATE).edit().putString("reminderNotifTime", "" + threeDaysAgo).commit();
		// Advancing an hour runs the service's next hourly check.
		AppRun.advance(3600000);
		Notification reminder = shadowOf(manager).getAllNotifications().get(0);
		// After posting the reminder the service stops itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
		reminder.contentIntent.send();
		// The reminder opens SplashScreen.
		assertEquals(SplashScreen.class.getName(), nextStarted().getComponent().getClassName());

		// the push-display broadcast wakes the device and lets it sleep again
		app.sendBroadcast(new Intent("com.androidhive.pushnotifications.DISPLAY_MESSAGE").putExtra("message", "hello"));
		shadowOf(Looper.getMainLooper()).idle();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The wake lock was taken exactly once and has been released.
		assertEquals(1, shadowOf(lock).getTimesHeld());
		assertFalse(lock.isHeld());

		// a running service is not started again
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, IxvetraService.class);
		// Robolectric then reports IxvetraService as running, so a new splash must not start it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		splash.finish();
		// Forgets earlier starts, so the check below sees only the new splash's requests.
		shadowOf(app).clearStartedServices();
		AppRun.start(SplashScreen.class, AppRun.launcherIntent());
		assertNull(shadowOf(app).getNextStartedService());
	}

	// Signs in, asks a question (my update) and lets another user chat on it: "Chat 1", "Chat 2", ...
	private int myUpdateWithOthersChats(int chats) throws Exception {
		signIn(ME, "Asha");
		// signIn leaves ME's access token in preferences under IxvetraAccessToken.
		myToken = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("IxvetraAccessToken", null);
		int update = post("ask.php", "user_id", ME, "access_token", myToken, "msg", "Which ink lasts longest?").getInt("insert_id");
		// Authenticates OTHER through the login form and takes the token from the first element of
		// data.
		otherToken = post("authenticate.php", "login", "1", "fbuser_id", OTHER, "fbname", "Ravi", "fbemail", "ravi@mail.example")
				.getJSONArray("data").getJSONObject(0).getString("access_token");
		for (int i = 1; i <= chats; i++) {
			// Chats are numbered from 1, so a higher number is a newer chat.
			post("post_chat.php", "user_id", OTHER, "access_token", otherToken, "update_id", "" + update, "msg", "Chat " + i);
		}
		return update;
	}

	// What another user's app does: a form POST to the server
	private String send(String name, String... params) throws Exception {
		// Uses the R.string.url address, not the app's stored base_url, so these posts still reach
		// the server after a test breaks the stored address.
		HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.url) + name).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			// Parameters alternate name and value; each value is form-encoded, and an odd count
			// throws on the missing value.
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		c.getOutputStream().write(body.toString().getBytes(UTF_8));
		// Reading the input sends the request and returns the server's whole answer.
		return new String(c.getInputStream().readAllBytes(), UTF_8);
	}

	private JSONObject post(String name, String... params) throws Exception {
		return new JSONObject(send(name, params));
	}

	// A push as GCM delivers it: the broadcast to the GCM receiver, which starts the app's GCMIntentService
	private void push(String... extras) {
		// Clears earlier notifications so getNotification(0) and getAllNotifications reflect only
		// this push.
		manager.cancelAll();
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(intent);
		// Runs the broadcast receiver, which records the service start.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
		service.onStartCommand(started, 0, 1);
		// The push counts as handled once the service stops itself.
		AppRun.waitFor("the push handled", () -> shadowOf(service).isStoppedBySelf());
	}

	private String opens(Notification n) throws Exception {
		n.contentIntent.send();
		Intent next = nextStarted();
		// Every notification checked here starts its screen with isGCMIntentTrue set.
		assertTrue(next.getBooleanExtra("isGCMIntentTrue", false));
		return next.getComponent().getClassName();
	}

	private static int rows(ListView list) {
		// Header and footer views are excluded, so an adapter count of 12 with one header and one
		// footer gives 10 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView message = list.getChildAt(i).findViewById(R.id.txtChatMsg_NotificationRow);
			// Only laid-out children are searched, so a row scrolled off screen gives null.
			if (message != null && text.contentEquals(message.getText())) return list.getChildAt(i);
		}
		return null;
	}

	// Drags the list up (towards its end) or down (towards its top, then pulling) until the condition holds, waiting as AppRun.waitFor does
	private static void dragUntil(Activity a, ListView list, boolean up, BooleanSupplier done) {
		AppRun.waitFor("the list's rows", () -> {
			// A layout on each poll creates the rows that the previous drag scrolled in.
			AppRun.layout(a);
			if (done.getAsBoolean()) return true;
			// low is 10 pixels above the bottom: up drags from low to 10 to scroll towards the
			// end, down drags from 10 to low to pull at the top.
			int low = list.getHeight() - 10;
			drag(list, up ? low : 10, up ? 10 : low);
			return false;
		});
		// A final layout so the caller sees the newest rows.
		AppRun.layout(a);
	}

	// A finger's drag on the list, in steps, from one height to another
	private static void drag(ListView list, int fromY, int toY) {
		// Every event shares this down time, so the list sees one gesture.
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int step = 1; step <= 10; step++) {
			// Ten moves, 10 ms apart, each a tenth further; from 10 to 490, step 3 lands at 10 +
			// 480 * 3 / 10 = 154.
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * step / 10, 0));
		}
		// The finger lifts at the target 110 ms after it went down.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
