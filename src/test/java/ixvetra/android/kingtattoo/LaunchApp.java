package ixvetra.android.kingtattoo;

import android.app.Activity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher under Robolectric, the app's host here:
 *   mvn -q test-compile exec:java [-Dlaunch.screenshots=target/screenshots]
 * It opens SplashScreen with the launcher intent, lets its timer run, starts what the app asks for,
 * then prints what each open screen shows and writes a screenshot of it. The backend stand-in must be running
 * (README); with -Dlaunch.backend=true it is started in this process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	public static void main(String[] args) {
		Result r = new JUnitCore().run(LaunchApp.class);
		for (Failure f : r.getFailures()) System.err.println(f.getTrace());
		// Robolectric leaves non-daemon threads behind: exit explicitly
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		if (Boolean.getBoolean("launch.backend")) AppRun.backend();
		List<Activity> screens = new ArrayList<>();
		screens.add(AppRun.start(SplashScreen.class, AppRun.launcherIntent()));
		AppRun.advance(5000);
		for (Activity next; (next = AppRun.startNext()) != null; ) screens.add(next);
		AppRun.runStartedServices();
		File dir = new File(System.getProperty("launch.screenshots", "target/screenshots"));
		for (Activity screen : screens) {
			if (screen.isFinishing()) continue;
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			for (String text : AppRun.texts(screen)) System.out.println("  " + text.replace("\n", "\n  "));
			File shot = new File(dir, screen.getClass().getSimpleName() + ".png");
			AppRun.screenshot(screen, shot);
			System.out.println("Screenshot: " + shot.getAbsolutePath());
		}
	}
}
