/*
 * Wraps the app's default SharedPreferences under fixed keys, and each getter supplies its own
 * default when its key is absent. Every write uses apply, so later reads see the value at once
 * while the disk write happens in the background.
 */
package com.selbevel.twineffect.cloneyourself.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's preferences: the tutorial flags, the purchase state and the usage sessions.
 */
public class PreferenceStore {
	/**
	 * These key strings are what is stored on disk, so renaming one loses the values saved under
	 * the old name.
	 */
	private static final String SHOW_FIRST_TUTORIAL = "showFirstTutorial";
	private static final String SHOW_SECOND_TUTORIAL = "showSecondTutorial";
	private static final String PURCHASED = "purchased";
	private static final String SESSION_COUNT = "sessionCount";
	private static final String LAST_SESSION_LENGTH = "lastSessionLength";

	private final SharedPreferences preferences;

	public PreferenceStore(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Whether the first tutorial still shows; true until dismissed. */
	public boolean getShowFirstTutorial() {
		return preferences.getBoolean(SHOW_FIRST_TUTORIAL, true);
	}

	public void setShowFirstTutorial(boolean show) {
		preferences.edit().putBoolean(SHOW_FIRST_TUTORIAL, show).apply();
	}

	/** Whether the second tutorial still shows; true until dismissed. */
	public boolean getShowSecondTutorial() {
		return preferences.getBoolean(SHOW_SECOND_TUTORIAL, true);
	}

	public void setShowSecondTutorial(boolean show) {
		preferences.edit().putBoolean(SHOW_SECOND_TUTORIAL, show).apply();
	}

	public boolean isPurchased() {
		// False when the flag has never been written.
		return preferences.getBoolean(PURCHASED, false);
	}

	public void setPurchased(boolean purchased) {
		preferences.edit().putBoolean(PURCHASED, purchased).apply();
	}

	/** Counts one more finished session and keeps its length in ms. */
	public void addSession(long length) {
		// Reads the count and writes it back in one editor. Example: with no count stored, the
		// first call writes 1 and the length; each later call adds 1 and replaces the length.
		preferences.edit()
				.putInt(SESSION_COUNT, preferences.getInt(SESSION_COUNT, 0) + 1)
				.putLong(LAST_SESSION_LENGTH, length)
				.apply();
	}
}
