/*
 * Stand-in for the feedback service's client (not rebuilt): it opens no screen and sends nothing.
 * Only the members the app calls.
 */
package com.umeng.fb;

import android.content.Context;

/**
 * Here startFeedbackActivity does nothing; the real agent launches its feedback conversation
 * screen.
 */
public class FeedbackAgent {
    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void startFeedbackActivity() {
    }
}
