/*
 * A GLSurfaceView whose measurement depends on a camera preview size given from outside. setSize
 * asks for a new layout, onMeasure shrinks one side to match that size's ratio, and onSizeChanged
 * passes the final size on. Until setSize is called, it measures like a plain GLSurfaceView.
 */
package com.selbevel.twineffect.cloneyourself.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

/**
 * The live preview surface. Once the camera preview size is set, it measures itself to that aspect
 * ratio, turned for a portrait screen, and reports every change of its size to the listener.
 */
public class CameraSurfaceView extends GLSurfaceView {

    public interface SizeChangeListener {
        /**
         * Receives each new width and height in pixels after layout.
         */
        void onPreviewSizeChanged(int width, int height);
    }

    /**
     * Optional; when null, size changes are not reported.
     */
    private SizeChangeListener sizeChangeListener;
    private Camera.Size size;

    public CameraSurfaceView(Context context) {
        super(context);
    }

    public void setOnSizeChangeListener(SizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    public void setSize(Camera.Size size) {
        this.size = size;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (size == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Only the sizes in the specs are used, whatever their mode, so the view takes the largest
        // box with the right ratio that fits inside them.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Camera sizes are given for the sensor's landscape orientation.
        int previewWidth = size.width;
        int previewHeight = size.height;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            previewWidth = size.height;
            previewHeight = size.width;
        }

        // The largest size of the preview's aspect ratio that fits the space given.
        if (width * previewHeight > height * previewWidth) {
            width = height * previewWidth / previewHeight;
        } else {
            height = width * previewHeight / previewWidth;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            sizeChangeListener.onPreviewSizeChanged(w, h);
        }
    }
}
