/*
 * Scans QR codes from the back camera's preview frames or from a photo picked in the gallery,
 * decoding on pool threads and handling results on the main thread. The camera opens once the
 * preview surface exists and camera permission is granted, so surfaceCreated, onResume and the
 * permission result all try openCamera, and it returns early unless both hold. mDecoding lets only
 * one frame be decoded at a time. mFinished makes returnResult act only once, and after that no
 * camera opens and no further frame is decoded.
 */
package com.google.zxing.qrcode.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.activity.ScanWifiAPListActiivty_;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code from the camera preview or from a picked photo. The decoded text goes on, with the
 * "DEVICE_TYPE" extra this screen was opened with, to the access-point list as "SCAN_QRCODE_CODE",
 * and the screen closes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The request codes only need to differ from each other, because the photo pick and the
     * permission request come back through separate callbacks.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    /**
     * Upper bound for the longer side of a picked photo after power-of-two sampling in loadBitmap.
     */
    private static final int MAX_PHOTO_SIZE = 1024;

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; non-null means setPreviewDisplay has
     * a surface to draw on.
     */
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    /**
     * Read again on each openCamera; every preview frame is read with this width and height.
     */
    private Camera.Size mPreviewSize;
    /**
     * True from when a frame is handed to a task until that task's onPostExecute runs; frames that
     * arrive in between are dropped.
     */
    private boolean mDecoding;
    /**
     * Set by returnResult and never reset in this class.
     */
    private boolean mFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture_qrcode_scan);

        ((TextView) findViewById(R.id.capture_top_hint)).setText(R.string.top_hint);
        ((SurfaceView) findViewById(R.id.capture_preview_view)).getHolder().addCallback(this);

        findViewById(R.id.capture_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.capture_scan_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
            }
        });

        // If permission is already granted, surfaceCreated opens the camera; otherwise the answer
        // reaches onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the surface usually does not exist yet, so surfaceCreated opens the
        // camera instead.
        if (mSurfaceHolder != null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released while in the background so other apps can open it.
        closeCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read here because openCamera checks the permission itself and
        // returns on a denial.
        if (requestCode == REQUEST_CAMERA_PERMISSION && mSurfaceHolder != null) {
            openCamera();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        closeCamera();
    }

    private void openCamera() {
        // Skips when a camera is already open, a result was delivered, or permission is missing,
        // so repeated calls do no harm.
        if (mCamera != null || mFinished || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Camera.open returns null on a device with no back camera; throwing sends that case
            // to the same cleanup and toast as any other failure.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("no back camera");
            }
            // This rotates only what is shown on screen; the bytes given to onPreviewFrame stay in
            // sensor orientation.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mCamera.setDisplayOrientation(90);
            }
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous focus is set only where the camera lists it; otherwise the default focus
            // mode stays.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            mPreviewSize = parameters.getPreviewSize();
            mCamera.setPreviewDisplay(mSurfaceHolder);
            // The callback is set before startPreview so that frames arrive from the first one.
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            // Releases a half-opened camera and leaves mCamera null, so a later openCamera can try
            // again.
            closeCamera();
            Toast.makeText(this, R.string.msg_camera_framework_bug, Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The callback is cleared first so that no frame is delivered after release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Decodes one preview frame at a time (NV21: its Y plane is the luminance) on a pool thread.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // mCamera being null also drops frames that arrive after the camera was closed.
        if (mDecoding || mFinished || mCamera == null) {
            return;
        }
        mDecoding = true;
        // The size is kept in a final local so the task reads this frame's dimensions even if a
        // reopen replaces mPreviewSize.
        final Camera.Size size = mPreviewSize;
        AsyncTaskRunner.execAsync(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The crop covers the whole frame and false means no mirroring; only the first
                // width*height bytes are read, for example 307200 for a 640x480 frame.
                return decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                        size.width, size.height, false));
            }

            @Override
            protected void onPostExecute(String text) {
                // Cleared even when decoding failed, so the next frame gets a try.
                mDecoding = false;
                if (text != null) {
                    returnResult(text);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no URI is ignored.
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        AsyncTaskRunner.execAsync(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Bitmap bitmap = loadBitmap(uri);
                if (bitmap == null) {
                    return null;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // getPixels writes ARGB ints row by row with a stride of width; a 1024x768 bitmap
                // needs 786432 of them.
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                return decode(new RGBLuminanceSource(width, height, pixels));
            }

            @Override
            protected void onPostExecute(String text) {
                if (text != null) {
                    returnResult(text);
                } else {
                    Toast.makeText(CaptureActivity.this, R.string.scan_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads the photo scaled down by a power of two to at most about MAX_PHOTO_SIZE pixels a side.
     */
    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass fills outWidth and outHeight without allocating pixels; the stream
            // is then consumed, so it is opened a second time.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Example: a 4000x3000 photo gives 4000, then 2000, then 1000 at sample size 4, which
            // is at most 1024, so the photo decodes at about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PHOTO_SIZE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private static String decode(LuminanceSource source) {
        // TRY_HARDER spends more time searching each image, and CHARACTER_SET makes the reader
        // assume UTF-8 for the decoded bytes.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // HybridBinarizer thresholds the luminance into black and white by local blocks; a
            // missing or unreadable code ends in a ReaderException and yields null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void returnResult(String text) {
        // A frame task and a photo task can both finish; only the first result is used.
        if (mFinished) {
            return;
        }
        mFinished = true;
        closeCamera();
        // DEVICE_TYPE is passed on unchanged from the intent that opened this screen.
        ScanWifiAPListActiivty_.intent(this).DEVICE_TYPE(getIntent().getStringExtra("DEVICE_TYPE"))
                .SCAN_QRCODE_CODE(text).start();
        finish();
    }
}
