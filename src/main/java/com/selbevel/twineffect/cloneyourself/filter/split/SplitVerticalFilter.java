package com.selbevel.twineffect.cloneyourself.filter.split;

import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import java.nio.FloatBuffer;

import com.selbevel.twineffect.cloneyourself.bitmap.ZoomableTexture;

public class SplitVerticalFilter extends SplitFilter {

    private Context context;

    /**
     * Holds the two offsets in -1 to 1 that onDraw converts to line positions, reacts to
     * normalized y touches, and draws over the image.
     */
    private VerticalDualSlideFilter lineController;

    /**
     * Filled by initLocations from programId; the photo sampler handles are only queried when that
     * photo was given.
     */
    private int photoCoordLocation;
    private int linePosition0Location;
    private int linePosition1Location;
    private int photoTexture0Location;
    private int photoTexture1Location;

    /**
     * Null unless passed to a constructor; onDraw loads each one when its texture id is negative.
     */
    private ZoomableTexture photoTexture0;
    private ZoomableTexture photoTexture1;
    /**
     * Zero before onSizeChanged, which makes every touch normalize to -1.
     */
    private float inverseHeight;

    // Be sure the uniform variables are valid before use opengl handle
    private boolean locationsReady = false;

    /**
     * True only for the two-photo constructor; hasPhoto returns it.
     */
    private boolean dualPhoto = false;

    public SplitVerticalFilter(Context context) {
        super(
                "attribute vec4 position;attribute vec4 inputTextureCoordinate;attribute vec4 inputPhotoCoordinate;uniform float uLinePosition0;uniform float uLinePosition1;varying vec2 textureCoordinate;varying vec2 photoCoordinate;varying float vLinePosition0;varying float vLinePosition1;void main() {\tvLinePosition0 = uLinePosition0;\tvLinePosition1 = uLinePosition1;   gl_Position = position;   textureCoordinate = inputTextureCoordinate.xy;   photoCoordinate = inputPhotoCoordinate.xy;}",
                "precision mediump float;uniform sampler2D inputImageTexture;varying vec2 textureCoordinate;varying vec2 photoCoordinate;varying float vLinePosition0;varying float vLinePosition1;void main() {\tvec4 textureColor0 = texture2D(inputImageTexture, textureCoordinate);\tfloat step = step(photoCoordinate.x, vLinePosition0);\tif(photoCoordinate.y < vLinePosition0) {\t\tgl_FragColor = textureColor0;\t} else {   \tvec4 white = vec4(1.0, 1.0, 1.0, 1.0);\t\tgl_FragColor = mix(textureColor0, white, 0.4);\t}}"
        );
        this.context = context;

        lineController = new VerticalDualSlideFilter();
    }

    /**
     * One-photo form: photo 0 comes from texture unit 1.
     */
    public SplitVerticalFilter(Context context, String path0) {
        super(
                "attribute vec4 position;attribute vec4 inputTextureCoordinate;attribute vec4 inputPhotoCoordinate;uniform float uLinePosition0;uniform float uLinePosition1;varying vec2 textureCoordinate;varying vec2 photoCoordinate;varying float vLinePosition0;varying float vLinePosition1;void main() {\tvLinePosition0 = uLinePosition0;\tvLinePosition1 = uLinePosition1;   gl_Position = position;   textureCoordinate = inputTextureCoordinate.xy;   photoCoordinate = inputPhotoCoordinate.xy;}",
                "precision mediump float;uniform sampler2D inputImageTexture;uniform sampler2D photoTexture0;varying vec2 textureCoordinate;varying vec2 photoCoordinate;varying float vLinePosition0;varying float vLinePosition1;void main() {\tvec4 textureColor0 = texture2D(inputImageTexture, textureCoordinate);\tvec4 photoColor0 = texture2D(photoTexture0, photoCoordinate);\tif(photoCoordinate.y < vLinePosition0) {\t\tgl_FragColor = photoColor0;\t} else {\t\tif(photoCoordinate.y < vLinePosition1) {\t\t\tgl_FragColor = textureColor0;\t\t} else {   \t\tvec4 white = vec4(1.0, 1.0, 1.0, 1.0);\t\t\tgl_FragColor = mix(textureColor0, white, 0.4);\t\t}\t}}"
        );
        this.context = context;

        lineController = new VerticalDualSlideFilter();

        photoTexture0 = new ZoomableTexture(path0);
        dualPhoto = false;
    }

