/*
 * Starts the app at its splash screen and checks where that leads: the home screen filled from the
 * server's updates and location, the splash timer's handover across a pause or a destroy, and a
 * server-restricted version that stops a later start at an alert. Each start advances the clock
 * 5000 ms so the splash can hand over.
 */
package ixvetra.android.kingtattoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest {

	@Test
	public void launcherReachesHomeWithTheServersUpdatesAndAddress() {
		AppRun.start(SplashScreen.class, AppRun.launcherIntent());
		AppRun.advance(5000);
		Activity home = AppRun.startNext();
		assertTrue(home instanceof ClientProfile_Ixvetra);
		ListView list = (ListView) home.findViewById(R.id.listViewForClientUpdate_clientProfile);
		// The test waits for at least two rows so that the texts it reads include the server's
		// updates.
		AppRun.waitFor("the studio's updates", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		List<String> texts = AppRun.texts(home);
		// the address comes from the location details (one of the studio's two branches)
		assertTrue(texts.toString(), texts.contains("7 Baner Road, Baner, Pune 411045") || texts.contains("12 MG Road, Camp, Pune 411001"));
		assertTrue(texts.toString(), texts.contains("Open till 10 pm all weekend. Book your slot today."));
	}

	@Test
	public void aSplashPausedWithinItsTimeStartsHomeOnceAndALeftOneNever() {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, AppRun.launcherIntent()).setup();
		AppRun.advance(2000);
		// A pause and resume within the first 2000 ms must neither cancel nor repeat the handover:
		// exactly one intent is started, and the second nextStarted returns null.
		splash.pause().resume();
		AppRun.advance(5000);
		assertNotNull(nextStarted());
		assertNull(nextStarted());
		splash.pause().stop().destroy();

		splash = Robolectric.buildActivity(SplashScreen.class, AppRun.launcherIntent()).setup();
		AppRun.advance(2000);
		// Because the splash is destroyed before its time is up, nothing starts afterwards.
		splash.pause().stop().destroy(); // the user goes back
		AppRun.advance(5000);
		assertNull(nextStarted());
	}

	@Test
	public void aVersionThatTheServerRestrictsStopsTheNextStartAtTheDeprecatedAlert() throws Exception {
		// The restriction is set before the first launch, yet that launch still reaches home; it
		// takes effect on the next start, after closeAll and freshStatics.
		server.restrictedVersion = 1;
		AppRun.start(SplashScreen.class, AppRun.launcherIntent());
		AppRun.advance(5000);
		assertTrue(AppRun.startNext() instanceof ClientProfile_Ixvetra);
		AppRun.closeAll();
		freshStatics();
		// Leftover intents are discarded, so the final startNext sees only the second launch.
		while (nextStarted() != null) { }

		AppRun.start(SplashScreen.class, AppRun.launcherIntent());
		AppRun.advance(5000);
		assertEquals("Your app version is deprecated.Please update your app.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No activity follows the alert.
		assertNull(AppRun.startNext());
	}
}
