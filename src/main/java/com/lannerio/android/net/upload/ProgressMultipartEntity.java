/*
 * Counts upload progress of a multipart body: writeTo wraps the target stream in a
 * CountingOutputStream, whose write overrides forward bytes first and then report the running
 * total to the listener given at construction. A new counting stream is made on each writeTo call,
 * so the total restarts at zero each time.
 */
package com.lannerio.android.net.upload;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart entity that reports to its listener how many bytes of the body have been written.
 */
public class ProgressMultipartEntity extends MultipartEntity {

    public interface ProgressListener {
        /**
         * @param num bytes written so far, out of getContentLength()
         */
        void transferred(long num);
    }

    private final ProgressListener mListener;

    public ProgressMultipartEntity(ProgressListener listener) {
        super();
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, mListener));
    }

    static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        /**
         * Cumulative rather than per call: after writes of 100 and then 50 bytes the listener
         * receives 100, then 150.
         */
        private long transferred = 0;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        /**
         * Overridden so the chunk goes out in one call and is counted once, instead of
         * FilterOutputStream's byte-at-a-time default.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            count(len);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            count(1);
        }

        private void count(long len) {
            transferred += len;
            if (listener != null) {
                listener.transferred(transferred);
            }
        }
    }
}
