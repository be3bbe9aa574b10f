/*
 * Records up to 60 seconds of 480x480 video with microphone audio into an MP4. It does this by
 * feeding cropped camera preview frames and PCM samples to an FFmpegFrameRecorder, and it records
 * only while the record button is held. onCreate sizes the layout and builds the recorder. Each
 * onResume opens the camera if the surface exists and uses InitTask to start the recorder and a
 * fresh audio thread; onPause stops both and releases the camera. onPreviewFrame stamps each frame
 * with the accumulated held time and posts the remaining time to mRefershHanlder. Saving stops the
 * recorder on a background task, then passes the video and a first-frame PNG thumbnail to
 * SendAlbumActivity.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.localvideo.LocalVideoListViewActivity;
import com.lannerio.android.ui.widget.MediaRecordGlSurfaceView;
import com.lannerio.android.utils.CameraControler;
import com.lannerio.android.utils.DialogFactory;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ImageUtils;
import com.lannerio.android.utils.LogUtils;
import com.googlecode.javacv.FFmpegFrameGrabber;
import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("deprecation")
public class MediaRecorderActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, SurfaceHolder.Callback,
        Camera.PreviewCallback, DialogFactory.WarningDialogListener {
    public static final String TAG = MediaRecorderActivity.class.getSimpleName();

    public static final String VIDEO_PATH = "video_path";
    /**
     * File suffix that initDir appends to a shared millisecond timestamp to build ffmpeg_link.
     */
    public static final String VIDEOFILE_NAME = ".mp4";
    public static final String VIDEOCAPTURE_NAME = ".png";

    /**
     * Spinner shown while SaveTask stops the recorder; the COMPRESS_DIALOG_SHOW and
     * COMPRESS_DIALOG_DISMISS messages also show and hide it.
     */
    protected ProgressDialog mProgressDialog;

    protected ProgressDialog mInitProgressDialog;

    private Button mCancelButton;

    private Button mSaveButton;

    private TextView mRecordLeftTimeView;
    // 视频预览控件
    private MediaRecordGlSurfaceView mSurfaceView;
    // 三个面板
    private RelativeLayout mLeftPanel,mCenterPanel,mRightPanel;

    /**
     * Created lazily by playVideo to loop ffmpeg_link on the preview surface; onPrepared starts
     * it.
     */
    public MediaPlayer mMediaPlayer;

    /**
     * Held from onResume to onPause so the screen stays bright while recording; null means it is
     * not held.
     */
    private PowerManager.WakeLock mWakeLock;

    // javacv处理函数
    private volatile FFmpegFrameRecorder mRecorder;

    private volatile FFmpegFrameGrabber mGrabber;

    // 主动开始按钮
    private Button mRecordButton;
    
    private ImageButton mLocalVideoButton;

    private String mDirCachePath;
    
    /**
     * PNG thumbnail path; it shares the timestamp of ffmpeg_link, so the two files differ only by
     * suffix.
     */
    private String mVideCapturePath;

    // javacv 保存视频路径
     private String ffmpeg_link = "";

    // video相关
    private static final int RECORD_TIME = 60000;
    
    /**
     * Compared in onClick against mTimestamp/1000, which is milliseconds, so a recording under
     * 5000 ms asks before saving.
     */
    private static final int RECORD_TIME_TIPS = 5000;
    
    /**
     * Milliseconds of recorded time after which displayLeftTime enables the Save button.
     */
    private static final int RECORD_TIME_CAN_STOP = 500;

    /**
     * The first recorded frame sets this to 1, so the thumbnail is grabbed once per init().
     */
    private long mFrameCount;
    
    /**
     * Wall-clock millis of the latest press; onPreviewFrame subtracts it to get the current
     * segment length. It is volatile because one code path writes it and another reads it.
     */
    volatile long mStartTime = 0L;
    
    /**
     * True only while the record button is held; it gates both onPreviewFrame and the audio loop,
     * and stopRecording clears it.
     */
    AtomicBoolean mRecording = new AtomicBoolean(false);

    /**
     * Lets startPreview and stopPreview act only on a real state change, so repeated calls do
     * nothing.
     */
    private boolean mIsPreviewOn = false;

    private int mSampleAudioRateInHz = 44100;

    /**
     * Output frame size for the recorder and the IplImage; onPreviewFrame crops the 640x480
     * preview to this square.
     */
    private int mImageWidth = 480;

    private int mImageHeight = 480;

    /**
     * Used both as the recorder frame rate and as the camera preview rate.
     */
    private int mFrameRate = 30;

    /**
     * startRecording replaces this with a new Thread each time, since a Java Thread can be started
     * only once.
     */
    private Thread mAudioThread;

    /**
     * Loop flag of the audio thread; it starts true, so onPause calls stopRecording even if
     * recording never started.
     */
    volatile boolean mRunAudioThread = true;

    private AudioRecordRunnable mAudioRecordRunnable;

    /**
     * Created, started and released inside AudioRecordRunnable.run on the audio thread.
     */
    private AudioRecord mAudioRecord;

    /**
     * Native image that receives each cropped frame before mRecorder.record; initRecorder
     * allocates it once.
     */
    private volatile opencv_core.IplImage yuvIplimage = null;

    // 是否已经保存
    private boolean mIsHaveSaved = false;

    private AlertDialog mTips;

    /**
     * Opened in startCamera; stopCamera sets it back to null.
     */
    private Camera mCamera;

    /**
     * Pixel margin on each side of the press-to-record hint; initSurfaceView sets the hint width
     * to w minus twice this value.
     */
    private int mTipviewLeftMargin = 50;

    private SurfaceHolder mHolder;

    /**
     * True between surfaceCreated and surfaceDestroyed; onResume opens the camera itself only when
     * the surface already exists.
     */
    private boolean mSurfaceExist = false;
    // 后退提示dialog
    public Dialog mQuitDialog;

    private RelativeLayout.LayoutParams mRecordTipParams;
    private TextView mRecordTipView;
    
    // 视频播放surfaceview，三个面板的布局参数
    private static RelativeLayout.LayoutParams mSurfaceViewParams,mLeftPanelParams,mRightPanelParams, mSurfaceCoverParams;

    /**
     * Press-and-hold control: ACTION_DOWN starts a segment, and ACTION_UP or ACTION_CANCEL folds
     * the segment length into mTotalRecordMills. Example: holding for 3 s and releasing gives a
     * total of 3,000,000; holding 2 s more gives frame timestamps up to 5,000,000 microseconds.
     */
    private View.OnTouchListener mOnVideoControllerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mRecordTipView.setVisibility(View.GONE);
                autoFocus();
                mRecording.set(true);
                mStartTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mRecordTipView.setVisibility(View.VISIBLE);
                // mTimeDur is in microseconds, so mTotalRecordMills is too, despite its name; the
                // value is whatever the last preview frame computed.
                mTotalRecordMills += mTimeDur;
                mRecording.set(false);
                break;
            }
            // Every event is consumed so that ACTION_UP keeps reaching this listener.
            return true;
        }
    };

    /**
     * arg1 carries the elapsed recording time in milliseconds.
     */
    public static final int REFRESH_LEFTTIME = 0x00;
    
    public static final int COMPRESS_DIALOG_SHOW = 0x01;
    
    public static final int COMPRESS_DIALOG_DISMISS = 0x02;
    
    // 拍照按钮
    private ImageButton mGoToCameraBtn;
    
    // 是否跳转相机
    private boolean mIsGoToCamera = false;
    
    /**
     * Built during construction on the UI thread, so displayLeftTime and the dialog calls run on
     * that thread's looper.
     */
    Handler mRefershHanlder = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            int what = msg.what;
            switch (what) {
            case REFRESH_LEFTTIME:
                displayLeftTime(msg.arg1);
                break;
            case COMPRESS_DIALOG_SHOW:
                showProgress();
                break;
            case COMPRESS_DIALOG_DISMISS:
                hideProgress();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mediarecorder_layout;
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must run before anything reads ffmpeg_link or mVideCapturePath.
        initDir();
        initProgressDialog();
		// This activity is the listener: onWarningDialogOK discards the files and leaves, and
		// onWarningDialogCancel only clears mIsGoToCamera.
		mQuitDialog = DialogFactory.createWarningDialog(mCurrentActivity, 0, R.string.common_alert,
				R.string.camera_alertdialg_warning, R.string.common_notsave, R.string.common_gooncapture, 0, 0,
				MediaRecorderActivity.this, true);
        LogUtils.d(TAG, "initData") ;
    }

    private void initDir() {
        // Both paths share one millisecond timestamp, for example <dir>/<millis>.mp4 and
        // <dir>/<millis>.png.
        mDirCachePath = ImageLoader.getDCIMPath(this);
        long currentTime = System.currentTimeMillis();
        ffmpeg_link = mDirCachePath + File.separator + currentTime + VIDEOFILE_NAME;
        mVideCapturePath = mDirCachePath + File.separator + currentTime + VIDEOCAPTURE_NAME;
        // The directory is created so the recorder can open ffmpeg_link inside it.
        File dir = new File(mDirCachePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("album_save");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        // initSurfaceView needs the views set in findViewById(), and initRecorder needs
        // ffmpeg_link from initDir(), so both must run after those.
        initSurfaceView();
        initRecorder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause releases the lock and nulls it, so every resume acquires it again.
        if (mWakeLock == null) {
            // 防止屏幕锁屏 频繁锁启
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }
        // When the surface does not exist yet, surfaceCreated opens the camera instead, so
        // Camera.open is not called twice.
        if (mSurfaceExist) {
            startCamera();
        }
        // Restarts the recorder and audio thread and resets the counters on each resume, because
        // onPause stopped them.
        new InitTask().execute();
        LogUtils.d(TAG, "onResume    mSurfaceExist = " + mSurfaceExist) ;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause") ;
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        // stopRecording joins the audio thread and stops the recorder before the camera is
        // released.
        if (mRunAudioThread) {
            stopRecording();
        }
        stopCamera();
        // Paired with mSurfaceView.onResume in InitTask.onPostExecute.
        mSurfaceView.onPause();
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int code, Bundle data) {
        super.onReceive(action, code, data);
        // Scans the video into the media library, then closes this screen.
        if (action.equalsIgnoreCase("album_save")) {
            // 将视频添加到相册
            ImageUtils.scanFile(mCurrentActivity, ffmpeg_link);
            finish();
        }
    }

    @Override
    protected void findViewById() {
    		mLocalVideoButton = (ImageButton) findViewById(R.id.localvideo_button);
        mRecordLeftTimeView = (TextView) findViewById(R.id.record_lefttime);

        mRecordButton = (Button) findViewById(R.id.record_button);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mSaveButton = (Button) findViewById(R.id.save_button);
        // Stays disabled until displayLeftTime sees at least RECORD_TIME_CAN_STOP ms.
        mSaveButton.setEnabled(false);
        // 注册立即保存监听器
        mLocalVideoButton.setOnClickListener(this);
        // A touch listener rather than a click listener, so holding records and lifting pauses.
        mRecordButton.setOnTouchListener(mOnVideoControllerTouchListener);
        mCancelButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        mSurfaceView = (MediaRecordGlSurfaceView) findViewById(R.id.record_preview);
        mSurfaceView.setDrawingCacheQuality(100);
        mSurfaceView.setDrawingCacheEnabled(true);
        mLeftPanel = (RelativeLayout) findViewById(R.id.left_panel);
        mCenterPanel = (RelativeLayout) findViewById(R.id.center_panel);
        mRightPanel = (RelativeLayout) findViewById(R.id.right_panel);
        mGoToCameraBtn = (ImageButton) findViewById(R.id.camera_button);
        mGoToCameraBtn.setOnClickListener(this);
        mRecordTipView = (TextView) findViewById(R.id.press_record_text);
    }

    /**
     * 播放录制的视频，点击预览区域暂停或继续
     */
    public void playVideo() {
        // Taps on the preview toggle pause and play, but only once a player exists.
        mSurfaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    } else {
                        mMediaPlayer.start();
                    }
                }
            }
        });
        // Create a new media player and set the listeners
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(ffmpeg_link);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Plays on the same surface that shows the camera preview.
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepareAsync();
        } else {
            mMediaPlayer.start();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtils.d(TAG, "onPrepared") ;
        mMediaPlayer = mp;
        mMediaPlayer.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.d(TAG, "onError" + "what = " + what + "extra = " + extra) ;
        // Returning false makes MediaPlayer call onCompletion after the error.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtils.d(TAG, "onCompletion") ;
    }

    protected void showProgress() {
        // Showing is skipped when the dialog is already up, so repeated requests do nothing.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void initProgressDialog() {
        // Each dialog is built once; its message is set again on every call.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.setMessage(getString(R.string.progressbar_message_preview_making));

        if (mInitProgressDialog == null) {
            mInitProgressDialog = new ProgressDialog(this);
            mInitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mInitProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mInitProgressDialog.setCanceledOnTouchOutside(false);
            mInitProgressDialog.setIndeterminate(true);
        }
        mInitProgressDialog.setMessage(getString(R.string.progressbar_deviceinit));
    }

    protected void hideProgress() {
        // The null check lets onStop call this even if initProgressDialog never ran.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideProgress();
        LogUtils.d(TAG, "onStop") ;
    }

    @Override
    protected void onDestroy() {
        try {
            // release frees the native resources held by the recorder.
            if (mRecorder != null) {
                mRecorder.release();
            }
        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
        }
        try {
			// Any RuntimeException from this call is ignored so that super.onDestroy still runs.
			mHolder.addCallback(null);
		} catch (RuntimeException e) {
		}
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy") ;
    }

    /**
     * 显示剩余时间
     * 
     * @param hasrecordtime 已录制的毫秒数
     */
    public void displayLeftTime(int hasrecordtime) {
        // The argument is in milliseconds; for example, 12500 gives (60000-12500)/1000 = 47, shown
        // as 47''. Integer division rounds down.
        String lefttime = (RECORD_TIME - hasrecordtime) / 1000 + "''";
        mRecordLeftTimeView.setText(lefttime);
        // Once enabled, the button stays enabled until init() disables it again.
        if (hasrecordtime >= RECORD_TIME_CAN_STOP) {
            mSaveButton.setEnabled(true);
        }
    }
    
    private void initSurfaceView() {
    		mSurfaceViewParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
    		int w = AppContext.mScreenWidth;
    		//采集分辨率640*480，所以宽高比率为4：3
    		mSurfaceViewParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
		// The preview is as tall as w and four thirds as wide; for example, w = 720 gives 720 by
		// 960.
		mSurfaceViewParams.height = w;
		mSurfaceViewParams.width = mSurfaceViewParams.height * 640 / 480;
		
		
		// 视频适配处理
		int panelwidth = (AppContext.mScreenHeight - AppContext.mScreenWidth) / 2;
		// Each side panel gets (mScreenHeight - mScreenWidth)/2, for example 280 px for 1280 and
		// 720, and the same height as the preview.
		mLeftPanelParams = (RelativeLayout.LayoutParams) mLeftPanel.getLayoutParams();
		mRightPanelParams = (RelativeLayout.LayoutParams) mRightPanel.getLayoutParams();
		mLeftPanelParams.height = w;
        mLeftPanelParams.width = panelwidth;
        mRightPanelParams.height = w;
        mRightPanelParams.width = panelwidth;
    		
        mRecordTipParams = (RelativeLayout.LayoutParams) mRecordTipView.getLayoutParams();
		// For example, w = 720 gives a hint 620 px wide starting 50 px in.
		mRecordTipParams.width = w - mTipviewLeftMargin * 2;
		mRecordTipParams.leftMargin = mTipviewLeftMargin;

		// This activity receives the surface callbacks that set mSurfaceExist and open the camera.
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		// Push-buffer type is what the old camera preview API needs on older platforms.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHolder.setFormat(PixelFormat.TRANSPARENT);
	}

	@Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Goes to the local video list without asking, even when something has been recorded.
        if (viewId == R.id.localvideo_button) {
        		Intent intent = new Intent(mCurrentActivity, LocalVideoListViewActivity.class);
            startActivity(intent);
            finish();
        } else if (viewId == R.id.save_button) {
            // Recordings under 5 s show a prompt first; longer ones are saved at once.
            if (mTimestamp / 1000L < RECORD_TIME_TIPS) {
                showCaptureTimeShortTips();
            } else {
                new SaveTask().execute();
            }
        } else if (viewId == R.id.camera_button) {
        	// Remembered so that the discard path opens the camera after the dialog.
        	mIsGoToCamera = true;
        	if (mTotalRecordMills > 0) {
        		if (!mQuitDialog.isShowing()) {
        			mQuitDialog.show();
        		}
        	} else {
        		goToCamera();
        		finish();
        	}
        } else if (viewId == R.id.cancel_button) {
			// If the dialog is already showing, or nothing was recorded, the code falls through
			// and leaves at once.
			if( mTotalRecordMills > 0 && !mQuitDialog.isShowing()){
				mQuitDialog.show();
			}else{
				if(mIsGoToCamera){
					goToCamera();
				}
				finish();
			}
        }
    }

    private void goToCamera() {
    		Intent intent = new Intent(mCurrentActivity, CameraActivity.class);
		startActivity(intent);
	}

	@Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped unless the button is held; yuvIplimage is null only before
        // initRecorder.
        if ((yuvIplimage == null) || (!mRecording.get())) {
            return;
        }

        if (data == null) {
            return;
        }

        // Camera预览数据是YUV420SP格式，解析器里是YUV420P格式，API8以前无法设置格式，只能是软件转换
        // 注意，YUV的计算是有公式的，如果宽高都给错了，生成出来的数据也不会是原始数据
        int sy = 0;
        int dy = 0;
        int syo = 640; // Y分量的宽度
        int dyo = 480; // 画面的宽度
        // Source offsets: 307200 = 640*480 is the start of the interleaved chroma after the Y
        // plane, and 153600 = 640*240 is Y row 240. Destination offsets: 230400 = 480*480 follows
        // the 480x480 Y block, and 115200 = 480*240 is destination row 240.
        int su = 307200;
        int du = 230400;
        int syh = 153600;
        int dyh = 115200;
        // Pass i copies the left 480 bytes of Y rows i and i+240 and of chroma row i. After 240
        // passes, buff holds a 480x480 Y block followed by 240 chroma rows, 345600 bytes in all.
        for (int i = 0; i < 240; i++) { // 逐行拷贝
            System.arraycopy(data, sy, buff, dy, 480);
            System.arraycopy(data, su + sy, buff, du + dy, 480);
            System.arraycopy(data, syh + sy, buff, dyh + dy, 480);
            sy += syo;
            dy += dyo;
        }  

        // 时间戳单位为微秒
        mTimeDur = (System.currentTimeMillis() - mStartTime) * 1000L;
        // Timeline position in microseconds: time held in this segment plus all earlier segments.
        mTimestamp = mTimeDur + mTotalRecordMills;
        // The (int) cast applies before the division, so arg1 is in milliseconds; for example,
        // 12,500,000 becomes 12500.
        Message msg = mRefershHanlder.obtainMessage(REFRESH_LEFTTIME, (int) mTimestamp / 1000, 0);
        // Removing pending refreshes first keeps at most one update queued.
        mRefershHanlder.removeMessages(REFRESH_LEFTTIME);
        mRefershHanlder.sendMessage(msg);
        // Only moves the recorder clock forward, so no frame is stamped behind one already
        // written.
        if (mTimestamp > mRecorder.getTimestamp()) {
            mRecorder.setTimestamp(mTimestamp);
        }
        // Copies the cropped bytes into the native image that record() reads.
        yuvIplimage.getByteBuffer().put(buff);
        // YUV格式
        try {
            mRecorder.record(yuvIplimage);
        } catch (com.googlecode.javacv.FrameRecorder.Exception e) {
            e.printStackTrace();
        }
        // 超时保存
        if (mTimestamp >= RECORD_TIME * 1e3) {
            new SaveTask().execute();
        }else if (mFrameCount == 0 && (mFrameCount++) == 0) {
        		GetVideoCaptureTask task = new GetVideoCaptureTask();
        		task.execute(buff);
		}
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera once a surface exists to show the preview on.
        startCamera();
        mSurfaceExist = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Makes the next onResume leave camera opening to surfaceCreated.
        mSurfaceExist = false;
    }

    /**
     * Current position in microseconds, recomputed for each frame; onClick reads it to judge the
     * length.
     */
    long mTimestamp = 0;
    /**
     * Sum in microseconds of completed press segments; a value above 0 means leaving would lose
     * footage.
     */
    private long mTotalRecordMills = 0;
    private void initRecorder() {
        // Two 8-bit channels at 480x480, allocated once and reused across resumes.
        if (yuvIplimage == null) {
            yuvIplimage = opencv_core.IplImage.create(mImageWidth, mImageHeight, opencv_core.IPL_DEPTH_8U, 2);
        }
        // The last argument is the audio channel count, matching the mono AudioRecord.
        mRecorder = new FFmpegFrameRecorder(ffmpeg_link, mImageWidth, mImageHeight, 1);
        mRecorder.setFormat("mp4");
        mRecorder.setFrameRate(mFrameRate);
        mRecorder.setAudioCodec(86018); // AAC
        mRecorder.setVideoCodec(28); // H.264
        mRecorder.setVideoOption("preset", "ultrafast");
        mRecorder.setPixelFormat(0); // AV_PIX_FMT_YUV420P
        mRecorder.setVideoQuality(25);
        mRecorder.setAudioQuality(25);
        // Bits per second, which is 400 kbit/s.
        mRecorder.setVideoBitrate(400000);

        // startRecording replaces this thread before it is ever started.
        mAudioRecordRunnable = new AudioRecordRunnable();
        mAudioThread = new Thread(mAudioRecordRunnable);

    }

    private void startCamera() {
        mCamera = Camera.open(0);
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // The fixed offsets in onPreviewFrame assume a 640x480 preview; any other size would
            // misplace the crop.
            parameters.setPreviewFrameRate(mFrameRate);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            // 手机界面采集图片
            parameters.setPreviewSize(640, 480);
            mCamera.setParameters(parameters);
            // Sends every preview frame to onPreviewFrame.
            mCamera.setPreviewCallback(this);

            try {
                mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
            startPreview();
        }
    }

    private void stopCamera() {
        // The preview stops and the callback is detached before release, so no frame reaches a
        // released camera.
        stopPreview();
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 开始录像
     */
    public void startRecording() {
        try {
            mRunAudioThread = true;
            // The recorder starts before the audio thread, so samples never reach a recorder that
            // has not started.
            mAudioThread = new Thread(mAudioRecordRunnable);
            mRecorder.start();
            mAudioThread.start();
        } catch (com.googlecode.javacv.FrameRecorder.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止录像
     */
    public void stopRecording() {
        if (mRecorder != null) {
            // Clearing both flags stops new frames and ends the audio loop. The join waits for an
            // audio record call in progress, so stop() does not run alongside it.
            mRecording.set(false);
            mRunAudioThread = false;
            if (mAudioThread != null) {
                try {
                    mAudioThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                mRecorder.stop();
            } catch (com.googlecode.javacv.FrameRecorder.Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startPreview() {
        if (!mIsPreviewOn && mCamera != null) {
            mIsPreviewOn = true;
            mCamera.startPreview();
        }
    }

    public void stopPreview() {
        // Any Throwable here is swallowed, so stopCamera can still release the camera.
        try {
            if (mIsPreviewOn && mCamera != null) {
                mIsPreviewOn = false;
                mCamera.stopPreview();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 删除指定目录下的所有文件
     * 
     * @param dirpath 目录路径
     */
    private void deleteAllFile(String dirpath) {
        // Deletes only regular files directly inside the directory; subdirectories stay, and a
        // missing or unwritable directory is left alone.
        File dir = new File(dirpath);
        if (dir.exists() && dir.isDirectory() && dir.canWrite()) {
            File[] allfiles = dir.listFiles();
            for (File file : allfiles) {
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        } else {
            return;
        }
    }

    class AudioRecordRunnable implements Runnable {

        @Override
        public void run() {
            // Urgent audio priority helps reads keep up with the microphone.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            // Audio
            int bufferSize;
            short[] audioData;
            int bufferReadResult;
            // The smallest buffer accepted for 44.1 kHz mono 16-bit audio; the short array gets
            // that many elements.
            bufferSize = AudioRecord.getMinBufferSize(mSampleAudioRateInHz, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleAudioRateInHz,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioData = new short[bufferSize];
            mAudioRecord.startRecording();
            // Samples are read and recorded only while the button is held, so gaps in the audio
            // line up with gaps in the video.
            while (mRunAudioThread) {
                if (mRecording.get()) {
                    bufferReadResult = mAudioRecord.read(audioData, 0, audioData.length);
                    if (bufferReadResult > 0) {
                        try {
                            // Wraps only the samples actually read; for example, a read of 1024
                            // passes 1024 shorts.
                            mRecorder.record(ShortBuffer.wrap(audioData, 0, bufferReadResult));
                        } catch (com.googlecode.javacv.FrameRecorder.Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Runs on this thread once stopRecording clears mRunAudioThread.
            if (mAudioRecord != null) {
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }
        }
    }

    public void init() {
        // Starts the recorder and audio thread, then resets the counters and the display to 60''.
        startRecording();
        mFrameCount = 0;
        mTimestamp = 0;
        mTotalRecordMills = 0;
        mTimeDur = 0;
        mRecordLeftTimeView.setText(RECORD_TIME / 1000 + "''");
        mIsHaveSaved = false;
        mSaveButton.setEnabled(false);
    }

    class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // init runs here on the UI thread because it touches views; doInBackground does
            // nothing.
            init();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Paired with mSurfaceView.onPause in onPause.
            mSurfaceView.onResume();
        }
        
    }

    /**
     * 获取预览的第一帧存为缩略图
     */
    public boolean getVideoCapture(String filepath, byte[] indata) {
    	// Returns false if the file cannot be opened or the PNG fails to compress.
    	boolean compressresult = false;
        File file = new File(filepath);
        FileOutputStream outstream = null;
        try {
            outstream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (outstream != null) {
            int[] rgbdata = new int[480 * 480];
 
            // With null or empty input, the pixels stay all zero.
            if (indata != null && indata.length > 0) {
                // Fills rgbdata with ARGB pixels for a 480x480 image decoded from indata.
                CameraControler.decodeYUV(rgbdata, indata, 480, 480);
            }
            Bitmap bitmap = Bitmap.createBitmap(rgbdata, 480, 480, Bitmap.Config.ARGB_8888);
            compressresult = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstream);
            // Recycled right after compressing to free the pixel memory at once.
            bitmap.recycle();
            try {
                outstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return compressresult;
    }

    /**
     * 480*480*3/2 = 345600 bytes: the cropped Y block plus half as many chroma bytes. It is reused
     * for every frame and passed to the thumbnail task.
     */
    private byte[] buff = new byte[345600];
    
    class GetVideoCaptureTask extends AsyncTask<byte[], Void, Boolean> {
        @Override
        protected Boolean doInBackground(byte[]... params) {
            // Encodes the PNG off the UI thread; the result is not used.
            return getVideoCapture(mVideCapturePath, params[0]);
        }
    }

    class SaveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            mIsHaveSaved = true;
            // Stopping joins the audio thread and finalizes the file, so it runs off the UI
            // thread.
            stopRecording();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The paths are passed on only after stopRecording returns; this activity stays open
            // until the album_save broadcast finishes it.
            hideProgress();
            // 保存后跳到发送相册页
            Intent intent = new Intent(mCurrentActivity, SendAlbumActivity.class);
            intent.putExtra("album_media_video_path", ffmpeg_link);
            intent.putExtra("album_media_video_capture", mVideCapturePath);
            mCurrentActivity.startActivity(intent);
        }
    }

    /**
     * 已有录制内容时后退弹出提示
     */
    @Override
    public void onBackPressed() {
        // mTotalRecordMills grows only on release, so a back press during the first held segment
        // leaves without asking.
        if (mTotalRecordMills>0) {
			if( !mQuitDialog.isShowing()){
				mQuitDialog.show();
			}
        } else {
            super.onBackPressed();
        }
    }

	/**
	 * 不保存
	 */
	@Override
	public void onWarningDialogOK(int id) {
		// Deletion runs on its own thread, and finish() does not wait for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				new File(ffmpeg_link).delete();
				new File(mVideCapturePath).delete();
			}
		}).start();	
		
		// Set when the camera button led to this dialog.
		if(mIsGoToCamera){
			Intent intent = new Intent(mCurrentActivity, CameraActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onWarningDialogCancel(int id) {
		// Keeps capturing, and clears the flag so a later cancel does not open the camera.
		mIsGoToCamera = false;
	}
	@Override
	public void onWarningDialogMiddle(int id) {
		
	}

    private void showCaptureTimeShortTips() {
        mTips = new AlertDialog.Builder(mCurrentActivity).setTitle(R.string.dialog_title_tips)
                .setMessage(R.string.tips_video_capture_short)
                .setNegativeButton(R.string.btn_dialog_continue_capture, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTips.dismiss();
                    }
                }).setPositiveButton(R.string.btn_dialog_save, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves even though the recording is short.
                        new SaveTask().execute();
                    }
                }).create();
        mTips.show();
    }

    private void autoFocus() {
        // Runs on every press of the record button; the focus result is ignored.
        mCamera.autoFocus(new Camera.AutoFocusCallback() {

            @Override
            public void onAutoFocus(boolean success, Camera camera) {

            }
        });
    }
    /**
     * Length in microseconds of the current held segment; each frame updates it, and release adds
     * it to mTotalRecordMills.
     */
    long mTimeDur = 0;
}
