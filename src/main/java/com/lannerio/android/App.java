/*
 * Starts the app process by building the shared AppContext singleton and then turning on ACRA
 * crash reporting, which takes its settings from the annotation on this class.
 */
package com.lannerio.android;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * ACRA sends only the listed report fields, as an HTTP form by POST, retrying up to 3 times with
 * 5000 ms connection and socket timeouts.
 */
@ReportsCrashes(formKey = "", mode = ReportingInteractionMode.TOAST, resToastText = 1,
maxNumberOfRequestRetries = 3, reportType = org.acra.sender.HttpSender.Type.FORM,
customReportContent = {  ReportField.APP_VERSION_CODE,
        ReportField.APP_VERSION_NAME,ReportField.ANDROID_VERSION,ReportField.STACK_TRACE,
        ReportField.LOGCAT,ReportField.AVAILABLE_MEM_SIZE,ReportField.DUMPSYS_MEMINFO,ReportField.BUILD,
        ReportField.DISPLAY}, httpMethod = org.acra.sender.HttpSender.Method.POST,
        formUri = "http://crash-reports.example/api/1403t/app_log",connectionTimeout = 5000,socketTimeout = 5000)
public class App extends Application {
    private final static String TAG = App.class.getSimpleName();
    Application mApp;
    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;

        // AppContext is built before ACRA.init, so all its managers exist before crash reporting
        // starts.
        AppContext.initialize(this.mApp);
        //上传奔溃日志
        ACRA.init(this);
    }
}
