package ixvetra.android.kingtattoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import ixvetra.android.kingtattoo.backend.BackendServer;

/** The host's part for tests and the launcher: the backend stand-in, AsyncTasks, started activities and services. */
final class AppRun {
	static BackendServer backend;

	/** Starts a fresh backend stand-in on the port that R.string.url names. */
	static BackendServer backend() {
		stopBackend();
		{
			String url = RuntimeEnvironment.getApplication().getString(R.string.url);
			try {
				backend = BackendServer.start(android.net.Uri.parse(url).getPort());
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
		return backend;
	}

	static void stopBackend() {
		if (backend != null) backend.stop();
		backend = null;
	}

	/** Turns the phone's mobile and Wi-Fi networks off. */
	static void offline() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}

	/** Lets AsyncTasks finish and delivers what they post to the main thread. */
	static void drain() {
		try {
			for (int i = 0; i < 20; i++) {
				FutureTask<Void> marker = new FutureTask<>(() -> null);
				AsyncTask.SERIAL_EXECUTOR.execute(marker);
				marker.get(20, TimeUnit.SECONDS);
				shadowOf(Looper.getMainLooper()).idle();
				if (shadowOf(Looper.getMainLooper()).isIdle()) return;
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Polls (bounded) until the condition holds, draining tasks between tries. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			drain();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Moves the main looper's clock on, as time passing would. */
	static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		drain();
	}

	/** The screens started here, closed after each test so that their timers stop. */
	static final List<ActivityController<?>> started = new ArrayList<>();

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		drain();
		return c.get();
	}

	static void closeAll() {
		for (ActivityController<?> c : started) {
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
		started.clear();
	}

	/** Starts the activity that the app asked for last, as the system would; null when none. */
	@SuppressWarnings("unchecked")
	static Activity startNext() {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null || next.getComponent() == null) return null;
		try {
			return start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the services that the app started, as the system would. */
	@SuppressWarnings("unchecked")
	static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
				Robolectric.buildService(cls, next).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		drain();
	}

	/** The launcher intent, as the home screen sends it. */
	static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashScreen.class.getName());
	}

	/** Lays the screen out at the display's size, so that lists make their rows. */
	static View layout(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = a.getWindow().getDecorView();
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		return decor;
	}

	/** The texts that the screen shows, in view order. */
	static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		collect(layout(a), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Draws the screen into a PNG (needs @GraphicsMode(NATIVE)). */
	static void screenshot(Activity a, File out) throws Exception {
		View decor = layout(a);
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		out.getParentFile().mkdirs();
		try (FileOutputStream fo = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
		}
	}

	/**
	 * In place of the backend stand-in, a server on its port that answers each call with the text given for the call's
	 * name (other calls with an error) and counts the calls by name. Stop it at the test's end.
	 */
	static HttpServer cannedServer(Map<String, String> answers, Map<String, Integer> calls) throws IOException {
		AppRun.stopBackend();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				android.net.Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.url)).getPort()), 0);
		server.createContext("/", exchange -> {
			String name = exchange.getRequestURI().getPath().replaceAll(".*/", "");
			byte[] body = answers.getOrDefault(name, "{\"error\":1,\"error_msg\":\"Unknown request\"}").getBytes(StandardCharsets.UTF_8);
			calls.merge(name, 1, Integer::sum);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
