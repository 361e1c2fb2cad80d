// Stand-in for the GPU image library's GPUImage (the fork): with no EGL surface here it runs its filter's steps itself, on the calling thread.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    /** Told once the camera runs. */
    public interface OnCameraStartedListener {
        void onCameraStarted();
    }

    /** Takes a captured frame, or the reason there is none. */
    public interface CaptureCallback {
        void onCaptured(Bitmap bitmap);

        void onCaptureFailed(Exception e);
    }

    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final FloatBuffer cubeBuffer = toBuffer(CUBE);
    private final FloatBuffer textureBuffer = toBuffer(TEXTURE);
    private GLSurfaceView surfaceView;
    private GPUImageFilter filter;
    private Bitmap bitmap;
    private OnCameraStartedListener listener;
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;

    /**
     * Leaves the filter null until setFilter and makes no OpenGL ES 2.0 check. The library's
     * constructor throws IllegalStateException on devices without ES 2.0 and starts with a plain
     * GPUImageFilter.
     */
    public GPUImage(Context context) {
    }

    /** The renderer is never called here (no EGL surface); it lets the view's own calls work. */
    public void setGLSurfaceView(GLSurfaceView view) {
        surfaceView = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    prepareFilter();
                }
            }
        });
        prepareFilter();
    }

    /** The previous filter is destroyed, as the library does when the filter changes. */
    public void setFilter(GPUImageFilter filter) {
        // Setting the same filter again keeps it as it is; the library's renderer destroys the old
        // filter even when it is the same one, then initializes it anew.
        if (this.filter != null && this.filter != filter && this.filter.isInitialized()) {
            this.filter.destroy();
        }
        this.filter = filter;
        prepareFilter();
    }

    /** Requests a render and runs the filter's draw once. */
    public void requestRender() {
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
        if (filter != null && filter.isInitialized()) {
            filter.onDraw(-1, cubeBuffer, textureBuffer);
        }
    }

    public void setImage(Bitmap bitmap) {
        // Only stored here, for getBitmapWithFilterApplied; the library's setImage also hands the
        // bitmap to its renderer as the texture and requests a render.
        this.bitmap = bitmap;
    }

    /** Runs the filter over the image; with no GL read-back here, the image's bitmap is returned. */
    public Bitmap getBitmapWithFilterApplied() {
        requestRender();
        return bitmap;
    }

    /** Takes the camera's preview frames and starts the preview; the listener hears of it on the main thread. */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        // The degrees and both flip arguments are ignored here; the library's renderer rotates and
        // mirrors the preview by them.
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                frame = data;
                frameWidth = size.width;
                frameHeight = size.height;
            }
        });
        camera.startPreview();
        final GLSurfaceView view = surfaceView;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Not once the view has been taken out (the camera was released with it).
                if (listener != null && view.getParent() != null) {
                    listener.onCameraStarted();
                }
            }
        });
    }

    public void setOnCameraStartedListener(OnCameraStartedListener listener) {
        this.listener = listener;
    }

    /**
     * Captures the last preview frame, NV21 turned into an ARGB bitmap (by hand: YuvImage's JPEG
     * encoder is native and writes nothing under Robolectric).
     */
    public void capture(CaptureCallback callback) {
        if (frame == null) {
            callback.onCaptureFailed(new IllegalStateException("No preview frame yet"));
            return;
        }
        int[] pixels = new int[frameWidth * frameHeight];
        for (int y = 0; y < frameHeight; y++) {
            for (int x = 0; x < frameWidth; x++) {
                int luma = frame[y * frameWidth + x] & 0xff;
                int chroma = frameWidth * frameHeight + (y / 2) * frameWidth + (x & ~1);
                int v = (frame[chroma] & 0xff) - 128;
                int u = (frame[chroma + 1] & 0xff) - 128;
                pixels[y * frameWidth + x] = Color.rgb(clamp(luma + 1.402f * v),
                        clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u));
            }
        }
        callback.onCaptured(Bitmap.createBitmap(pixels, frameWidth, frameHeight, Bitmap.Config.ARGB_8888));
    }

    private void prepareFilter() {
        if (filter == null || surfaceView == null || surfaceView.getWidth() == 0 || surfaceView.getHeight() == 0) {
            return;
        }
        if (!filter.isInitialized()) {
            filter.init();
        }
        filter.onOutputSizeChanged(surfaceView.getWidth(), surfaceView.getHeight());
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, (int) value));
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
