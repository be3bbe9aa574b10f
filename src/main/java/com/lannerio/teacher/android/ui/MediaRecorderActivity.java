/*
 * Records a square clip from the back camera while the user holds a button, encoding video frames
 * and microphone audio into one MP4 with a fixed one-minute limit. The camera is opened on a
 * worker thread on resume and closed on pause; each preview frame is cropped to 480x480 and handed
 * to the FFmpeg recorder, while a separate thread reads the microphone and feeds the same
 * recorder. Presses accumulate their durations, so releasing the button pauses the clip and the
 * next press continues the same timeline. Saving stops the recorder on a background task and
 * passes the clip's cache directory, which also holds a PNG thumbnail of the first recorded frame,
 * to the next screen.
 */
package com.lannerio.teacher.android.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PreviewCallback;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.utils.CameraControler;
import com.lannerio.teacher.android.utils.DialogFactory;
import com.lannerio.teacher.android.utils.DialogFactory.WarningDialogListener;
import com.lannerio.teacher.android.utils.ImageLoader;
import com.lannerio.teacher.android.utils.LogUtils;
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

public class MediaRecorderActivity extends BaseActivity implements OnCompletionListener
														,OnErrorListener,OnPreparedListener,OnClickListener,SurfaceHolder.Callback, PreviewCallback ,WarningDialogListener{
	/**
	 * 录制时长
	 */
	private final static int RECORD_TIME = 60000;
	/**
	 * Minimum recorded time in milliseconds before the save button is enabled by displayLeftTime.
	 */
	private final static int RECORD_TIME_CAN_STOP = 5000;
	/**要抓取的视频路径*/
	public final static String VIDEO_PATH = "video_path";
	public final static String VIDEOCAPTURE_NAME = "capture.png";
    public final static String VIDEOFILE_NAME = "stream.mp4";
    
    /**
     * Message codes handled by mRefershHanlder; the preview callback posts REFRESH_LEFTTIME with
     * the recorded milliseconds in arg1.
     */
    public final static int REFRESH_LEFTTIME = 0;
    
    public final static int COMPRESS_DIALOG_SHOW = 1;
    public final static int COMPRESS_DIALOG_DISMISS= 2;
    
	public static final String TAG = MediaRecorderActivity.class.getSimpleName();
	
	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private ImageButton mGoToCameraBtn;
	private Button mRecordButton,mCancelButton,mSaveButton;
	private TextView mRecordLeftTimeView;//剩余录制时间
	private TextView mRecordTipView;
	
	private RelativeLayout mLeftPanel,mCenterPanel,mRightPanel;
	
	private RelativeLayout.LayoutParams mSurfaceViewParams,mRecordTipParams
														,mLeftPanelParams,mRightPanelParams,mSurfaceCoverParams;
	
	public MediaPlayer mMediaPlayer;
	/** 处理等待框 */
    protected ProgressDialog mProgressDialog,mInitProgressDialog;
	public Dialog mQuitDialog;
	/** 处理剩余时间 */
    Handler mRefershHanlder = new Handler() {
        // Overrides dispatchMessage rather than handleMessage, so every message sent to this
        // handler is routed here directly, with no Runnable callback support.
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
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
        };
	};
	
	private String mVideCapturePath;
	
	private PowerManager.WakeLock mWakeLock;
	private String ffmpeg_link = "";
	
	/**
	 * Wall-clock time of the latest button press; written on the UI thread and read in
	 * onPreviewFrame, hence volatile.
	 */
	volatile long mStartTime = 0;

    /**
     * Shared gate between the touch listener, the preview callback and the audio thread; frames
     * and audio samples are only encoded while it is true.
     */
    AtomicBoolean mRecording = new AtomicBoolean(false);
    private boolean mIsPreviewOn = false;
    /**
     * Set in onPause before stopCamera, so an InitTask that is still pending will not reopen the
     * camera.
     */
    private volatile boolean mIsPaused = false;
	private int mSampleAudioRateInHz = 44100;
	private int mImageWidth = 480;
    private int mImageHeight = 480;
    private int mFrameRate = 30;
    
	private volatile FFmpegFrameRecorder mRecorder;
	private long mFrameCount;
	private volatile FFmpegFrameGrabber mGrabber;
    private AudioRecordRunnable mAudioRecordRunnable;
    private Thread mAudioThread;
    /**
     * Keeps the audio loop alive; it stays true between presses, so the thread runs for the whole
     * recording session and only stops in stopRecording.
     */
    volatile boolean mRunAudioThread = true;
    /**
     * Set by SaveTask so that the next onResume clears the directory and restarts the recorder
     * through init().
     */
    private boolean mIsHaveSaved = false;
    /**
     * 480x480 image with two 8-bit channels, reused for every frame; created once by initRecorder.
     */
    private volatile opencv_core.IplImage yuvIplimage = null;
	
	private String mDirCachePath;
	private AudioRecord mAudioRecord;
	private int mTipviewLeftMargin = 50;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_mediarecorder_layout;
	}

	@Override
	protected void initTitle() {
	}

	/**
	 * 设置拍摄预览界面
	 */
	private void initSurfaceView() {

		// Sizes the preview from the screen's short side: with mScreenWidth 720, the surface
		// becomes 720 tall and 720*640/480 = 960 wide, keeping the 4:3 shape of the 640x480
		// preview.
		mSurfaceViewParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
		int w = AppContext.mScreenWidth;
		mSurfaceViewParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
		mSurfaceViewParams.height = w;
		mSurfaceViewParams.width = mSurfaceViewParams.height*640/480;
		
		// Each side panel takes half of what is left of the long side; with a 1280x720 screen that
		// is (1280-720)/2 = 280.
		int panelwidth = (AppContext.mScreenHeight-AppContext.mScreenWidth)/2;
		mLeftPanelParams = (RelativeLayout.LayoutParams) mLeftPanel.getLayoutParams();
		mRightPanelParams = (RelativeLayout.LayoutParams) mRightPanel.getLayoutParams();
		mLeftPanelParams.height = w;
		mLeftPanelParams.width = panelwidth;
		mRightPanelParams.height = w;
		mRightPanelParams.width = panelwidth;
		mSurfaceView.invalidate();
		
		mRecordTipParams = (RelativeLayout.LayoutParams) mRecordTipView.getLayoutParams();
		// With a 720 short side the tip text is 720 - 2*50 = 620 wide, centred by the equal left
		// margin.
		mRecordTipParams.width = w-2*mTipviewLeftMargin;
		mRecordTipParams.leftMargin = mTipviewLeftMargin;

		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		// Push-buffer type is what older platform versions need for a camera preview surface.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}	

    private void initDir(){
    	// Each activity instance writes into its own directory named by the current milliseconds,
    	// so the clip and thumbnail from one session never mix with another.
    	mDirCachePath = new StringBuilder()
    	.append(ImageLoader.getDiskCacheDirPath(this))
    	.append(File.separator).append(VIDEO_PATH)
    	.append(File.separator).append(System.currentTimeMillis())
    	.toString();
    	ffmpeg_link = new StringBuilder().append(mDirCachePath)
    			.append(File.separator).append(VIDEOFILE_NAME)
    			.toString();
    	mVideCapturePath = new StringBuilder().append(mDirCachePath)
    			.append(File.separator)
    			.append(VIDEOCAPTURE_NAME).toString();
    	
    	File dir = new File(mDirCachePath);
    	if (!dir.exists()) {
    		dir.mkdirs();
    	}
    }
    
    @Override
    protected void setBroadcastFilter(IntentFilter broadcastFilter) {
    	// Listens for the "album_save" broadcast; onReceive closes this screen when it arrives.
    	broadcastFilter.addAction("album_save");
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	super.onCreate(savedInstanceState);

    	// These calls use mSurfaceView and ffmpeg_link, so they depend on the views having been
    	// bound and initDir having set the output path during super.onCreate.
    	initSurfaceView();
		initRecorder();
		// Starts the recorder and the audio thread at once; nothing is encoded until the record
		// button sets mRecording.
		startRecording();
    }

	@Override
	protected void onDestroy() {
		// Skipped when SaveTask has already stopped the recording, because stopRecording clears
		// mRunAudioThread.
		if (mRunAudioThread) {
			stopRecording();
		}

		try {
		if (mRecorder != null) {	
			mRecorder.release();	
		}
		} catch (FrameRecorder.Exception e) {
			e.printStackTrace();
		}
		
		try {
			mHolder.addCallback(null);
		} catch (RuntimeException e) {}
			
		super.onDestroy();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // A screen-bright wake lock keeps the display on while recording; it is released and
            // nulled in onPause, so each resume acquires a new one.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        } 
		mIsPaused = false;
		// Opening the camera happens off the UI thread; the task's dialog covers the wait.
		new InitTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        
        mIsPaused = true;
    	stopCamera();
    }
    
	/**
	 * Shows the init dialog, restarts a fresh recording if the previous one was saved, then opens
	 * the camera in the background.
	 */
	class InitTask extends AsyncTask<Void, Void, Void>{
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		mInitProgressDialog.show();
    		
    		// After a save the recorder has been stopped, so init() must clear the old files and
    		// start it again before frames can be encoded.
    		if (mIsHaveSaved) {
				init();
			}
    	}
    	
    	@Override
    	protected Void doInBackground(Void... arg0) {
    		startCamera();
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    		mInitProgressDialog.dismiss();
    	}
    }
    
	@Override
	protected void initData(Bundle savedInstanceState) {
		initDir();
		initProgressDialog();
		
    	// Quit confirmation shown by cancel, the camera button and back once anything has been
    	// recorded; this activity is its listener.
    	mQuitDialog = DialogFactory.createWarningDialog(mCurrentActivity, 0
    			, R.string.common_alert
    			, R.string.camera_alertdialg_warning
    			, R.string.common_notsave
    			, R.string.common_gooncapture
    			, 0, 0, this, true);
	}
	
	@Override
	protected boolean registerReceiver() {
		return true;
	}
	
    @Override
    public void onReceive(String action,int resultCode,Bundle resultData) {
    	super.onReceive(action,resultCode,resultData);
    	if (action.equalsIgnoreCase("album_save")) {
    		finish();
		}
    }
    
	@Override
	protected void findViewById() {
		super.findViewById();
		mRecordLeftTimeView = (TextView) findViewById(R.id.record_lefttime);
		mRecordButton = (Button) findViewById(R.id.record_button);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mSaveButton = (Button) findViewById(R.id.save_button);
		// Disabled until at least RECORD_TIME_CAN_STOP milliseconds have been recorded.
		mSaveButton.setEnabled(false);
		
		// The record button uses a touch listener rather than a click listener, so recording runs
		// only while it is held down.
		mRecordButton.setOnTouchListener(mOnVideoControllerTouchListener);
		mCancelButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);

		mSurfaceView = (SurfaceView) findViewById(R.id.record_preview);
		
		mLeftPanel = (RelativeLayout) findViewById(R.id.left_panel);
		mCenterPanel = (RelativeLayout) findViewById(R.id.center_panel);
		mRightPanel = (RelativeLayout) findViewById(R.id.right_panel);
		mGoToCameraBtn = (ImageButton) findViewById(R.id.camera_button);
		mGoToCameraBtn.setOnClickListener(this);
		mRecordTipView = (TextView) findViewById(R.id.press_record_text);
		
	}

	/**
	 * Plays the saved clip on the preview surface; a tap on the surface toggles pause and play.
	 */
	public void playVideo(){
		mSurfaceView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
					}else {
						mMediaPlayer.start();
					}
				}
			}
		});
        // The player is created and prepared once; onPrepared starts it, and later calls just
        // resume it.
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
        	mMediaPlayer.setDisplay(mSurfaceView.getHolder());
        	// Looping means onCompletion is not reached in normal playback.
        	mMediaPlayer.setLooping(true);
        	// 缓冲
			mMediaPlayer.prepareAsync();
		}else {
			mMediaPlayer.start();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		LogUtils.d(TAG,"onPrepared");
		mMediaPlayer = mediaplayer;
		mMediaPlayer.start();
	}

	@Override
	public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
		LogUtils.d(TAG,"onErrorwhat = " + what + "extra = " + extra);
		// Returning false lets MediaPlayer go on to call onCompletion after the error.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		LogUtils.d(TAG,"onCompletion");
	}
	
    /**
     * Expects initProgressDialog to have run already; the isShowing check stops a second show.
     */
    protected void showProgress() {
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
	/**
	 * Both dialogs are built only once, but their messages are reset on every call.
	 */
	public void initProgressDialog(){
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setIndeterminate(true);
		}
		mProgressDialog.setMessage(this.getString(R.string.progressbar_message_preview_making));
		
		if (mInitProgressDialog == null) {
			mInitProgressDialog = new ProgressDialog(this);
			mInitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mInitProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mInitProgressDialog.setCanceledOnTouchOutside(false);
			mInitProgressDialog.setIndeterminate(true);
		}
		mInitProgressDialog.setMessage(this.getString(R.string.progressbar_deviceinit));
	}

	protected void hideProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		hideProgress();
	}
	
	/**
	 * hasrecordtime is in milliseconds: 12500 gives (60000-12500)/1000 = 47, shown as "47''", and
	 * anything from 5000 on enables saving.
	 */
	public void displayLeftTime(int hasrecordtime){
		String lefttime = new StringBuilder("").append((RECORD_TIME-hasrecordtime)/1000)
									.append("''").toString();
		mRecordLeftTimeView.setText(lefttime);
		
		if (hasrecordtime >= RECORD_TIME_CAN_STOP) {
			mSaveButton.setEnabled(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// No break here: the camera button falls through into the cancel logic after marking that
		// the camera screen should open next.
		case R.id.camera_button:
			mIsGoToCamera = true;
		case R.id.cancel_button:
			// When nothing has been recorded, or the dialog is already showing, the else branch
			// runs and the activity finishes without asking.
			if (mTotalRecordMills > 0 && !mQuitDialog.isShowing()) {
				mQuitDialog.show();
			}else {
				if (mIsGoToCamera) {
					Intent intent = new Intent(mCurrentActivity,CameraActivity.class);
					startActivity(intent);
				}
				finish();
			}
			break;
		case R.id.save_button:
			new SaveTask().execute();
			break;
		default:
			break;
		}
	}
	
	/** 是否需要跳转拍照**/
	private boolean mIsGoToCamera = false;
	
	/**
	 * Stops the recording off the UI thread, since stopRecording sleeps for a second, then opens
	 * the album screen with the clip directory.
	 */
	class SaveTask extends AsyncTask<Void, Void, Void>{
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		showProgress();
    	}
    	
    	@Override
    	protected Void doInBackground(Void... arg0) {
        	mIsHaveSaved = true;

        	// Finalises the MP4 file; the recorder must be stopped before the next screen reads
        	// it.
        	stopRecording();
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    		hideProgress();
    		
    		Intent intent = new Intent(mCurrentActivity,SendAlbumActivity.class);
    		// The whole directory is passed, holding both stream.mp4 and capture.png.
    		intent.putExtra("video", mDirCachePath);
    		mCurrentActivity.startActivity(intent);
    	}
    }
	
	/**
	 * One cropped frame: 480*480 luma bytes plus 480*240 interleaved chroma bytes, 345600 in all.
	 */
	private byte[] buff = new byte[480*480*3/2];
	long mTimestamp = 0; 
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		
		// Frames are dropped while the button is up, so the clip only holds pressed time.
		if (yuvIplimage != null && mRecording.get() && data != null) {
			
			  // 从640x480的预览帧中裁剪出480x480的图像
			  int sy=0,dy=0;
              // The preview stays in its default NV21 layout: a 640-wide luma plane of 480 rows
              // followed by 240 rows of interleaved chroma.
              int syo = 640 , dyo = 480;
              int su = syo*480 , du = 230400;
              // syh and dyh point to row 240 of the source and target luma planes, so each pass
              // copies two luma rows and one chroma row.
              int syh = sy + su/2, dyh = dy + du/2;
              
              // Takes the leftmost 480 bytes of every row: pass i=0 copies luma rows 0 and 240 and
              // chroma row 0, and 240 passes cover all 480 luma and 240 chroma rows.
              for (int i = 0; i < 240; i++) {
            	  
                    System.arraycopy(data, sy, buff, dy, 480);
                  
                  System.arraycopy(data, su+sy, buff, du+dy, 480);
                  
                  System.arraycopy(data, syh+sy, buff, dyh+dy, 480);
  				
                  sy += syo;
                  dy += dyo;
              }

			// Microseconds since the current press began; this value is added to mTotalRecordMills
			// when the button is released.
			mTimeDur = 1000 * (System.currentTimeMillis() - mStartTime);
        	mTimestamp = mTimeDur + mTotalRecordMills;
        	
        	// The (int) cast applies before the division, so arg1 holds milliseconds: 12,500,000
        	// microseconds becomes 12500.
        	Message msg = mRefershHanlder.obtainMessage(REFRESH_LEFTTIME, (int)mTimestamp/1000, 0);
        	// Drops any refresh still queued so the label only shows the newest time.
        	mRefershHanlder.removeMessages(REFRESH_LEFTTIME);
        	mRefershHanlder.sendMessage(msg);
        	
        	// The recorder's clock only moves forward to the summed pressed time, so the gaps
        	// between presses leave no pause in the clip.
        	if(mTimestamp > mRecorder.getTimestamp()) {  
				mRecorder.setTimestamp(mTimestamp);  
			}
        	
	        byte[] bytes = buff;
	        yuvIplimage.getByteBuffer().put(bytes);
	        try {
				mRecorder.record(yuvIplimage);
			} catch (FrameRecorder.Exception e) {
				e.printStackTrace();
			}
			
	        // 60000*1000 microseconds is the one-minute limit; reaching it saves automatically and
	        // skips the thumbnail check for that frame.
	        if (mTimestamp >= RECORD_TIME*1000) {
				//保存
	        	new SaveTask().execute();
	        	return;
			}
			// The post-increment makes this true only for the first encoded frame after init(),
			// which becomes the thumbnail.
			if (mFrameCount == 0 && mFrameCount++ == 0) {
				GetVideoCaptureTask task = new GetVideoCaptureTask();
				task.execute(bytes);
			}
		}
		
	}
	
	class GetVideoCaptureTask extends AsyncTask<byte[], Void, Boolean>{
    	@Override
    	protected Boolean doInBackground(byte[]... data) {
    		// Writes the first cropped frame as capture.png in the clip directory.
    		return getVideoCapture(mVideCapturePath, data[0]);
    	}
    }
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtils.d(TAG,"surfaceDestroyed");
	}
	
	//---------------------------------------
	// initialize ffmpeg_recorder
	//---------------------------------------
	private void initRecorder() {

		if (yuvIplimage == null) {
			// Created only once, so restarting through init() reuses the same image.
			yuvIplimage = opencv_core.IplImage.create(mImageWidth, mImageHeight, opencv_core.IPL_DEPTH_8U, 2);
		}
			
		// The last argument is the audio channel count, matching the mono AudioRecord in
		// AudioRecordRunnable.
		mRecorder = new FFmpegFrameRecorder(ffmpeg_link, mImageWidth, mImageHeight, 1);
		
		mRecorder.setFormat("mp4");
		mRecorder.setFrameRate(mFrameRate);

		mRecorder.setAudioCodec(86018);// AAC
		
		mRecorder.setVideoCodec(28);// H.264

		// The fastest encoder preset trades file size for speed so encoding can keep up with
		// preview frames.
		mRecorder.setVideoOption("preset", "ultrafast");
		
		mRecorder.setPixelFormat(0);// YUV420P
		mRecorder.setVideoQuality(25);
		mRecorder.setAudioQuality(25);
		
		// Video bitrate in bits per second.
		mRecorder.setVideoBitrate(400000);

		// This thread is never started here; startRecording replaces it with a new Thread, because
		// a Thread can only be started once.
		mAudioRecordRunnable = new AudioRecordRunnable();
        mAudioThread = new Thread(mAudioRecordRunnable);
	}

	//---------------------------------------------
	// audio thread, gets and encodes audio data
	//---------------------------------------------
	class AudioRecordRunnable implements Runnable {

		@Override
		public void run() {
			// Urgent audio priority helps the reads keep pace with the microphone.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			// Audio
			int bufferSize;
			short[] audioData;
			
			int bufferReadResult;

			bufferSize = AudioRecord.getMinBufferSize(mSampleAudioRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleAudioRateInHz, 
            			AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            // The buffer length equals the minimum buffer size value returned above.
            audioData = new short[bufferSize];

			mAudioRecord.startRecording();

			// While the button is up the loop keeps spinning without reading, and it leaves only
			// when stopRecording clears mRunAudioThread.
			while (mRunAudioThread) {
				if (mRecording.get()) {
					bufferReadResult = mAudioRecord.read(audioData, 0, audioData.length);
					// Only positive counts are encoded, so reads that return zero or an error code
					// are skipped; wrap limits the buffer to the samples just read.
					if (bufferReadResult > 0) {
						
						try {
							mRecorder.record(ShortBuffer.wrap(audioData, 0, bufferReadResult));
						} catch (FrameRecorder.Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

            // The AudioRecord is stopped and released here on the audio thread, so stopRecording's
            // one-second sleep is what gives this cleanup time to run.
            if (mAudioRecord != null) {
            	mAudioRecord.stop();
            	mAudioRecord.release();
            	mAudioRecord = null;
            }
		}
	}
	
	//---------------------------------------------
	// opens the camera and starts the preview; frames arrive in onPreviewFrame
	//---------------------------------------------
	private synchronized void startCamera() {
		// Synchronised with stopCamera; it returns early if onPause already ran or the camera is
		// already open.
		if (mIsPaused || mCamera != null) {
			return;
		}
		mCamera = Camera.open(CameraInfo.CAMERA_FACING_BACK);
        if (mCamera != null) {
        	android.hardware.Camera.Parameters parameters;
			parameters = mCamera.getParameters();
        	parameters.setPreviewFrameRate(mFrameRate);
        	// onPreviewFrame's crop offsets assume exactly this 640x480 preview size.
        	parameters.setPreviewSize(640, 480);
        	mCamera.setParameters(parameters);
        	
        	// Every preview frame is delivered to onPreviewFrame on this activity.
        	mCamera.setPreviewCallback(this);
        	try {
        		mCamera.setPreviewDisplay(mSurfaceView.getHolder());
			} catch (IOException e) {
				e.printStackTrace();
			}
        	startPreview();
        }
	}

    private synchronized void stopCamera() {
		// The callback and display are detached before release so no further frames reach
		// onPreviewFrame.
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
     * mRecorder.start() runs before the audio thread starts, so if it throws the thread is never
     * started.
     */
    public void startRecording() {

        try {
        	mRunAudioThread = true;
        	// A fresh Thread is needed on every call, since init() calls this again after a save.
        	mAudioThread = new Thread(mAudioRecordRunnable);
        	mRecorder.start();
        	mAudioThread.start();          
        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
        }
    }

	public void stopRecording() {
        if (mRecorder != null) {
	        // Clearing both flags stops frame encoding and ends the audio loop; the loop only
	        // polls mRunAudioThread.
	        mRecording.set(false);
	        // Thread.interrupt() won't work here
	        mRunAudioThread = false;
        	try {
        		// Gives the audio thread time to leave its loop before the recorder is stopped and
        		// its file finalised.
        		Thread.sleep(1000);
	            mRecorder.stop();
			} catch (FrameRecorder.Exception e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
    }
    
    // Start camera preview
    public void startPreview() {
        // mIsPreviewOn keeps startPreview and stopPreview from being called twice in a row on the
        // camera.
        if (!mIsPreviewOn && mCamera != null) {
            mIsPreviewOn = true;
            mCamera.startPreview();
        }
    }

    // Stop camera preview
    public void stopPreview() {
        if (mIsPreviewOn && mCamera != null) {
            mIsPreviewOn = false;
            mCamera.stopPreview();
        }
    }

    /**
     * Deletes only the plain files directly inside the directory; subdirectories are skipped, and
     * a missing or unwritable directory is left as it is.
     */
    private void deleteAllFile(String dirpath){
    	File dir = new File(dirpath);
    	if (!dir.exists() || !dir.isDirectory() || !dir.canWrite()) {
			return;
		} 
    	
    	File[]allfiles = dir.listFiles();
    	for (File file : allfiles) {
			if (!file.exists() || !file.isFile()) {
				continue;
			}
			file.delete();
		}
    }
    
    /**
     * Resets the session for a new clip after a save, so timing, the thumbnail trigger and the
     * label all start again from zero.
     */
    public void init(){
    	deleteAllFile(mDirCachePath);
    	mFrameCount = 0;
		mTimestamp = 0;
		mTotalRecordMills = 0;
		mTimeDur = 0;
		mRecordLeftTimeView.setText("60''");
		mSaveButton.setEnabled(false);
    	// mIsHaveSaved is cleared only after the restart, so it stays set until a new recording is
    	// running.
    	startRecording();
    	mIsHaveSaved = false;
    }
    
    /**
     * Returns false when the file cannot be opened; empty input leaves rgbdata zeroed, so the PNG
     * is fully transparent.
     */
    public boolean getVideoCapture(String filepath, byte[] indata) {
		boolean compressresult = false;
		File file = new File(filepath);
		FileOutputStream outstream =null;
		try {
			outstream = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
		if (outstream != null) {
			int[] rgbdata = new int[mImageWidth*mImageHeight];
			if (indata != null && indata.length > 0) {
				CameraControler.decodeYUV(rgbdata, indata, mImageWidth, mImageHeight);
			}
			Bitmap bitmap	= Bitmap.createBitmap(rgbdata, mImageWidth, mImageHeight, Config.ARGB_8888);
			
			// PNG is lossless, so the quality argument has no effect.
			compressresult = bitmap.compress(CompressFormat.PNG, 100, outstream);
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
     * Sum of all finished presses in microseconds, despite the name; it only grows on button
     * release and decides whether cancelling must ask first.
     */
    private long mTotalRecordMills = 0;
    /**
     * Duration of the current press in microseconds, updated by each encoded frame.
     */
    long mTimeDur = 0;
    
	private OnTouchListener mOnVideoControllerTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			
			// Returning true for ACTION_DOWN is what makes the view deliver the matching ACTION_UP
			// or ACTION_CANCEL.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mRecording.set(true);
				mStartTime = System.currentTimeMillis();
				mRecordTipView.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mRecordTipView.setVisibility(View.VISIBLE);
				// mTimeDur is only updated per encoded frame, so the total grows by the time up to
				// the last frame of this press.
				mTotalRecordMills += mTimeDur;
				mRecording.set(false);
		    	break;
			default:
				break;
			}
			return true;
		}
	};
	
	@Override
	public void onBackPressed() {
		// Leaving with recorded footage needs confirmation through the quit dialog.
		if (mTotalRecordMills > 0) {
			if (!mQuitDialog.isShowing()) {
				mQuitDialog.show();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onWarningDialogOK(int id) {
		// The files are deleted on a separate thread so the UI is not held up while the activity
		// finishes.
		new Thread(new Runnable(){
			public void run() {
				deleteAllFile(mDirCachePath);
			}
		}).start();
		
		if (mIsGoToCamera) {
			Intent intent = new Intent(mCurrentActivity,CameraActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onWarningDialogCancel(int id) {
		// Staying on this screen clears the flag, so a later cancel will not open the camera.
		mIsGoToCamera = false;
	}

	@Override
	public void onWarningDialogMiddle(int id) {
		
	}
}
