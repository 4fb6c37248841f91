/*
 * Checks the left sliding menu that the screens share. The tests open it with the action bar's
 * home button, follow every row to its screen and check its title bar, and cover the rows that do
 * more: change city, about, update, privacy, help and log in. The settings toggles are checked
 * both as stored preferences and through a push delivered to GCMIntentService. The helpers home,
 * tap and open empty the queue of started intents before acting, so each assertion sees only what
 * the last tap asked for.
 */
package ixvetra.android.kingtattoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import ixvetra.android.kingtattoo.model.UserBasicInfo;

/** The left sliding menu (issue 3): every row opens its screen, and the simple screens work. */
public class MenuTest extends AppTest {

	/** The home screen, started as SplashScreen starts it; what it asked to start (the first-start help) is dropped. */
	private Activity home() {
		started();
		Activity home = AppRun.start(ClientProfile_Ixvetra.class, new Intent(app, ClientProfile_Ixvetra.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// The empty loop drops every queued start.
		while (nextStarted() != null) { }
		return home;
	}

	/** Opens the menu with the action bar's home button and taps the row, as a user does; the intent that the app sends, or null. */
	private Intent tap(Activity a, int rowId) {
		// Empties the queue so the returned intent is the one this tap caused.
		while (nextStarted() != null) { }
		SlidingMenu menu = ((SlidingFragmentActivity) a).getSlidingMenu();
		// The menu must start closed; otherwise the home click would close it instead.
		assertFalse(menu.isMenuShowing());
		View home = a.getWindow().getDecorView().findViewById(android.R.id.home);
		while (!home.hasOnClickListeners()) home = (View) home.getParent();
		home.performClick();
		assertTrue("the home button opens the menu", menu.isMenuShowing());
		View row = a.findViewById(rowId);
		// The row must actually be shown, so a tap a user could not make fails here.
		assertTrue(row.isShown());
		row.performClick();
		AppRun.drain();
		// Null when the row only closes the menu or starts nothing.
		return nextStarted();
	}

	/** Taps the row and starts the screen that it opens, which must be of the given class. */
	private <T extends Activity> T open(Activity from, int rowId, Class<T> cls) {
		Intent next = tap(from, rowId);
		assertNotNull(next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// A row that starts a screen also closes the menu.
		assertFalse("the menu closes", ((SlidingFragmentActivity) from).getSlidingMenu().isMenuShowing());
		return AppRun.start(cls, next);
	}

	private static String title(Activity a) {
		// The screen title is the text in the action bar's custom view, which must be visible.
		View bar = ((SlidingFragmentActivity) a).getSupportActionBar().getCustomView();
		assertTrue(bar.isShown());
		return ((TextView) bar.findViewById(R.id.action_custom_title)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	@Test
	public void everyRowOpensItsScreenWithItsTitle() {
		signIn("200001", "Asha");
		Activity screen = home();
		// Each entry is the row id, the screen class it must start and that screen's title.
		Object[][] rows = {
				{R.id.tableRowForDiscussion, DiscussionActivity.class, "Wall"},
				{R.id.tableRowForWhatsUp, ClientProfile_Ixvetra.class, "What's Happening"},
				{R.id.tableRowForAsk, AskQuestionActivity.class, "Ask"},
				{R.id.tableRowForAboutExotica, AboutClientActivity.class, "About Us"},
				{R.id.tableRowForFeedback, FeedBackActivity.class, "Feedback"},
				{R.id.tableRowForGallery, GalleryActivity.class, "Gallery"},
				{R.id.tableRowForLocation, GoogleMapViewActivity.class, "Locations"},
				{R.id.tableRowForLoyality, LoyalityActivity.class, "Loyalty"},
				{R.id.tableRowForReservation, ReservationActivity.class, "Reservations"},
				{R.id.tableRowForSetting, SettingsActivity.class, "Settings"},
				{R.id.tableRowForNotification, NotificationActivity.class, "Notifications"}};
		for (Object[] row : rows) {
			// each screen is opened from the menu of the one before
			@SuppressWarnings("unchecked")
			Activity next = open(screen, (Integer) row[0], (Class<? extends Activity>) row[1]);
			assertEquals(row[2], title(next));
			// The Wall, What's Happening and Ask rows set FLAG_ACTIVITY_CLEAR_TOP on their
			// intents.
			if (row[1] == DiscussionActivity.class || row[1] == ClientProfile_Ixvetra.class || row[1] == AskQuestionActivity.class) {
				assertTrue("the row clears the screens above its screen", clearsTop(next.getIntent()));
			}
			if (next instanceof AboutClientActivity) {
				WebView page = (WebView) next.findViewById(R.id.txtVw_about_client);
				// The About screen loads its HTML into a WebView with loadData, so the check reads
				// the loaded data.
				assertTrue(shadowOf(page).getLastLoadData().data.contains("Studio based in Pune"));
			}
			screen = next;
		}
	}

	@Test
	public void rowOfTheOpenScreenOnlyClosesTheMenu() {
		Activity settings = open(home(), R.id.tableRowForSetting, SettingsActivity.class);
		// Tapping the row of the screen already shown starts nothing, keeps that screen and closes
		// the menu.
		assertNull(tap(settings, R.id.tableRowForSetting));
		assertFalse(settings.isFinishing());
		assertFalse(((SlidingFragmentActivity) settings).getSlidingMenu().isMenuShowing());
	}

	@Test
	public void changeCityStoresTheCityAndReturnsHome() {
		Activity changeCity = open(home(), R.id.tableRowForChangeCity, ChangeCityActivity.class);
		assertTrue(clearsTop(changeCity.getIntent()));
		// ChangeCityActivity stores the city code and finishes at once, asking for the home
		// screen.
		assertTrue(changeCity.isFinishing());
		assertEquals(app.getString(R.string.Client_city_code), prefs().getString("cityCode", null));
		Intent next = nextStarted();
		assertEquals(ClientProfile_Ixvetra.class.getName(), next.getComponent().getClassName());
		Activity home = AppRun.start(ClientProfile_Ixvetra.class, next);
		assertEquals("What's Happening", title(home));
		// The menu label shows the stored city in brackets.
		assertEquals("Change City (Pune)", text(home, R.id.txtChangeCity_menu));
	}

	@Test
	public void aboutIxvetraGetTheAppOpensTheStore() {
		Activity about = open(home(), R.id.tableRowAboutIxvetra, AboutIxvetraActivity.class);
		assertEquals("About Ixvetra", title(about));
		assertTrue(clearsTop(about.getIntent()));
		about.findViewById(R.id.imgBtn_get_app_ixvetra).performClick();
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The get-the-app button opens a play.google.com link with the package in its id
		// parameter.
		assertEquals("play.google.com", store.getData().getHost());
		assertEquals("aj.ixvetra.android", store.getData().getQueryParameter("id"));
	}

	@Test
	public void updateAppAndPrivacyPolicyOpenTheirLinks() {
		// the update row shows when the start learns of a newer version from the server
		server.availableVersion = 2;
		// Goes through the real start so the version check against the server runs before home
		// opens.
		AppRun.start(SplashScreen.class, AppRun.launcherIntent());
		AppRun.advance(5000);
		Activity home = AppRun.startNext();
		Intent update = tap(home, R.id.tableRowForUpdate);
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals(app.getString(R.string.play_store_url), update.getDataString());
		Intent privacy = tap(home, R.id.tableRowForPrivacyPolicy);
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals(app.getString(R.string.privacy_url), privacy.getDataString());
	}

	@Test
	public void helpShowsOnceOnTheFirstStartAndFromItsRow() {
		AppRun.start(SplashScreen.class, AppRun.launcherIntent());
		AppRun.advance(5000);
		Activity home = AppRun.startNext();
		assertTrue(home instanceof ClientProfile_Ixvetra);
		// On the first start, home asks for the help screen right after it opens.
		Intent first = nextStarted();
		assertEquals(HelpActivity.class.getName(), first.getComponent().getClassName());
		Activity help = AppRun.start(HelpActivity.class, first);
		assertTrue(AppRun.texts(help).contains("Help"));
		help.findViewById(R.id.help_close_button).performClick();
		assertTrue(help.isFinishing());
		// the next screen does not show it again
		Activity settings = open(home, R.id.tableRowForSetting, SettingsActivity.class);
		// Opening settings afterwards queues nothing else, so the help is not asked for again.
		assertNull(nextStarted());
		help = open(settings, R.id.tableRowForHelp, HelpActivity.class);
		help.findViewById(R.id.help_close_button).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void settingsTogglesAreStoredShownAgainAndReadByPushes() {
		Activity home = home();
		Activity settings = open(home, R.id.tableRowForSetting, SettingsActivity.class);
		ToggleButton notification = (ToggleButton) settings.findViewById(R.id.tglbtn_notification);
		// Notifications are on until the user turns them off.
		assertTrue(notification.isChecked());
		notification.performClick();
		// One click stores notification as false, so the push "muted" must produce no
		// notification.
		assertFalse(prefs().getBoolean("notification", true));
		push("muted");

		settings = open(home, R.id.tableRowForSetting, SettingsActivity.class);
		notification = (ToggleButton) settings.findViewById(R.id.tglbtn_notification);
		ToggleButton sound = (ToggleButton) settings.findViewById(R.id.tglbtn_notification_sound);
		assertFalse("shows the stored state", notification.isChecked());
		assertTrue(sound.isChecked());
		notification.performClick();
		// Turns notifications back on and sound off.
		sound.performClick();
		assertTrue(prefs().getBoolean("notification", false));
		assertFalse(prefs().getBoolean("notificationSound", true));
		push("silent");

		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Only one notification in all: the muted push was dropped.
		assertEquals(1, shown.size());
		assertEquals("silent", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		// The silent push's notification lacks the DEFAULT_SOUND bit.
		assertEquals(0, shown.get(0).defaults & Notification.DEFAULT_SOUND);
	}

	/** Delivers a push from the studio as GCM does, and waits until the app's GCMIntentService has handled it. */
	private void push(String alert) {
		// The category is the app's package, as a GCM message addressed to the app carries; type
		// 10 is a studio message.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("type", "10").putExtra("alert", alert));
		AppRun.drain();
		// The receiver only asks for GCMIntentService to start; Robolectric records that, so the
		// service is built and run here with the recorded intent.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		// The service stops itself when it has handled the push.
		AppRun.waitFor("the push handled", () -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void menuHeaderShowsTheAppNameTheDrawnPictureAndLogIn() {
		Activity home = home();
		Activity about = open(home, R.id.tableRowForAboutExotica, AboutClientActivity.class);
		for (Activity a : new Activity[] {home, about}) {
			assertEquals(app.getString(R.string.app_name), text(a, R.id.txtUserName_menu));
			ImageView picture = (ImageView) a.findViewById(R.id.imgForUser_menu);
			// Both screens show the same Bitmap instance that UserBasicInfo holds.
			assertSame(UserBasicInfo.getUserProfilePicture(), ((BitmapDrawable) picture.getDrawable()).getBitmap());
			assertEquals("Log In", text(a, R.id.txtLogout_menu));
		}
		// The picture width is 2 * (widthPixels / 11) + 8 with integer division; a 480-pixel-wide
		// display gives 2 * 43 + 8 = 94.
		int size = 2 * (app.getResources().getDisplayMetrics().widthPixels / 11) + 8;
		assertEquals(size, UserBasicInfo.getUserProfilePicture().getWidth());
		// Without a signed-in user the last row reads Log In and starts the login screen with
		// CLEAR_TOP.
		Intent login = tap(home, R.id.tableRowForLogout);
		assertEquals(IxvetraFragementActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(clearsTop(login));
	}

	private static boolean clearsTop(Intent intent) {
		return (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
	}
}
