/*
 * Keeps a GL texture for one image and a four-corner texture-coordinate buffer that selects a
 * window of it. Every change of view size, pan or zoom reruns updateCoordinates, which recomputes
 * the window and writes it into the same direct buffer. loadTexture must run on the GL thread with
 * a current context, and the texture id stays -1 until it succeeds, which lets callers load
 * lazily. Pinch handling needs startPinch before previewPinchZoom or applyPinchZoom, since the
 * start distance both gates and scales the zoom.
 */
package com.selbevel.twineffect.cloneyourself.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A photo file or a drawable as a GL texture, with its own texture coordinates for the quad. The
 * coordinates show the part of the photo that fills the view at the photo's aspect ratio, moved
 * by panning and narrowed by pinch zoom. Touch positions come in the renderers' -1..1 units.
 */
public class ZoomableTexture {

    private Context context;
    private int drawableRes;
    private String path;

    /**
     * -1 means nothing is loaded, and callers test for a value below zero to trigger loadTexture.
     */
    private int textureId = -1;
    /**
     * Size of the uploaded bitmap after any downscale, or 0 until loaded. The aspect correction in
     * updateCoordinates applies only when these and the view size are all positive.
     */
    private int imageWidth;
    private int imageHeight;
    private int viewWidth;
    private int viewHeight;

    // Centre of the visible part in texture units, its size, and the zoom (1 shows all that fits).
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float spanX = 1.0f;
    private float spanY = 1.0f;
    private float zoom = 1.0f;

    /**
     * Last finger position in -1..1 units, the reference point for the next panBy.
     */
    private float touchX;
    private float touchY;
    /**
     * Finger distance in pixels when the pinch began. Zero or less means no pinch is running.
     */
    private float pinchStartDistance;
    private float pinchStartZoom;

    /**
     * Direct, native-order buffer of eight floats, allocated once and then rewritten in place.
     */
    private FloatBuffer coordinateBuffer;

    public ZoomableTexture(Context context, int drawableRes) {
        this.context = context;
        this.drawableRes = drawableRes;
        // Builds the buffer for the full image, since no image or view size is known yet.
        updateCoordinates();
    }

    public ZoomableTexture(String path) {
        this.path = path;
        updateCoordinates();
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Decodes the image and uploads it to the current GL context. The image is scaled down only when
     * maxTextureSize is positive and a side exceeds it.
     */
    public void loadTexture(int maxTextureSize) {
        Bitmap bitmap;
        if (path != null) {
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            // Lookup tables must keep their exact pixels, so no density scaling.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
        }
        // A failed decode leaves textureId at -1, so the lazy check in the renderer tries again on
        // its next draw.
        if (bitmap == null) {
            return;
        }

        int largestSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxTextureSize > 0 && largestSide > maxTextureSize) {
            // Example: 8000x6000 with a limit of 4096 becomes 4096x3072. The integer maths keeps
            // the ratio up to rounding.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    bitmap.getWidth() * maxTextureSize / largestSide,
                    bitmap.getHeight() * maxTextureSize / largestSide, true);
            bitmap.recycle();
            bitmap = scaled;
        }
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Linear filtering without mipmaps and clamped edges are what GLES 2.0 needs to sample a
        // texture whose sides are not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // The pixels now live in GL, so the bitmap is freed at once.
        bitmap.recycle();
        textureId = textures[0];

        // The image aspect is now known, so the window is recomputed.
        updateCoordinates();
    }

    /**
     * Forgets the texture, so the next draw loads it again.
     */
    public void resetTexture() {
        textureId = -1;
    }

    public void bindVertexAttribute(int attribute) {
        // Rewinds because glVertexAttribPointer reads from the buffer's current position.
        coordinateBuffer.position(0);
        GLES20.glVertexAttribPointer(attribute, 2, GLES20.GL_FLOAT, false, 0, coordinateBuffer);
        GLES20.glEnableVertexAttribArray(attribute);
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        updateCoordinates();
    }

    /**
     * Call this on finger down so that the first panBy moves only by the change from here.
     */
    public void setTouchPoint(float x, float y) {
        touchX = x;
        touchY = y;
    }

    /**
     * Moves the photo with the finger by the change since the last point. The -1..1 view span
     * covers the visible part of the photo.
     */
    public void panBy(float x, float y) {
        // A full -1..1 swipe moves the window by one whole span. The window moves opposite to the
        // finger, so the photo follows the finger.
        centerX -= (x - touchX) * spanX / 2.0f;
        centerY -= (y - touchY) * spanY / 2.0f;
        touchX = x;
        touchY = y;
        updateCoordinates();
    }

    public void startPinch(MotionEvent event) {
        // Needs two pointers, since fingerDistance reads pointer index 1.
        pinchStartDistance = fingerDistance(event);
        pinchStartZoom = zoom;
    }

    /**
     * The zoom follows the ratio of the fingers' distance to their distance at the start, never
     * below the whole fitted photo.
     */
    public void previewPinchZoom(MotionEvent event) {
        // With no pinch started, or one already applied, the zoom stays as it is.
        if (pinchStartDistance <= 0) {
            return;
        }
        // Example: a start zoom of 1.5 with fingers going from 200 to 300 px apart gives 2.25.
        zoom = Math.max(1.0f, pinchStartZoom * fingerDistance(event) / pinchStartDistance);
        updateCoordinates();
    }

    /**
     * Ends the pinch and keeps its zoom.
     */
    public void applyPinchZoom(MotionEvent event) {
        previewPinchZoom(event);
        // Clearing the start distance makes later previews do nothing until the next startPinch.
        pinchStartDistance = 0;
    }

    private static float fingerDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void updateCoordinates() {
        // The part of the photo that fills the view without stretching it.
        spanX = 1.0f;
        spanY = 1.0f;
        if (imageWidth > 0 && imageHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            float imageAspect = (float) imageWidth / imageHeight;
            float viewAspect = (float) viewWidth / viewHeight;
            // Example: a 4000x3000 photo (aspect 1.33) in a 1080x1920 view (aspect 0.5625) keeps
            // the full height and 0.42 of the width.
            if (imageAspect > viewAspect) {
                spanX = viewAspect / imageAspect;
            } else {
                spanY = imageAspect / viewAspect;
            }
        }
        // Zoom 2 halves both spans, which shows a quarter of the area.
        spanX /= zoom;
        spanY /= zoom;

        // The visible part stays inside the photo.
        centerX = Math.max(spanX / 2.0f, Math.min(1.0f - spanX / 2.0f, centerX));
        centerY = Math.max(spanY / 2.0f, Math.min(1.0f - spanY / 2.0f, centerY));

        float left = centerX - spanX / 2.0f;
        float right = centerX + spanX / 2.0f;
        float top = centerY - spanY / 2.0f;
        float bottom = centerY + spanY / 2.0f;
        // Same corner order as the quad: bottom left, bottom right, top left, top right.
        float coordinates[] = new float[]{
                left, bottom,
                right, bottom,
                left, top,
                right, top
        };
        // GL reads client arrays from a direct, native-order buffer, at four bytes per float.
        if (coordinateBuffer == null) {
            coordinateBuffer = ByteBuffer.allocateDirect(coordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        // Absolute puts leave the position that a draw may be reading at 0.
        for (int i = 0; i < coordinates.length; i++) {
            coordinateBuffer.put(i, coordinates[i]);
        }
    }
}
