package com.selbevel.twineffect.cloneyourself.filter.split;

import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Base of the camera split effects. The filter's init, size and draw steps lead to onInit,
 * onSizeChanged and onDraw, and the program and its locations are kept here once built.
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

    protected int programId;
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
        textureBuffer = ByteBuffer.allocateDirect(PHOTO_COORDINATES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(PHOTO_COORDINATES).position(0);
    }

    @Override
    public void a() {
        programId = d;
        positionLocation = e;
        inputTextureLocation = f;
        texCoordLocation = g;
        initialized = h;
        onInit();
    }

    @Override
    public void b() {
        initialized = false;
    }

    @Override
    public void a(int width, int height) {
        onSizeChanged(width, height);
    }

    @Override
    public void a(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        onDraw(textureId, cubeBuffer, textureBuffer);
    }

    public void onSizeChanged(int width, int height) {
        super.a(width, height);
    }

    /**
     * Runs the tasks queued for the next draw.
     */
    protected void prepareDraw() {
        j();
    }

    public abstract void onInit();

    public abstract void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer);

    public abstract boolean handleTouch(MotionEvent event);

    public abstract boolean hasPhoto();

    public abstract float[] getPosition();

    public abstract void setPosition(float[] values);
}
