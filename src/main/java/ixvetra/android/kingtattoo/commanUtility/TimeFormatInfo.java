/*
 * Turns a creation time given in Unix seconds into a relative label such as "3 Days Ago", through
 * one lazily created shared instance.
 */
package ixvetra.android.kingtattoo.commanUtility;

import java.util.Calendar;
import java.util.Date;

public class TimeFormatInfo {
	private static TimeFormatInfo timeFormatInfo = null;

	private TimeFormatInfo() {
	}

	public static TimeFormatInfo getTimeFormatInstance() {
		if (timeFormatInfo == null) {
			timeFormatInfo = new TimeFormatInfo();
		}
		return timeFormatInfo;
	}

	public String getUpdateSince(String created_time) {
		String updated_since = "";
		// Input is in seconds since the epoch; text that is not a number throws
		// NumberFormatException.
		long timeStamp = Long.parseLong(created_time);
		Date todayDate = new Date();
		Date createdDate = new Date(timeStamp * 1000L);

		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(todayDate);

		Calendar createdCal = Calendar.getInstance();
		createdCal.setTime(createdDate);

		long milliseconds1 = todayCal.getTimeInMillis();
		long milliseconds2 = createdCal.getTimeInMillis();
		long diff = milliseconds1 - milliseconds2;

		// Seconds, minutes and hours are remainders within the next larger unit, while days is the
		// full count.
		long diffSeconds = diff / 1000 % 60;
		long diffMinutes = diff / (60 * 1000) % 60;
		long diffHours = diff / (60 * 60 * 1000) % 24;
		long days = diff / (24 * 60 * 60 * 1000);
		int diffDays = (int) days;
		int diffWeek = diffDays / 7;
		int diffMonth = todayCal.get(Calendar.MONTH) - createdCal.get(Calendar.MONTH);
		int diffYear = todayCal.get(Calendar.YEAR) - createdCal.get(Calendar.YEAR);
		int dayOfMonth = todayCal.getActualMaximum(Calendar.DATE);

		// Units are checked from largest to smallest. A year needs at least this year's day count
		// minus 1 (364 in a 365-day year). If the calendar years are equal, no label is set and an
		// empty string is returned.
		if (diffDays >= todayCal.getActualMaximum(Calendar.DAY_OF_YEAR) - 1) {
			if (diffYear > 0) {
				if (diffYear == 1) {
					updated_since = 1 + " Year Ago";
				} else {
					updated_since = diffYear + " Years Ago";
				}
			}
		} else if (diffDays >= dayOfMonth) {
			if (diffMonth > 0) {
				if (diffMonth == 1) {
					updated_since = 1 + " Month Ago";
				} else {
					updated_since = diffMonth + " Months Ago";
				}
			} else {
				// Wraps across a year end: created in November and now February gives 1 - 10 = -9,
				// then 3 Months Ago.
				diffMonth = diffMonth + 12;
				if (diffMonth == 1) {
					updated_since = 1 + " Month Ago";
				} else {
					updated_since = diffMonth + " Months Ago";
				}
			}
		} else if (diffWeek > 0) {
			if (diffWeek == 1) {
				updated_since = 1 + " Week Ago";
			} else {
				updated_since = diffWeek + " Weeks Ago";
			}
		} else if (diffDays > 0) {
			if (diffDays == 1) {
				updated_since = 1 + " Day Ago";
			} else {
				updated_since = diffDays + " Days Ago";
			}
		} else if (diffHours > 0) {
			if (diffHours == 1) {
				updated_since = 1 + " Hour Ago";
			} else {
				updated_since = diffHours + " Hours Ago";
			}
		} else if (diffMinutes > 0) {
			if (diffMinutes == 1) {
				updated_since = 1 + " Minute Ago";
			} else {
				updated_since = diffMinutes + " Minutes Ago";
			}
		} else if (diffSeconds > 0) {
			if (diffSeconds == 1) {
				updated_since = 1 + " Second Ago";
			} else {
				updated_since = diffSeconds + " Seconds Ago";
			}
		} else {
			// Also reached for future timestamps, where every difference is zero or negative.
			updated_since = "Just Now";
		}
		return updated_since;
	}

}
