/*
 * A SurfaceView whose onResume and onPause only switch keep-screen-on; the owner must call them
 * itself, since a View receives no such lifecycle calls.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the camera previews into (the camera draws through its holder). It keeps the
 * screen on from onResume, once the preview runs on it, until onPause.
 */
public class MediaRecordGlSurfaceView extends SurfaceView {

    public MediaRecordGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
        setKeepScreenOn(true);
    }

    public void onPause() {
        setKeepScreenOn(false);
    }
}
