/*
 * Plays a full-screen video with media controls, picking a high or low quality source by screen
 * size. The playback position is read in onPause, kept across recreation through the saved state,
 * and restored with a seek after playback restarts in onResume.
 */
package com.selbevel.twineffect.cloneyourself.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selbevel.twineffect.cloneyourself.SplitPicApp;

public class VideoActivity extends FragmentActivity {
	/**
	 * -1 means no saved position, so playback starts from the beginning.
	 */
	private int seekPosition = -1;
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (savedInstanceState != null && savedInstanceState.containsKey("seekTo"))
		{
			seekPosition = savedInstanceState.getInt("seekTo");
		}

		videoView = new VideoView(this);
		setContentView(videoView);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The source is set again on each resume because onPause stops playback.
		setVideoSource(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.requestFocus();
		videoView.start();
		if (seekPosition >= 0)
		{
			videoView.seekTo(seekPosition);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("seekTo", seekPosition);
	}

	private void setVideoSource (VideoView videoView)
	{
		if (chooseVideoQuality() == 1)
		{
			videoView.setVideoURI(Uri.parse("highQualityURL"));
		}
		else
		{
			videoView.setVideoURI(Uri.parse("lowQualityURL"));
		}
	}
	
	@Override
	protected void onPause()
	{
		// The position must be read before stopPlayback.
		seekPosition = videoView.getCurrentPosition();
		videoView.stopPlayback();
		super.onPause();
	}
	
	/**
	 * Returns 1 for high quality and 0 for low.
	 */
	private int chooseVideoQuality()
	{
		DisplayMetrics metrics = SplitPicApp.getInstance().getDisplayMetrics();
		
		// maxDimension holds the larger of width and height. Example: 720x1280 gives 1280, which
		// selects high quality.
		int maxDimension = metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
		if (maxDimension >= 1280)
		{
			return 1;
		}
		
		return 0;
	}
}
