/*
 * Keeps the camera given by start and begins its preview in startIfReady. startIfReady runs after
 * both start and surfaceCreated, and it acts only when both the camera and the surface exist,
 * whichever arrives last. stop only forgets the camera; stopping and releasing it is left to the
 * caller. Once a camera is set, onMeasure shrinks the view to the frame's aspect ratio.
 */
package com.norvirex.android.barcodescanner.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** Shows the camera's preview; the camera starts once both it and the surface are there. */
public class CameraSourcePreview extends SurfaceView implements SurfaceHolder.Callback {
    public enum PreviewScalingStrategyEnum {
        /** The whole frame inside the view, keeping its aspect ratio. */
        FIT_CENTER
    }

    private Camera camera;
    private boolean surfaceReady;

    public CameraSourcePreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void start(Camera camera) {
        this.camera = camera;
        // Measuring depends on the camera's preview size, so the layout is redone with the new
        // camera.
        requestLayout();
        startIfReady();
    }

    public void stop() {
        camera = null;
    }

    private void startIfReady() {
        if (camera == null || !surfaceReady)
            return;
        // A failure here is only logged, and the view then stays blank.
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (camera == null)
            return;
        // frames come in landscape: on a portrait view the frame is turned, so its sides swap
        Camera.Size size = camera.getParameters().getPreviewSize();
        float frameWidth = getMeasuredWidth() < getMeasuredHeight() ? size.height : size.width;
        float frameHeight = getMeasuredWidth() < getMeasuredHeight() ? size.width : size.height;
        // Example: a 1920x1080 preview in a 1080x1700 portrait view gives a 1080x1920 frame, a
        // scale of min(1.0, 0.885) = 0.885, and a measured size of 956x1700.
        float scale = Math.min(getMeasuredWidth() / frameWidth, getMeasuredHeight() / frameHeight);
        setMeasuredDimension((int) (frameWidth * scale), (int) (frameHeight * scale));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startIfReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
