package com.lannerio.android;

import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the tests and the start run it (robolectric.properties names it): App itself, once
 * the school-server replacement runs. Config reads the replacement's host when the app first
 * uses it, so the replacement starts here, before any test of any kind creates the app.
 */
public class TestApp extends App {
    static {
        AppTest.server();
    }

    @Override
    public void onCreate() {
        // One process runs all the tests: the app of an earlier test is logged out, as the app
        // logs out, so that this one builds its own AppContext, and its broadcast registry (with
        // the receivers and broadcasts it left) goes with it.
        if (AppContext.getInstance() != null) {
            AppContext.getInstance().mAccountManager.LoginOut();
            AppContext.getInstance().loginOut();
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        super.onCreate();
        // the crash reporter ends the process on an uncaught exception; here the test fails instead
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> AppTest.UNCAUGHT.add(e));
    }
}
