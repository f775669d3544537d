package com.fennevia;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.regex.Pattern;

public class Constants {

	private static final String	USER_LOGIN_TYPE			= "userLoginType";

	private static final long	SECOND_MILLIS			= 1000;
	private static final long	MINUTE_MILLIS			= 60 * SECOND_MILLIS;
	private static final long	HOUR_MILLIS				= 60 * MINUTE_MILLIS;
	private static final long	DAY_MILLIS				= 24 * HOUR_MILLIS;

	/**
	 * Used with matcher(email).matches(), so the whole text must be one address, for example
	 * "name.last@shop.example.com".
	 */
	public static final Pattern	EMAIL_ADDRESS_PATTERN	= Pattern.compile(
																"[a-zA-Z0-9\\+\\.\\_\\%\\-]{1,256}" +
																"\\@" +
																"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
																"(" +
																"\\." +
																"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
																")+");

	/**
	 * Saves the login type ("GuestUser", "Consumer", "Merchant") in the default preferences.
	 */
	public static void userLoginType(Context context, String type) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(USER_LOGIN_TYPE, type);
		editor.commit();
	}

	/**
	 * The saved login type, or "" when none was saved yet.
	 */
	public static String getUserLoginType(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(USER_LOGIN_TYPE, "");
	}

	/**
	 * Turns epoch milliseconds into the age shown after "Posted on : ", for example "just now",
	 * "5 minutes ago", "2 hours ago", "yesterday" or "3 days ago". A time later than now counts as
	 * "just now".
	 */
	public static String getTimeAgo(long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff < MINUTE_MILLIS) {
			return "just now";
		} else if (diff < 2 * MINUTE_MILLIS) {
			return "a minute ago";
		} else if (diff < 50 * MINUTE_MILLIS) {
			return diff / MINUTE_MILLIS + " minutes ago";
		} else if (diff < 90 * MINUTE_MILLIS) {
			return "an hour ago";
		} else if (diff < 24 * HOUR_MILLIS) {
			return diff / HOUR_MILLIS + " hours ago";
		} else if (diff < 48 * HOUR_MILLIS) {
			return "yesterday";
		} else {
			return diff / DAY_MILLIS + " days ago";
		}
	}

}
