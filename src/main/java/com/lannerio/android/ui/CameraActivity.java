/*
 * Runs a camera screen that shows a live preview, takes photos through CameraControler and gathers
 * the saved file paths in mAllWantSendPhotosPath. These paths are then handed to SendAlbumActivity
 * or returned to the caller. CameraControler reports back through mHandler messages: resize the
 * preview, a capture succeeded with a path, or a capture failed. Surface callbacks and
 * onResume/onPause start and stop the preview, gated by mSurfaceExist. Accelerometer readings are
 * reduced to one of four angles that rotate the on-screen controls. While photos are pending,
 * back, cancel and video all go through a warning dialog whose OK deletes the captured files.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.ui.widget.MediaRecordGlSurfaceView;
import com.lannerio.android.ui.widget.RotateLayout;
import com.lannerio.android.utils.CameraControler;
import com.lannerio.android.utils.DialogFactory;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.SharePreferenceUtil;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, DialogFactory.WarningDialogListener, SensorEventListener {

    /**
     * Same value as the literal 200 used when launching LocalPhotosActivity and checked in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 200;
    /**
     * 要求更新surfaceview大小的通知
     */
    public static final int WHAT_SET_PREVIEW_IMAGE = 0;
    /**
     * 设置预览图片
     */
    public static final int WHAT_SET_CAPTURE_IAMGE = 1;
    /**
     * 拍摄失败
     */
    public static final int WHAT_SET_CAPTURE_IAMGE_FAIL = 2;

    private static final String TAG = CameraActivity.class.getSimpleName();

    /**
     * 取消拍摄
     */
    private Button mCancelBtn;

    /**
     * Free-space threshold that picks the failure toast; a 1080x1920 screen gives 2,073,600 bytes.
     */
    private int mLeftSmallestBytes;

    /**
     * 进入本地图库地方
     */

    private ImageView mLocalAlbumBtn;

    /**
     * 显示实时预览
     */
    private MediaRecordGlSurfaceView mSurfaceView;
    /**
     * Replaced by the holder passed to surfaceCreated, and reused by onResume to restart the
     * preview.
     */
    private SurfaceHolder mSurfaceHolder;

    /**
     * 拍摄照片缩略图
     */
    private ImageView mCameraPictureView;

    /**
     * 保存按钮
     */
    private Button mSaveBtn;

    /**
     * 剩余照片
     */
    private TextView mLeftPictureView;

    /**
     * Overlay flashed during a capture; the fade animation's end listener hides it again.
     */
    private View mCover;

    /**
     * 控制类
     */
    private CameraControler mCameraControler;

    /**
     * 拍摄
     */
    private Button mCaptureBtn;

    /**
     * 视频按钮
     */
    private ImageButton mVideoBtn;

    /**
     * Created in initData and given to CameraControler, which posts its results here.
     */
    private Handler mHandler;

    /**
     * Paths the user intends to send. Duplicates are skipped when adding, but onActivityResult and
     * onNewIntent replace the whole list.
     */
    private ArrayList<String> mAllWantSendPhotosPath = null;

    /**
     * 声音
     */
    private SoundPool mSoundPool;
    private int soundId;

    private RelativeLayout mAllPanel;

    /**
     * When equal to "SendNoticeActivity", switches to send-notice mode: lower limits, results
     * returned to the caller, video hidden.
     */
    private String cameraTag;

    /**
     * Photo cap in send-notice mode; stays 0 if the extra is absent.
     */
    private int availableCount;

    private Dialog mQuitCameraDialog = null;

    /**
     * Fades the cover from 0.8 to fully transparent, giving a shutter flash.
     */
    Animation animation = new AlphaAnimation(0.8f, 0.0f);

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume only restarts the preview
     * on a live surface.
     */
    boolean mSurfaceExist = false;

    /**
     * Set by the video button before the warning dialog, so that dialog's OK opens the recorder
     * instead of just finishing.
     */
    private boolean mIsGoToVideoRecorder;

    private SensorManager mSensorManger;

    /**
     * Each RotateLayout wraps one control and is turned by rotateViews to match the device
     * orientation.
     */
    private RotateLayout mRotateCaptre;

    private RotateLayout mRotateVideo;

    private RotateLayout mRotateCount;

    private RotateLayout mRotateSave;

    private RotateLayout mRotateCancel;

    private RotateLayout mRotateAlbum;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_layout;
    }

    @Override
    protected void findViewById() {
        mCaptureBtn = (Button) findViewById(R.id.capture);
        mCaptureBtn.setOnClickListener(this);
        mSurfaceView = (MediaRecordGlSurfaceView) findViewById(R.id.surfaceview);
        mLocalAlbumBtn = (ImageView) findViewById(R.id.camera_goto_localalbum);

        mLocalAlbumBtn.setOnClickListener(this);
        mSurfaceView.setDrawingCacheQuality(100);
        mSurfaceView.setDrawingCacheEnabled(true);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Older Android versions require push-buffer surfaces for camera preview; newer ones set
        // the type automatically.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        mCameraPictureView = (ImageView) findViewById(R.id.camera_picture);
        mSaveBtn = (Button) findViewById(R.id.camera_save);
        mCancelBtn = (Button) findViewById(R.id.camera_cancel);
        mLeftPictureView = (TextView) findViewById(R.id.camera_leftpiccount);

        mSaveBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mCameraPictureView.setOnClickListener(this);

        mAllPanel = (RelativeLayout) findViewById(R.id.all_panel);
        mCover = findViewById(R.id.cover);
        mVideoBtn = (ImageButton) findViewById(R.id.video_button);
        mVideoBtn.setOnClickListener(this);
        mRotateCaptre = (RotateLayout) findViewById(R.id.rotate_capture);
        mRotateVideo = (RotateLayout) findViewById(R.id.rotate_video);
        mRotateCount = (RotateLayout) findViewById(R.id.rotate_count);
        mRotateSave = (RotateLayout) findViewById(R.id.rotate_save);
        mRotateCancel = (RotateLayout) findViewById(R.id.rotate_cancel);
        mRotateAlbum = (RotateLayout) findViewById(R.id.rotate_album);
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Must exist before setCaptureImageAndLeftCount below, which reads its size.
        mAllWantSendPhotosPath = new ArrayList<String>();
        mSensorManger = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Screen width times height, used as a byte count for the storage check in the failure
        // case.
        mLeftSmallestBytes = AppContext.mScreenWidth * AppContext.mScreenHeight;

        /**
         * 声音
         */
        AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Sets the music stream to half its maximum, using integer division (a maximum of 15 gives
        // 7); flag 0 shows no volume UI.
        int volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        // One stream at a time is enough because only the shutter sound is played.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundId = mSoundPool.load(mCurrentActivity, R.raw.camera_sound, 1);
        Intent intent = getIntent();
        if (intent != null) {
            // getExtras() may be null; the exception is swallowed, leaving cameraTag null and
            // availableCount 0.
            try {
                cameraTag = intent.getExtras().getString("camera_tag");
                availableCount = intent.getExtras().getInt("available_count");
            } catch (Exception e) {
            }
        }

        // Initial label with count 0 and no thumbnail. In send-notice mode the size check inside
        // stops an immediate return even when availableCount is 0.
        setCaptureImageAndLeftCount(null, 0);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Shared by back, cancel and video: its OK runs onWarningDialogOK and its cancel runs
        // onWarningDialogCancel.
        mQuitCameraDialog = DialogFactory.createWarningDialog(mCurrentActivity, 0, R.string.common_alert, R.string.camera_alertdialg_warning,
                R.string.common_notsave, R.string.common_gooncapture, 0, 0, this, true);
        // Created without a Looper argument, so it binds to the looper of the thread running
        // initData.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case WHAT_SET_PREVIEW_IMAGE:
                        setPreviewImage(msg.arg1, msg.arg2);
                        break;
                    case WHAT_SET_CAPTURE_IAMGE:
                        // 已经拍摄照片，激活拍摄
                        if (!mAllWantSendPhotosPath.contains((String) msg.obj)) {
                            mAllWantSendPhotosPath.add((String) msg.obj);
                        }
                        int count = mAllWantSendPhotosPath.size();
                        setCaptureImageAndLeftCount((String) msg.obj, count);
                        break;
                    case WHAT_SET_CAPTURE_IAMGE_FAIL:
                        mCaptureBtn.setEnabled(true);
                        // Enough free space means the failure was not due to storage, so the
                        // generic bitmap error is shown; otherwise storage is reported full.
                        if (UIUtils.getAvailableSpaceInBytes() > mLeftSmallestBytes) {
                            ToastUtils.showLongToast(mCurrentActivity, R.string.camera_bitmapcreatefail);
                        } else {
                            ToastUtils.showLongToast(mCurrentActivity, R.string.camera_sdcardfull);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        mCameraControler = new CameraControler(mHandler, mCurrentActivity);
        // 设定动画执行时间
        animation.setDuration(60);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // 开始
                mSoundPool.play(soundId, 1, 1, 0, 0, 1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // doing nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 结束
                mCover.setVisibility(View.GONE);
            }
        });
        // In send-notice mode the usage tips appear only on first open, because the preference
        // flag is then written false; video is hidden here.
        if (null != cameraTag && cameraTag.equals("SendNoticeActivity")) {
            // 针对发布通知 才显示使用方法
            SharePreferenceUtil mSpUtils = new SharePreferenceUtil(mCurrentActivity, "homeworkarticle");
            boolean tag = mSpUtils.getBooleanValue("sd_camera_first_open", true);
            if (tag) {
                showCameraSkillTips();
                mSpUtils.writeBooleanValue("sd_camera_first_open", !tag);
            }
            mVideoBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // These broadcasts either close this screen or reset the pending list.
        filter.addAction("album_save");
        filter.addAction("send_album_delete_all_photo");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int resultCode, Bundle data) {
        super.onReceive(action, resultCode, data);

        if (action.equalsIgnoreCase("album_save")) {
            finish();
        } else if (action.equalsIgnoreCase("send_album_delete_all_photo")) {
            // Clears both the controller's paths and the pending list, then resets the label to 0;
            // the save button's enabled state is left unchanged.
            if (null != mAllWantSendPhotosPath) {
                if (null != mCameraControler.mAllPicPaths) {
                    mCameraControler.mAllPicPaths.clear();
                }
                mAllWantSendPhotosPath.clear();
                setCaptureImageAndLeftCount(null, mAllWantSendPhotosPath.size());
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Configuration must precede startCameraPreview, which uses the same holder.
        mSurfaceExist = true;
        mSurfaceHolder = holder;
        // 配置相机
        mCameraControler.configCamera(mSurfaceHolder);
        // 开始预览
        mCameraControler.startCameraPreview(mSurfaceHolder);
        mSurfaceView.onResume();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.e(TAG, "surfaceDestroyed");
        // Prevents onResume from reconfiguring the camera against a destroyed surface.
        mSurfaceExist = false;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.capture) {
            // At 30 or more pending photos, pressing capture opens SendAlbumActivity instead of
            // taking another picture.
            if (mAllWantSendPhotosPath.size() >= 30) {
                Intent intent = new Intent(CameraActivity.this, SendAlbumActivity.class);
                intent.putExtra("allpics", mAllWantSendPhotosPath);
                UIUtils.startActivityWrapper(mCurrentActivity, intent);
            } else {
                mCover.setVisibility(View.VISIBLE);
                mCover.startAnimation(animation);
                mCameraControler.startImageCapture();
                // Stays disabled until the handler re-enables it, on success via
                // setCaptureImageAndLeftCount or on failure.
                mCaptureBtn.setEnabled(false);
            }
        } else if (i == R.id.video_button) {
            mIsGoToVideoRecorder = true;
            if (mAllWantSendPhotosPath != null && mAllWantSendPhotosPath.size() > 0) {
                if (!mQuitCameraDialog.isShowing()) {
                    mQuitCameraDialog.show();
                }
            } else {
                Intent intent = new Intent(CameraActivity.this, MediaRecorderActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (i == R.id.camera_cancel) {
            if (mAllWantSendPhotosPath != null && mAllWantSendPhotosPath.size() > 0) {
                if (!mQuitCameraDialog.isShowing()) {
                    mQuitCameraDialog.show();
                }
            } else {
                finish();
            }
        } else if (i == R.id.camera_save) {
            // Save does nothing while no photos are pending.
            if (mAllWantSendPhotosPath.size() > 0) {
                if (null != cameraTag && "SendNoticeActivity".equalsIgnoreCase(cameraTag)) {
                    backToSendNoticeActivity();
                } else {
                    Intent intent = new Intent(CameraActivity.this, SendAlbumActivity.class);
                    intent.putExtra("allpics", mAllWantSendPhotosPath);
                    UIUtils.startActivityWrapper(mCurrentActivity, intent);
                }
            }
        } else if (i == R.id.camera_picture) {
        } else if (i == R.id.camera_goto_localalbum) {
            /**
             * 进入相册
             */
            addPaths(mCameraControler.mAllPicPaths);

            if (null != cameraTag && "SendNoticeActivity".equalsIgnoreCase(cameraTag)) {
                // Send-notice mode refuses at more than 4 pending photos (5 shows the toast);
                // otherwise the limit is more than 30.
                if (mAllWantSendPhotosPath.size() > 4) {
                    ToastUtils.showShortToast(mCurrentActivity, R.string.tips_over_maxcount);
                } else {
                    Intent intent = new Intent(CameraActivity.this, LocalPhotosActivity.class);
                    intent.putStringArrayListExtra("camera_already_has_photo", mAllWantSendPhotosPath);
                    intent.putExtra("camera_tag", "SendNoticeActivity");
                    startActivityForResult(intent, 200);
                }

            } else {
                if (mAllWantSendPhotosPath.size() > 30) {
                    ToastUtils.showShortToast(mCurrentActivity, R.string.tips_over_maxcount);
                } else {
                    Intent intent = new Intent(CameraActivity.this, LocalPhotosActivity.class);
                    intent.putStringArrayListExtra("camera_already_has_photo", mAllWantSendPhotosPath);
                    startActivityForResult(intent, 200);
                }

            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");
        // If the surface survived the pause, the preview is restarted here; if it was recreated,
        // surfaceCreated does this instead.
        mCameraControler.uiResume(mSurfaceView);
        if (mSurfaceExist) {
            // surface还存在，直接开始预览
            mCameraControler.configCamera(mSurfaceHolder);
            mCameraControler.startCameraPreview(mSurfaceHolder);
            mSurfaceView.onResume();
        }

        // Paired with unregisterListener in onPause, so orientation updates arrive only while the
        // screen is in the foreground.
        mSensorManger.registerListener(this, mSensorManger.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause");
        mCameraControler.uiPause(mSurfaceView);
        mSensorManger.unregisterListener(this);
    }

    /**
     * 设置预览大小
     * 
     * @param Width
     * @param Height
     */
    private void setPreviewImage(int Width, int Height) {
        LogUtils.d(TAG, "setPreviewImage(width:" + Width + ",height:" + Height + ")");
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        params.width = Width;
        params.height = Height;
        mSurfaceView.setLayoutParams(params);
        mSurfaceView.invalidate();
    }

    /**
     * Enables save only when count is above 0 and never disables it, always re-enables capture,
     * and updates the label. At the limit it leaves the screen: with availableCount 3, the third
     * photo returns all paths to the caller.
     */
    private void setCaptureImageAndLeftCount(String filepath, int count) {
        if (count > 0) {
            mSaveBtn.setEnabled(true);
        }
        mCaptureBtn.setEnabled(true);
        if (filepath != null) {
            // 设定显示缩略图
            AppContext.getInstance().mImageFetcher.loadImage(filepath, mCameraPictureView, null, true);
        }
        if (null != cameraTag && "SendNoticeActivity".equalsIgnoreCase(cameraTag)) {
            mLeftPictureView.setText(this.getString(R.string.camera_leftcount_sendnotice, count, availableCount));

            if (count >= availableCount && mAllWantSendPhotosPath.size() > 0) {
                backToSendNoticeActivity();
            }
        } else {
            mLeftPictureView.setText(this.getString(R.string.camera_leftcount, count));
            // Outside send-notice mode, reaching 30 photos opens SendAlbumActivity automatically.
            if (count >= 30) {
                Intent intent = new Intent(CameraActivity.this, SendAlbumActivity.class);
                intent.putExtra("allpics", mAllWantSendPhotosPath);
                UIUtils.startActivityWrapper(mCurrentActivity, intent);
            }
        }
    }

    @Override
    public void onWarningDialogOK(int dialogid) {
        // 不保存，需要删除
        mAllWantSendPhotosPath.clear();
        // Deletion runs on its own thread so file I/O stays off the UI thread; finish does not
        // wait for it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                deleteFile(mCameraControler.mAllPicPaths);
            }
        }).start();
        if (mIsGoToVideoRecorder) {
            /**
             * 跳转到录像页
             */

            Intent intent = new Intent(CameraActivity.this, MediaRecorderActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onWarningDialogCancel(int dialogid) {
        // Resets the flag so a later OK reached from back or cancel only finishes.
        mIsGoToVideoRecorder = false;
    }

    @Override
    public void onWarningDialogMiddle(int dialogid) {
    }

    @Override
    public void onBackPressed() {
        if (mAllWantSendPhotosPath != null && mAllWantSendPhotosPath.size() > 0) {
            if (!mQuitCameraDialog.isShowing()) {
                mQuitCameraDialog.show();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 删除List的文件
     * 
     * @param allfilepaths
     */
    private void deleteFile(List<String> allfilepaths) {
        synchronized (allfilepaths) {
            if (allfilepaths != null && allfilepaths.size() > 0) {
                for (String string : allfilepaths) {
                    File file = new File(string);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Returns the pending paths under "sendnotice_insert_pics" with RESULT_OK to the activity that
     * started this one.
     */
    private void backToSendNoticeActivity() {
        Intent intent = new Intent();
        intent.putExtra("sendnotice_insert_pics", mAllWantSendPhotosPath);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == RESULT_OK) {
            ArrayList<String> datas = data.getStringArrayListExtra("allpics");
            mAllWantSendPhotosPath = datas;
            setCaptureImageAndLeftCount(null, mAllWantSendPhotosPath.size());
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Resumes the controller and registers the sensor in the background, then restarts the preview
     * on the UI thread in onPostExecute if the surface still exists.
     */
    class InitCameraTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            mCameraControler.uiResume(mSurfaceView);
            mSensorManger.registerListener(CameraActivity.this, mSensorManger.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mSurfaceExist) {
                // surface还存在，直接开始预览
                mCameraControler.configCamera(mSurfaceHolder);
                mCameraControler.startCameraPreview(mSurfaceHolder);
                mSurfaceView.onResume();
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        float ax=values[0];
        float ay=values[1];
        float az=values[2];
        // Gravity near 9.8 on z means the device lies nearly flat, so no tilt direction is
        // meaningful and the last rotation is kept.
        if(az>9.7){
            return; //farward to ground
        }

        // If ax and ay are both 0, the division gives NaN, the clamps do not catch it, and the int
        // cast later turns NaN into 0 degrees.
        double norm_Of_g = Math.sqrt(ax * ax + ay * ay);
        // Normalize the accelerometer vector
        double cosx_angle =  ay / norm_Of_g;
        // Float rounding can push the ratio slightly past ±1, where acos would return NaN.
        if (cosx_angle > 1){
            cosx_angle =1;
        }else if(cosx_angle < -1){
            cosx_angle = -1;
        }
        double angle = Math.acos(cosx_angle);
        // acos only covers 0 to π; mirroring for negative ax extends the range to a full turn.
        if(ax < 0)
            angle = 2 * Math.PI - angle;//[0,2PI]

        int rotationInDegrees = 0;

        // getRotation returns 0 to 3 quarter turns. Subtracting them can make the angle negative,
        // and negative values land in the final branch of getUsableDegrees, giving 0.
        double uIrotation = (Math.PI/2) * getWindowManager().getDefaultDisplay().getRotation();
        angle-=uIrotation;

        rotationInDegrees = getUsableDegrees(angle);
        rotateViews(rotationInDegrees);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Truncates radians to whole degrees, then buckets them into 90° sectors with the sides
     * swapped: 45–134 gives 270, 135–224 gives 180, 225–314 gives 90, and everything else,
     * including 44.9 (cast to 44) and negatives, gives 0.
     */
    public int getUsableDegrees(double angle){

        int degrees = (int) (180.0 * angle / Math.PI);
        Log.d("Tg_Tes", "" + degrees);

        if (degrees >= 45 && degrees < 135) {
            degrees = 270;
        } else if (degrees >= 135 && degrees < 225) {
            degrees = 180;
        } else if (degrees >= 225 && degrees < 315) {
            degrees = 90;
        } else{
            degrees = 0;
        }
        
        return degrees;
    }

    /**
     * Passes the same degree to the controller and to all six control wrappers; only the capture
     * wrapper gets false as its second argument.
     */
    public void rotateViews(int degree){
        mCameraControler.setDefautOrientation(degree);
        mRotateCaptre.setOrientation(degree,false);
        mRotateVideo.setOrientation(degree, true);
        mRotateCount.setOrientation(degree, true);
        mRotateCancel.setOrientation(degree, true);
        mRotateSave.setOrientation(degree, true);
        mRotateAlbum.setOrientation(degree, true);
        return;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        Album mAlbum = (Album) bundle.get("album");
        if (mAlbum.data == null || mAlbum.data.size() <= 0) {
            return;
        }
        ArrayList<String> picPaths = new ArrayList<String>();
        for (Media media : mAlbum.data) {
            picPaths.add(media.getLocalpath());
        }
        mAllWantSendPhotosPath = picPaths;
        mLeftPictureView.setText(this.getString(R.string.camera_leftcount, mAllWantSendPhotosPath.size()));

    }

    /**
     * The positive button has an empty listener; AlertDialog buttons dismiss the dialog by
     * default, so tapping it just closes the tips.
     */
    private void showCameraSkillTips() {
        AlertDialog mAlertDialog = new AlertDialog.Builder(mCurrentActivity).create();
        mAlertDialog.setTitle(R.string.dialog_title_tips);
        mAlertDialog.setMessage(this.getString(R.string.tips_camera_skill));
        mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mCurrentActivity.getString(R.string.btn_dialog_sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mAlertDialog.show();
    }

    /**
     * Appends paths in order and skips any already pending, so repeated visits to the album do not
     * duplicate entries.
     */
    private void addPaths(List<String> paths) {
        for (String path : paths) {
            if (!mAllWantSendPhotosPath.contains(path)) {
                mAllWantSendPhotosPath.add(path);
            }
        }
    }
}
