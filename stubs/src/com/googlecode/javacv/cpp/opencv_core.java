/*
 * A small replacement of javacv 0.x's opencv_core (see FrameRecorder), with only what the app's
 * MediaRecorderActivity uses: an 8-bit image whose bytes it fills. The image is an
 * org.bytedeco.javacv.Frame, which the FFmpegFrameRecorder replacement records.
 */
package com.googlecode.javacv.cpp;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacv.Frame;

import java.nio.ByteBuffer;

public class opencv_core {

    public static final int IPL_DEPTH_8U = Frame.DEPTH_UBYTE;

    public static class IplImage {

        static {
            // the images' native memory comes from the JavaCPP core in the FFmpeg libraries
            Loader.load(avutil.class);
        }

        public final Frame frame;

        private IplImage(Frame frame) {
            this.frame = frame;
        }

        public static IplImage create(int width, int height, int depth, int channels) {
            return new IplImage(new Frame(width, height, depth, channels));
        }

        /** The image bytes, from the start on each call. */
        public ByteBuffer getByteBuffer() {
            return ((ByteBuffer) frame.image[0]).duplicate();
        }
    }
}
