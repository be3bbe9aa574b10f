/*
 * Drives the android.hardware.Camera preview for a capture screen and turns the latest preview
 * frame into a rotated JPEG. startCamera opens the camera and picks the largest unmarked preview
 * size. configCamera, fed by the surface holder, sets display orientation, NV21 format and focus
 * mode, then starts the preview, whose callback keeps the newest frame in mSnapShot. A capture
 * (startImageCapture, or onAutoFocus after focusing) writes that frame under the disk cache's
 * capture folder. Results reach the UI only as Handler messages: what 0 carries preview width and
 * height, 1 a saved path and running count, 2 a failure.
 */
package com.lannerio.android.utils;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lannerio.android.AppContext;
import com.lannerio.android.ui.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class CameraControler implements PreviewCallback, AutoFocusCallback {

    private static final String TAG = CameraControler.class.getSimpleName();
	
    /**
     * Timestamp down to milliseconds that makes each saved picture's name distinct, giving names
     * of the form caihongphoto_ followed by date, time and milliseconds, then .jpg.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());

    private static final String CAPTURE_PATH = "capture";
	
	/**
	 * Used for window metrics, toasts, broadcasts, requested orientation and the ringer mode, so
	 * it must outlive this controller's camera session.
	 */
	private BaseActivity mActivity;
    // Camera nv21 format
    private byte[] mSnapShot;
    // Use Android's YuvImage converter instead of the custom decoder?
    private boolean mIsUserYuvImage = false;
    // Is camera configured?
    private boolean mIsCameraConfigure;
    // Is camera configuration proccess holder ready?
    private boolean mIsHolderReady;
    // Default orientation
    private int mDefaultOrientation;
	
    // Camera parameters

    private String[][] mCameraPreviewSizes;

    /**
     * Set only by configCamera; startCamera and startCameraPreview reuse it, so it stays null
     * until the surface has been reported.
     */
    private SurfaceHolder mSurfaceHolder;

    private SurfaceView mSurfaceView;

    private Camera mCamera;

    private Camera.Parameters mCameraParameters;

    /**
     * Largest width*height among the supported sizes not marked with a trailing '*', rebuilt on
     * every startCamera.
     */
    private Camera.Size mPreviewSizeHighest;

    /**
     * Reset to null by startCamera and then set to mPreviewSizeHighest; configCamera applies it to
     * the camera and calculatePreviewHeight reads its aspect ratio.
     */
    private Camera.Size mPreviewSize;

    /**
     * Index into mCameraPreviewSizes and into the two-entry rotation table in saveImage, so it
     * must stay 0 or 1.
     */
    private int mCameraId;

    /**
     * Absolute paths of every picture saved since construction; its size is sent as the count in
     * the what 1 message.
     */
    public ArrayList<String> mAllPicPaths = new ArrayList<String>();

    public  String mDirCachePath;


    /**
     * Time in milliseconds of the last autofocus request, written by startAutoFocus.
     */
    private long mLastStartAutofocus;

    /**
     * True from the autoFocus request until onAutoFocus runs, so at most one focus cycle is in
     * flight.
     */
    private boolean mIsInAutoFocus;


    /**
     * Set by uiResume and cleared by uiPause, so a pause without a matching resume neither
     * restores a stale ringer mode nor stops the camera twice.
     */
    private boolean mIsUIDisplayed;

    /**
     * Ringer mode read before silencing the device in uiResume, written back in uiPause.
     */
    private int mRingerMode;

	
    /**
     * Receives the what 0, 1 and 2 messages built by the refresh methods; it is the only path back
     * to the UI.
     */
    private Handler mHandler;

	public CameraControler(Handler handler, BaseActivity activity){
		mActivity = activity;
		mHandler = handler;
		// Pictures go in a capture subfolder of the image loader's disk cache; saveImage creates
		// it on demand.
		mDirCachePath = ImageLoader.getDiskCacheDirPath(mActivity) + File.separator + CAPTURE_PATH;
	}

	/**
	 * Opens the camera, lists preview sizes and picks the largest, then either starts the preview
	 * (already configured) or runs configCamera (holder already reported). If neither flag is set,
	 * configCamera does the rest once the surface arrives.
	 */
	public void startCamera(SurfaceView surfaceview){
		mSurfaceView = surfaceview;
		
        LogUtils.d(TAG, "startCamera()");
        mCameraId = 0;
        // Init camera configuration
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            // At most two cameras are tracked because the size table and the rotation table in
            // saveImage each have room for two; the chosen camera is always 0 here.
            if (numberOfCameras > 2) {
                numberOfCameras = 2;
                mCameraId = 0;
            } else if (numberOfCameras == 1) {
                mCameraId = 0;
            }
            mCameraPreviewSizes = new String[numberOfCameras][];

            // Loading the other camera's preview sizes
            if (numberOfCameras > 1) {
                StringBuffer buffer;
                int id = 0;
                if (mCameraId == 0) {
                    id = 1;
                }
                mCamera = Camera.open(id);
                buffer = new StringBuffer();
                mCameraPreviewSizes[id] = CameraUtility.cameraSizeSupport(mCamera.getParameters(), buffer);
                mCamera.release();
            }
            mCamera = Camera.open(mCameraId);
            mCameraParameters = mCamera.getParameters();
            StringBuffer buffer = new StringBuffer();
            mCameraPreviewSizes[mCameraId] = CameraUtility.cameraSizeSupport(mCamera.getParameters(), buffer);

            int maxPreviewSize = 0;
            mPreviewSize = null;
            mPreviewSizeHighest = null;
            // Larger resolution
            for (String temp : mCameraPreviewSizes[mCameraId]) {
                String temp2[];
                int width = 0, height = 0;
                String size = temp;
                if (temp.endsWith("*")) {
                    size = temp.substring(0, temp.length() - 1);
                }
                temp2 = size.split("x");
                // A part that does not parse stays 0, so its product is 0 and can never beat the
                // running maximum.
                try {
                    width = Integer.parseInt(temp2[0]);
                } catch (NumberFormatException ex) {
                }
                try {
                    height = Integer.parseInt(temp2[1]);
                } catch (NumberFormatException ex) {
                }
                // Keep the largest size that is not marked with '*'
                if (!temp.endsWith("*")) {
                    if (maxPreviewSize < width * height) {
                        maxPreviewSize = width * height;
                        mPreviewSizeHighest = mCamera.new Size(width, height);
                    }
                }
            }
            // mPreviewSize was just cleared, so this always takes the highest size, which stays
            // null if every entry was starred.
            if (mPreviewSize == null) {
                mPreviewSize = mPreviewSizeHighest;
            }

            if (mSurfaceView != null) {
                try {
                    mCamera.setPreviewDisplay(mSurfaceHolder);
                } catch (IOException e) {
                    LogUtils.d(TAG, e.toString());
                }
            }
        } catch (RuntimeException re) {
            // Open or parameter failures are only logged, matched by message text, and leave
            // mCamera as it was; any other runtime error propagates to the caller.
            if (re.getMessage().toLowerCase(Locale.getDefault()).contains("connect")) {
                String log = "Failed initializing camera. Please try to reboot your phone manually and run the application again." +
                        "After reboot still error" +
                        "OK";
                LogUtils.d(TAG, log);
            } else if (re.getMessage().toLowerCase(Locale.getDefault()).contains("getparameters")) {
                String log = "Failed getting camera parameters. Sending crash report will help me fix it." +
                        "Send Report" +
                        "I've sent it";
                LogUtils.d(TAG, log);
            } else {
                throw re;
            }
        }
        // Start camera after configuration
        if (mIsCameraConfigure) {
            startCameraPreview(mSurfaceHolder);
        } else if (mIsHolderReady) {
            configCamera(mSurfaceHolder);
        }
	}
	/**
	 * Each step has its own try so that a failure in cancelling focus or clearing the callback
	 * still lets the camera be released. Clearing mIsCameraConfigure makes the next startCamera go
	 * through configCamera again.
	 */
	public void stopCamera() {
        // Stop Camera
        try {
            mCamera.cancelAutoFocus();
        } catch (Throwable e) {
        }
        try {
            mCamera.setPreviewCallback(null);
        } catch (Throwable e) {
        }
        try {
            mCamera.release();
            mCamera = null;
        } catch (Throwable e) {
            LogUtils.d(TAG, e.toString());
        }
        mIsCameraConfigure = false;
	    }
	/**
	 * The display must be attached before startPreview, and the preview callback is set afterwards
	 * so that onPreviewFrame starts filling mSnapShot. Only start-preview failures are shown as a
	 * toast; other runtime errors propagate.
	 */
	public void startCameraPreview(SurfaceHolder holder) {
        LogUtils.d(TAG, "startCameraPreview()");
        // Starting camera preview
        try {
            LogUtils.d(TAG, "Starting preview");
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            mCamera.setPreviewCallback(this);
        } catch (IOException e) {
            LogUtils.d(TAG, "Failed initializing camera preview");
            ToastUtils.showLongToast(mActivity, "Failed initializing camera preview");
        } catch (RuntimeException re) {
            if (re.getMessage().toLowerCase(Locale.getDefault()).contains("startpreview")) {
                String log = "Failed starting camera preview. Sending crash report will help me fix it." +
                        "Send Report" +
                        "I've sent it";
                ToastUtils.showLongToast(mActivity, log);
            } else {
                throw re;
            }
        }
	    }
	
    /**
     * Records the holder and ready flag first, so a call made before startCamera is remembered and
     * replayed by it; with no open camera nothing else happens. Synchronized so that concurrent
     * surface callbacks cannot interleave parameter changes.
     */
    public synchronized void configCamera(SurfaceHolder surfaceholder) {
        mIsHolderReady = true;
        mSurfaceHolder = surfaceholder;
        if (mCamera != null) {
            int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            LogUtils.d(TAG, "Display pixels: " + dm.widthPixels + "x" + dm.heightPixels + "|Rotation:" + rotation);

            // Corrects for devices whose natural orientation is landscape: rotation 0 with a
            // 1280x800 display is bumped to 1, which then maps to 0 degrees and landscape.
            // Rotation 3 bumped to 4 wraps back to 0.
            if ((rotation == android.view.Surface.ROTATION_0 || rotation == android.view.Surface.ROTATION_180)
                    && dm.widthPixels > dm.heightPixels) {
                rotation++;
            } else if ((rotation == android.view.Surface.ROTATION_90 || rotation == android.view.Surface.ROTATION_270)
                    && dm.widthPixels < dm.heightPixels) {
                rotation++;
            }
            if (rotation > 3) {
                rotation = 0;
            }
            int degree = 0;
            switch (rotation) {
                case android.view.Surface.ROTATION_0:
                    degree = 90;
                    mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case android.view.Surface.ROTATION_90:
                    degree = 0;
                    // From API 9 the sensor and reverse orientation constants exist, so they are
                    // only recorded; older versions fall back to a fixed orientation and also lock
                    // the activity to it.
                    if (Build.VERSION.SDK_INT > 8) {
                        mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    } else {
                        mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
                case android.view.Surface.ROTATION_180:
                    degree = 270;
                    if (Build.VERSION.SDK_INT > 8) {
                        mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    } else {
                        mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                case android.view.Surface.ROTATION_270:
                    degree = 180;
                    if (Build.VERSION.SDK_INT > 8) {
                        mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    } else {
                        mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
            }

            try {
                // The size message is posted before the orientation change, so the UI can resize
                // the surface even if setDisplayOrientation throws.
                refreshImagePreviewSize();
                mCamera.setDisplayOrientation(degree);
            } catch (RuntimeException e) {
                ToastUtils.showLongToast(mActivity, "Failed setting preview orientation.");
            }
            LogUtils.d(TAG, "previewSize.width : " + mPreviewSize.width + "x" + mPreviewSize.height);
            // Applied to the parameters read in startCamera; setParameters further down pushes
            // them to the camera in one call.
            mCameraParameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            // NV21 is the layout decodeYUV and YuvImage expect in saveImage.
            mCameraParameters.setPreviewFormat(ImageFormat.NV21);
            // Focus Mode
            if (mCameraParameters.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_AUTO)) {
                mCameraParameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
            } else {
                LogUtils.d(TAG, "Focus mode auto not supported : " + Arrays.toString(mCameraParameters.getSupportedFocusModes().toArray()));
            }
            // Set camera parameters
            mCamera.setParameters(mCameraParameters);
            // Start preview
            startCameraPreview(mSurfaceHolder);
            // Set only after the preview starts, so startCamera and startAutoFocus treat the
            // camera as usable from here on.
            mIsCameraConfigure = true;
        }
    }

    /**
     * Called by the camera when a focus cycle ends, or by startAutoFocus when autoFocus throws;
     * the frame is saved whether or not focus succeeded.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Log.d(TAG, "onAutoFocus(success:" + success + ")");
        // Reset current auto focus flag
        mIsInAutoFocus = false;
        if (mSnapShot == null) {
            ToastUtils.showLongToast(mActivity, "Image data not found");
            LogUtils.d(TAG, "Image data not found");
        } else if (mCameraParameters == null) {
            ToastUtils.showLongToast(mActivity, "Image parameter not found");
            LogUtils.d(TAG, "Image parameter not found");
        } else {
            // Taking the final pic
            synchronized (camera) {
                try {
                    saveImage(true);
                    try {
                        camera.cancelAutoFocus();
                    } catch (RuntimeException e) {
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, e.toString());
                    // After a write failure the focus cycle is cancelled only while the camera is
                    // still configured, because stopCamera may already have released it.
                    if (mIsCameraConfigure) {
                        try {
                            camera.cancelAutoFocus();
                        } catch (RuntimeException e2) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps a reference to the newest NV21 frame; each capture converts whichever frame arrived
     * last.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        mSnapShot = data;
    }

    /**
     * Broadcasts a scan request for the new JPEG so media indexes pick it up.
     */
    private void addFileToMediaScanner(File f) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        mActivity.sendBroadcast(mediaScanIntent);
    }

    /**
     * With yuv true, converts the last preview frame to JPEG either through decodeYUV and a Bitmap
     * or through YuvImage, then sends what 1 with the path and count, or what 2 if compression
     * returned false. Runtime errors and OOM are only logged, a missing file sends what 2, and
     * other IOExceptions reach the caller.
     */
    private void saveImage(boolean yuv) throws IOException {
        LogUtils.d(TAG, "Calling saveImage(yuv:" + yuv + ")");
        int rotation = 0;
        boolean rotationSuccess = true;
        FileOutputStream os = null;
        File file = null;
        try {
            File dir = new File(mDirCachePath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            file = new File(dir.getAbsolutePath() + File.separator + "caihongphoto_" + SDF.format(new Date()) + ".jpg");
            os = new FileOutputStream(file);
            boolean compressed = false;
            // Orientation of the image
            int[] imageRotate = new int[2];
            // Rotation per camera index: entry 0 for camera 0, entry 1 for camera 1. Portrait
            // gives 90 for camera 0 and -90 for camera 1; reverse landscape gives 180 for both.
            if (mDefaultOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                imageRotate[0] = 90;
                imageRotate[1] = -90;
            }
            else if (mDefaultOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                imageRotate[0] = 0;
                imageRotate[1] = 0;
            }
            else if (mDefaultOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                imageRotate[0] = 180;
                imageRotate[1] = 180;
            } else if (mDefaultOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                imageRotate[0] = -90;
                imageRotate[1] = 90;
            }
            // Raw branch: the frame bytes are written as they are and a failure message is sent.
            if (!yuv) {
                // Simple writing
                os.write(mSnapShot);
                os.close();
                os = null;
                // Rotate if needed
                if (rotation != 0) {
                    rotationSuccess = rotateImageFile(file, rotation);
                }
                // View save pic
                String msg = file.getAbsolutePath() + " : " + mCameraParameters.getPictureSize().width + "x"
                        + mCameraParameters.getPictureSize().height;
                if (!rotationSuccess) {
                    msg += " (not enough memory to rotate image)";
                }
                ToastUtils.showLongToast(mActivity, msg);
                // Nothing was compressed on this path
                refreshCaptureImageFail();
                return;
            }
            // Using YUV converter
            // Set the image rotate degree
            rotation += imageRotate[mCameraId];
            if (rotation > 360) {
                rotation -= 360;
            }
            int realWidth = 0;
            int realHeight = 0;
            if (!mIsUserYuvImage) {
                LogUtils.d(TAG, "Using custom YUV decoder");

                Camera.Size previewSize = mCameraParameters.getPreviewSize();
                // One ARGB int per preview pixel, e.g. 640x480 gives 307200 ints; decodeYUV throws
                // if this or the frame is smaller than width*height.
                int[] rgb = new int[previewSize.width * previewSize.height];
                decodeYUV(rgb, mSnapShot, previewSize.width, previewSize.height);

                // Make bitmap image with processed rgb array
                Bitmap bmp = Bitmap.createBitmap(rgb, previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888);

                // Rotate
                if (rotation != 0) {
                    LogUtils.d(TAG, "rotating image : " + rotation);
                    Matrix mat = new Matrix();
                    // Rotating about the centre with a 90 degree matrix makes createBitmap return
                    // a bitmap with width and height swapped, e.g. 640x480 becomes 480x640.
                    mat.setRotate(rotation, (float) bmp.getWidth() / 2, (float) bmp.getHeight() / 2);
                    Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, previewSize.width, previewSize.height, mat, false);
                    // The unrotated bitmap is recycled as soon as the rotated copy exists, to keep
                    // only one full-frame bitmap alive before compression.
                    bmp.recycle();
                    bmp = rotated;
                }
                compressed = bmp.compress(CompressFormat.JPEG, 100, os);
                bmp.recycle();
                bmp = null;
            } else {
                // Using Android YUV converter
                Camera.Size previewSize = mCameraParameters.getPreviewSize();
                // YuvImage is given the camera's own preview format, which configCamera set to
                // NV21.
                YuvImage yuv_image = new YuvImage(mSnapShot, mCameraParameters.getPreviewFormat(), previewSize.width,
                        previewSize.height, null);

                compressed = yuv_image.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 100, os);
                realWidth = yuv_image.getWidth();
                realHeight = yuv_image.getHeight();
                // The stream is closed before rotateImageFile, which decodes the same file and
                // overwrites it.
                os.close();

                // Rotate if needed
                if (rotation != 0) {
                    rotationSuccess = rotateImageFile(file, rotation);
                }
                // View save pic
                String msg = file.getAbsolutePath() + " : " + realWidth + "x" + realHeight;
                if (!rotationSuccess) {
                    msg += " (not enough memory to rotate image)";
                }
            }
            // compressed reflects only the JPEG write; a failed rotation still counts as saved.
            if (compressed) {
                addFileToMediaScanner(file);
                mAllPicPaths.add(file.getAbsolutePath());
                refreshCaptureImage(file.getAbsolutePath(), mAllPicPaths.size());
            } else {
                refreshCaptureImageFail();
            }
        } catch (RuntimeException ex) {
            String error = "Failed saving image. Please try to change the image resolution in setting.\n" +
                    "Sending the report will help me solve the issue." +
                    "Send Report" +
                    "OK";
            LogUtils.e(TAG, error);
        } catch (OutOfMemoryError ex) {
            LogUtils.e(TAG, "OOM ---> " + ex.toString());
        } catch (FileNotFoundException fnfe) {
            refreshCaptureImageFail();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Decodes the JPEG, rotates it with a filtered Matrix and overwrites the same file; returns
     * true only when every step finished. On OOM it returns false after requesting a GC, and the
     * finally block recycles any bitmap still held.
     */
    private boolean rotateImageFile(final File file, final int Rotation) throws FileNotFoundException {
        boolean photoRotated = false;
        Bitmap ob = null;
        Bitmap rb = null;
        FileOutputStream os = null;

        LogUtils.d(TAG, "rotateImageFile(rotation:" + Rotation + ")");
        try {
            // Android rotation
            ob = BitmapFactory.decodeFile(file.getAbsolutePath());
            Matrix mat = new Matrix();
            mat.postRotate(Rotation);
            rb = Bitmap.createBitmap(ob, 0, 0, ob.getWidth(), ob.getHeight(), mat, true);
            ob.recycle();
            ob = null;
            os = new FileOutputStream(file);
            rb.compress(CompressFormat.JPEG, 100, os);
            rb.recycle();
            rb = null;
            photoRotated = true;
        } catch (OutOfMemoryError oome) {
            LogUtils.e(TAG, oome.toString());
            System.gc();
        } finally {
            if (ob != null) {
                ob.recycle();
            }
            if (rb != null) {
                rb.recycle();
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
        return photoRotated;
    }

    /**
     * Converts width*height luma bytes followed by interleaved chroma pairs (one pair per 2x2
     * pixel block) into opaque int pixels in out, using shift sums in place of multiplications.
     * With Y 100 and both chroma terms 0, every channel is 100 and the pixel is 0xff646464.
     */
    public static void decodeYUV(int[] out, byte[] fg, int width, int height) throws NullPointerException,
            IllegalArgumentException {
        int sz = width * height;
        int i, j;
        // Y , Cb and Cr
        int Y, Cr = 0, Cb = 0;
        int R, G, B;
        // YUV420
        // A buffer was not passed in
        if (out == null) {
            throw new NullPointerException("buffer out is null");
        }
        // The buffer is insufficient
        if (out.length < sz) {
            throw new IllegalArgumentException("buffer out size " + out.length + " < minimum " + sz);
        }
        // Invalid source buffer
        if (fg == null) {
            throw new NullPointerException("buffer 'fg' is null");
        }
        // Invalid source buffer size
        if (fg.length < sz) {
            throw new IllegalArgumentException("buffer fg size " + fg.length + " < minimum " + sz);
        }
        // Main loop of decoding
        for (j = 0; j < height; j++) {
            // pixPtr walks the row in both arrays: it reads luma at fg[pixPtr] and writes the
            // pixel at out[pixPtr].
            int pixPtr = j * width;
            final int jDiv2 = j >> 1;
            for (i = 0; i < width; i++) {
                Y = fg[pixPtr];
                // Java bytes are signed, so stored values above 127 read as negative and are
                // lifted here.
                if (Y < 0) {
                    Y += 255;
                }
                // Chroma is read only on even columns; the odd column after it reuses the same
                // pair. For 640x480 at row 3, column 5, the pair read at column 4 sits at 307200 +
                // 1*640 + 2*2 = 307844.
                if ((i & 0x1) != 1) {
                    final int cOff = sz + jDiv2 * width + (i >> 1) * 2;
                    // The first byte of each pair is used as Cb and the second as Cr, each shifted
                    // towards a signed range around 0.
                    Cb = fg[cOff];
                    if (Cb < 0) {
                        Cb += 127;
                    } else {
                        Cb -= 128;
                    }
                    Cr = fg[cOff + 1];
                    if (Cr < 0) {
                        Cr += 127;
                    } else {
                        Cr -= 128;
                    }
                }
                // Calculate RGB values
                R = Y + Cr + (Cr >> 2) + (Cr >> 3) + (Cr >> 5);
                if (R < 0) {
                    R = 0;
                } else if (R > 255) {
                    R = 255;
                }

                G = Y - (Cb >> 2) + (Cb >> 4) + (Cb >> 5) - (Cr >> 1) + (Cr >> 3) + (Cr >> 4) + (Cr >> 5);
                if (G < 0) {
                    G = 0;
                } else if (G > 255) {
                    G = 255;
                }

                B = Y + Cb + (Cb >> 1) + (Cb >> 2) + (Cb >> 6);
                if (B < 0) {
                    B = 0;
                } else if (B > 255) {
                    B = 255;
                }
                // RGB pixels
                out[pixPtr++] = 0xff000000 + (B << 16) + (G << 8) + R;
            }
        }

    }
	
	
	/**
	 * Silences the ringer while the camera UI is shown, keeping the previous mode for uiPause,
	 * then opens the camera.
	 */
	public void uiResume(SurfaceView svPreview) {
        mIsUIDisplayed = true;
        // Disable sound
        mRingerMode = CameraUtility.getSound(mActivity);
        CameraUtility.setSound(mActivity, AudioManager.RINGER_MODE_SILENT);
        // Camera configuration
        startCamera(svPreview);
	}

    /**
     * Restores the saved ringer mode and releases the camera, but only after a uiResume.
     */
    public void uiPause(SurfaceView svPreview) {
        if (mIsUIDisplayed) {
            mIsUIDisplayed = false;
            // Set to original ring mode
            CameraUtility.setSound(mActivity, mRingerMode);
            // Stop camera
            stopCamera();
        }
    }

    /**
     * Takes the device rotation the caller reads from the accelerometer (0, 90, 180 or 270
     * degrees clockwise) as the orientation that saved pictures are turned to.
     */
    public void setDefautOrientation(int degree) {
        // For example, 90 records reverse landscape, which saveImage turns into a 180 degree
        // rotation; any value other than 90, 180 or 270 counts as portrait.
        if (degree == 90) {
            mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (degree == 180) {
            mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else if (degree == 270) {
            mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Saves the current frame at once, with no focus cycle, under the same null checks as
     * onAutoFocus.
     */
    public void startImageCapture() {
        LogUtils.d(TAG, "startImageCapture()");
        if (mSnapShot == null) {
            ToastUtils.showLongToast(mActivity, "Image data not found");
            LogUtils.d(TAG, "Image data not found");
        } else if (mCameraParameters == null) {
            ToastUtils.showLongToast(mActivity, "Image parameter not found");
            LogUtils.d(TAG, "Image parameter not found");
        } else {
            // Shares the camera lock with onAutoFocus so two saves of the same frame cannot
            // overlap.
            synchronized (mCamera) {
                try {
                    saveImage(true);
                } catch (IOException e) {
                    LogUtils.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Requests one focus cycle whose callback saves the frame; repeated calls are ignored while a
     * cycle is in flight. If autoFocus throws, onAutoFocus is called directly, which clears the
     * in-flight flag and still saves.
     */
    private void startAutoFocus() {
        LogUtils.d(TAG, "startAutoFocus()");
        if (mIsCameraConfigure) {
            mLastStartAutofocus = System.currentTimeMillis();
            try {
                LogUtils.d(TAG, "current autofocus mode: " + mCameraParameters.getFocusMode());
                // Do not do autofocus if it's still not finished
                if (!mIsInAutoFocus) {
                    mIsInAutoFocus = true;
                    mCamera.autoFocus(this);
                } else {
                    LogUtils.d(TAG, "skipping autofocus, still in middle of autofocus");
                }
            } catch (RuntimeException re) {
                LogUtils.d(TAG, re.toString());
                onAutoFocus(true, mCamera);
            }
        } else {
            LogUtils.d(TAG, "Camera is not configured, cannot startAutoFocus");
        }
    }

    /**
     * Derives the preview view's height from a width using the preview aspect ratio, inverted in
     * portrait since the sensor size is landscape. For 1920x1080 in portrait, width 1080 gives
     * 1080 / 0.5625 = 1920; in landscape, width 1920 gives 1080. With no preview size the height
     * equals the width.
     */
    private int calculatePreviewHeight(int width) {
        if (mPreviewSize == null) {
            LogUtils.d(TAG, "calculatePreviewHeight(width:" + width + "):" + width);
            return width;
        }
        float screenRatio = (float) mPreviewSize.height / mPreviewSize.width;
        if (mDefaultOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || mDefaultOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            screenRatio = 1f / screenRatio;
        }
        int height = (int) (width * screenRatio);
        LogUtils.d(TAG, "calculatePreviewHeight(width:" + width + "):" + height);
        return height;
    }
	
    /**
     * Sends what 0 with the screen width and derived height; the height is raised to at least 1 so
     * the UI never receives a zero or negative size.
     */
    private void refreshImagePreviewSize() {
        Message message = new Message();
        message.what = 0;
        message.arg1 = AppContext.mScreenWidth;
        message.arg2 = calculatePreviewHeight(message.arg1);
        if (message.arg2 < 1) {
            message.arg2 = 1;
        }
        mHandler.sendMessage(message);
    }

    /**
     * Sends what 1 carrying the saved file path and the number of pictures saved so far.
     */
    private void refreshCaptureImage(String filepath, int count) {
        Message message = new Message();
        message.what = 1;
        message.obj = filepath;
        message.arg1 = count;
        mHandler.sendMessage(message);
    }

    /**
     * Sends what 2 with no payload to report a capture that produced no picture.
     */
    private void refreshCaptureImageFail() {
        Message message = new Message();
        message.what = 2;
        mHandler.sendMessage(message);
    }

	
	
}
