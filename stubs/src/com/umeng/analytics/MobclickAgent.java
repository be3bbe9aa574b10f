/*
 * Stand-in for the analytics service's client (not rebuilt): it records nothing and sends nothing.
 * Only the members the app calls.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Every method here is empty, while the real agent logs session and usage data for reporting.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
