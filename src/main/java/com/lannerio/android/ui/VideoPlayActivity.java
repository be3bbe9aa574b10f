/*
 * Plays one video in a VideoView with system playback controls, under the album's title and
 * description read from the launching Intent. findViewById binds the views and initTitle sets a
 * fixed title. initData fills the texts and starts playback, or shows a toast and finishes when no
 * path came. Playback pauses whenever the activity does, and the back button acts like the system
 * back key.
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
import com.lannerio.android.utils.ToastUtils;

/**
 * Plays an album's video from "video_path" (its URL, or a local file) with the album's title and
 * description under it.
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleName;
    private ImageButton mBackBtn;
    private VideoView mVideoView;
    private TextView mAlbumTitle;
    private TextView mAlbumDescribe;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void findViewById() {
        mTitleName = (TextView) findViewById(R.id.title_name);
        mBackBtn = (ImageButton) findViewById(R.id.back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mAlbumTitle = (TextView) findViewById(R.id.video_album_title);
        mAlbumDescribe = (TextView) findViewById(R.id.video_album_describe);
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.title_video_play);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String path = getIntent().getStringExtra("video_path");
        mAlbumTitle.setText(getIntent().getStringExtra("album_title"));
        // The album texts are set before the path check. A missing title or description extra
        // leaves its TextView empty.
        mAlbumDescribe.setText(getIntent().getStringExtra("album_describe"));
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showShortToast(mCurrentActivity, R.string.data_geterror);
            finish();
            // Without this return, an empty path would still be parsed and handed to the VideoView
            // after finish().
            return;
        }
        // The MediaController gives the user play, pause and seek controls over the VideoView.
        mVideoView.setMediaController(new MediaController(mCurrentActivity));
        mVideoView.setVideoURI(Uri.parse(path));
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
            onBackPressed();
        }
    }
}
