package ixvetra.android.kingtattoo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.facebook.LocalUser;
import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;

import ixvetra.android.kingtattoo.backend.BackendServer;
import ixvetra.android.kingtattoo.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.ClientBasicInfo;
import ixvetra.android.kingtattoo.model.UserBasicInfo;
import ixvetra.android.kingtattoo.model.UserUpdateInfo;
import ixvetra.android.kingtattoo.networkInfo.CheckNetworkStatus;
import ixvetra.android.kingtattoo.networkInfo.HttpConnectRequest;

/**
 * Base of the app's tests: a fresh backend stand-in and a fresh app process for each test (the app keeps
 * its state in statics, which a new process would not have), and sign-in through the real login screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;
	protected BackendServer server;

	@Before
	public void freshProcess() throws Exception {
		app = RuntimeEnvironment.getApplication();
		freshStatics();
		// a device names its networks ("WIFI", "MOBILE"); Robolectric's stand-in networks have no type name
		for (NetworkInfo ni : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
			ReflectionHelpers.setField(ni, "mTypeName", ConnectivityManager.getNetworkTypeName(ni.getType()));
		}
		server = AppRun.backend();
	}

	/** What a new start of the app has: its statics as a new process would have them; preferences stay. */
	protected static void freshStatics() throws Exception {
		for (Class<?> c : new Class<?>[] {HttpConnectRequest.class, IxvetraFunctions.class, CheckNetworkStatus.class,
				Constant.class, UserBasicInfo.class, ClientBasicInfo.class, UserUpdateInfo.class, GCMIntentService.class,
				GalleryActivity.class, GallerySubActivity.class}) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) || Modifier.isFinal(m)) continue;
				f.setAccessible(true);
				if (f.getType() == boolean.class) f.set(null, false);
				else if (f.getType().isPrimitive()) f.set(null, 0);
				else if (f.getType() == String.class && c == UserBasicInfo.class) f.set(null, "");
				else if (f.getType() == java.util.ArrayList.class) f.set(null, new java.util.ArrayList<>());
				else if (!f.getType().isArray()) f.set(null, null);
			}
		}
		GCMIntentService.notificationCount = -1;
		GCMIntentService.position = -1;
		Constant.viewSelected = "";
		Constant.searchQuery = "";
		Session.setActiveSession(null);
		LocalUser.set(null, null, null, null);
	}

	@After
	public void stopServer() {
		AppRun.closeAll();
		AppRun.stopBackend();
	}

	/** What the start does before any screen talks to the server: the base URL and the GCM registration. */
	protected void started() {
		new BaseUrlAsyncTask(app).execute();
		AppRun.drain();
		GCMRegistrar.register(app, app.getString(R.string.GCM_ID));
		AppRun.runStartedServices();
	}

	/** Signs in as the given local identity through the login screen's Facebook button. */
	protected void signIn(String fbId, String name) {
		started();
		LocalUser.set(fbId, name, fbId + "@mail.example", null);
		IxvetraFragementActivity login = AppRun.start(IxvetraFragementActivity.class, new Intent(app, IxvetraFragementActivity.class));
		login.findViewById(R.id.authButton).performClick();
		AppRun.waitFor("sign-in", login::isFinishing);
		assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).contains("IxvetraAccessToken"));
	}

	/** The next activity that the app asked for, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}
}
