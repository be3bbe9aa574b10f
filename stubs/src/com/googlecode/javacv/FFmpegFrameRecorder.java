/*
 * A small replacement of javacv 0.x's FFmpegFrameRecorder (see FrameRecorder), with only the
 * members the app's MediaRecorderActivity calls. It hands the work on to org.bytedeco.javacv's
 * FFmpegFrameRecorder (FFmpeg's encoders and muxers): images of opencv_core.IplImage with 2
 * channels carry NV21 preview frames, sample buffers carry 16-bit audio. Each start() writes the
 * file anew through a new org.bytedeco recorder, which cannot start again once stopped. The app
 * records images and samples from two threads and stops from a third, so each step holds the
 * recorder.
 */
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core;

import java.nio.Buffer;
import java.util.HashMap;
import java.util.Map;

public class FFmpegFrameRecorder extends FrameRecorder {

    private final String filename;
    private final int imageWidth, imageHeight, audioChannels;
    private String format;
    private double frameRate, videoQuality = -1, audioQuality = -1;
    private int audioCodec, videoCodec, pixelFormat = -1, videoBitrate = 400000;
    private final Map<String, String> videoOptions = new HashMap<String, String>();

    private org.bytedeco.javacv.FFmpegFrameRecorder recorder;

    public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
        this.filename = filename;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.audioChannels = audioChannels;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    public void setAudioCodec(int audioCodec) {
        this.audioCodec = audioCodec;
    }

    /**
     * javacv 0.x came with FFmpeg 2, whose video codec ids still counted MPEG2VIDEO_XVMC (3); the
     * FFmpeg of org.bytedeco dropped it, so the video ids above it are one lower there (H.264:
     * 28 then, 27 now).
     */
    public void setVideoCodec(int videoCodec) {
        this.videoCodec = videoCodec > 3 && videoCodec < 0x10000 ? videoCodec - 1 : videoCodec;
    }

    public void setVideoOption(String key, String value) {
        videoOptions.put(key, value);
    }

    public void setPixelFormat(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public void setVideoQuality(double quality) {
        this.videoQuality = quality;
    }

    public void setAudioQuality(double quality) {
        this.audioQuality = quality;
    }

    public void setVideoBitrate(int bitrate) {
        this.videoBitrate = bitrate;
    }

    /**
     * Before start and after stop or release this stub answers 0, while javacv's recorder keeps
     * reporting the timestamp it last reached.
     */
    public synchronized long getTimestamp() {
        return recorder == null ? 0 : recorder.getTimestamp();
    }

    /**
     * With no recorder started the value is dropped here, while javacv's recorder stores it even
     * before start.
     */
    public synchronized void setTimestamp(long timestamp) {
        if (recorder != null) {
            recorder.setTimestamp(timestamp);
        }
    }

    public synchronized void start() throws Exception {
        recorder = new org.bytedeco.javacv.FFmpegFrameRecorder(filename, imageWidth, imageHeight, audioChannels);
        recorder.setFormat(format);
        recorder.setFrameRate(frameRate);
        recorder.setAudioCodec(audioCodec);
        recorder.setVideoCodec(videoCodec);
        recorder.setVideoOptions(videoOptions);
        recorder.setPixelFormat(pixelFormat);
        recorder.setVideoQuality(videoQuality);
        recorder.setAudioQuality(audioQuality);
        recorder.setVideoBitrate(videoBitrate);
        try {
            recorder.start();
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            recorder = null;
            throw new Exception(e.getMessage(), e);
        }
    }

    public synchronized void stop() throws Exception {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
                throw new Exception(e.getMessage(), e);
            } finally {
                recorder = null;
            }
        }
    }

    public synchronized void release() throws Exception {
        if (recorder != null) {
            try {
                recorder.release();
            } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
                throw new Exception(e.getMessage(), e);
            } finally {
                recorder = null;
            }
        }
    }

    public synchronized void record(opencv_core.IplImage image) throws Exception {
        try {
            started().record(image.frame);
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public synchronized void record(Buffer... samples) throws Exception {
        try {
            started().recordSamples(samples);
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    private org.bytedeco.javacv.FFmpegFrameRecorder started() throws Exception {
        if (recorder == null) {
            throw new Exception("the recorder is not started", null);
        }
        return recorder;
    }
}
