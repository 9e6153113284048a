/*
 * Scans a QR code from the camera preview and returns its text to the caller. The camera is opened
 * and previewing in onResume and released in onPause. The SurfaceView callbacks store or clear the
 * holder, and setDisplay binds the camera to the surface whenever both exist, so either order of
 * resume and surface creation works. Each preview frame is decoded from its luminance data. The
 * first success sets the result and finishes the activity; a failure resets the reader and waits
 * for the next frame.
 */
package com.telvetec.childwatch.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.ToastUtils;

import java.io.IOException;

/**
 * QR scanner: the camera's preview frames go through zxing core's QRCodeReader.
 * The first code read is returned in the extra "resultString" with result code 0, as BindActivity
 * and LoginActivity read it.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Preview size, read on each resume; onPreviewFrame uses it to know the frame's width and
     * height.
     */
    private Camera.Size size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtils.showShortToast(this, R.string.capture_camera_failed);
            finish();
            return;
        }
        // Rotates only what is shown on screen; frame bytes handed to onPreviewFrame keep the
        // sensor orientation.
        camera.setDisplayOrientation(90);
        size = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
        // the surface may come later: a first display may be set once after startPreview
        setDisplay();
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed before stopPreview and release, so no frame is delivered for
            // a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void setDisplay() {
        if (camera != null && holder != null) {
            try {
                // setPreviewDisplay throws IOException if the surface is unusable; only a toast
                // follows, and the preview keeps running without display.
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                ToastUtils.showShortToast(this, R.string.capture_camera_failed);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        setDisplay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the holder keeps a later setDisplay call from binding a destroyed surface.
        holder = null;
    }

    /** A frame without a readable code waits for the next one. */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Reads the whole frame from offset 0,0 without horizontal reversal; only the leading
        // width × height luminance bytes are used.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            Intent result = new Intent();
            result.putExtra("resultString", text);
            setResult(0, result);
            finish();
        } catch (ReaderException e) {
            // reset clears the reader's state so the next frame is decoded from scratch.
            reader.reset();
        }
    }
}