    public SplitVerticalFilter(Context context, String path0, String path1) {
        super(
                "attribute vec4 position;attribute vec4 inputTextureCoordinate;attribute vec4 inputPhotoCoordinate;uniform float uLinePosition0;uniform float uLinePosition1;varying vec2 textureCoordinate;varying vec2 photoCoordinate;varying float vLinePosition0;varying float vLinePosition1;void main() {\tvLinePosition0 = uLinePosition0;\tvLinePosition1 = uLinePosition1;   gl_Position = position;   textureCoordinate = inputTextureCoordinate.xy;   photoCoordinate = inputPhotoCoordinate.xy;}",
                "precision mediump float;uniform sampler2D inputImageTexture;uniform sampler2D photoTexture0;uniform sampler2D photoTexture1;varying vec2 textureCoordinate;varying vec2 photoCoordinate;varying float vLinePosition0;varying float vLinePosition1;void main() {\tvec4 textureColor0 = texture2D(inputImageTexture, textureCoordinate);\tvec4 photoColor0 = texture2D(photoTexture0, photoCoordinate);\tvec4 photoColor1 = texture2D(photoTexture1, photoCoordinate);\tif(photoCoordinate.y < vLinePosition0) {\t\tgl_FragColor = photoColor0;\t} else {\t\tif(photoCoordinate.y < vLinePosition1) {\t\t\tgl_FragColor = photoColor1;\t\t} else {\t\t\tgl_FragColor = textureColor0;\t\t}\t}}"
        );
        this.context = context;

        lineController = new VerticalDualSlideFilter();

        photoTexture0 = new ZoomableTexture(path0);
        photoTexture1 = new ZoomableTexture(path1);
        dualPhoto = true;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        // A reciprocal of height, used by normalizedTouchY.
        inverseHeight = 1.0f / height;

        lineController.initBuffers(width, height);
    }

    @Override
    public void onInit() {
        // The filter's own handles are looked up lazily in onDraw, not here.
        lineController.initProgram(context);
    }

    /**
     * Needs the linked program in programId, which is why onDraw calls it only once initialized is
     * true.
     */
    public void initLocations() {
        photoCoordLocation = GLES20.glGetAttribLocation(programId, "inputPhotoCoordinate");
        linePosition0Location = GLES20.glGetUniformLocation(programId, "uLinePosition0");
        linePosition1Location = GLES20.glGetUniformLocation(programId, "uLinePosition1");

        if (photoTexture0 != null)
            photoTexture0Location = GLES20.glGetUniformLocation(programId, "photoTexture0");

        if (photoTexture1 != null)
            photoTexture1Location = GLES20.glGetUniformLocation(programId, "photoTexture1");

        locationsReady = true;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(programId);
        prepareDraw();
        // Returning here leaves locationsReady false, so the lookup happens on a later frame.
        if (!initialized)
            return;

        if (!locationsReady)
            initLocations();

        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // The line positions are measured in this filter's own textureBuffer, independent of the
        // coordinates the caller supplies for the input.
        this.textureBuffer.position(0);
        GLES20.glVertexAttribPointer(photoCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.textureBuffer);
        GLES20.glEnableVertexAttribArray(photoCoordLocation);

        // With -1, unit 0 is not rebound.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(inputTextureLocation, 0);
        }

        if (photoTexture0 != null) {
            // The load is limited by GL_MAX_TEXTURE_SIZE from the current context and happens
            // during the draw call.
            if (photoTexture0.getTextureId() < 0) {
                int[] maxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

                photoTexture0.loadTexture(maxTextureSize[0]);
            }

            // Samplers map to units 0, 1 and 2 for the input, photo 0 and photo 1.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, photoTexture0.getTextureId());
            GLES20.glUniform1i(photoTexture0Location, 1);
        }

        if (photoTexture1 != null) {
            if (photoTexture1.getTextureId() < 0) {
                int[] maxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

                photoTexture1.loadTexture(maxTextureSize[0]);
            }

            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, photoTexture1.getTextureId());
            GLES20.glUniform1i(photoTexture1Location, 2);
        }

        // The -1 to 1 offset becomes 0 to 1 in photo y; offset -0.5 gives (-0.5 + 1) / 2 = 0.25.
        GLES20.glUniform1f(linePosition0Location, (lineController.getOffsets()[0] + 1.0f) / 2.0f);
        GLES20.glUniform1f(linePosition1Location, (lineController.getOffsets()[1] + 1.0f) / 2.0f);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // State is reset before the controller draws with its own program.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisableVertexAttribArray(photoCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // Drawn after the quad so the controller lines appear on top.
        lineController.draw();
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        // Only the action code and clamped y go to the controller.
        return lineController.onTouch(event.getAction(), normalizedTouchY(event));
    }

    private float normalizedTouchY(MotionEvent event) {
        // inverseHeight is 1/height. With height 1920, y 480 gives 0.25 * 2 - 1 = -0.5. Results are
        // clamped to the range -1 to 1.
        float normalized = inverseHeight * event.getY() * 2.0f - 1.0f;

        // Touches past either edge are clamped to 1 or -1.
        if (normalized >= 1.0f)
            normalized = 1.0f;

        if (normalized <= -1.0f)
            normalized = -1.0f;

        return normalized;
    }

    @Override
    public boolean hasPhoto() {
        return dualPhoto;
    }

    @Override
    public float[] getPosition() {
        // These values are in the controller's -1 to 1 range, not the shader's 0 to 1 range.
        return lineController.getOffsets();
    }

    @Override
    public void setPosition(float[] values) {
        // The shader picks up the change on the next onDraw.
        lineController.setOffsets(values);
    }

}
