/*
 * Drives the app from its launcher to the home screen, then through the menu's sign-in, skip,
 * logout and invite flows, and checks the stored preferences, the statics in UserBasicInfo, the
 * menu label and the server's own answers. The helpers chain together: launch returns the home
 * controller, signInFromMenu and logOutFromMenu act on it and return to a home screen, and prefs,
 * menuLabel and post read the outcome. signInFromMenu needs a launched home controller, because it
 * pauses and resumes that controller around the login screen.
 */
package ixvetra.android.kingtattoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.LocalUser;
import com.google.android.gcm.GCMRegistrar;

import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.UserBasicInfo;

public class SignInTest extends AppTest {

	@Test
	public void logInRowSignsInAndTheUserSurvivesARestart() throws Exception {
		ActivityController<ClientProfile_Ixvetra> home = launch();
		assertEquals("Log In", menuLabel(home.get()));
		signInFromMenu(home, "200001", "Asha");
		SharedPreferences prefs = prefs();
		assertEquals("200001", prefs.getString("fbUserId", null));
		assertEquals("Asha", prefs.getString("userName", null));
		assertEquals("200001@mail.example", prefs.getString("userEmail", null));
		// The GCM id saved with the user matches the one the registrar received during launch.
		assertEquals(GCMRegistrar.getRegistrationId(app), prefs.getString("GCM_Id", null));
		String token = prefs.getString("IxvetraAccessToken", "");
		assertFalse(token.isEmpty());
		assertEquals("Logout", menuLabel(home.get()));

		// a new start of the app: fresh statics, the same preferences
		freshStatics();
		// An empty token here shows that the statics were reset, so the values checked after
		// getUserInfo can only come from the saved preferences.
		assertTrue(UserBasicInfo.getIxvetraAccessToken().isEmpty());
		ActivityController<ClientProfile_Ixvetra> again = launch();
		// getUserInfo returns true and refills UserBasicInfo from what the sign-in wrote.
		assertTrue(IxvetraFunctions.getInstanceOfIxvetraFunctions(app).getUserInfo());
		assertEquals("200001", UserBasicInfo.getIxvetraUserId());
		assertEquals(token, UserBasicInfo.getIxvetraAccessToken());
		assertEquals("Logout", menuLabel(again.get()));
	}

	@Test
	public void skipClosesTheLoginAndTheScreenThatAsked() {
		ActivityController<ClientProfile_Ixvetra> home = launch();
		// With nobody signed in, the notification row opens NotificationActivity, which then
		// starts the login screen; startNext takes them in that order.
		home.get().findViewById(R.id.tableRowForNotification).performClick();
		Activity notifications = AppRun.startNext();
		assertTrue(notifications instanceof NotificationActivity);
		Activity login = AppRun.startNext();
		assertTrue(login instanceof IxvetraFragementActivity);
		login.findViewById(R.id.skipButton).performClick();
		// Skip finishes both the login screen and the screen that started it, and no token is
		// written.
		assertTrue(login.isFinishing());
		assertTrue(notifications.isFinishing());
		assertFalse(prefs().contains("IxvetraAccessToken"));
		// The pause and resume make the home screen read its menu label again; it stays Log In.
		home.pause().resume();
		assertEquals("Log In", menuLabel(home.get()));
	}

