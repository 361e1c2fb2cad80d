/*
 * Static wrapper over one private preferences file that holds the rating card's integers.
 */
package com.selbevel.twineffect.cloneyourself.rating;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the rating card. init must run before the first load or save.
 */
public class RatingPrefs {
	/**
	 * Null until init, so loadInt and saveInt throw before then.
	 */
	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = context.getSharedPreferences("com.selbevel.selbevel.rating", Context.MODE_PRIVATE);
	}

	public static Integer loadInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public static void saveInt(String key, int value) {
		// apply changes the in-memory values at once and writes them to disk in the background.
		preferences.edit().putInt(key, value).apply();
	}
}
