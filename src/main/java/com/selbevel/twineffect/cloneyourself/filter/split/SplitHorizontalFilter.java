package com.selbevel.twineffect.cloneyourself.filter.split;

import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import java.nio.FloatBuffer;

import com.selbevel.twineffect.cloneyourself.bitmap.ZoomableTexture;

public class SplitHorizontalFilter extends SplitFilter {

    private Context context;

    /**
     * Takes touch positions in the -1 to 1 range and holds the two offsets that onDraw turns into
     * line positions; it also draws itself over the split image.
     */
    private HorizontalDualSlideFilter lineController;

    /**
     * Handles read from programId by initLocations; the two photo sampler handles are only fetched
     * when the matching photo exists.
     */
    private int photoCoordLocation;
    private int linePosition0Location;
    private int linePosition1Location;
    private int photoTexture0Location;
    private int photoTexture1Location;

    /**
     * Each stays null unless a constructor receives its path; onDraw uploads it the first time it
     * reports a negative texture id.
     */
    private ZoomableTexture photoTexture0;
    private ZoomableTexture photoTexture1;
    /**
     * Stays 0 until onSizeChanged runs, so normalizedTouchX maps every earlier touch to -1.
     */
    private float inverseWidth;

    // Be sure the uniform variables are valid before use opengl handle
    private boolean locationsReady = false;

    /**
     * Set to true only by the two-photo constructor, so hasPhoto reports false for both the
     * no-photo and one-photo forms.
     */
    private boolean dualPhoto = false;

    public SplitHorizontalFilter(Context context) {
        super(
                "attribute vec4 position;attribute vec4 inputTextureCoordinate;attribute vec4 inputPhotoCoordinate;uniform float uLinePosition0;uniform float uLinePosition1;varying vec2 textureCoordinate;varying vec2 photoCoordinate;varying float vLinePosition0;varying float vLinePosition1;void main() {\tvLinePosition0 = uLinePosition0;\tvLinePosition1 = uLinePosition1;   gl_Position = position;   textureCoordinate = inputTextureCoordinate.xy;   photoCoordinate = inputPhotoCoordinate.xy;}",
                "precision mediump float;uniform sampler2D inputImageTexture;varying vec2 textureCoordinate;varying vec2 photoCoordinate;varying float vLinePosition0;varying float vLinePosition1;void main() {\tvec4 textureColor0 = texture2D(inputImageTexture, textureCoordinate);\tfloat step = step(photoCoordinate.x, vLinePosition0);\tif(photoCoordinate.x < vLinePosition0) {\t\tgl_FragColor = textureColor0;\t} else {   \tvec4 white = vec4(1.0, 1.0, 1.0, 1.0);\t\tgl_FragColor = mix(textureColor0, white, 0.4);\t}}"
        );
        this.context = context;

        lineController = new HorizontalDualSlideFilter();
    }

    /**
     * One-photo form: photo 0 is sampled on texture unit 1, which onDraw binds.
     */
    public SplitHorizontalFilter(Context context, String path0) {
        super(
                "attribute vec4 position;attribute vec4 inputTextureCoordinate;attribute vec4 inputPhotoCoordinate;uniform float uLinePosition0;uniform float uLinePosition1;varying vec2 textureCoordinate;varying vec2 photoCoordinate;varying float vLinePosition0;varying float vLinePosition1;void main() {\tvLinePosition0 = uLinePosition0;\tvLinePosition1 = uLinePosition1;   gl_Position = position;   textureCoordinate = inputTextureCoordinate.xy;   photoCoordinate = inputPhotoCoordinate.xy;}",
                "precision mediump float;uniform sampler2D inputImageTexture;uniform sampler2D photoTexture0;varying vec2 textureCoordinate;varying vec2 photoCoordinate;varying float vLinePosition0;varying float vLinePosition1;void main() {\tvec4 textureColor0 = texture2D(inputImageTexture, textureCoordinate);\tvec4 photoColor0 = texture2D(photoTexture0, photoCoordinate);\tif(photoCoordinate.x < vLinePosition0) {\t\tgl_FragColor = photoColor0;\t} else {\t\tif(photoCoordinate.x < vLinePosition1) {\t\t\tgl_FragColor = textureColor0;\t\t} else {   \t\tvec4 white = vec4(1.0, 1.0, 1.0, 1.0);\t\t\tgl_FragColor = mix(textureColor0, white, 0.4);\t\t}\t}}"
        );
        this.context = context;

        lineController = new HorizontalDualSlideFilter();

        photoTexture0 = new ZoomableTexture(path0);
        dualPhoto = false;
    }

