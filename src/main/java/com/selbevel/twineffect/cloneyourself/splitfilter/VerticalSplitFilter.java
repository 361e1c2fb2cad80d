/*
 * Composites four photos in strips stacked along the y axis, divided by three seams whose
 * positions come from a SplitShiftY model, and routes touches to either the seams or the photos.
 * The fragment shader chains three smoothstep blends along textureCoordinate.y, so each seam fades
 * from one photo to the next over a band set by lineBlur. Each frame, drawPhotos loads any photo
 * not yet loaded, binds the four photos to units 1 to 4 and uploads the seam positions. While
 * lineLocked is true, single touches go to the seam model and its draw runs after the frame.
 * Otherwise one finger pans, and two fingers pinch-zoom, the photo in the strip they touch.
 */
package com.selbevel.twineffect.cloneyourself.splitfilter;

import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.selbevel.twineffect.cloneyourself.bitmap.ZoomableTexture;
import com.selbevel.twineffect.cloneyourself.filter.split.SplitShiftY;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class VerticalSplitFilter extends TwinPhotoFilterBase {
    /**
     * Kept only so onInitialized can pass it to the seam model when that model builds its GL
     * program.
     */
    private Context context;
    /**
     * Holds the three seam positions in -1..1, indexed 0..2 along y; the shader uniforms and the
     * touch region tests both read getPositions, and the tests assume the positions ascend.
     */
    private SplitShiftY lineModel;
    /**
     * One texture per strip: photo 0 lies below seam 0 in normalized y, photo i lies between seams
     * i-1 and i, and photo 3 lies beyond seam 2.
     */
    private ZoomableTexture photoTexture0, photoTexture1, photoTexture2, photoTexture3;
    /**
     * activeTouchTarget is the photo being pinched, set on pointer-down and cleared on pointer-up;
     * dragTarget is the photo being panned, cleared when a second finger lands.
     */
    private ZoomableTexture activeTouchTarget, dragTarget;

    /**
     * True while the seams are being edited: single touches go to the seam model, the seams are
     * drawn over the frame and multi-touch is declined. Set through setAutoPlay and cleared by
     * onDestroy.
     */
    private boolean       lineLocked            = false;
    /**
     * Half-width of each blend band in 0..1 texture units; a seam at 0.3 with blur 0.05 fades
     * across 0.25..0.35.
     */
    private float         lineBlur;
    /**
     * These handles and the photo handles below are fetched once in initLocations and belong to
     * the program current at that time.
     */
    private int           linePosition0Location;
    private int           linePosition1Location;
    private int           linePosition2Location;
    private int           lineBlurLocation;

    /**
     * Each photoTextureNLocation takes a texture unit number, and each photoCoordNLocation is the
     * attribute handed to that photo's bindVertexAttribute.
     */
    private int photoTexture0Location;
    private int photoCoord0Location;
    private int photoTexture1Location;
    private int photoCoord1Location;
    private int photoTexture2Location;
    private int photoCoord2Location;
    private int photoTexture3Location;
    private int photoCoord3Location;

    /**
     * photo_paths needs at least four entries, since get(0..3) throws IndexOutOfBoundsException
     * otherwise; any extras are ignored. initPositions goes straight to the seam model.
     */
    public VerticalSplitFilter(final Context context, ArrayList<String> photo_paths, float[] initPositions) {
        // The vertex shader forwards per-photo coordinates and the constant seam uniforms as
        // varyings. The fragment shader samples all four photos at every pixel and folds them in
        // along y: alpha0 rises from 0 to 1 across seam 0's band, mixing photo0 into photo1, and
        // each later seam mixes the running result into the next photo. Later seams override
        // earlier ones, so strip i shows photo i only while the positions ascend. With seams 0.2,
        // 0.4 and 0.8, blur 0.01 and y=0.5, alpha0=alpha1=1 and alpha2=0, which gives photo2.
        super(
                /** VERTEX SHADER **/
                "attribute vec4 position;" +
                        "attribute vec4 inputTextureCoordinate;" +

                        "attribute vec4 aPhotoCoord0;" +
                        "attribute vec4 aPhotoCoord1;" +
                        "attribute vec4 aPhotoCoord2;" +
                        "attribute vec4 aPhotoCoord3;" +

                        "uniform vec2 uLinePosition0;" +
                        "uniform vec2 uLinePosition1;" +
                        "uniform vec2 uLinePosition2;" +
                        "uniform float uLineBlur;" +

                        "varying vec2 textureCoordinate;" +

                        "varying vec2 vPhotoCoord0;" +
                        "varying vec2 vPhotoCoord1;" +
                        "varying vec2 vPhotoCoord2;" +
                        "varying vec2 vPhotoCoord3;" +

                        "varying vec2 vLinePosition0;"+
                        "varying vec2 vLinePosition1;"+
                        "varying vec2 vLinePosition2;"+
                        "varying float vLineBlur;"+
                        "void main() {"+
                        "\tvLinePosition0 = uLinePosition0;" +
                        "\tvLinePosition1 = uLinePosition1;" +
                        "\tvLinePosition2 = uLinePosition2;" +
                        "\tvLineBlur = uLineBlur;" +

                        "   gl_Position = position;" +
                        "   textureCoordinate = inputTextureCoordinate.xy;" +

                        "   vPhotoCoord0 = aPhotoCoord0.xy;" +
                        "   vPhotoCoord1 = aPhotoCoord1.xy;" +
                        "   vPhotoCoord2 = aPhotoCoord2.xy;" +
                        "   vPhotoCoord3 = aPhotoCoord3.xy;" +
                        "}",
                /** FRAGMENT SHADER **/
                "precision mediump float;" +
                        "varying vec2 textureCoordinate;" +
                        "uniform sampler2D inputImageTexture;" +

                        "uniform sampler2D photoTexture0;" +
                        "uniform sampler2D photoTexture1;" +
                        "uniform sampler2D photoTexture2;" +
                        "uniform sampler2D photoTexture3;" +

                        "varying vec2 vLinePosition0;"+
                        "varying vec2 vLinePosition1;"+
                        "varying vec2 vLinePosition2;"+

                        "varying vec2 vPhotoCoord0;" +
                        "varying vec2 vPhotoCoord1;" +
                        "varying vec2 vPhotoCoord2;" +
                        "varying vec2 vPhotoCoord3;" +

                        "varying float vLineBlur;"+
                        "void main() {"+

                        "\tvec4 photoColor0 = texture2D(photoTexture0, vPhotoCoord0);" +
                        "\tvec4 photoColor1 = texture2D(photoTexture1, vPhotoCoord1);" +
                        "\tvec4 photoColor2 = texture2D(photoTexture2, vPhotoCoord2);" +
                        "\tvec4 photoColor3 = texture2D(photoTexture3, vPhotoCoord3);" +

                        "   float alpha0 = smoothstep(vLinePosition0.y - vLineBlur, vLinePosition0.y + vLineBlur, textureCoordinate.y);" +
                        "   float oneMinusAlpha0 = 1.0 - alpha0;" +

                        "   float alpha1 = smoothstep(vLinePosition1.y - vLineBlur, vLinePosition1.y + vLineBlur, textureCoordinate.y);" +
                        "   float oneMinusAlpha1 = 1.0 - alpha1;" +

                        "   float alpha2 = smoothstep(vLinePosition2.y - vLineBlur, vLinePosition2.y + vLineBlur, textureCoordinate.y);" +
                        "   float oneMinusAlpha2 = 1.0 - alpha2;" +

                        "\tgl_FragColor = (photoColor0 * oneMinusAlpha0) + (photoColor1 * alpha0);" +
                        "\tgl_FragColor = (gl_FragColor * oneMinusAlpha1) + (photoColor2 * alpha1);" +
                        "\tgl_FragColor = (gl_FragColor * oneMinusAlpha2) + (photoColor3 * alpha2);" +

                        "}"
        );
        this.context = context;
        // Only the path is stored here; the GL texture is created lazily in drawPhotos, on the
        // drawing thread.
        photoTexture0 = new ZoomableTexture(photo_paths.get(0));
        photoTexture1 = new ZoomableTexture(photo_paths.get(1));
        photoTexture2 = new ZoomableTexture(photo_paths.get(2));
        photoTexture3 = new ZoomableTexture(photo_paths.get(3));
        lineModel = new SplitShiftY(initPositions);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing initialized marks the handles stale until initLocations runs again, and
        // clearing lineLocked restarts in photo mode.
        initialized = false;
        lineLocked = false;
        // Each photo is reset with the program; drawPhotos loads a photo again whenever its id is
        // negative.
        photoTexture0.resetTexture();
        photoTexture1.resetTexture();
        photoTexture2.resetTexture();
        photoTexture3.resetTexture();
    }

    @Override
    public void onInitialized() {
        // The seam model builds its own GL program with the stored context; afterDraw relies on
        // it.
        lineModel.createProgram(context);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // Passes the new output size on to the seam model too.
        lineModel.resize(width, height);
    }

    @Override
    public void initLocations() {
        // Names must match the shader sources exactly; an unknown or unused name yields -1, and
        // uniform calls made with -1 are silently ignored by GL.
        linePosition0Location = GLES20.glGetUniformLocation(getProgram(), "uLinePosition0");
        linePosition1Location = GLES20.glGetUniformLocation(getProgram(), "uLinePosition1");
        linePosition2Location = GLES20.glGetUniformLocation(getProgram(), "uLinePosition2");
        lineBlurLocation = GLES20.glGetUniformLocation(getProgram(), "uLineBlur");

        photoTexture0Location = GLES20.glGetUniformLocation(getProgram(), "photoTexture0");
        photoCoord0Location = GLES20.glGetAttribLocation(getProgram(), "aPhotoCoord0");

        photoTexture1Location = GLES20.glGetUniformLocation(getProgram(), "photoTexture1");
        photoCoord1Location = GLES20.glGetAttribLocation(getProgram(), "aPhotoCoord1");

        photoTexture2Location = GLES20.glGetUniformLocation(getProgram(), "photoTexture2");
        photoCoord2Location = GLES20.glGetAttribLocation(getProgram(), "aPhotoCoord2");

        photoTexture3Location = GLES20.glGetUniformLocation(getProgram(), "photoTexture3");
        photoCoord3Location = GLES20.glGetAttribLocation(getProgram(), "aPhotoCoord3");

        // Set only after every handle has been fetched.
        initialized = true;
    }

    @Override
    public void drawPhotos(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {

        if (photoTexture0 != null) {
            // A negative id marks an unloaded photo. It is loaded once, with the driver's
            // GL_MAX_TEXTURE_SIZE passed as the size limit, and reused on later frames.
            if (photoTexture0.getTextureId() < 0) {
                int[] maxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
                photoTexture0.loadTexture(maxTextureSize[0]);
            }
            // Units 1..4 hold photos 0..3; the number given to glUniform1i must name the same unit
            // as glActiveTexture, so the two change together.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, photoTexture0.getTextureId());
            GLES20.glUniform1i(photoTexture0Location, 1);

            // Each photo feeds its own coordinate attribute, so pan and zoom can differ per strip.
            photoTexture0.bindVertexAttribute(photoCoord0Location);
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

            photoTexture1.bindVertexAttribute(photoCoord1Location);
        }

        if (photoTexture2 != null) {
            if (photoTexture2.getTextureId() < 0) {
                int[] maxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
                photoTexture2.loadTexture(maxTextureSize[0]);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, photoTexture2.getTextureId());
            GLES20.glUniform1i(photoTexture2Location, 3);

            photoTexture2.bindVertexAttribute(photoCoord2Location);
        }

        if (photoTexture3 != null) {
            if (photoTexture3.getTextureId() < 0) {
                int[] maxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
                photoTexture3.loadTexture(maxTextureSize[0]);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, photoTexture3.getTextureId());
            GLES20.glUniform1i(photoTexture3Location, 4);

            photoTexture3.bindVertexAttribute(photoCoord3Location);
        }

        // Model positions in -1..1 are mapped to the shader's 0..1 texture space by (p + 1) / 2,
        // so p=0.6 becomes 0.8. Only .y is read, and x is sent as 0.
        GLES20.glUniform2f(linePosition0Location, 0.0f, (lineModel.getPositions()[0] + 1.0f) / 2.0f);
        GLES20.glUniform2f(linePosition1Location, 0.0f, (lineModel.getPositions()[1] + 1.0f) / 2.0f);
        GLES20.glUniform2f(linePosition2Location, 0.0f, (lineModel.getPositions()[2] + 1.0f) / 2.0f);
        // Sent unscaled, so lineBlur is in 0..1 units.
        GLES20.glUniform1f(lineBlurLocation, lineBlur);

    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void afterDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        // The model draws the seams over the composite only while they are editable.
        if (lineLocked) lineModel.draw();
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        // autoPlay selects seam editing (true) or photo panning and zooming (false).
        this.lineLocked = autoPlay;
    }

    @Override
    public void setLineBlur(float lineBlur) {
        this.lineBlur = lineBlur;
    }

    @Override
    public float[] getPositions() {
        // Returns the model's array as is, in -1..1, not the 0..1 values the shader receives.
        return lineModel.getPositions();
    }

    @Override
    public void setTextureSize(int width, int height) {
        // All four photos share one view size.
        photoTexture0.setViewSize(width, height);
        photoTexture1.setViewSize(width, height);
        photoTexture2.setViewSize(width, height);
        photoTexture3.setViewSize(width, height);
    }

    @Override
    protected boolean handleMultiTouch(MotionEvent event) {
        // Pinch runs only in photo mode; while the seams are editable this returns false.
        if (!lineLocked) {
            // ACTION_MASK removes the pointer index bits, so pointer down and up match for any
            // finger.
            final int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Ends any one-finger pan once a second finger lands.
                    dragTarget = null;

                    float touchPos1;
                    float touchPos2;
                    try {
                        // Maps the first two pointers to -1..1 along y. getY(1) throws
                        // IllegalArgumentException when that index is out of range, and the
                        // gesture is then declined.
                        touchPos1 = toNormalizedCoord(event.getY(0));
                        touchPos2 = toNormalizedCoord(event.getY(1));
                    }
                    catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        lineLocked = false;
                        return false;
                    }

                    float linePos0 = lineModel.getPositions()[0];
                    float linePos1 = lineModel.getPositions()[1];
                    float linePos2 = lineModel.getPositions()[2];

                    // Both fingers must lie strictly inside one strip. With seams -0.6, 0 and 0.6,
                    // fingers at 0.1 and 0.4 pick photo2.
                    if (touchPos1 < linePos0 && touchPos2 < linePos0) {
                        activeTouchTarget = photoTexture0;
                        activeTouchTarget.startPinch(event);
                        return true;
                    }

                    if (touchPos1 > linePos0 && touchPos2 > linePos0
                            && touchPos1 < linePos1 && touchPos2 < linePos1) {
                        activeTouchTarget = photoTexture1;
                        activeTouchTarget.startPinch(event);
                        return true;
                    }

                    if (touchPos1 > linePos1 && touchPos2 > linePos1
                            && touchPos1 < linePos2 && touchPos2 < linePos2) {
                        activeTouchTarget = photoTexture2;
                        activeTouchTarget.startPinch(event);
                        return true;
                    }

                    // Photo3 needs both fingers strictly beyond seam 2.
                    if (touchPos1 > linePos2 && touchPos2 > linePos2) {
                        activeTouchTarget = photoTexture3;
                        activeTouchTarget.startPinch(event);
                        return true;
                    }

                    // A pair that straddles a seam or rests exactly on one starts no pinch and
                    // returns false.
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (activeTouchTarget != null) {
                        // Shows the zoom live while the fingers move, without committing it.
                        activeTouchTarget.previewPinchZoom(event);
                        return true;
                    }
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // Commits the previewed zoom, then clears the target so further moves are
                    // ignored until a new pinch.
                    if (activeTouchTarget != null)
                        activeTouchTarget.applyPinchZoom(event);
                    activeTouchTarget = null;
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected boolean handleSingleTouch(MotionEvent event) {
        if (lineLocked) {
            // In seam mode the raw action and the clamped y go to the model, and its result
            // decides whether the event is consumed.
            return lineModel.onTouch(event.getAction(), getNormalizedY(event));
        }

        // The action is compared unmasked; any other value, including pointer actions carrying
        // index bits, reaches default and is consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Uses the same strict strip test as the pinch, for one point along y.
                float touchPos = toNormalizedCoord(event.getY());
                float linePos0 = lineModel.getPositions()[0];
                float linePos1 = lineModel.getPositions()[1];
                float linePos2 = lineModel.getPositions()[2];

                if (touchPos < linePos0) {
                    dragTarget = photoTexture0;
                    // y uses this class's clamped -1..1 mapping, while x goes through
                    // normalizeAlong with inverseWidth.
                    dragTarget.setTouchPoint(normalizeAlong(event.getX(), inverseWidth), toNormalizedCoord(event.getY()));
                    return true;
                }
                if (touchPos > linePos0 && touchPos < linePos1) {
                    dragTarget = photoTexture1;
                    dragTarget.setTouchPoint(normalizeAlong(event.getX(), inverseWidth), toNormalizedCoord(event.getY()));
                    return true;
                }
                if (touchPos > linePos1 && touchPos < linePos2) {
                    dragTarget = photoTexture2;
                    dragTarget.setTouchPoint(normalizeAlong(event.getX(), inverseWidth), toNormalizedCoord(event.getY()));
                    return true;
                }
                // A touch exactly on a seam matches no strip, so no photo is chosen and false is
                // returned.
                if (touchPos > linePos2) {
                    dragTarget = photoTexture3;
                    dragTarget.setTouchPoint(normalizeAlong(event.getX(), inverseWidth), toNormalizedCoord(event.getY()));
                    return true;
                }

                break;
            }

            case MotionEvent.ACTION_UP: {
                // Lifting the finger ends the pan, so later moves do nothing until the next
                // ACTION_DOWN picks a photo.
                dragTarget = null;
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                if (dragTarget != null) {
                    // panBy gets the current point on the same scales as setTouchPoint, not a
                    // delta.
                    dragTarget.panBy(normalizeAlong(event.getX(), inverseWidth), toNormalizedCoord(event.getY()));
                    return true;
                }
                break;
            }

            default:
                return true;
        }

        return false;
    }

    private float toNormalizedCoord(float coord) {
        // Maps a pixel y to -1..1 and clamps the ends. If inverseHeight holds 1/1920, then y=1440
        // gives 2*1440/1920 - 1 = 0.5, and a y past the height pins to 1.0.
        float result = 2 * coord * inverseHeight;
        result -= 1.0f;
        result = result >= 1.0f ? 1.0f : result;
        result = result <= -1.0f ? -1.0f : result;
        return result;
    }

    private float getNormalizedY(MotionEvent event) {
        // y-axis form used when forwarding to the seam model.
        return toNormalizedCoord(event.getY());
    }
}
