/*
 * Composites three photos stacked along the output height, split by two horizontal seams whose
 * positions come from a VerticalDualSlideFilter and whose edges fade over a blur width. drawPhotos
 * uploads each ZoomableTexture when needed, binds the photos to texture units 1 to 3, and writes
 * the seam offsets, mapped from [-1, 1] to [0, 1], into the y components of the seam uniforms.
 * While unlocked, one finger pans and two fingers pinch-zoom the photo in the band touched. While
 * locked, single touches drive the line controller, which afterDraw then draws. initLocations has
 * to run before drawPhotos so that the locations it fills are valid.
 */
package com.selbevel.twineffect.cloneyourself.splitfilter;

import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.selbevel.twineffect.cloneyourself.bitmap.ZoomableTexture;
import com.selbevel.twineffect.cloneyourself.filter.split.VerticalDualSlideFilter;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class VerticalLineBlendFilter extends TwinPhotoFilterBase {

    /**
     * Forwards the seam uniforms as varyings and passes each photo's coordinate attribute through.
     * Panning or zooming a photo changes only its coordinates, while the seams follow the fixed
     * textureCoordinate.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 position;" +
            "attribute vec4 inputTextureCoordinate;" +

            "attribute vec4 aPhotoCoord0;" +
            "attribute vec4 aPhotoCoord1;" +
            "attribute vec4 aPhotoCoord2;" +

            "uniform vec2 uLinePosition0;" +
            "uniform vec2 uLinePosition1;" +
            "uniform float uLineBlur;" +

            "varying vec2 textureCoordinate;" +

            "varying vec2 vPhotoCoord0;" +
            "varying vec2 vPhotoCoord1;" +
            "varying vec2 vPhotoCoord2;" +

            "varying vec2 vLinePosition0;" +
            "varying vec2 vLinePosition1;" +
            "varying float vLineBlur;" +

            "void main() {" +
            "\tvLinePosition0 = uLinePosition0;" +
            "\tvLinePosition1 = uLinePosition1;" +
            "\tvLineBlur = uLineBlur;" +
            "   gl_Position = position;" +
            "   textureCoordinate = inputTextureCoordinate.xy;" +
            "   vPhotoCoord0 = aPhotoCoord0.xy;" +
            "   vPhotoCoord1 = aPhotoCoord1.xy;" +
            "   vPhotoCoord2 = aPhotoCoord2.xy;" +
            "}";

    /**
     * Photo 0 shows where textureCoordinate.y is below seam 0, photo 1 between the seams and photo
     * 2 above seam 1, each seam blending over a band 2 * vLineBlur tall. For example, a seam at y
     * = 0.6 with blur 0.1 gives alpha0 = 0 up to 0.5, 0.5 at 0.6 and 1 from 0.7. The second mix is
     * layered over the first, so photo 1 appears only where seam 1 is above seam 0.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;" +
            "varying vec2 textureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform sampler2D photoTexture0;" +
            "uniform sampler2D photoTexture1;" +
            "uniform sampler2D photoTexture2;" +
            "varying vec2 vLinePosition0;" +
            "varying vec2 vLinePosition1;" +
            "varying vec2 vPhotoCoord0;" +
            "varying vec2 vPhotoCoord1;" +
            "varying vec2 vPhotoCoord2;" +
            "varying float vLineBlur;" +

            "void main() {" +
            "\tvec4 photoColor0 = texture2D(photoTexture0, vPhotoCoord0);" +
            "\tvec4 photoColor1 = texture2D(photoTexture1, vPhotoCoord1);" +
            "\tvec4 photoColor2 = texture2D(photoTexture2, vPhotoCoord2);" +

            "   float alpha0 = smoothstep(vLinePosition0.y - vLineBlur, vLinePosition0.y + vLineBlur, textureCoordinate.y);" +
            "   float oneMinusAlpha0 = 1.0 - alpha0;" +

            "   float alpha1 = smoothstep(vLinePosition1.y - vLineBlur, vLinePosition1.y + vLineBlur, textureCoordinate.y);" +
            "   float oneMinusAlpha1 = 1.0 - alpha1;" +

            "\tgl_FragColor = (photoColor0 * oneMinusAlpha0) + (photoColor1 * alpha0);" +
            "\tgl_FragColor = (gl_FragColor * oneMinusAlpha1) + (photoColor2 * alpha1);" +
            "}";

    /**
     * True hands single touches to the line controller, blocks pinches and makes afterDraw draw
     * the controller; set by setAutoPlay, cleared by onDestroy.
     */
    private boolean locked = false;

    private Context context;

    private VerticalDualSlideFilter lineController;
    private ZoomableTexture photo0Texture;
    private ZoomableTexture photo1Texture;
    private ZoomableTexture photo2Texture;

    /**
     * Target of the current two-finger pinch, held from ACTION_POINTER_DOWN until
     * ACTION_POINTER_UP.
     */
    private ZoomableTexture dragTarget;
    /**
     * Target of the current one-finger pan; dropped on ACTION_UP or when a second finger arrives.
     */
    private ZoomableTexture activeTarget;

    /**
     * Half-height of the seam fade band, in textureCoordinate units; 0 until setLineBlur is
     * called.
     */
    private float lineBlur;

    private int linePosition0Location;
    private int linePosition1Location;
    private int lineBlurLocation;
    private int photoTexture0Location;
    private int photoCoord0Location;
    private int photoTexture1Location;
    private int photoCoord1Location;
    private int photoTexture2Location;
    private int photoCoord2Location;

    /**
     * photoPaths must hold at least three paths, one per band in seam order, or ArrayList.get
     * throws. The positions are passed straight to the line controller, whose getOffsets supplies
     * the seams.
     */
    public VerticalLineBlendFilter(Context context, ArrayList<String> photoPaths, float positions[]) {
        super(VERTEX_SHADER, FRAGMENT_SHADER);

        this.context = context;
        photo0Texture = new ZoomableTexture(photoPaths.get(0));
        photo1Texture = new ZoomableTexture(photoPaths.get(1));
        photo2Texture = new ZoomableTexture(photoPaths.get(2));
        lineController = new VerticalDualSlideFilter(positions);
    }

    @Override
    public void onDestroy() {
        // initialized is cleared so only a new initLocations call sets it again, and locked
        // returns to false.
        super.onDestroy();
        initialized = false;
        locked = false;
        photo0Texture.resetTexture();
        photo1Texture.resetTexture();
        photo2Texture.resetTexture();
    }

    @Override
    public void onInitialized() {
        // Only the line controller is prepared here; this filter's locations come from
        // initLocations.
        lineController.initProgram(context);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // The controller's buffers are rebuilt for every new output size, after the base class has
        // handled it.
        lineController.initBuffers(width, height);
    }

    @Override
    public void initLocations() {
        // A missing or optimised-away name yields -1, and GL ignores glUniform calls for location
        // -1.
        linePosition0Location = GLES20.glGetUniformLocation(getProgram(), "uLinePosition0");
        linePosition1Location = GLES20.glGetUniformLocation(getProgram(), "uLinePosition1");
        lineBlurLocation = GLES20.glGetUniformLocation(getProgram(), "uLineBlur");

        photoTexture0Location = GLES20.glGetUniformLocation(getProgram(), "photoTexture0");
        photoCoord0Location = GLES20.glGetAttribLocation(getProgram(), "aPhotoCoord0");

        photoTexture1Location = GLES20.glGetUniformLocation(getProgram(), "photoTexture1");
        photoCoord1Location = GLES20.glGetAttribLocation(getProgram(), "aPhotoCoord1");

        photoTexture2Location = GLES20.glGetUniformLocation(getProgram(), "photoTexture2");
        photoCoord2Location = GLES20.glGetAttribLocation(getProgram(), "aPhotoCoord2");

        initialized = true;
    }

    /**
     * Binds each photo and its coordinate attribute to a separate texture unit, then writes the
     * seam and blur uniforms.
     */
    @Override
    public void drawPhotos(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (photo0Texture != null) {
            // A negative id means not yet uploaded. Loading here runs with the GL context current,
            // capped by the device's maximum texture size; after onDestroy() the textures load again
            // on the next draw.
            if (photo0Texture.getTextureId() < 0) {
                int[] maxSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
                photo0Texture.loadTexture(maxSize[0]);
            }
            // The sampler values 1, 2 and 3 must match the units GL_TEXTURE1 to GL_TEXTURE3
            // activated just before each, or the photos swap.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, photo0Texture.getTextureId());
            GLES20.glUniform1i(photoTexture0Location, 1);
            photo0Texture.bindVertexAttribute(photoCoord0Location);
        }

        if (photo1Texture != null) {
            if (photo1Texture.getTextureId() < 0) {
                int[] maxSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
                photo1Texture.loadTexture(maxSize[0]);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, photo1Texture.getTextureId());
            GLES20.glUniform1i(photoTexture1Location, 2);
            photo1Texture.bindVertexAttribute(photoCoord1Location);
        }

        if (photo2Texture != null) {
            if (photo2Texture.getTextureId() < 0) {
                int[] maxSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
                photo2Texture.loadTexture(maxSize[0]);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, photo2Texture.getTextureId());
            GLES20.glUniform1i(photoTexture2Location, 3);
            photo2Texture.bindVertexAttribute(photoCoord2Location);
        }

        // Offsets move from the [-1, 1] touch space to the shader's [0, 1]: an offset of 0.2 gives
        // (0.2 + 1) / 2 = 0.6, stored in y because this shader reads only y.
        GLES20.glUniform2f(linePosition0Location, 0f, (lineController.getOffsets()[0] + 1f) / 2f);
        GLES20.glUniform2f(linePosition1Location, 0f, (lineController.getOffsets()[1] + 1f) / 2f);
        GLES20.glUniform1f(lineBlurLocation, lineBlur);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void afterDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The controller is drawn after the blended photos only while locked.
        if (locked) {
            lineController.draw();
        }
    }

    @Override
    public void setAutoPlay(boolean enabled) {
        this.locked = enabled;
    }

    @Override
    public void setLineBlur(float lineBlur) {
        this.lineBlur = lineBlur;
    }

    @Override
    public float[] getPositions() {
        // Hands back the controller's offsets array as is, in [-1, 1] touch space.
        return lineController.getOffsets();
    }

    @Override
    public void setTextureSize(int width, int height) {
        // Each photo is given the same view size.
        photo0Texture.setViewSize(width, height);
        photo1Texture.setViewSize(width, height);
        photo2Texture.setViewSize(width, height);
    }

    @Override
    protected boolean handleMultiTouch(MotionEvent event) {
        // Locked mode ignores two-finger gestures and returns false.
        if (!locked) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    activeTarget = null;
                    float y0;
                    float y1;
                    try {
                        // MotionEvent.getY throws IllegalArgumentException for a pointer index the
                        // event lacks, and the gesture is then refused.
                        y0 = normalizeCoordinate(event.getY(0));
                        y1 = normalizeCoordinate(event.getY(1));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        locked = false;
                        return false;
                    }
                    float positionY0 = lineController.getOffsets()[0];
                    float positionY1 = lineController.getOffsets()[1];

                    // Both fingers must lie strictly inside one band. A pinch across or exactly on
                    // a seam selects nothing and ends in return false. Example: seams at -0.2 and
                    // 0.5, fingers at -0.6 and -0.4 select photo 0.
                    if (y0 < positionY0 && y1 < positionY0) {
                        dragTarget = photo0Texture;
                        dragTarget.startPinch(event);
                        return true;
                    } else if (y0 > positionY0 && y1 > positionY0 && y0 < positionY1 && y1 < positionY1) {
                        dragTarget = photo1Texture;
                        dragTarget.startPinch(event);
                        return true;
                    } else if (y0 > positionY1 && y1 > positionY1) {
                        dragTarget = photo2Texture;
                        dragTarget.startPinch(event);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Commits the zoom, then clears the target so stray moves do nothing.
                    if (dragTarget != null) {
                        dragTarget.applyPinchZoom(event);
                    }
                    dragTarget = null;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Without a pinch target the move drops out of the switch and returns false.
                    if (dragTarget != null) {
                        dragTarget.previewPinchZoom(event);
                        return true;
                    }
            }
        }
        return false;
    }

    @Override
    protected boolean handleSingleTouch(MotionEvent event) {
        if (locked) {
            // All single-finger events go to the line controller with y mapped to [-1, 1], and its
            // answer is returned.
            return lineController.onTouch(event.getAction(), getTouchCoordinate(event));
        }
        // The raw action is compared; with one pointer it equals the plain ACTION_DOWN,
        // ACTION_MOVE or ACTION_UP codes. Other actions return true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float touchY = normalizeCoordinate(event.getY());
                float touchLineOffset0 = lineController.getOffsets()[0];
                float touchLineOffset1 = lineController.getOffsets()[1];
                // A touch exactly on a seam matches no branch and returns false. With seams at
                // -0.2 and 0.5, a touch at 0.1 picks photo 1.
                if (touchY < touchLineOffset0) {
                    activeTarget = photo0Texture;
                    // y uses this class's clamped mapping and x uses the base class's
                    // normalizeAlong with inverseWidth. panBy receives the same pairing, so both
                    // must change together.
                    activeTarget.setTouchPoint(normalizeAlong(event.getX(), inverseWidth), normalizeCoordinate(event.getY()));
                    return true;
                } else if (touchY > touchLineOffset0 && touchY < touchLineOffset1) {
                    activeTarget = photo1Texture;
                    activeTarget.setTouchPoint(normalizeAlong(event.getX(), inverseWidth), normalizeCoordinate(event.getY()));
                    return true;
                } else if (touchY > touchLineOffset1){
                    activeTarget = photo2Texture;
                    activeTarget.setTouchPoint(normalizeAlong(event.getX(), inverseWidth), normalizeCoordinate(event.getY()));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (activeTarget != null) {
                    activeTarget.panBy(normalizeAlong(event.getX(), inverseWidth), normalizeCoordinate(event.getY()));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // Lifting the finger ends the pan.
                activeTarget = null;
                return true;
        }
        return true;
    }

    // Maps a pixel coordinate to the range [-1, 1].
    private float normalizeCoordinate(float coordinate) {
        // Unlike the horizontal filter, this mapping scales by inverseHeight. If inverseHeight
        // holds 1/1920, y = 480 gives 480 / 1920 * 2 - 1 = -0.5, and a negative y clamps to -1.
        float touchPoint = (coordinate * inverseHeight * 2f) - 1f;
        if (touchPoint >= 1f) {
            touchPoint = 1f;
        }
        if (touchPoint <= -1f) {
            touchPoint = -1f;
        }
        return touchPoint;
    }

    private float getTouchCoordinate(MotionEvent event) {
        // Coordinate for the line controller: y alone, in [-1, 1].
        return normalizeCoordinate(event.getY());
    }
}
