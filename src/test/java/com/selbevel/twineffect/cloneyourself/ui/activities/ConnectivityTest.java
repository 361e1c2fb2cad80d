/*
 * Sets the shadow ConnectivityManager's active network and broadcasts CONNECTIVITY_ACTION, so
 * CameraActivity's receiver reacts as it would to a real change. The assertions then read
 * SplitPicApp. Billing must appear only when the phone is connected and the preferences say
 * unpaid, and the store must then answer unpaid.
 */
package com.selbevel.twineffect.cloneyourself.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selbevel.twineffect.cloneyourself.SplitPicApp;
import com.selbevel.twineffect.cloneyourself.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * CameraActivity's connectivity receiver: billing is set up when the phone connects while unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

	private static void network(SplitPicApp app, boolean connected) {
		// DetailedState has values of the same names, so valueOf maps each state across.
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
		// Broadcast after the active network is set, so the receiver reads the new state. The idle
		// then delivers it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestHost.idle();
	}

	@Test
	public void connectingWhileUnpaidSetsBillingUpAndTheStoreAnswersUnpaid() {
		TestHost.declareCameras();
		TestHost.grantPermissions();
		SplitPicApp app = SplitPicApp.getInstance();
		// The receiver belongs to the activity, so the activity must be set up before any
		// broadcast.
		Robolectric.buildActivity(CameraActivity.class).setup();

		app.getPreferences().setPurchased(true);
		// Connected but paid: no billing is set up.
		network(app, true);
		assertNull("paid: no billing", app.getBillingHelper());

		app.getPreferences().setPurchased(false);
		// Unpaid but offline: still no billing.
		network(app, false);
		assertNull("offline: no billing", app.getBillingHelper());
		network(app, true);
		assertNotNull(app.getBillingHelper());
		// The store's answer leaves the app unpaid.
		assertFalse(app.isPurchased());
	}
}
