/*
 * Runs the camera screen: it opens a hardware camera, shows it through a GL surface view added to
 * the container, and renders the frames with GPUImage through a split filter chosen by index.
 * resume() builds the preview, opens the camera (back or front, as last used), starts rendering
 * and rebuilds the effect. pause() records the preview size, releases the camera, removes the
 * views and keeps the effect's position. A capture goes through gpuImage to the callback, and
 * showBitmap() then shows the image over the preview and restarts the camera with that path added,
 * so selectEffect() builds a filter that takes one more stored image. Touches go to the effect
 * first, then to tap-to-focus, then to pinch zoom.
 */
package com.selbevel.twineffect.cloneyourself.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.selbevel.twineffect.cloneyourself.filter.split.HorizontalSplitFilter;
import com.selbevel.twineffect.cloneyourself.filter.split.HorizontalSplitFilter2;
import com.selbevel.twineffect.cloneyourself.filter.split.SplitFilter;
import com.selbevel.twineffect.cloneyourself.filter.split.SplitHorizontalFilter;
import com.selbevel.twineffect.cloneyourself.filter.split.SplitVerticalFilter;
import com.selbevel.twineffect.cloneyourself.filter.split.VerticalSplitFilter;
import com.selbevel.twineffect.cloneyourself.filter.split.VerticalSplitFilter2;
import com.selbevel.twineffect.cloneyourself.ui.activities.CameraActivity;
import com.selbevel.twineffect.cloneyourself.bitmap.BitmapLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Handles camera setup & usage
 */
@SuppressLint("NewApi")
public class CameraController implements View.OnTouchListener, CameraSurfaceView.SizeChangeListener, GPUImage.OnCameraStartedListener {

    /**
     * Degrees from computeDisplayOrientation(), passed both to Camera.setDisplayOrientation() and
     * to gpuImage.setUpCamera().
     */
    private int displayOrientation = 0;
    /**
     * Direction of the next toggleCamera() call: true opens a front camera, false opens camera 0,
     * and each toggle flips it.
     */
    private boolean preferFrontCamera = true;
    /**
     * Set by configureCamera() from the opened camera; resume() reads it to reopen a camera facing
     * the same way.
     */
    private boolean frontFacing = false;
    private boolean flashSupported = false;
    private boolean focusSupported = false;
    /**
     * Reused by findFrontCamera() across calls so the scan does not allocate a new info object
     * each time.
     */
    private Camera.CameraInfo cameraInfo;
    /**
     * Id of the camera actually opened; openCameraById() sets it to 0 when the requested id is out
     * of range, and configureCamera() and isFrontCamera() read it.
     */
    private int cameraId;
    private Camera camera;

    private CameraSurfaceView preview;
    private View captureButton;

    /**
     * Created anew by each setupPreview() and bound to that preview; null while paused.
     */
    private GPUImage gpuImage;

    private FrameLayout container;
    private ImageView overlay;

    private Context context;
    private ScaleGestureDetector scaleDetector;
    /**
     * Zoom increment, computed once in applyZoom() and kept for the life of the controller,
     * including after camera switches.
     */
    private int zoomStep;
    /**
     * Preview view width and height in pixels; {0, 0} means not yet known. The overlay bitmap
     * scaling and the tap-to-focus mapping read it.
     */
    private int[] previewSize;

    private SplitFilter effect;
    /**
     * Effect position saved by pause() so the filter rebuilt on resume starts where the old one
     * was.
     */
    private float[] effectParams;
    /**
     * -1 means no effect has been chosen yet, which makes selectEffect() from resume() do nothing.
     */
    private int effectIndex = -1;
    /**
     * Paths of captured images in the order they were taken; their count picks which filter
     * constructor selectEffect() uses.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Memory estimate taken once at construction; chooseSizes() budgets an eighth of it for a
     * preview frame.
     */
    private long freeMemory = 0;

    /**
     * The context is cast to Activity for window and finishing checks, and to CameraActivity when
     * the camera fails to open, so it must be one.
     */
    public CameraController(Context context, FrameLayout container, ImageView overlay) {
        freeMemory = getFreeMemory();
        this.context = context;
        this.container = container;
        this.overlay = overlay;
    }

