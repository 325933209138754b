/*
 * Small helpers: a lazily created singleton for the instance methods, a static phone number check,
 * saving a name and password pair to private preferences, and conversion from dp to pixels.
 */
package com.evterex.tee.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Tools {
	private static Tools _instance;

	public static Tools getInstance() {
		if (_instance == null) {
			_instance = new Tools();
		}
		return _instance;
	}

	/**
	 * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		// matches requires the whole string to fit the pattern, so spaces, dashes or a leading
		// country code make the check fail.
		return phoneNumber != null && phoneNumber.matches("1[3-9]\\d{9}");
	}

	/**
	 * Keeps the last login in the preferences file "user".
	 */
	public void saveUser(Context context, String name, String pass) {
		SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		editor.putString("name", name);
		editor.putString("pass", pass);
		// commit writes synchronously and returns whether the write succeeded; that result is
		// ignored here.
		editor.commit();
	}

	public int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 25 dp at density 1.5 gives
		// 37.5 + 0.5 = 38.
		return (int) (dpValue * scale + 0.5f);
	}
}
