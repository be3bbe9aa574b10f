/*
 * A small replacement of javacv 0.x's FFmpegFrameGrabber (see FrameRecorder): the app's
 * MediaRecorderActivity only declares a field of this type and calls none of its members.
 */
package com.googlecode.javacv;

public class FFmpegFrameGrabber {
}