    public SplitHorizontalFilter(Context context, String path0, String path1) {
        super(
                "attribute vec4 position;attribute vec4 inputTextureCoordinate;attribute vec4 inputPhotoCoordinate;uniform float uLinePosition0;uniform float uLinePosition1;varying vec2 textureCoordinate;varying vec2 photoCoordinate;varying float vLinePosition0;varying float vLinePosition1;void main() {\tvLinePosition0 = uLinePosition0;\tvLinePosition1 = uLinePosition1;   gl_Position = position;   textureCoordinate = inputTextureCoordinate.xy;   photoCoordinate = inputPhotoCoordinate.xy;}",
                "precision mediump float;uniform sampler2D inputImageTexture;uniform sampler2D photoTexture0;uniform sampler2D photoTexture1;varying vec2 textureCoordinate;varying vec2 photoCoordinate;varying float vLinePosition0;varying float vLinePosition1;void main() {\tvec4 textureColor0 = texture2D(inputImageTexture, textureCoordinate);\tvec4 photoColor0 = texture2D(photoTexture0, photoCoordinate);\tvec4 photoColor1 = texture2D(photoTexture1, photoCoordinate);\tif(photoCoordinate.x < vLinePosition0) {\t\tgl_FragColor = photoColor0;\t} else {\t\tif(photoCoordinate.x < vLinePosition1) {\t\t\tgl_FragColor = photoColor1;\t\t} else {\t\t\tgl_FragColor = textureColor0;\t\t}\t}}"
        );
        this.context = context;

        lineController = new HorizontalDualSlideFilter();

        photoTexture0 = new ZoomableTexture(path0);
        photoTexture1 = new ZoomableTexture(path1);
        dualPhoto = true;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        // Stored as a reciprocal so each touch needs only a multiply to normalize.
        inverseWidth = 1.0f / width;

        lineController.initBuffers(width, height);
    }

    @Override
    public void onInit() {
        // Only the controller's program is set up here; this filter's own handles wait for the
        // first onDraw, where the program is in use.
        lineController.initProgram(context);
    }

    /**
     * Must run after programId refers to the linked program; onDraw calls it only after the
     * initialized check passes.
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
        // Leaving before initLocations keeps locationsReady false, so the lookup is retried on a
        // later frame instead of caching handles too early.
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

        // The photo coordinates come from this filter's own textureBuffer field rather than the
        // caller's buffer, so the split lines are placed in that buffer's space while the input is
        // sampled with the caller's coordinates.
        this.textureBuffer.position(0);
        GLES20.glVertexAttribPointer(photoCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.textureBuffer);
        GLES20.glEnableVertexAttribArray(photoCoordLocation);

        // A textureId of -1 skips binding unit 0, leaving whatever texture is already there.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(inputTextureLocation, 0);
        }

        if (photoTexture0 != null) {
            // The upload is capped by the context's GL_MAX_TEXTURE_SIZE and runs inside the draw,
            // so the first frame with a photo also pays for loading it.
            if (photoTexture0.getTextureId() < 0) {
                int[] maxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

                photoTexture0.loadTexture(maxTextureSize[0]);
            }

            // Units 0, 1 and 2 are fixed for the input, photo 0 and photo 1, and each sampler
            // uniform is set to its matching unit.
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

        // Offsets from -1 to 1 become 0 to 1 in photo coordinates; for example, offset 0.5 gives
        // (0.5 + 1) / 2 = 0.75, three quarters of the way along x.
        GLES20.glUniform1f(linePosition0Location, (lineController.getOffsets()[0] + 1.0f) / 2.0f);
        GLES20.glUniform1f(linePosition1Location, (lineController.getOffsets()[1] + 1.0f) / 2.0f);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // The arrays are disabled and the last active unit unbound before the controller draws
        // with its own program.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisableVertexAttribArray(photoCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // Drawn last so its lines sit on top of the split image.
        lineController.draw();
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        // The controller gets only the action code and the clamped x, not the y coordinate or
        // pointer data.
        return lineController.onTouch(event.getAction(), normalizedTouchX(event));
    }

    private float normalizedTouchX(MotionEvent event) {
        // inverseWidth is 1/width, so x = 0 maps to -1, width/2 maps to 0 and width maps to 1. For
        // example, width 1080 and x 810 give 0.5. Before onSizeChanged, inverseWidth is 0 and every
        // touch maps to -1.
        float normalized = inverseWidth * event.getX() * 2.0f - 1.0f;

        // Touches outside the view, such as x beyond width, are clamped to 1 or -1.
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
        // Offsets are in the controller's -1 to 1 space, not the 0 to 1 space sent to the shader.
        return lineController.getOffsets();
    }

    @Override
    public void setPosition(float[] values) {
        // The new values reach the shader on the next onDraw, which reads the offsets each frame.
        lineController.setOffsets(values);
    }

}
