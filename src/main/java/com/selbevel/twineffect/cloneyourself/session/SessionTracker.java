/*
 * Measures one session on the monotonic clock and passes its length to the app's preference store
 * on stop.
 */
package com.selbevel.twineffect.cloneyourself.session;

import android.content.Context;
import android.os.SystemClock;

import com.selbevel.twineffect.cloneyourself.SplitPicApp;
import com.selbevel.twineffect.cloneyourself.core.PreferenceStore;

/**
 * A usage session: it starts when created and ends at stop(), which keeps its length and counts it
 * in the app's preferences.
 */
public class SessionTracker {
	private final PreferenceStore preferences;
	private final long startTime;

	public SessionTracker(Context context) {
		preferences = ((SplitPicApp) context.getApplicationContext()).getPreferences();
		// elapsedRealtime ignores wall-clock changes, so a change of the device time does not
		// distort the length.
		startTime = SystemClock.elapsedRealtime();
	}

	public void stop() {
		// Each call records again, measured from the same start.
		preferences.addSession(SystemClock.elapsedRealtime() - startTime);
	}
}
