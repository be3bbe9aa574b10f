/*
 * Plain activity whose onCreate only calls the superclass and sets no content view.
 */
package com.lannerio.android.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * 视频直播
 */
public class VideoLiveActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