    /**
     * Each call adds a new surface view; a known non-zero previewSize fixes the view to that size,
     * centred, so a restarted preview keeps the old layout, while otherwise FrameLayout's default
     * params fill the container.
     */
    private void setupPreview() {
        preview = new CameraSurfaceView(context);

        if (previewSize != null && previewSize[0] > 0 && previewSize[1] > 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(previewSize[0], previewSize[1]);
            params.gravity = Gravity.CENTER;
            container.addView(preview, params);
            preview.setOnSizeChangeListener(this);
        }
        else {
            preview.setOnSizeChangeListener(this);
            container.addView(preview);
        }

        // The overlay must stay above the view just added, or a shown capture would be hidden
        // behind the live preview.
        if (overlay != null) {
            overlay.bringToFront();
        }

        // GPUImage is rebuilt to bind to the new view; the started listener makes
        // onCameraStarted() run once frames flow.
        gpuImage = new GPUImage(context);
        gpuImage.setGLSurfaceView(preview);
        gpuImage.setOnCameraStartedListener(this);
        preview.setOnTouchListener(this);
    }

    /**
     * Estimates headroom as max heap minus Java heap in use minus native heap allocated; e.g. 256
     * MB max, 40 MB used and 16 MB native gives 200 MB.
     */
    private static long getFreeMemory() {
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long allocated = runtime.totalMemory() - runtime.freeMemory();
        long nativeHeapSize = Debug.getNativeHeapAllocatedSize();
        return maxMemory - (allocated + nativeHeapSize);
    }

    /**
     * Removes every child view of the container, not only the preview.
     */
    private void removePreview() {
        container.removeAllViews();
        preview = null;
    }

    public void resume() {
        // Asks for a collection before the new preview and camera allocate their buffers.
        Runtime.getRuntime().gc();

        setupPreview();

        // A back camera is reopened by cameraId; for a front camera preferFrontCamera is forced
        // true so toggleCamera() goes to the front one.
        if (frontFacing == false) {
            openCamera();
        } else {
            preferFrontCamera = true;
            toggleCamera();
        }

        // camera stays null when opening failed, and setting up rendering would then have nothing
        // to draw.
        if (camera == null) {
            return;
        }

        // start rendering camera using opengl
        gpuImage.setUpCamera(camera, displayOrientation, frontFacing, false);
        preview.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        if (effect != null && effectParams != null) {
            effect.setPosition(effectParams);
        }

        // Rebuilds the filter from the saved index and the current path count, restores
        // effectParams on it and hands it to the new gpuImage.
        selectEffect(effectIndex);
    }

    /**
     * previewSize is recorded before the view is removed; with no view and no size it becomes {0,
     * 0} so later reads never meet null.
     */
    public void pause() {
        if (preview == null) {
            if(previewSize == null) {
                previewSize = new int[] { 0, 0 };
            }
        } else {
            previewSize = new int[] {
                preview.getWidth(),
                preview.getHeight()
            };
        }

        // The camera is released before its preview view is removed, then the per-session objects
        // are dropped.
        releaseCamera();
        removePreview();
        scaleDetector = null;
        gpuImage = null;
        // The position is read from the live filter before dropping it, so selectEffect() can
        // restore it on the next resume.
        if (effect != null) {
            effectParams = effect.getPosition();
            effect = null;
        }
    }

    /**
     * Add path
     * @param path - path to image
     */
    public void addPath(String path){
        imagePaths.add(path);
    }

    /**
     * Returns the live list, so callers see later additions and any change they make reaches
     * selectEffect().
     */
    public ArrayList<String> getPaths(){
        return imagePaths;
    }

