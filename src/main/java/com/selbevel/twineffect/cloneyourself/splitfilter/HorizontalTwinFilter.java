/*
 * Renders two photos in one GPUImage pass, split by a divider at an x position taken from a
 * HorizontalSlideFilter. Each draw binds both photo textures, loading a photo the first time it
 * has none, and passes the divider position and blur width to a fragment shader that cross-fades
 * between the photos across the divider. When auto play is on, touches drag the divider. Otherwise
 * they pan or pinch-zoom whichever photo lies on the touched side. Divider offsets live in the
 * -1..1 space that normalizeX produces, and drawPhotos remaps them to 0..1 for the shader.
 */
package com.selbevel.twineffect.cloneyourself.splitfilter;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

import com.selbevel.twineffect.cloneyourself.filter.split.HorizontalSlideFilter;
import com.selbevel.twineffect.cloneyourself.bitmap.ZoomableTexture;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class HorizontalTwinFilter extends TwinPhotoFilterBase {
    /**
     * Read only in onInitialized, to build the divider controller's program.
     */
    private Context context;
    /**
     * Holds the divider offset in -1..1; the touch side tests, the shader's line position and
     * getPositions all read it through getOffset.
     */
    private HorizontalSlideFilter slideController;

    /**
     * Uniform and attribute locations in this program, filled by initLocations on the first draw
     * after GL initialization.
     */
    private int linePositionLocation;
    private int lineBlurLocation;
    private int photoTexture0Location;
    private int aPhotoCoord0Location;
    private int photoTexture1Location;
    private int aPhotoCoord1Location;

    /**
     * Half-width of the blend band around the divider, in texture coordinates; it stays 0 until
     * setLineBlur is called.
     */
    private float lineBlur;
    private ZoomableTexture firstPhoto;
    private ZoomableTexture secondPhoto;
    /**
     * Photo panned by one finger, or null; set on ACTION_DOWN and cleared on ACTION_UP or when a
     * second pointer goes down.
     */
    private ZoomableTexture activeSingleTouch;
    /**
     * Photo being pinched, or null; set only when both of the first two pointers land on the same
     * side of the divider.
     */
    private ZoomableTexture activeMultiTouch;
    /**
     * When true, one-finger touches drag the divider instead of moving photos, and pinches are
     * ignored.
     */
    private boolean autoPlay = false;

    /**
     * filePaths needs at least two entries and positions at least one, or get and the array index
     * throw. Only positions[0] is read, matching the one-element array getPositions returns. No GL
     * work happens here; textures are created later in drawPhotos.
     */
    public HorizontalTwinFilter(Context context, ArrayList<String> filePaths, float[] positions) {
        super("attribute vec4 position;attribute vec4 inputTextureCoordinate;attribute vec4 aPhotoCoord0;attribute vec4 aPhotoCoord1;uniform vec2 uLinePosition;uniform float uLineBlur;varying vec2 textureCoordinate;varying vec2 vPhotoCoord0;varying vec2 vPhotoCoord1;varying vec2 vLinePosition;varying float vLineBlur;void main() {\tvLinePosition = uLinePosition;\tvLineBlur = uLineBlur;   gl_Position = position;   textureCoordinate = inputTextureCoordinate.xy;   vPhotoCoord0 = aPhotoCoord0.xy;   vPhotoCoord1 = aPhotoCoord1.xy;}", "precision mediump float;varying vec2 textureCoordinate;uniform sampler2D inputImageTexture;uniform sampler2D photoTexture0;uniform sampler2D photoTexture1;varying vec2 vLinePosition;varying vec2 vPhotoCoord0;varying vec2 vPhotoCoord1;varying float vLineBlur;void main() {\tvec4 photoColor0 = texture2D(photoTexture0, vPhotoCoord0);\tvec4 photoColor1 = texture2D(photoTexture1, vPhotoCoord1);   float alpha = smoothstep(vLinePosition.x - vLineBlur, vLinePosition.x + vLineBlur, textureCoordinate.x);   float oneMinusAlpha = 1.0 - alpha;\tgl_FragColor = (photoColor0 * oneMinusAlpha) + (photoColor1 * alpha);}");
        this.context = context;
        this.firstPhoto = new ZoomableTexture(filePaths.get(0));
        this.secondPhoto = new ZoomableTexture(filePaths.get(1));
        this.slideController = new HorizontalSlideFilter(positions[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes the next draw look the locations up again; auto play is switched
        // off as well.
        this.initialized = false;
        this.autoPlay = false;
        // drawPhotos loads a photo again whenever its texture id is below zero.
        this.firstPhoto.resetTexture();
        this.secondPhoto.resetTexture();
    }


    @Override
    public void onInitialized() {
        this.slideController.initProgram(this.context);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // The base stores the reciprocal width and height first, for the touch normalizers. The
        // divider controller then receives the same pixel size.
        super.onOutputSizeChanged(width, height);
        this.slideController.initBuffers(width, height);
    }

    @Override
    public void initLocations() {
        // Each name must match a declaration in the shader strings; GL returns -1 for a name that
        // is absent or unused.
        this.linePositionLocation = GLES20.glGetUniformLocation(this.getProgram(), "uLinePosition");
        this.lineBlurLocation = GLES20.glGetUniformLocation(this.getProgram(), "uLineBlur");
        this.photoTexture0Location = GLES20.glGetUniformLocation(this.getProgram(), "photoTexture0");
        this.aPhotoCoord0Location = GLES20.glGetAttribLocation(this.getProgram(), "aPhotoCoord0");
        this.photoTexture1Location = GLES20.glGetUniformLocation(this.getProgram(), "photoTexture1");
        this.aPhotoCoord1Location = GLES20.glGetAttribLocation(this.getProgram(), "aPhotoCoord1");
        // Set last, so the base's onDraw runs this lookup once per program.
        this.initialized = true;
    }

    @Override
    public void drawPhotos(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        Log.i("TAG", "doDraw: ____________________");
        cubeBuffer.position(0);
        textureBuffer.position(0);
        if (this.firstPhoto != null) {
            Log.i("TAG", "doDraw: texture0 != null");
            // A negative id means the photo has no texture yet. It is loaded here, and the
            // device's GL_MAX_TEXTURE_SIZE is passed to the loader.
            if (firstPhoto.getTextureId() < 0) {
                int[] maxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
                firstPhoto.loadTexture(maxTextureSize[0]);
                Log.i("TAG", "doDraw: texture0 got name: " + firstPhoto.getTextureId());
            }
            // Unit 0 now holds the first photo instead of the input texture the base bound there;
            // the fragment shader declares inputImageTexture but samples only photoTexture0 and
            // photoTexture1.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, firstPhoto.getTextureId());
            GLES20.glUniform1i(this.photoTexture0Location, 0);
            // The first photo's coordinate data feeds aPhotoCoord0, which the vertex shader passes
            // on as vPhotoCoord0.
            firstPhoto.bindVertexAttribute(this.aPhotoCoord0Location);
            Log.i("TAG", "doDraw: texture0 draw with name: " + firstPhoto.getTextureId());
        }
        cubeBuffer.position(0);
        textureBuffer.position(0);
        if (this.secondPhoto != null) {
            Log.i("TAG", "doDraw: texture1 != null");
            if (secondPhoto.getTextureId() < 0) {
                int[] maxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
                secondPhoto.loadTexture(maxTextureSize[0]);
                Log.i("TAG", "doDraw: texture1 got name: " + secondPhoto.getTextureId());
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondPhoto.getTextureId());
            GLES20.glUniform1i(this.photoTexture1Location, 1);
            secondPhoto.bindVertexAttribute(this.aPhotoCoord1Location);
            Log.i("TAG", "doDraw: texture1 draw with name: " + secondPhoto.getTextureId());
        }
        // Maps the offset from -1..1 to the shader's 0..1 range. An offset of -0.5 puts the line
        // at x = 0.25, and 0 puts it in the middle. This shader reads only the x component.
        GLES20.glUniform2f(this.linePositionLocation, (this.slideController.getOffset() + 1.0f) / 2.0f, 0.0f);
        GLES20.glUniform1f(this.lineBlurLocation, this.lineBlur);

        Log.i("TAG", "doDraw: -----------------------------");
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void afterDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The divider is drawn over the frame only in auto play, when touches move it.
        if (autoPlay) {
            slideController.draw();
        }
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void setLineBlur(float lineBlur) {
        this.lineBlur = lineBlur;
    }

    @Override
    public float[] getPositions() {
        return new float[]{this.slideController.getOffset()};
    }

    @Override
    public void setTextureSize(int width, int height) {
        this.firstPhoto.setViewSize(width, height);
        this.secondPhoto.setViewSize(width, height);
    }

    @Override
    protected boolean handleMultiTouch(MotionEvent event) {
        // In auto play, multi-finger events are reported unhandled and change nothing.
        if (this.autoPlay) {
            return false;
        }
        // Masking strips the pointer index that ACTION_POINTER_DOWN and ACTION_POINTER_UP carry in
        // their upper bits.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_MOVE) {
            if (this.activeMultiTouch != null) {
                this.activeMultiTouch.previewPinchZoom(event);
                return true;
            }
            return false;
        } else if (action != MotionEvent.ACTION_POINTER_DOWN) {
            if (action != MotionEvent.ACTION_POINTER_UP) {
                return false;
            }
            // Only ACTION_POINTER_UP reaches here. The pinch is applied and ended, and the event
            // counts as handled even when no photo was pinched.
            if (this.activeMultiTouch != null) {
                this.activeMultiTouch.applyPinchZoom(event);
            }
            this.activeMultiTouch = null;
            return true;
        } else {
            // A second finger ends any one-finger pan. The pan does not resume when one finger
            // remains, because later moves find activeSingleTouch null until a new ACTION_DOWN.
            this.activeSingleTouch = null;

            // Only pointers 0 and 1 decide the side, in the same -1..1 space as the offset.
            // Example with a 1000 px output and offset 0: pointers at 100 and 300 map to -0.8 and
            // -0.4, so the first photo is pinched. Pointers at 300 and 700 straddle the divider,
            // so nothing is pinched.
            float xFirst = normalizeX(event.getX(0));
            float xSecond = normalizeX(event.getX(1));
            float offset = this.slideController.getOffset();
            if (xFirst < offset && xSecond < offset) {
                this.activeMultiTouch = this.firstPhoto;
                this.activeMultiTouch.startPinch(event);
                return true;
            } else if (xFirst > offset && xSecond > offset) {
                this.activeMultiTouch = this.secondPhoto;
                this.activeMultiTouch.startPinch(event);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected boolean handleSingleTouch(MotionEvent event) {
        if (this.autoPlay) {
            // Every one-finger event goes to the divider with x mapped to -1..1, and the divider's
            // answer becomes this method's result.
            return this.slideController.onTouch(event.getAction(), getNormalizedX(event));
        }

        // The unmasked action is compared directly, which works because handleTouch sends only
        // one-pointer events here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = normalizeX(event.getX());
                float offset = this.slideController.getOffset();
                // x below the offset picks the first photo and above it the second; a touch
                // exactly on the divider picks neither and is reported unhandled.
                if (x < offset) {
                    this.activeSingleTouch = this.firstPhoto;
                    // The touch point has x along the width and y along the height, both in -1..1,
                    // the same space panBy later receives.
                    this.activeSingleTouch.setTouchPoint(normalizeX(event.getX()), normalizeAlong(event.getY(), this.inverseHeight));
                    return true;
                } else if (x > offset) {
                    this.activeSingleTouch = this.secondPhoto;
                    this.activeSingleTouch.setTouchPoint(normalizeX(event.getX()), normalizeAlong(event.getY(), this.inverseHeight));
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_UP:
                this.activeSingleTouch = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (this.activeSingleTouch != null) {
                    this.activeSingleTouch.panBy(normalizeX(event.getX()), normalizeAlong(event.getY(), this.inverseHeight));
                    return true;
                }
                return false;
            // Other actions, such as ACTION_CANCEL, count as handled and leave activeSingleTouch
            // as it was.
            default:
                return true;
        }
    }

    // Maps a view coordinate to [-1, 1] using the output width.
    private float normalizeX(float x) {
        // Example: on a 1080 px output, x = 270 gives 270/1080*2-1 = -0.5, and any x past the
        // width clamps to 1. Before the first size change inverseWidth is 1, so any x of 1 or more
        // maps to 1.
        float value = ((x * this.inverseWidth) * 2.0f) - 1.0f;
        if (value >= 1.0f) {
            value = 1.0f;
        }
        return value <= -1.0f ? -1.0f : value;
    }

    /**
     * Used only by the auto-play divider drag.
     */
    private float getNormalizedX(MotionEvent event) {
        return normalizeX(event.getX());
    }
}
