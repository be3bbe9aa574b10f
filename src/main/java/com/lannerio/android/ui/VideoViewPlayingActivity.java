/*
 * Plays a camera's stream in a VideoView with playback controls; the camera is the serializable
 * CameraInfo passed in the launching Intent. findViewById also reads that CameraInfo, and
 * initTitle and initData both use it. Without a camera or a url, the activity shows a toast and
 * finishes. Playback pauses with the activity, and back finishes it.
 */
package com.lannerio.android.ui;

import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.lannerio.android.R;
import com.lannerio.android.bean.CameraInfo;
import com.lannerio.android.utils.ToastUtils;

/**
 * Live view of a camera ("camerainfo"): plays its stream URL in a VideoView, titled with its
 * description. "ierm_access_token" is the cloud token the list passes with its cloud cameras.
 */
public class VideoViewPlayingActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTitleName;
	private VideoView mVideoView;
	/**
	 * Null when the Intent carried no camerainfo extra, so both hooks that read it check for that
	 * first.
	 */
	private CameraInfo mCameraInfo;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_play;
	}

	@Override
	protected void findViewById() {
		mTitleName = (TextView) findViewById(R.id.title_name);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mCameraInfo = (CameraInfo) getIntent().getSerializableExtra("camerainfo");
	}

	@Override
	protected void initTitle() {
		if (mCameraInfo != null) {
			// The title shows desc as given, with no fallback when it is empty.
			mTitleName.setText(mCameraInfo.desc);
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// A camera with an empty url fails the same way as no camera at all.
		if (mCameraInfo == null || TextUtils.isEmpty(mCameraInfo.url)) {
			ToastUtils.showShortToast(mCurrentActivity, R.string.data_geterror);
			finish();
			return;
		}
		mVideoView.setMediaController(new MediaController(mCurrentActivity));
		mVideoView.setVideoURI(Uri.parse(mCameraInfo.url));
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mVideoView.pause();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
