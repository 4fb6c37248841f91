/*
 * Holds at most one partial wake lock in a static field. acquire releases any lock already held
 * before taking a new one. release frees the lock and nulls the field, so a second release does
 * nothing.
 */
package ixvetra.android.kingtattoo;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockerDevice {

	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		if (wakeLock != null) {
			wakeLock.release();
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ixvetra:WakeLock");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
