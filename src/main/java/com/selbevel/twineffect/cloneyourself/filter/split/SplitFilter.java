/*
 * Adapts GPUImageFilter's lifecycle for the split effects. onInitialized caches the program and
 * the standard locations in protected fields and then calls onInit, onOutputSizeChanged goes to an
 * overridable onSizeChanged, and onDestroy only clears the initialised flag. Subclasses draw with
 * the cached fields and a separate photo coordinate buffer, and add touch handling and a position
 * that can be saved and restored.
 */
package com.selbevel.twineffect.cloneyourself.filter.split;

import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Base of the camera split effects. The filter's init and size steps lead to onInit and
 * onSizeChanged, and the program and its locations are kept here once built.
 */
public abstract class SplitFilter extends GPUImageFilter {

    /**
     * The whole photo over the whole quad, upright: texture y 0 is the top row of the photo.
     */
    private static final float PHOTO_COORDINATES[] = new float[]{
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    /**
     * Copies of GPUImage's handles, valid only after onInitialized.
     */
    protected int programId;
    /**
     * Mirrors isInitialized at init and is cleared on destroy. Subclass draws check it before
     * drawing.
     */
    protected boolean initialized;
    protected int positionLocation;
    protected int texCoordLocation;
    protected int inputTextureLocation;

    /**
     * The photos' own texture coordinates, apart from the camera frame's.
     */
    protected FloatBuffer textureBuffer;

    public SplitFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Four corners of two floats each, at four bytes per float, in a direct native-order
        // buffer rewound so GL reads from the start.
        textureBuffer = ByteBuffer.allocateDirect(PHOTO_COORDINATES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(PHOTO_COORDINATES).position(0);
    }

    @Override
    public void onInitialized() {
        programId = getProgram();
        positionLocation = getAttribPosition();
        inputTextureLocation = getUniformTexture();
        texCoordLocation = getAttribTextureCoordinate();
        // Set before onInit, so a subclass's onInit already sees it.
        initialized = isInitialized();
        onInit();
    }

    @Override
    public void onDestroy() {
        initialized = false;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        onSizeChanged(width, height);
    }

    public void onSizeChanged(int width, int height) {
        // Overrides must call super so that GPUImage still records the output size.
        super.onOutputSizeChanged(width, height);
    }

    /**
     * Runs the tasks queued for the next draw.
     */
    protected void prepareDraw() {
        // Call after binding the program, so queued tasks act on it.
        runPendingOnDrawTasks();
    }

    public abstract void onInit();

    public abstract void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer);

    public abstract boolean handleTouch(MotionEvent event);

    public abstract boolean hasPhoto();

    public abstract float[] getPosition();

    public abstract void setPosition(float[] values);
}
