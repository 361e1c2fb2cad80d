/*
 * Chains GPUImage filters through offscreen framebuffers. For n filters it keeps n-1 framebuffer
 * textures sized to the output, and rebuilds them whenever the output size or the filter count
 * changes. The group's init and size calls fan out to every member, and setFilter swaps members in
 * while the group is live. onDraw re-initialises any member that was destroyed, which is how
 * invalidate forces a full rebuild. Every method that touches GL must run on the GL thread.
 */
package com.selbevel.twineffect.cloneyourself.filter.group;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Runs its filters in order, each drawing into a framebuffer that the next one reads; the last
 * draws to the screen.
 */
public class SplitFilterGroup extends GPUImageFilter {
	/**
	 * Full-screen quad in the order bottom left, bottom right, top left, top right, used for every
	 * pass after the first.
	 */
	private static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
	/**
	 * Plain 0..1 coordinates in the same corner order as CUBE, so each framebuffer texture is read
	 * the way it was drawn.
	 */
	private static final float[] TEXTURE = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

	/**
	 * The list given to the constructor, held and changed in place by setFilter.
	 */
	private List<GPUImageFilter> filters;
	private int[] frameBuffers;
	private int[] frameBufferTextures;
	private FloatBuffer groupCubeBuffer;
	private FloatBuffer groupTextureBuffer;

	public SplitFilterGroup(List<GPUImageFilter> filters) {
		this.filters = filters;
		groupCubeBuffer = toBuffer(CUBE);
		groupTextureBuffer = toBuffer(TEXTURE);
	}

	/**
	 * Replaces the filter at index, or appends it when index is the count.
	 */
	public void setFilter(GPUImageFilter filter, int index) {
		// Example: with 3 filters, index 3 appends and index 1 replaces. An index above the count
		// also appends.
		if (index < filters.size()) {
			GPUImageFilter old = filters.set(index, filter);
			// Only a live group has GL state to release or set up, so before init a swap just
			// edits the list.
			if (isInitialized()) {
				old.destroy();
			}
		} else {
			filters.add(filter);
		}
		if (isInitialized()) {
			filter.init();
			filter.onOutputSizeChanged(outputWidth, outputHeight);
		}
	}

	/**
	 * Destroys every filter, so each is set up again on the next draw.
	 */
	public void invalidate() {
		for (GPUImageFilter filter : filters) {
			filter.destroy();
		}
	}

	@Override
	public void onInitialized() {
		for (GPUImageFilter filter : filters) {
			filter.init();
		}
	}

	@Override
	public void onOutputSizeChanged(int width, int height) {
		super.onOutputSizeChanged(width, height);
		// The framebuffers match the old output size, so they are dropped here and recreated on
		// the next draw.
		destroyFrameBuffers();
		for (GPUImageFilter filter : filters) {
			filter.onOutputSizeChanged(width, height);
		}
	}

	@Override
	public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
		// Queued tasks run first, even when the group is not yet initialised.
		runPendingOnDrawTasks();
		if (!isInitialized()) {
			return;
		}
		// A length mismatch covers filters added since the last draw. With one filter the arrays
		// are empty and that filter draws straight to the screen.
		if (frameBuffers == null || frameBuffers.length != filters.size() - 1) {
			destroyFrameBuffers();
			createFrameBuffers();
		}

		int previousTexture = textureId;
		for (int i = 0; i < filters.size(); i++) {
			GPUImageFilter filter = filters.get(i);
			// Re-initialises members destroyed by invalidate or swapped in before init.
			if (!filter.isInitialized()) {
				filter.init();
				filter.onOutputSizeChanged(outputWidth, outputHeight);
			}
			boolean last = i == filters.size() - 1;
			if (!last) {
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
				// Clearing to transparent black keeps the previous frame from showing where a
				// filter draws nothing.
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			}
			// The first filter gets the group's input; the others read the previous framebuffer.
			if (i == 0) {
				filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
			} else {
				// Later passes read a full-screen framebuffer texture, so they use the plain group
				// quad instead of the caller's coordinates.
				filter.onDraw(previousTexture, groupCubeBuffer, groupTextureBuffer);
			}
			if (!last) {
				// Going back to framebuffer 0 makes the last filter draw to the screen.
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				// Example with three filters: the input goes to buffer 0, buffer 0 goes to buffer
				// 1, and buffer 1 goes to the screen.
				previousTexture = frameBufferTextures[i];
			}
		}
	}

	@Override
	public void onDestroy() {
		destroyFrameBuffers();
		for (GPUImageFilter filter : filters) {
			filter.destroy();
		}
	}

	private void createFrameBuffers() {
		int count = filters.size() - 1;
		frameBuffers = new int[count];
		frameBufferTextures = new int[count];
		for (int i = 0; i < count; i++) {
			GLES20.glGenFramebuffers(1, frameBuffers, i);
			GLES20.glGenTextures(1, frameBufferTextures, i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
			// Null data allocates an empty RGBA texture of the output size for the filter to
			// render into.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, outputWidth, outputHeight, 0,
					GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
			// Attaching the texture as colour attachment 0 makes draws into this framebuffer land
			// in the texture.
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
					GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			// Both bindings are reset so that later GL calls don't write into this framebuffer.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}
	}

	private void destroyFrameBuffers() {
		if (frameBuffers != null) {
			// Textures and framebuffers are deleted together, and nulling the arrays tells onDraw
			// to rebuild them.
			GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
			GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
			frameBuffers = null;
			frameBufferTextures = null;
		}
	}

	private static FloatBuffer toBuffer(float[] values) {
		// Direct, native-order buffer for glVertexAttribPointer, rewound so reads start at the
		// first value.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}
}
