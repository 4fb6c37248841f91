package ixvetra.android.kingtattoo.networkInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import ixvetra.android.kingtattoo.R;
import ixvetra.android.kingtattoo.commanUtility.CallAsyncTask;

/**
 * custom notification intent receiver class, responsible for handing intents
 * fired from our notifications
 */

public class NotificationIxvetraReciever extends BroadcastReceiver {

	private Context context;
	private EasyTracker easyTracker = null;

	/**
	 * Called when an intent fired for this receiver
	 * 
	 * @param context
	 *            the application context
	 * @param intent
	 *            the intent that invoked the callback
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {

		easyTracker = EasyTracker.getInstance(context);
		Bundle bundle = intent.getExtras();
		this.context = context;
		if (bundle != null) {
			try {
				if (bundle.containsKey("notification_event") && bundle.get("notification_event").toString()
						.equalsIgnoreCase("CALL")) {
					if (bundle.containsKey("notification_value")) {
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						String callNumber = bundle.get("notification_value").toString();
						if (!TextUtils.isEmpty(callNumber))
							callIntent.setData(Uri.parse("tel:" + callNumber));
						callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(callIntent);

						/** Track the log for the call click actions */
						CallAsyncTask callTask = new CallAsyncTask(context, 4,
								"call_click",context.getResources().getString(R.string.txtPushNotif));
						callTask.execute();

						Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
						context.sendBroadcast(it);

						// send value to google tracker
						trackAction(context.getResources().getString(R.string.txtPushNotif), "call_click_success");
					}

				} 
			} catch (Exception e) {
				Log.i("", "Noti Ex" + e.getLocalizedMessage());
			}
		}

	}
	
	/*
	 * method call to track the action according to category
	 */
	public void trackAction(String cat, String action) {

		String category = "a_" + cat;
		String act = "a_" + action;
		String label = "a_" + context.getResources().getString(R.string.app_name);
		easyTracker.send(MapBuilder.createEvent(category, // Event category
				act, // Event action
				label, // Event label
				0L) // Event value
				.build());

	}

}
