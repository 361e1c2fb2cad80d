/*
 * Tests SplitFilterGroup with Probe filters that record their output size, the texture each draw
 * reads and the order of draws in the shared drawn list. setFilter before init must leave the
 * filter for init to set up. setFilter after init must destroy the filter it replaces and set up
 * the new one at the group's size. invalidate must defer setup to the next draw, and destroy must
 * tear every filter down.
 */
package com.selbevel.twineffect.cloneyourself.filter.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The chain the edit screen draws through: the renderer in slot 0, the colour filter after it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplitFilterGroupTest {

	/**
	 * Filled by Probe.onDraw in draw order and cleared by draw(), so each draw is checked alone.
	 */
	private final List<Probe> drawn = new ArrayList<>();

	/** Records its output size and the texture each draw reads. */
	private class Probe extends GPUImageFilter {
		int width;
		int height;
		/**
		 * -2 marks a probe that has never been drawn.
		 */
		int input = -2;

		@Override
		public void onOutputSizeChanged(int width, int height) {
			super.onOutputSizeChanged(width, height);
			this.width = width;
			this.height = height;
		}

		@Override
		public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
			// The real draw runs first, so the recorded texture is the one the group actually
			// passed in.
			super.onDraw(textureId, cubeBuffer, textureBuffer);
			input = textureId;
			drawn.add(this);
		}
	}

	@Test
	public void runsItsFiltersInOrderAndSetsUpThoseItTakesLater() {
		Probe renderer = new Probe();
		Probe plain = new Probe();
		List<GPUImageFilter> filters = new ArrayList<>();
		filters.add(renderer);
		SplitFilterGroup group = new SplitFilterGroup(filters);
		// Appended before the group is set up: set up with it.
		group.setFilter(plain, 1);
		// Index 1 equals the list size, so the probe is appended but not set up until the group
		// is.
		assertFalse(plain.isInitialized());
		group.init();
		group.onOutputSizeChanged(320, 240);
		assertTrue(renderer.isInitialized() && plain.isInitialized());
		assertEquals(240, plain.height);

		// The renderer reads the input, the next filter the framebuffer the renderer drew into.
		draw(group);
		assertEquals(2, drawn.size());
		assertEquals(renderer, drawn.get(0));
		// The first slot reads the input texture id 7 that draw() passes.
		assertEquals(7, renderer.input);
		// The second slot reads the framebuffer texture the first slot drew into, which is neither
		// 7 nor unset.
		assertTrue(plain.input > 0 && plain.input != 7);

		// Replaced once set up: the old one is destroyed, the new one set up at the group's size.
		Probe colour = new Probe();
		// Replacing slot 1 after init must destroy plain and set up colour at 320x240.
		group.setFilter(colour, 1);
		assertFalse(plain.isInitialized());
		assertTrue(colour.isInitialized());
		assertEquals(320, colour.width);
		Probe appended = new Probe();
		group.setFilter(appended, 2);
		assertTrue(appended.isInitialized());
		draw(group);
		// The group appends into the list given to its constructor, so the caller's list grows to
		// three.
		assertEquals(3, filters.size());
		// Each stage reads the previous stage's own framebuffer, so two chained probes see
		// different textures.
		assertNotEquals(colour.input, appended.input);

		// invalidate: each filter is set up again, at the group's size, before the next draw.
		group.invalidate();
		assertFalse(renderer.isInitialized() || colour.isInitialized() || appended.isInitialized());
		// Cleared so the assertion below proves that the size is sent again when the filter is set
		// up anew.
		renderer.width = 0;
		draw(group);
		assertTrue(renderer.isInitialized() && colour.isInitialized() && appended.isInitialized());
		assertEquals(320, renderer.width);
		assertEquals(renderer, drawn.get(0));

		group.destroy();
		assertFalse(renderer.isInitialized() || colour.isInitialized() || appended.isInitialized());
	}

	private void draw(SplitFilterGroup group) {
		drawn.clear();
		// 32 bytes hold 8 floats, four x,y vertices. The zero contents are enough because the
		// probes only record ids.
		FloatBuffer buffer = ByteBuffer.allocateDirect(32).asFloatBuffer();
		group.onDraw(7, buffer, buffer);
	}
}
