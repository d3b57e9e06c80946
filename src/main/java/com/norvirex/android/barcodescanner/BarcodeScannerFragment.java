/*
 * Opens a camera in onResume when the camera permission is held, or launches the permission
 * request once, and stops and releases it in onPause. CameraSourcePreview shows the camera, and
 * the camera sends each preview frame to onPreviewFrame, where a zxing reader that is reused for
 * every frame decodes it. Each decoded text becomes a Barcode that goes to every registered
 * callback. In SINGLE_AUTO mode the detected flag then drops all frames until the next resume.
 */
package com.norvirex.android.barcodescanner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norvirex.android.barcodescanner.camera.CameraSourcePreview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scans the camera's preview frames for barcodes with zxing and tells its callbacks what it found.
 * The camera runs while the fragment is resumed; it asks for the camera permission once.
 */
public class BarcodeScannerFragment extends Fragment implements Camera.PreviewCallback {

    /**
     * A failure carries its reason: a denied permission, the message of a failed Camera.open, or
     * no camera. Each found code arrives twice, once as a one-item list and once on its own.
     */
    public interface OnBaseScannerCallback {
        void onBaseScannerFailed(String reason);

        void onBaseScannerDetect(List<Barcode> barcodes);

        void onBarcodeDetected(Barcode barcode);
    }

    private final List<OnBaseScannerCallback> callbacks = new ArrayList<>();
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Created as a field so that registration happens before the fragment is created, as the
     * Activity Result API requires. If the answer arrives while the fragment is paused, onResume
     * starts the camera instead.
     */
    private final ActivityResultLauncher<String> cameraPermission = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                if (!granted)
                    fail("Camera permission not granted");
                else if (isResumed())
                    startCamera();
            });
    /**
     * Stops onResume from asking again after a denial. The flag lasts only as long as this
     * fragment instance.
     */
    private boolean permissionAsked;
    private boolean detected;
    private Camera camera;
    private Camera.Size size;
    private CameraSourcePreview preview;

    public static BarcodeScannerFragment newInstance(ScanConfig.ScanMode scanMode, CameraSourcePreview.PreviewScalingStrategyEnum scaling) {
        Bundle args = new Bundle();
        args.putSerializable("scan_mode", scanMode);
        args.putSerializable("scaling", scaling);
        BarcodeScannerFragment fragment = new BarcodeScannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void addOnBaseScannerCallback(OnBaseScannerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preview = new CameraSourcePreview(requireContext());
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        detected = false;
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            startCamera();
        else if (!permissionAsked) {
            permissionAsked = true;
            cameraPermission.launch(Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onPause() {
        // The order matters. preview.stop keeps a returning surface from restarting this camera.
        // Clearing the callback before stopPreview keeps frames from reaching a released camera.
        // Setting the field to null lets startCamera open a fresh camera.
        if (camera != null) {
            preview.stop();
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startCamera() {
        // Both onResume and the permission answer can call this method; the check keeps a second
        // camera from being opened.
        if (camera != null)
            return;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            fail(e.getMessage());
            return;
        }
        if (camera == null) {
            fail("No camera found");
            return;
        }
        // This turns only the displayed preview. The frame bytes keep the sensor's landscape
        // layout, which is why onPreviewFrame uses size without swapping width and height.
        camera.setDisplayOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
        size = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
        preview.start(camera);
    }

    private void fail(String reason) {
        for (OnBaseScannerCallback callback : callbacks)
            callback.onBaseScannerFailed(reason);
    }

    /** One preview frame (NV21: its luminance first); a code found in it goes to the callbacks. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (detected)
            return;
        Result result;
        try {
            // The first width*height bytes of an NV21 frame are its luminance plane, and the crop
            // spans the whole frame. A frame with no code throws a ReaderException and is dropped.
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        // In any other mode detected stays false, so every frame that holds a code is reported
        // again.
        detected = getArguments().getSerializable("scan_mode") == ScanConfig.ScanMode.SINGLE_AUTO;
        Barcode barcode = new Barcode();
        barcode.rawValue = result.getText();
        barcode.displayValue = result.getText();
        // Iterates over a copy, so a callback may register another callback while the codes are
        // being handed out.
        for (OnBaseScannerCallback callback : new ArrayList<>(callbacks)) {
            callback.onBaseScannerDetect(Collections.singletonList(barcode));
            callback.onBarcodeDetected(barcode);
        }
    }
}
