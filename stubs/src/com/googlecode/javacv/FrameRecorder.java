/*
 * A small replacement of the javacv 0.x library (com.googlecode.javacv, not served by a registry;
 * its successor org.bytedeco.javacv renamed the packages), with only what the app's
 * MediaRecorderActivity uses: the base of FFmpegFrameRecorder and its checked exception.
 */
package com.googlecode.javacv;

public abstract class FrameRecorder {

    public static class Exception extends java.lang.Exception {
        public Exception(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