	@Test
	public void launchRegistersWithGcmAndStoresTheId() {
		launch();
		String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.isEmpty());
		assertEquals(regId, Constant.getGcm_Registered_Id());
		assertEquals(regId, prefs().getString("GCM_Id", null));
	}

	@Test
	public void logoutRowEndsTheSessionOnConfirmation() throws Exception {
		ActivityController<ClientProfile_Ixvetra> home = launch();
		signInFromMenu(home, "200002", "Ravi");
		String token = prefs().getString("IxvetraAccessToken", null);
		// After logout the static token is null, whereas after freshStatics it is empty, so the
		// two checks differ.
		Activity newHome = logOutFromMenu(home.get());
		assertFalse(prefs().contains("IxvetraAccessToken"));
		assertNull(UserBasicInfo.getIxvetraAccessToken());
		assertEquals("Log In", menuLabel(newHome));
		// the server ended that token
		assertTrue(post("authenticate.php", "logout=1&user_id=200002&access_token=" + token).contains("Unauthorized request"));
	}

	@Test
	public void anEndedTokenIsRefusedAndTheAppDropsTheUser() throws Exception {
		ActivityController<ClientProfile_Ixvetra> home = launch();
		signInFromMenu(home, "200003", "Mira");
		String token = prefs().getString("IxvetraAccessToken", null);
		// "error":0 means this logout from outside the app was accepted, so the token the app
		// still holds is now ended.
		assertTrue(post("authenticate.php", "logout=1&user_id=200003&access_token=" + token).contains("\"error\":0"));
		assertTrue(post("notification.php", "user_id=200003&access_token=" + token).contains("Unauthorized request"));
		// the app still holds the ended token: its logout meets "Unauthorized request" and clears the user anyway
		Activity newHome = logOutFromMenu(home.get());
		assertFalse(prefs().contains("IxvetraAccessToken"));
		assertEquals("Log In", menuLabel(newHome));
	}

	@Test
	public void inviteRowSendsRequestsToTheFriendsAndTheServerRecordsThem() {
		ActivityController<ClientProfile_Ixvetra> home = launch();
		LocalUser.set("200004", "Neha", "neha@mail.example", "300001,300002");
		signInFromMenu(home, "200004", "Neha");
		home.get().findViewById(R.id.tableRowInviteFriend).performClick();
		// Polls until the server has recorded two invites, one for each id in the friends list
		// "300001,300002" given to LocalUser above.
		AppRun.waitFor("the invites", () -> server.invites().size() == 2);
		List<Map<String, Object>> invites = server.invites();
		assertEquals("300001", invites.get(0).get("friend_id"));
		assertEquals("300002", invites.get(1).get("friend_id"));
		for (Map<String, Object> invite : invites) assertEquals("200004", invite.get("user_id"));
		// Both invites carry the same request_id, so they come from one request to both friends.
		assertEquals(invites.get(0).get("request_id"), invites.get(1).get("request_id"));
		assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
	}

	/** Starts the app from its launcher to the home screen, running the services it starts (GCM registration). */
	private ActivityController<ClientProfile_Ixvetra> launch() {
		AppRun.start(SplashScreen.class, AppRun.launcherIntent());
		// Advancing the clock 5000 ms lets the splash screen hand over to the home screen.
		AppRun.advance(5000);
		Intent next = nextStarted();
		assertEquals(ClientProfile_Ixvetra.class.getName(), next.getComponent().getClassName());
		// The started services run before the home screen is built, so the GCM registration id
		// exists when the home screen reads it.
		AppRun.runStartedServices();
		ActivityController<ClientProfile_Ixvetra> home = Robolectric.buildActivity(ClientProfile_Ixvetra.class, next).setup();
		AppRun.drain();
		// Each loop step discards one started intent until none is left, so later startNext calls
		// see only what the test itself triggers.
		while (nextStarted() != null) {
			// the first run's help screen
		}
		return home;
	}

	/** The menu's Log In row, then the login screen's Facebook button as the given identity; back on the home screen. */
	private void signInFromMenu(ActivityController<ClientProfile_Ixvetra> home, String fbId, String name) {
		// LocalUser is reset only for a new id, so a friends list set earlier for the same id is
		// kept; otherwise friends are null.
		if (!fbId.equals(LocalUser.id())) LocalUser.set(fbId, name, fbId + "@mail.example", null);
		// When nobody is signed in, the same row is labelled Log In, and menuLabel reads that
		// label.
		home.get().findViewById(R.id.tableRowForLogout).performClick();
		Activity login = AppRun.startNext();
		assertTrue(login instanceof IxvetraFragementActivity);
		// The home screen is paused as it would be behind the login screen, and it is resumed only
		// after the login finishes, so it reads the new user.
		home.pause();
		login.findViewById(R.id.authButton).performClick();
		AppRun.waitFor("sign-in", login::isFinishing);
		home.resume();
		AppRun.drain();
	}

	/** The menu's Logout row, Yes on the confirmation; the home screen that the app opens then. */
	private Activity logOutFromMenu(Activity home) {
		home.findViewById(R.id.tableRowForLogout).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(confirm);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The old home screen finishes and the app starts a fresh one, which is returned so that
		// labels are read from the live screen.
		AppRun.waitFor("logout", home::isFinishing);
		Activity newHome = AppRun.startNext();
		assertTrue(newHome instanceof ClientProfile_Ixvetra);
		return newHome;
	}

	private SharedPreferences prefs() {
		// These are the preferences named after the package, which is where the app's stored user
		// is read from here.
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	private static String menuLabel(Activity a) {
		return ((TextView) a.findViewById(R.id.txtLogout_menu)).getText().toString();
	}

	/** A call to the server as any client makes it (form-encoded POST); the answer's text. */
	private String post(String name, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.url) + name).openConnection();
		// setDoOutput(true) makes HttpURLConnection send a POST once the output stream is written.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
