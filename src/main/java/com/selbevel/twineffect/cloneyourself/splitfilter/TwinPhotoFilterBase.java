/*
 * Shared base for the two-photo split filters. It draws one full-screen quad with a subclass's
 * program, letting the subclass bind its photos and uniforms just before the draw call and add its
 * own drawing just after. It also keeps the reciprocal output size that subclasses use to map
 * touches into -1..1. Touch events go to a one-finger or a multi-finger handler depending on the
 * pointer count.
 */
package com.selbevel.twineffect.cloneyourself.splitfilter;

import android.opengl.GLES20;
import android.view.MotionEvent;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public abstract class TwinPhotoFilterBase extends GPUImageFilter {
    /**
     * Set by subclasses once their locations are looked up; it is separate from the library's own
     * isInitialized check used in onDraw.
     */
    protected boolean initialized;
    /**
     * Updated on every size change. They start at 1, so a coordinate of 1 or more normalizes to 1
     * before any size is known.
     */
    protected float inverseWidth = 1.0f;
    protected float inverseHeight = 1.0f;

    public abstract void setLineBlur(float lineBlur);

    public abstract void setAutoPlay(boolean autoPlay);

    public abstract void setTextureSize(int width, int height);

    public abstract void afterDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer);

    protected abstract boolean handleMultiTouch(MotionEvent event);

    protected abstract void initLocations();

    protected abstract void drawPhotos(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer);

    protected abstract boolean handleSingleTouch(MotionEvent event);

    public abstract float[] getPositions();

    public TwinPhotoFilterBase(String vertexShader, String fragment) {
        super(vertexShader, fragment);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        this.inverseWidth = 1.0f / width;
        this.inverseHeight = 1.0f / height;
    }

    /**
     * Maps a touch coordinate to -1..1 along the side whose reciprocal length is given, clamped at
     * both ends. Photos are panned with x along the width and y along the height.
     */
    protected static float normalizeAlong(float coordinate, float inverseSide) {
        // Example: 540 on a 1080 px side gives 540/1080*2-1 = 0, and 0 gives -1.
        float value = coordinate * inverseSide * 2.0f - 1.0f;
        return Math.max(-1.0f, Math.min(1.0f, value));
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The program is made current and queued tasks run before the readiness check, so those
        // tasks still run when the draw is then skipped.
        GLES20.glUseProgram(getProgram());
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }
        if (!this.initialized) {
            this.initLocations();
        }

        cubeBuffer.position(0);
        // Both buffers are read from the start, as 2 floats per vertex.
        GLES20.glVertexAttribPointer(getAttribPosition(), 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(getAttribPosition());
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(getAttribTextureCoordinate(), 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(getAttribTextureCoordinate());
        // A textureId of -1 means there is no input texture, so unit 0 is left as it is.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(getUniformTexture(), 0);
        }

        // Subclass textures, attributes and uniforms are set after the shared attributes and
        // before the 4-vertex strip is drawn, so the draw call sees all of them.
        this.drawPhotos(textureId, cubeBuffer, textureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(getAttribPosition());
        GLES20.glDisableVertexAttribArray(getAttribTextureCoordinate());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Runs after this program's attributes are disabled and its texture unbound, so any extra
        // drawing starts from that state.
        this.afterDraw(textureId, cubeBuffer, textureBuffer);
    }

    public boolean handleTouch(MotionEvent event) {
        // Two or more pointers go to handleMultiTouch. This includes the ACTION_POINTER_UP that
        // ends a pinch, because the lifting pointer is still counted in that event.
        return event.getPointerCount() > 1 ?  this.handleMultiTouch(event) : this.handleSingleTouch(event);
    }
}
