package ixvetra.android.kingtattoo.networkInfo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import ixvetra.android.kingtattoo.R;
import ixvetra.android.kingtattoo.SplashScreen;
import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;

/**
 * Stays running while the app's process lives and posts the reminder notification once
 * IxvetraFunctions.checkRemiderNotifTime() says so. Every screen refreshes the reminder time
 * when it stops, so the check is repeated each hour (the check's own resolution) rather than
 * made only at start.
 */
public class IxvetraService extends Service {

	private static final int REMINDER_NOTIFICATION_ID = 2;
	private static final long CHECK_INTERVAL = 60 * 60 * 1000;

	private Handler handler = new Handler();

	private Runnable checkReminder = new Runnable() {
		public void run() {
			if (IxvetraFunctions.checkRemiderNotifTime()) {
				showReminderNotification();
				stopSelf();
			} else {
				handler.postDelayed(checkReminder, CHECK_INTERVAL);
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IxvetraFunctions.getInstanceOfIxvetraFunctions(getApplicationContext());
		handler.removeCallbacks(checkReminder);
		checkReminder.run();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(checkReminder);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Posts the reminder; tapping it opens the app.
	private void showReminderNotification() {
		String title = getString(R.string.app_name);
		String message = "See what's new at " + title + ".";

		Intent notificationIntent = new Intent(this, SplashScreen.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent intent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.app_logo)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentTitle(title).setContentText(message)
				.setContentIntent(intent).build();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(REMINDER_NOTIFICATION_ID, notification);
	}
}
