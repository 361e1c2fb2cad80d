/*
 * Drives VideoActivity through Robolectric's ActivityController and reads its player through
 * ShadowVideoView, whose URI string and state record what the activity asked for. One test walks
 * setup, pause, resume and recreate in order. Each step's assertion depends on the seekTo just
 * before it, so reordering them breaks the checks. A second activity is then built under larger
 * screen qualifiers.
 */
package com.selbevel.twineffect.cloneyourself.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The full-screen video: its quality by the screen's size, and its place kept over a pause and a rotation.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	private static VideoView video(VideoActivity activity) {
		// Assumes the VideoView is the first child of the content frame; any view placed ahead of
		// it breaks every cast here.
		return (VideoView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void qualityBySizeAndResumesWhereItStopped() {
		ActivityController<VideoActivity> small = Robolectric.buildActivity(VideoActivity.class).setup();
		VideoView view = video(small.get());
		ShadowVideoView player = shadowOf(view);
		assertEquals("lowQualityURL", player.getVideoURIString());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

		view.seekTo(4200);
		small.pause();
		assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
		// A stopped player starts again from the beginning.
		view.seekTo(0);
		// The position was reset to 0 above, so reading 4200 afterwards shows the activity seeks
		// back to the place it saved on pause.
		small.resume();
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(4200, view.getCurrentPosition());

		// Recreated, as on rotation, it resumes where the old one stopped.
		view.seekTo(7300);
		small.recreate();
		assertEquals(7300, video(small.get()).getCurrentPosition());

		// Only the activity built after this line is checked against the larger screen.
		RuntimeEnvironment.setQualifiers("w720dp-h1280dp");
		VideoActivity large = Robolectric.buildActivity(VideoActivity.class).setup().get();
		assertEquals("highQualityURL", shadowOf(video(large)).getVideoURIString());
	}
}
