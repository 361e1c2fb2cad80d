/*
 * Shows the splash screen for one second, then finishes and opens CameraActivity with a fade,
 * putting an extra in the intent that marks the splash as shown.
 */
package com.selbevel.twineffect.cloneyourself.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.ui.components.BaseActivity;

public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.splash);

		if (!"FREE".equals("PRO")) {
			findViewById(R.id.splash)
					.setBackgroundResource(R.drawable.splash);
		}
		
		// Delay in milliseconds before moving on to the camera.
		final int splashDelay = 1000;
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Back during the splash has already left the app.
				if (isFinishing()) {
					return;
				}
				finish();
				Intent intent = new Intent(SplashActivity.this,
						CameraActivity.class);
				
				// EditActivity's back path sends "do not show" under the same key.
				intent.putExtra("splash", "splashWasShown");
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				startActivity(intent);
			}
		}, splashDelay);

	}

}
