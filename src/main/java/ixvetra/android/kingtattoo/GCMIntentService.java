/*
 * Receives push messages through the GCM base service and turns them into status-bar
 * notifications, and records the registration ID. onMessage reads the "type" extra. Type 0 only
 * stores a timestamp; other known types pull the alert text and IDs from the extras and pass them
 * to generateNotification. That method picks the screen a tap opens, writes the IDs to the
 * package-named preferences and posts the notification. Static fields carry state across messages:
 * sharedPref is set in onMessage and read in generateNotification, idNotification counts posted
 * messages, and notificationCount and position decide which notification ID is reused.
 */
package ixvetra.android.kingtattoo;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.networkInfo.NotificationIxvetraReciever;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	String notificationType;
	/**
	 * Counts notifications posted by the ClientProfile_Ixvetra, ChatRoom and NotificationActivity
	 * routes of generateNotification. Nothing in this class resets it. Once it is non-zero, chat
	 * messages open NotificationActivity with a summary text instead of ChatRoom, and older-API
	 * type 7 notifications lose their sound.
	 */
	public static int idNotification = 0;
	private EasyTracker easyTracker;
	/**
	 * Assigned on every onMessage call and read by the static generateNotification, so
	 * generateNotification depends on onMessage having run first in the process.
	 */
	public static SharedPreferences sharedPref;
	/**
	 * Only the type 0 branch uses this field; the other branches declare local editors that shadow
	 * it.
	 */
	public static Editor editor;
	/**
	 * notificationCount and position start at -1, meaning unset, and the first notification fixes
	 * them. Later notifications then reuse the same ID, so each new one replaces the previous one.
	 * Example on newer APIs: the first call sets notificationCount=0 and position=1 and posts ID
	 * 0. Every later call on that path sees notificationCount=0 and posts ID 0 again, unless other
	 * code changes these public fields.
	 */
	public static int notificationCount = -1;
	public static int position = -1;

	/**
	 * GCMBaseIntentService takes the sender ID. Here it is read from the GCM_ID string resource
	 * through the context returned by Ixvetra.getContext().
	 */
	public GCMIntentService() {
		super(Ixvetra.getContext().getString(R.string.GCM_ID));
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// A null or empty ID is ignored, so a previously saved "GCM_Id" stays in place.
		if (!TextUtils.isEmpty(registrationId)) {
			 Constant.setGcm_Registered_Id(registrationId);

			SharedPreferences prefs = getSharedPreferences(
					context.getPackageName(), MODE_PRIVATE);
			Editor editor = prefs.edit();

			// Saved in the same package-named preferences file that onMessage and
			// generateNotification use for their own keys; commit writes synchronously.
			editor.putString("GCM_Id", registrationId);
			editor.commit();
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// Returns whatever the base class decides about retrying after the recoverable error.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// A missing "type" extra gives null. Then "0".equalsIgnoreCase(null) and every contains
		// check are false, so nothing is stored or posted.
		notificationType = intent.getStringExtra("type");
		Log.i(TAG, "Received message:::::::::::: " + notificationType);
		easyTracker = EasyTracker.getInstance(GCMIntentService.this);
		// Kept in the static field so the static generateNotification can read "notificationSound"
		// and "profile_name". A missing "notification" key counts as enabled.
		sharedPref =getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
		// check whether notification should be displayed or not
		boolean checkNotification = sharedPref.getBoolean("notification", true);

		// display notification
		if (checkNotification) {

			// Type 0 posts nothing. It records the arrival time as epoch milliseconds in string
			// form under "pushNotiTime"; the Date-to-Calendar step yields the current clock value.
			if ("0".equalsIgnoreCase(notificationType)) {
				Date todayDate = new Date();
				Calendar cal = Calendar.getInstance();
				cal.setTime(todayDate);
				String pushNotiTime = String.valueOf(cal.getTimeInMillis());
				editor = sharedPref.edit();
				editor.putString("pushNotiTime",pushNotiTime);
				editor.commit();
			
				
			} else {
				// Types 1, 2, 4 and 5 carry a chat ID. It is passed as chatid, so it becomes the
				// SHARE text and is stored under "chatid".
				if (Arrays.asList("1", "2", "4", "5").contains(
						notificationType)) {
					String message = intent.getExtras().getString("alert");
					String id = intent.getExtras().getString("cuId");
					String chatid = intent.getExtras().getString("chatId");
					String is_user = intent.getExtras().getString("is_user");
					Log.i(TAG, "Received message" + message
							+ notificationType + id + chatid + is_user);

					generateNotification(context, message, notificationType,
							id, chatid, is_user);
				} else if (Arrays.asList("3", "6").contains(notificationType)) {
					String message = intent.getExtras().getString("alert");
					String id = intent.getExtras().getString("cuId");
					String is_user = intent.getExtras().getString("is_user");
					Log.i(TAG, "Received message 2" + message
							+ notificationType + id + is_user);

					// Types 3 and 6 have no chat, so the literal "none" fills the chatid slot.
					generateNotification(context, message, notificationType,
							id, "none", is_user);
				} else if (Arrays.asList("7").contains(notificationType)) {
					String message = intent.getExtras().getString("alert");
					String id = intent.getExtras().getString("cuId");
					String is_user = intent.getExtras().getString("is_user");
					String Url = "";
					String mobile = "";
					// Type 7 reuses the chatid and is_user slots: the update URL becomes chatid,
					// which is the SHARE body, and the contact becomes is_user, which is sent with
					// the CALL broadcast. If from_user_contact is "multiple", mobile stays empty.
					// If the extra is absent, equals on null throws and the catch swallows it,
					// leaving mobile empty while Url keeps the value already read.
					try {
						Url = intent.getExtras().getString("update_url");
						if (!intent.getExtras().getString("from_user_contact")
								.equals("multiple")) {
							mobile = intent.getExtras().getString(
									"from_user_contact");
						}
					} catch (Exception e) {
					}

					Log.i(TAG, "Received message 2" + message
							+ notificationType + id + " " + Url + " " + mobile);

					generateNotification(context, message, notificationType,
							id, Url, mobile);
				} else if (Arrays.asList("10").contains(notificationType)) {
					String message = intent.getExtras().getString("alert");
					Log.i(TAG, "Received message 2" + message
							+ notificationType);

					// Type 10 carries only the alert text: id and is_user are empty and chatid is
					// "none".
					generateNotification(context, message, notificationType,
							"", "none", "");

				}
			}

		}

	}

	@Override
	public void onError(Context context, String errorId) {

	}

	/**
	 * Sends an analytics event with "a_" prefixed to the category, the action and the app-name
	 * label, with value 0. easyTracker is assigned only in onMessage, so this must run after a
	 * message has been handled.
	 */
	public void trackAction(String category, String action) {
		category = "a_" + category;
		action = "a_" + action;
		String label = "a_" + getResources().getString(R.string.app_name);
		easyTracker.send(MapBuilder.createEvent(category, action, label, 0L)
				.build());
	}

	/**
	 * Chooses one of four routes. Type 7 with the checked package installed shows a chooser. Types
	 * 7 and 10 otherwise open ClientProfile_Ixvetra. All other types open ChatRoom for the first
	 * counted notification and NotificationActivity afterwards. Each route builds an expanded
	 * notification with CALL and SHARE actions above ICE_CREAM_SANDWICH_MR1, and a plain ticker
	 * notification otherwise.
	 */
	@SuppressLint("NewApi")
	private static void generateNotification(Context context, String message,
			String notificationType, String id, String chatid,
			String is_user) {
		Notification notification;

		int icon = R.drawable.app_logo;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String title = context.getString(R.string.app_name);

		boolean isInstalled = appInstalledOrNot(context, "aj.ixvetra.android");

		// Only type 7 uses the chooser, and only when the package checked above exists; otherwise
		// type 7 falls through to the ClientProfile_Ixvetra route below.
		if (Arrays.asList("7").contains(notificationType) && isInstalled) {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent ixvetra = new Intent(Intent.ACTION_MAIN);
			ixvetra.setComponent(new ComponentName("aj.ixvetra.android",
					"aj.ixvetra.android.ClientProfile_Ixvetra"));
			ixvetra.putExtra("clientId",
					context.getResources().getString(R.string.Client_ID));
			ixvetra.putExtra("title",
					context.getResources().getString(R.string.app_name));
			ixvetra.putExtra("image",
					context.getResources().getString(R.string.Client_image_url));
			// Reads the static sharedPref, which onMessage set before calling here.
			ixvetra.putExtra("profile_name", sharedPref.getString("profile_name", ""));

			// The chooser lists the other package's profile activity first, at index 0, and this
			// app's own profile activity second.
			targetedShareIntents.add(0, ixvetra);

			Intent cutomer = new Intent(Intent.ACTION_MAIN);
			cutomer.setComponent(new ComponentName("ixvetra.android.kingtattoo",
					"ixvetra.android.kingtattoo.ClientProfile_Ixvetra"));
			targetedShareIntents.add(1, cutomer);

			Intent chooserIntent = Intent.createChooser(new Intent(
					Intent.ACTION_PICK_ACTIVITY), "Complete action using");

			// createChooser wraps ACTION_PICK_ACTIVITY; EXTRA_INITIAL_INTENTS puts the two
			// explicit intents at the top of the choices.
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents
							.toArray(new Parcelable[] {}));
			chooserIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

			Log.i(TAG, "notificationIntent" + id + ":" + chatid);
			// Masking with 0xfffffff keeps the low 28 bits of the clock, so the request code is a
			// non-negative int below 268435456. Because it differs between messages, each
			// PendingIntent does not reuse an earlier one's extras.
			int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
			PendingIntent intent = PendingIntent.getActivity(context,
					iUniqueId, chooserIntent, 0);
			final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			// Action buttons and BigTextStyle need API 16; "above ICE_CREAM_SANDWICH_MR1" (API 15)
			// means 16 or later.
			if (currentapiVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				Notification.Builder builder = new Notification.Builder(context);
				// FOR CALL

				Intent callIntent = new Intent(context,
						NotificationIxvetraReciever.class);
				// The CALL button broadcasts to NotificationIxvetraReciever with is_user attached;
				// for type 7 that value holds the contact number from onMessage.
				callIntent.putExtra("notification_value", is_user);
				callIntent.putExtra("notification_event", "CALL");
				PendingIntent call = PendingIntent.getBroadcast(context,
						iUniqueId, callIntent, 0);

				// FOR SHARE
				String shareBody = chatid;
				Intent shareIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");

				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						shareBody);
				// The content and share PendingIntents share the request code but differ in action
				// and target, so the system keeps them apart.
				PendingIntent share = PendingIntent.getActivity(context,
						iUniqueId, shareIntent, 0);

				builder.setSmallIcon(icon)
						.setWhen(System.currentTimeMillis()).setAutoCancel(true)
						.setContentTitle(title).setContentText(message) 
						.setContentIntent(intent)
						.addAction(R.drawable.call_new, "CALL", call)
						.addAction(R.drawable.share, "SHARE", share);

				notification = new Notification.BigTextStyle(builder)
						.bigText(message).build();

				// The first notification picks ID 0 and marks position as 1. After that
				// notificationCount is no longer -1 and is reused, so later notifications on this
				// path replace the one shown.
				if (notificationCount == -1) {
					if (position == -1) {
						notificationCount = 0;
						position = 1;
					} else {

						notificationCount = 1;
					}

				}
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// A missing "notificationSound" key counts as on. DEFAULT_SOUND is OR-ed in so the
				// other default bits are kept.
				if (sharedPref.getBoolean("notificationSound", true)) {
					notification.defaults |= Notification.DEFAULT_SOUND;

				}
				notificationManager.notify(notificationCount, notification);
			} else {
				// Below API 16 there are no actions or big text, so only the ticker, title, text
				// and tap intent are set.
				notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when)
						.setContentTitle(title).setContentText(message).setContentIntent(intent).build();

				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				if (sharedPref.getBoolean("notificationSound", true)) {
					notification.defaults |= Notification.DEFAULT_SOUND;

				}
				if (notificationCount == -1) {
					if (position == -1) {
						notificationCount = 0;
						position = 1;
					} else {
						notificationCount = 1;
					}

				}
				notificationManager.notify(notificationCount, notification);

			}

		} else {

			// Types 10 and 7, when the chooser route did not apply, open this app's
			// ClientProfile_Ixvetra.
			if (notificationType.equals("10")
					|| notificationType.equals("7")) {
				Intent notificationIntent = new Intent(context,
						ClientProfile_Ixvetra.class);
				int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
				// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the activity instead of
				// stacking a new one. NEW_TASK is required because the start comes from a service,
				// not an activity.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// Overwrites "updateId" and "chatid" with this message's values and clears
				// "is_user" to empty, so only the latest message's IDs remain.
				Editor editor = context.getSharedPreferences(
						context.getPackageName(), MODE_PRIVATE).edit();
				editor.putString("updateId", id);
				editor.putString("chatid", chatid);
				editor.putString("is_user", "");
				editor.commit();

				notificationIntent.putExtra("isGCMIntentTrue", true);
				Log.i(TAG, "notificationIntent" + id + ":" + chatid);

				PendingIntent intent = PendingIntent.getActivity(context,
						iUniqueId, notificationIntent, 0);
				final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
				if (currentapiVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					Notification.Builder builder = new Notification.Builder(
							context);
					// FOR CALL

					Intent callIntent = new Intent(context,
							NotificationIxvetraReciever.class);
					callIntent.putExtra("notification_value", is_user);
					callIntent.putExtra("notification_event", "CALL");
					PendingIntent call = PendingIntent.getBroadcast(context,
							iUniqueId, callIntent, 0);

					// FOR SHARE
					String shareBody = chatid;
					Intent shareIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");

					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							shareBody);
					PendingIntent share = PendingIntent.getActivity(context,
							iUniqueId, shareIntent, 0);

					builder.setSmallIcon(icon)
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true).setContentTitle(title)
							.setContentText(message)
							.setContentIntent(intent)
							.addAction(R.drawable.call_new, "CALL", call)
							.addAction(R.drawable.share, "SHARE", share);

					notification = new Notification.BigTextStyle(builder)
							.bigText(message).build();

					if (notificationCount == -1) {
						if (position == -1) {
							notificationCount = 0;
							position = 1;
						} else {

							notificationCount = 1;
						}

					}
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					if (sharedPref.getBoolean("notificationSound", true)) {
						notification.defaults |= Notification.DEFAULT_SOUND;

					}
					notificationManager.notify(notificationCount, notification);
				} else {
					notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when)
							.setContentTitle(title).setContentText(message).setContentIntent(intent).build();
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					// On older APIs, type 10 gets sound whenever sound is enabled; type 7 gets it
					// only while idNotification is still 0.
					if (sharedPref.getBoolean("notificationSound", true)) {
						// sound related code
						if (notificationType.equals("10")) {
							notification.defaults |= Notification.DEFAULT_SOUND;
						} else {
							if (idNotification == 0) {
								notification.defaults |= Notification.DEFAULT_SOUND;
							}
						}
					}
					// This older path keys on position instead: the first call sets
					// notificationCount=1 and position=0 and posts ID 0. If notificationCount was
					// already set, position becomes 1.
					if (position == -1) {
						if (notificationCount == -1) {
							notificationCount = 1;
							position = 0;
						} else {
							position = 1;
						}
					}
					notificationManager.notify(position, notification);
				}
				// Counts this notification. The counter is shared with the chat route, so a type
				// 10 message sends the next chat message to NotificationActivity.
				idNotification++;

			} else {
				// The first counted message opens ChatRoom directly; later ones open
				// NotificationActivity with a count summary.
				if (idNotification == 0) {
					Intent notificationIntent = new Intent(context,
							ChatRoom.class);
					int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					Editor editor = context.getSharedPreferences(
							context.getPackageName(), MODE_PRIVATE).edit();
					editor.putString("updateId", id);
					editor.putString("chatid", chatid);
					editor.putString("is_user", "");
					editor.commit();

					notificationIntent.putExtra("isGCMIntentTrue", true);
					Log.i(TAG, "notificationIntent" + id + ":" + chatid);

					PendingIntent intent = PendingIntent.getActivity(context,
							iUniqueId, notificationIntent, 0);
					final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
					if (currentapiVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						Notification.Builder builder = new Notification.Builder(
								context);
						// FOR CALL

						Intent callIntent = new Intent(context,
								NotificationIxvetraReciever.class);
						callIntent.putExtra("notification_value", is_user);
						callIntent.putExtra("notification_event", "CALL");
						PendingIntent call = PendingIntent.getBroadcast(
								context, iUniqueId, callIntent, 0);

						// FOR SHARE
						String shareBody = chatid;
						Intent shareIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");

						shareIntent.putExtra(
								android.content.Intent.EXTRA_TEXT, shareBody);
						PendingIntent share = PendingIntent.getActivity(
								context, iUniqueId, shareIntent, 0);

						builder.setSmallIcon(icon)
								.setWhen(System.currentTimeMillis())
								.setAutoCancel(true).setContentTitle(title)
								.setContentText(message)
								.setContentIntent(intent)
								.addAction(R.drawable.call_new, "CALL", call)
								.addAction(R.drawable.share, "SHARE", share);

						notification = new Notification.BigTextStyle(builder)
								.bigText(message).build();

						if (notificationCount == -1) {
							if (position == -1) {
								notificationCount = 0;
								position = 1;
							} else {
								notificationCount = 1;
							}

						}
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						if (sharedPref.getBoolean("notificationSound", true)) {
							// sound related code

							notification.defaults |= Notification.DEFAULT_SOUND;
						}
						notificationManager
								.notify(notificationCount, notification);
					} else {
						notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when)
								.setContentTitle(title).setContentText(message).setContentIntent(intent).build();
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						if (sharedPref.getBoolean("notificationSound", true)) {
							// sound related code

							notification.defaults |= Notification.DEFAULT_SOUND;
						}
						if (position == -1) {
							if (notificationCount == -1) {
								notificationCount = 1;
								position = 0;
							} else {
								position = 1;
							}
						}
						notificationManager.notify(position, notification);
					}

				} else {
					Intent notificationIntent = new Intent(context,
							NotificationActivity.class);
					int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
					// Replaces the alert text with a count that includes this message. Example:
					// with idNotification at 2 the text reads "You have 3 new Notifications".
					message = "You have " + (idNotification + 1)
							+ " new Notifications";
					// Stores the count before this message is added, which is 2 in the example
					// above.
					Constant.setUserNotificationCount(idNotification);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					Editor editor = context.getSharedPreferences(
							context.getPackageName(), MODE_PRIVATE).edit();
					editor.putString("updateId", id);
					editor.putString("chatid", chatid);
					editor.putString("is_user", "");
					editor.commit();

					notificationIntent.putExtra("isGCMIntentTrue", true);
					Log.i(TAG, "notificationIntent" + id + ":" + chatid);

					PendingIntent intent = PendingIntent.getActivity(context,
							iUniqueId, notificationIntent, 0);
					final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
					if (currentapiVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						Notification.Builder builder = new Notification.Builder(
								context);
						// FOR CALL

						Intent callIntent = new Intent(context,
								NotificationIxvetraReciever.class);
						callIntent.putExtra("notification_value", is_user);
						callIntent.putExtra("notification_event", "CALL");
						PendingIntent call = PendingIntent.getBroadcast(
								context, iUniqueId, callIntent, 0);

						// FOR SHARE
						String shareBody = chatid;
						Intent shareIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");

						shareIntent.putExtra(
								android.content.Intent.EXTRA_TEXT, shareBody);
						PendingIntent share = PendingIntent.getActivity(
								context, iUniqueId, shareIntent, 0);

						builder.setSmallIcon(icon)
								.setWhen(System.currentTimeMillis())
								.setAutoCancel(true).setContentTitle(title)
								.setContentText(message)
								.setContentIntent(intent)
								.addAction(R.drawable.call_new, "CALL", call)
								.addAction(R.drawable.share, "SHARE", share);

						notification = new Notification.BigTextStyle(builder)
								.bigText(message).build();
						if (notificationCount == -1) {
							if (position == -1) {
								notificationCount = 0;
								position = 1;
							} else {
								notificationCount = 1;
							}

						}
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						if (sharedPref.getBoolean("notificationSound", true)) {
							// sound related code
							notification.defaults |= Notification.DEFAULT_SOUND;

						}
						notificationManager
								.notify(notificationCount, notification);
					} else {
						notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when)
								.setContentTitle(title).setContentText(message).setContentIntent(intent).build();
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						// no sound for grouped notifications on older versions
						if (position == -1) {
							if (notificationCount == -1) {
								notificationCount = 1;
								position = 0;
							} else {
								position = 1;
							}
						}
						notificationManager.notify(position, notification);
					}
				}
				// Incremented by both chat routes, so after the first counted message every later
				// chat message takes the NotificationActivity route.
				idNotification++;
			}

		}
	}

	/**
	 * Returns true when getPackageInfo finds the package, and false when it throws
	 * NameNotFoundException; the GET_ACTIVITIES flag only affects what info is loaded.
	 */
	private static boolean appInstalledOrNot(Context context, String uri) {

		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;

	}
}