    /**
     * The overlay shows the captured image while the camera restarts. The restart is posted so it
     * runs after the current UI work, and the overlay is hidden again 300 ms after onCameraStarted()
     * runs.
     */
    public void showBitmap(final String path) {
        try {
            // The image is scaled to the recorded preview size; any load failure is only printed,
            // and the camera still restarts below.
            Bitmap bitmap = BitmapLoader.loadScaledBitmap(path, previewSize[0], previewSize[1]);
            overlay.setImageBitmap(bitmap);
             overlay.setVisibility(View.VISIBLE);
            overlay.bringToFront();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted so the restart runs after the overlay is drawn; the finishing check skips it if
        // the activity is closing meanwhile.
        overlay.post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                if (((Activity) context).isFinishing()) {
                    return;
                }
                // The path is added between pause() and resume() so the rebuilt filter sees it:
                // with one stored path and index 2, a second path makes createEffectWithTwoPaths()
                // build SplitHorizontalFilter with both images.
                pause();
                if (path != null) {
                    addPath(path);
                }
                resume();
            }
        });
    }

    /**
     * The button is kept so onCameraStarted() can enable it again; preview and camera must exist,
     * so this is called while resumed.
     */
    public void capturePhoto(final View view, final CameraActivity.CaptureCallback callback) {
        captureButton = view;

        // The size is taken now so showBitmap() can scale the captured image to the same preview
        // size.
        previewSize = new int[] {
            preview.getWidth(), preview.getHeight()
        };

        // if flash is on - use torch to lighten camera without gap
        try {
            // The picture comes from gpuImage, not Camera.takePicture(), so flash mode ON would
            // not light it; instead the torch is held for one second, checked every 100 ms, and
            // FLASH_MODE_ON is put back when the timer ends.
            if (    camera.getParameters().getFlashMode() != null &&
                    camera.getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_ON)) {

                new CountDownTimer(1000, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!camera.getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                            Camera.Parameters params = camera.getParameters();
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(params);
                        }
                    }

                    public void onFinish() {
                        Camera.Parameters params = camera.getParameters();
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        camera.setParameters(params);
                    }

                }.start();

            }

            // Both outcomes are passed to the UI thread with runOnUiThread(), and are dropped if
            // the activity is finishing or has no context.
            gpuImage.capture(new GPUImage.CaptureCallback() {

                @Override
                public void onCaptured(final Bitmap bitmap) {
                    if (context == null) {
                        return;
                    }
                    Activity activity = (Activity) context;
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback == null) {
                                return;
                            }
                            // A null bitmap is reported as a failed capture rather than passed on.
                            if (bitmap != null) {
                                callback.onPhotoCaptured(bitmap);
                            }
                            else {
                                callback.onCaptureFailed();
                            }
                        }
                    });
                }

                @Override
                public void onCaptureFailed(Exception e) {
                    if (context == null) {
                        return;
                    }
                    Activity activity = (Activity) context;
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (callback == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCaptureFailed();
                        }
                    });
                }

            });

        } catch (Exception e) {
            // Any exception while reading parameters or starting the capture, such as a null
            // camera, is reported as a failure at once on this thread.
            callback.onCaptureFailed();
        }

    }

    public int[] getPreviewSize() {
        return previewSize;
    }

    /**
     * Select one of the available effects
     * @param index - effect's index, negative values are ignored
     */
    public void selectEffect(int index) {

        if (index < 0) {
            return;
        }

        effectIndex = index;

        switch (imagePaths.size()){
            case 0:
                effect = createEffect(index);
                break;
            case 1:
                effect = createEffectWithOnePath(index);
                break;
            case 2:
                effect = createEffectWithTwoPaths(index);
                break;
            case 3:
                effect = createEffectWithThreePaths(index);
                break;
            case 4:
                effect = createEffectWithThreePaths(index);
                break;
        }

        // A fresh filter starts from the position saved by pause(), so a restart does not move the
        // split.
        if (effectParams != null) {
            effect.setPosition(effectParams);
        }

        // While paused gpuImage is null; the filter is then attached by the selectEffect() call in
        // resume().
        if (gpuImage != null) {
            gpuImage.setFilter(effect);
        }

    }

    /**
     * Create effect without images
     * @param index - effect's index
     * @return return created effect
     */
    private SplitFilter createEffect(int index) {
        // Indices 0 to 5 map to six split filters; any other index falls back to
        // HorizontalSplitFilter.
        switch (index) {
            case 0:
                return new HorizontalSplitFilter(context);
            case 1:
                return new VerticalSplitFilter(context);
            case 2:
                return new SplitHorizontalFilter(context);
            case 3:
                return new SplitVerticalFilter(context);
            case 4:
                return new HorizontalSplitFilter2(context);
            case 5:
                return new VerticalSplitFilter2(context);
            default:
                return new HorizontalSplitFilter(context);
        }
    }

    /**
     * Create effect with one image
     */
    private SplitFilter createEffectWithOnePath(int index) {
        // Every filter receives only the first stored image here.
        switch (index) {
            case 0:
                return new HorizontalSplitFilter(context, imagePaths.get(0));
            case 1:
                return new VerticalSplitFilter(context, imagePaths.get(0));
            case 2:
                return new SplitHorizontalFilter(context, imagePaths.get(0));
            case 3:
                return new SplitVerticalFilter(context, imagePaths.get(0));
            case 4:
                return new HorizontalSplitFilter2(context, imagePaths.get(0));
            case 5:
                return new VerticalSplitFilter2(context, imagePaths.get(0));
            default:
                return new HorizontalSplitFilter(context, imagePaths.get(0));
        }
    }

    /**
     * Indices 0 and 1 still take one image and 2 to 5 take two; the default here is
     * SplitHorizontalFilter, unlike the other builders.
     */
    private SplitFilter createEffectWithTwoPaths(int index) {
        switch (index) {
            case 0:
                return new HorizontalSplitFilter(context, imagePaths.get(0));
            case 1:
                return new VerticalSplitFilter(context, imagePaths.get(0));
            case 2:
                return new SplitHorizontalFilter(context, imagePaths.get(0), imagePaths.get(1));
            case 3:
                return new SplitVerticalFilter(context, imagePaths.get(0), imagePaths.get(1));
            case 4:
                return new HorizontalSplitFilter2(context, imagePaths.get(0), imagePaths.get(1));
            case 5:
                return new VerticalSplitFilter2(context, imagePaths.get(0), imagePaths.get(1));
            default:
                return new SplitHorizontalFilter(context, imagePaths.get(0), imagePaths.get(1));
        }
    }

    /**
     * Indices 0 and 1 take one image, 2 and 3 take two and 4 and 5 take three; the default builds
     * HorizontalSplitFilter2 with three.
     */
    private SplitFilter createEffectWithThreePaths(int index) {
        switch (index) {
            case 0:
                return new HorizontalSplitFilter(context, imagePaths.get(0));
            case 1:
                return new VerticalSplitFilter(context, imagePaths.get(0));
            case 2:
                return new SplitHorizontalFilter(context, imagePaths.get(0), imagePaths.get(1));
            case 3:
                return new SplitVerticalFilter(context, imagePaths.get(0), imagePaths.get(1));
            case 4:
                return new HorizontalSplitFilter2(context, imagePaths.get(0), imagePaths.get(1), imagePaths.get(2));
            case 5:
                return new VerticalSplitFilter2(context, imagePaths.get(0), imagePaths.get(1), imagePaths.get(2));
            default:
                return new HorizontalSplitFilter2(context, imagePaths.get(0), imagePaths.get(1), imagePaths.get(2));
        }
    }

    /**
     * False while no filter exists, such as between pause() and resume(); otherwise the filter
     * decides.
     */
    public boolean isEffectReady() {
        if (effect == null) {
            return false;
        }
        return effect.hasPhoto();
    }

    /**
     * Required path counts per index are 2, 2, 3, 3, 4, 4; e.g. index 2 with three stored paths
     * gives true. Index -1 or any other value gives false.
     */
    public boolean hasEnoughPaths() {
        switch (effectIndex) {
            case 0:
                return imagePaths.size() >= 2;
            case 1:
                return imagePaths.size() >= 2;
            case 2:
                return imagePaths.size() >= 3;
            case 3:
                return imagePaths.size() >= 3;
            case 4:
                return imagePaths.size() >= 4;
            case 5:
                return imagePaths.size() >= 4;
            default:
                return false;
        }
    }

    /**
     * Camera counting exists only from Gingerbread, so older devices report a single camera.
     */
    public boolean hasMultipleCameras() {
        return    Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD &&
                Camera.getNumberOfCameras() > 1;
    }

    /**
     * A new preview and GPUImage are built before toggling, and selectEffect() then attaches the
     * current filter to the new renderer.
     */
    public void switchCamera() {
        removePreview();
        setupPreview();
        toggleCamera();

        gpuImage.setUpCamera(camera, displayOrientation, frontFacing, false);

        selectEffect(effectIndex);
    }

    /**
     * A failed open shows a message and finishes the activity, which is why the context must be a
     * CameraActivity.
     */
    private void openCamera() {
        try {
            camera = openCameraById(cameraId);
            configureCamera();

        } catch (RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(context, "Failed to start camera. Camera service is probably busy.", Toast.LENGTH_LONG).show();
            ((CameraActivity) context).finish();
        }
    }

    /**
     * Each step sits in its own try so an already released or null camera does not stop the
     * others; the field is always cleared at the end.
     */
    public void releaseCamera() {
        try {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            // Unbinding the preview texture needs Honeycomb or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                camera.setPreviewTexture(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            camera.release();
        } catch (Exception e) {
            
        }
        camera = null;
    }

    /**
     * Ids at or above the camera count become 0. From Gingerbread a failed open shows a message
     * and tries camera 0, whose own failure propagates; before that the default camera is opened
     * and, if absent, toggleCamera() is tried. The field camera is set as well as returned.
     */
    private Camera openCameraById(int cameraId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (Camera.getNumberOfCameras() > cameraId) {
                this.cameraId = cameraId;
            }
            else {
                this.cameraId = 0;
            }
        }
        else {
            this.cameraId = 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                camera = Camera.open(this.cameraId);
            } catch (RuntimeException e) {
                Toast.makeText(context, "Failed to open camera: " + this.cameraId, Toast.LENGTH_LONG).show();
                camera = Camera.open(0);
            }
        }
        else {
            camera = Camera.open();

            if (camera == null) {
                camera = toggleCamera();
            }
        }
        return camera;
    }

    /**
     * The current camera is released first; the flag decides front or camera 0 and is flipped, and
     * configureCamera() then applies the new device's settings.
     */
    private Camera toggleCamera() {
        releaseCamera();
        if (preferFrontCamera) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                try {
                    camera = findFrontCamera();
                } catch (NoSuchElementException e) {
                    // With no front camera the default camera is opened, and cameraId keeps its
                    // previous value on this path.
                    camera = Camera.open();
                }
            }
            else {
                // Before Gingerbread there is no camera list, so the default camera is opened and
                // the "camera-id" parameter is set on it instead.
                camera = Camera.open();
                setCameraIdParameter(camera);
            }
            preferFrontCamera = false;
        }
        else {
            camera = openCameraById(0);
            preferFrontCamera = true;
        }
        configureCamera();
        return camera;
    }

    /**
     * Scans ids in order and opens the first front-facing one. openCameraById() catches its own
     * open failure and opens camera 0, so the catch here sees only a failure of that fallback.
     */
    private Camera findFrontCamera() {
        if (cameraInfo == null) {
            cameraInfo = new Camera.CameraInfo();
        }
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    return openCameraById(i);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        throw new NoSuchElementException("Can't find front camera.");
    }

    /**
     * A device that rejects the parameter keeps its current settings; the error is only printed.
     */
    private void setCameraIdParameter(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("camera-id", 2);
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Configure camera
     */
    private void configureCamera() {

        if (camera == null) {
            return;
        }

        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }

        /**
         * Check for flash support
         */
        List<String> flashModes = parameters.getSupportedFlashModes();
        boolean isModeOn = false;
        boolean isModeOff = false;
        if (flashModes != null) {
            for (String item : flashModes) {
                // A mode name containing "on" and another containing "off" must both exist before
                // flash is offered.
                if (item.contains("on")) {
                    isModeOn = true;
                }
                if (item.contains("off")) {
                    isModeOff = true;
                }
            }
        }
        flashSupported =    parameters.getSupportedFlashModes() != null &&
                            isModeOn && isModeOff;

        /**
         *  Check for zoom
         */
        enableZoom(parameters.isZoomSupported());

        /**
         * Check is it frontal camera
         */
        frontFacing = isFrontCamera();

        /**
         * Check orientation
         */
        int rotation = ((Activity)context).getWindowManager().getDefaultDisplay().getRotation();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        displayOrientation = computeDisplayOrientation(info, rotation);

        /**
         * apply changes
         */
        camera.setDisplayOrientation(displayOrientation);

        /**
         * Turn off flash by default
         */
        if (parameters.getSupportedFlashModes() != null) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        /**
         * Check for focus and metering areas support
         */
        focusSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        // Tap-to-focus needs Ice Cream Sandwich and at least one focus area and one metering area.
        if (focusSupported) {
            focusSupported = parameters.getMaxNumFocusAreas() > 0 && parameters.getMaxNumMeteringAreas() > 0;
        }

        chooseSizes(parameters);

        // The view may not be laid out yet and report 0; onPreviewSizeChanged() fills in the real
        // size later.
        previewSize = new int[] {
            preview.getWidth(), preview.getHeight()
        };

    }

    /**
     * Compute camera orientation
     */
    private int computeDisplayOrientation(Camera.CameraInfo info, int rotation) {
        // The display rotation is a Surface.ROTATION_* index, a quarter turn each.
        int degrees = rotation * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        } else {
            return (info.orientation - degrees + 360) % 360;
        }
    }

    /**
     * Choose best picture & preview sizes
     */
    private void chooseSizes(Camera.Parameters parameters) {

        long availableMemory = freeMemory / 8;

        Camera.Size bestPreviewSize = null;
        Camera.Size bestPictureSize = null;
        Camera.Size smallestPreviewSize = null;
        Camera.Size bestCommonSize = null;

        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();

        if (previewSizes == null || pictureSizes == null) {
            return;
        }

        ArrayList<Camera.Size> commonSizes = new ArrayList<Camera.Size>();

        for (Camera.Size currentPictureSize : pictureSizes) {

            // Replaced when the candidate is smaller in either dimension; this value is used only
            // when no picture size fits the memory budget.
            if (
                bestPictureSize == null ||
                bestPictureSize.height > currentPictureSize.height ||
                bestPictureSize.width > currentPictureSize.width
            ) {
                bestPictureSize = currentPictureSize;
            }

            for (Camera.Size currentPreviewSize : previewSizes) {

                // Same rule as above; the inner loop repeats it for each picture size, with the
                // same result.
                if (
                    smallestPreviewSize == null ||
                    smallestPreviewSize.height > currentPreviewSize.height ||
                    smallestPreviewSize.width > currentPreviewSize.width
                ) {
                    smallestPreviewSize = currentPreviewSize;
                }

                // check for memory limits
                if (
                    !isMemoryEnough(availableMemory, currentPreviewSize.height, currentPreviewSize.width) ||
                    currentPreviewSize.height > 1024 ||
                    currentPreviewSize.width > 1024
                ) {
                    continue;
                }

                // A common size matches a picture and a preview size exactly, so the preview and
                // the photo have identical dimensions.
                if (
                    currentPictureSize.height == currentPreviewSize.height &&
                    currentPictureSize.width == currentPreviewSize.width
                ) {
                    commonSizes.add(currentPictureSize);
                }

            }
        }

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int displayWidth = outMetrics.widthPixels;
        int displayHeight = outMetrics.heightPixels;

        // try to find best size
        if (!commonSizes.isEmpty()) {

            // Display width is compared with size height and display height with size width; a
            // closer value in either replaces the pick. E.g. on 720x1280, 1280x720 beats 640x480
            // as 0 is below 240.
            bestCommonSize = commonSizes.get(0);

            for (Camera.Size item : commonSizes) {
                if (
                    Math.abs(displayWidth - item.height) < Math.abs(displayWidth - bestCommonSize.height) ||
                    Math.abs(displayHeight - item.width) < Math.abs(displayHeight - bestCommonSize.width)
                ) {
                    bestCommonSize = item;
                }
            }
        }

        // fallback to default
        if (bestCommonSize == null) {
            // Fallback pairs each picture size with every preview up to 1024 and keeps the pair
            // whose width/height ratios differ least; e.g. a 4000x3000 picture and a 640x480
            // preview differ by 0.
            bestPreviewSize = previewSizes.get(0);
            Camera.Size fallbackPictureSize = pictureSizes.get(0);

            // Tracks whether any picture size fits the memory budget at all.
            boolean foundOneGoodSize = isMemoryEnough(availableMemory, fallbackPictureSize.width, fallbackPictureSize.height);
            float difference = Float.MAX_VALUE;

            for (Camera.Size pictureSize : pictureSizes) {

                if (!foundOneGoodSize && isMemoryEnough(availableMemory, pictureSize.width, pictureSize.height)) {
                    foundOneGoodSize = true;
                }

                float ratio = (float) pictureSize.width / pictureSize.height;

                for (Camera.Size previewSize : previewSizes) {

                    if (previewSize.height > 1024 || previewSize.width > 1024) {
                        continue;
                    }

                    float currentDifference = Math.abs(ratio - (float) previewSize.width / previewSize.height);

                    if (currentDifference - difference < 0) {
                        difference = currentDifference;
                        bestPreviewSize = previewSize;
                        fallbackPictureSize = pictureSize;
                    } else if (currentDifference - difference < 0.0001) {
                        if (
                            Math.abs(displayWidth - pictureSize.height) < Math.abs(displayWidth - fallbackPictureSize.height) ||
                            Math.abs(displayHeight - pictureSize.width) < Math.abs(displayHeight - fallbackPictureSize.width)
                        ) {
                            difference = currentDifference;
                            bestPreviewSize = previewSize;
                            fallbackPictureSize = pictureSize;
                        }
                    }

                }
            }
            // With no picture under budget the smallest preview is used and the picture size stays
            // the small candidate from the first loop.
            if (!foundOneGoodSize) {
                bestPreviewSize = smallestPreviewSize;
            } else {
                bestPictureSize = fallbackPictureSize;
            }
        }
        else {
            bestPreviewSize = bestCommonSize;
            bestPictureSize = bestCommonSize;
        }

        preview.setSize(bestPreviewSize);

        // The preview size is applied on its own first, so a rejected picture size below cannot
        // undo it.
        parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
        camera.setParameters(parameters);

        // try to set picture size, ignore if camera rejects it
        try {
            parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
            camera.setParameters(parameters);
        } catch (RuntimeException error) {

        }

    }

    /**
     * 4 bytes per pixel in int arithmetic; 1920x1080 needs 8,294,400 bytes. Callers pass sides in
     * either order, as only the product counts.
     */
    private boolean isMemoryEnough(long availableMemory, int height, int width) {
        return (availableMemory > height * width * 4);
    }

    /**
     * Reads the facing of cameraId; before Gingerbread there is no camera info, so false.
     */
    public boolean isFrontCamera() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Get camera's orientation
     */
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    /**
     * Zoom listener stuff
     */

    public void enableZoom(boolean enable) {
        if (enable) {
            scaleDetector = new ScaleGestureDetector(context, new ZoomListener());
        }
    }

    /**
     * Each scale event moves one zoom step whatever its size; returning true makes the detector
     * measure the next factor from the current span.
     */
    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getScaleFactor();
            applyZoom(scale);
            return true;
        }
    }

    /**
     * Needs an open camera. With a maximum of 60 the step is 5: pinching in from 10 gives 5, from
     * 3 gives 0 after the bound; a scale of exactly 1 changes nothing but still applies the
     * parameters.
     */
    public void applyZoom(float scale) {
        Camera.Parameters parameters = camera.getParameters();
        int currentZoom = parameters.getZoom();

        // split max zoom value into 12 steps, so we can zoom in steps
        if (zoomStep == 0) {
            // Integer division: a maximum of 60 gives steps of 5. A maximum below 12 steps by 1.
            zoomStep = Math.max(1, parameters.getMaxZoom() / 12);
        }

        if (scale < 1) {

            // zoom is smallest possible
            if (currentZoom == 0) {
                return;
            }

            // subtract one step from current zoom
            currentZoom = currentZoom - zoomStep;

            // bound
            if (currentZoom < 0) {
                currentZoom = 0;
            }

            parameters.setZoom(currentZoom);
        }
        else if (scale > 1) {

            int maxZoom = parameters.getMaxZoom();

            // zoom is biggest possible
            if (currentZoom == maxZoom) {
                return;
            }

            currentZoom = currentZoom + zoomStep;

            // bound
            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
            }

            parameters.setZoom(currentZoom);
        }

        camera.setParameters(parameters);
    }

    /**
     * Flash stuff
     */

    public boolean isFlashSupported() {
        return flashSupported;
    }

    /**
     * On rejection the previous mode is written back and applied, and a message is shown.
     */
    public void setFlash(boolean enable) {
        if (!isFlashSupported() || camera == null) {
            return;
        }

        Camera.Parameters parameters = camera.getParameters();
        String oldMode = parameters.getFlashMode();
        try {
            parameters.setFlashMode(enable ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
        catch (Exception e) {
            Toast.makeText(context, "Failed to set flash mode", Toast.LENGTH_LONG).show();
            parameters.setFlashMode(oldMode);
            camera.setParameters(parameters);
        }
    }

    // focus stuff
    long lastFocusTime;
    /**
     * The effect gets the touch first; only unhandled touches may set focus and then feed pinch
     * zoom.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled = false;
        if (effect != null) {
            handled = effect.handleTouch(motionEvent);
        }
        if (camera != null && focusSupported && !handled && previewSize != null && previewSize[0] > 0 && previewSize[1] > 0) {
            if (lastFocusTime + 3000 < System.currentTimeMillis()) {

                // Maps the touch square from view pixels to the camera's -1000..1000 area space.
                // E.g. width 1080, x 540, touch major 100: left (490 * 2000 / 1080) - 1000 = -93,
                // right 92.
                Rect rect = new Rect(
                    (int)(motionEvent.getX() - motionEvent.getTouchMajor() / 2) * 2000 / previewSize[0] - 1000,
                    (int)(motionEvent.getY() - motionEvent.getTouchMajor() / 2) * 2000 / previewSize[1] - 1000,
                    (int)(motionEvent.getX() + motionEvent.getTouchMajor() / 2) * 2000 / previewSize[0] - 1000,
                    (int)(motionEvent.getY() + motionEvent.getTouchMajor() / 2) * 2000 / previewSize[1] - 1000
                );

                List<Camera.Area> areas = new ArrayList<Camera.Area>(1);
                // One area carrying the full weight of 1000.
                areas.add(new Camera.Area(rect, 1000));

                Camera.Parameters parameters = camera.getParameters();

                if (parameters.getMaxNumFocusAreas() > 0) {
                    parameters.setFocusAreas(areas);
                }
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    parameters.setMeteringAreas(areas);
                }

                // Only areas the camera took start the pause before the next focus.
                try {
                    camera.setParameters(parameters);
                    lastFocusTime = System.currentTimeMillis();
                } catch (Exception error) {

                }

            }
        }
        // The detector's result is returned only when the effect did not take the touch.
        if (!handled && scaleDetector != null) {
            return scaleDetector.onTouchEvent(motionEvent);
        }
        return handled;
    }

    /**
     * Needs a current effect; between pause() and resume() it is null.
     */
    public float[] getEffectParams() {
        return effect.getPosition();
    }

    /**
     * The view's own width and height are stored rather than the arguments, which only gate the
     * update.
     */
    @Override
    public void onPreviewSizeChanged(int width, int height) {
        if (width > 0 && height > 0) {
            previewSize = new int[] {
                preview.getWidth(), preview.getHeight()
            };
        }
    }

    /**
     * The first frame is requested at once; 300 ms later the overlay from showBitmap() is hidden
     * and a visible capture button is enabled again.
     */
    @Override
    public void onCameraStarted() {
        gpuImage.requestRender();
        overlay.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                if (((Activity) context).isFinishing()) {
                    return;
                }
                overlay.setVisibility(View.INVISIBLE);
                if (captureButton != null && captureButton.getVisibility() == View.VISIBLE) {
                    captureButton.setEnabled(true);
                }
            }
        }, 300);
    }
}
