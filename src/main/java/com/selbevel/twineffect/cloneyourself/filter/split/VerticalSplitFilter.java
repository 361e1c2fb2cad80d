/*
 * Renders the camera frame split at one horizontal line that the user drags, and draws that line
 * on top. The base class supplies the program, the common locations and its own texture buffer.
 * This class adds the photo coordinate attribute, the line uniform and, when built with a shot
 * path, a second texture. onInit creates the line's program and onSizeChanged sizes it and stores
 * the height for touch mapping. Each onDraw fetches locations and loads the shot on first use,
 * then draws the frame and the line, while getPosition and setPosition save and restore the line's
 * one offset.
 */
package com.selbevel.twineffect.cloneyourself.filter.split;

import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import java.nio.FloatBuffer;

import com.selbevel.twineffect.cloneyourself.bitmap.ZoomableTexture;

/**
 * The two-shot effect split by one horizontal line. Without a shot, the camera shows above the
 * line and the whitened camera below it; with shot 0, the shot shows above and the camera below.
 */
public class VerticalSplitFilter extends SplitFilter {

    private Context context;

    /**
     * Owns the line: its touch handling, its offset and its drawing.
     */
    private VerticalSlideFilter lineController;

    private int photoCoordLocation;
    private int linePositionLocation;
    private int photoTexture0Location;

    private ZoomableTexture photoTexture0;
    /**
     * 1/height in pixels, set by onSizeChanged; while it is 0, every touch maps to -1.
     */
    private float inverseHeight;

    /**
     * Set by the first initialized draw, so the locations are looked up once.
     */
    private boolean locationsReady = false;

    /**
     * Without a shot, the fragment shader keeps the camera where photoCoordinate.y is below the
     * line value and mixes the rest 40% toward white.
     */
    public VerticalSplitFilter(Context context) {
        super(
                "attribute vec4 position;attribute vec4 inputTextureCoordinate;attribute vec4 inputPhotoCoordinate;uniform float uLinePosition;varying vec2 textureCoordinate;varying vec2 photoCoordinate;varying float vLinePosition;void main() {\tvLinePosition = uLinePosition;   gl_Position = position;   textureCoordinate = inputTextureCoordinate.xy;   photoCoordinate = inputPhotoCoordinate.xy;}",
                "precision mediump float;uniform sampler2D inputImageTexture;varying vec2 textureCoordinate;varying vec2 photoCoordinate;varying float vLinePosition;void main() {\tvec4 textureColor0 = texture2D(inputImageTexture, textureCoordinate);\tif(photoCoordinate.y < vLinePosition) {\t\tgl_FragColor = textureColor0;\t} else {   \tvec4 white = vec4(1.0, 1.0, 1.0, 1.0);\t\tgl_FragColor = mix(textureColor0, white, 0.4);\t}}"
        );
        this.context = context;

        lineController = new VerticalSlideFilter();
    }

    /**
     * This shader adds the photoTexture0 sampler; path0 is only stored here, and the texture loads
     * on the first draw.
     */
    public VerticalSplitFilter(Context context, String path0) {
        super(
                "attribute vec4 position;attribute vec4 inputTextureCoordinate;attribute vec4 inputPhotoCoordinate;uniform float uLinePosition;varying vec2 textureCoordinate;varying vec2 photoCoordinate;varying float vLinePosition;void main() {\tvLinePosition = uLinePosition;   gl_Position = position;   textureCoordinate = inputTextureCoordinate.xy;   photoCoordinate = inputPhotoCoordinate.xy;}",
                "precision mediump float;uniform sampler2D inputImageTexture;uniform sampler2D photoTexture0;varying vec2 textureCoordinate;varying vec2 photoCoordinate;varying float vLinePosition;void main() {\tvec4 textureColor0 = texture2D(inputImageTexture, textureCoordinate);\tvec4 photoColor0 = texture2D(photoTexture0, photoCoordinate);\tif(photoCoordinate.y < vLinePosition) {\t\tgl_FragColor = photoColor0;\t} else {\t\tgl_FragColor = textureColor0;\t}}"
        );
        this.context = context;

        lineController = new VerticalSlideFilter();

        photoTexture0 = new ZoomableTexture(path0);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        // Kept for normalizedTouchY, which maps pixel y to -1..1.
        inverseHeight = 1.0f / height;

        lineController.initBuffers(width, height);
    }

    @Override
    public void onInit() {
        // Only the line's program is set up here; the filter's own locations wait for the first
        // onDraw.
        lineController.initProgram(context);
    }

    /**
     * photoTexture0 is looked up only when a shot exists, because the one-shot shader has no such
     * uniform.
     */
    public void initLocations() {
        photoCoordLocation = GLES20.glGetAttribLocation(programId, "inputPhotoCoordinate");
        linePositionLocation = GLES20.glGetUniformLocation(programId, "uLinePosition");

        if (photoTexture0 != null)
            photoTexture0Location = GLES20.glGetUniformLocation(programId, "photoTexture0");

        locationsReady = true;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(programId);
        prepareDraw();
        // Nothing is drawn until the base class reports itself initialized, and this return skips
        // the line as well.
        if (!initialized)
            return;

        if (!locationsReady)
            initLocations();

        vertexBuffer.position(0);
        // Two components per vertex: the quad is given in 2D.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // The photo coordinates come from this filter's own textureBuffer field, not from the
        // parameter. The shader's line test reads them, so the split follows that buffer rather
        // than the camera's coordinates.
        this.textureBuffer.position(0);
        GLES20.glVertexAttribPointer(photoCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.textureBuffer);
        GLES20.glEnableVertexAttribArray(photoCoordLocation);

        // The camera frame goes on unit 0 and the shot on unit 1.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(inputTextureLocation, 0);
        }

        if (photoTexture0 != null) {
            // A negative id means the shot is not uploaded yet, so it loads here on the GL thread,
            // given the device's largest texture size.
            if (photoTexture0.getTextureId() < 0) {
                int[] maxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

                photoTexture0.loadTexture(maxTextureSize[0]);
            }

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, photoTexture0.getTextureId());
            GLES20.glUniform1i(photoTexture0Location, 1);
        }

        // The offset in -1..1 becomes the texture y in 0..1 that the shader compares.
        GLES20.glUniform1f(linePositionLocation, (lineController.getOffset() + 1.0f) / 2.0f);
        // Four vertices as a strip make the whole quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisableVertexAttribArray(photoCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // Drawn after the frame, so the line sits on top.
        lineController.draw();
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        // The line gets the raw action and the y mapped to -1..1, and its result tells the caller
        // whether the touch was taken.
        return lineController.onTouch(event.getAction(), normalizedTouchY(event));
    }

    private float normalizedTouchY(MotionEvent event) {
        // Maps pixel y to -1..1 with the top at -1: for height 1000, y 250 gives 250 × 0.001 × 2 −
        // 1 = −0.5. Touches beyond the view are clamped to the ends.
        float normalized = inverseHeight * event.getY() * 2.0f - 1.0f;

        if (normalized >= 1.0f)
            normalized = 1.0f;

        if (normalized <= -1.0f)
            normalized = -1.0f;

        return normalized;
    }

    @Override
    public boolean hasPhoto() {
        // With shot 0 the next capture completes the layout.
        return photoTexture0 != null;
    }

    @Override
    public float[] getPosition() {
        // One value, the line's offset, in the shape setPosition reads.
        return new float[]{lineController.getOffset()};
    }

    @Override
    public void setPosition(float[] values) {
        // Only values[0] is read; an empty array throws.
        lineController.setOffset(values[0]);
    }

}
