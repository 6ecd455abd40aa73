/*
 * Wraps the xUtils multipart entity so that uploads can report progress. writeTo routes every byte
 * through CountingOutputStream, which keeps a running byte total and passes it to the
 * ProgressListener after each write. The listener gets the cumulative count so far, not the size
 * of each chunk.
 */
package cn.mellerex.wepi.mclient.service;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 可监听上传进度的 MultipartEntity：写出时统计已写字节数，通过 ProgressListener 回报
 */
public class CustomMultipartEntity extends MultipartEntity {

    /**
     * Shared with every CountingOutputStream this entity creates. It is not checked for null, so a
     * null listener fails on the first write.
     */
    private final ProgressListener listener;

    public CustomMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // Each call wraps the stream in a fresh counter, so writing the entity twice restarts the
        // count from 0 rather than adding to it.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public static interface ProgressListener {
        void transferred(long num);
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        /**
         * Running total of bytes passed to the underlying stream. It is a long, so bodies over 2
         * GB do not overflow it.
         */
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // The count and callback come after the delegate write, so a write that throws is
            // neither counted nor reported.
            out.write(b, off, len);
            this.transferred += len;
            // Reports the cumulative total, e.g. chunks of 4096 then 1000 bytes report 4096 and
            // then 5096.
            this.listener.transferred(this.transferred);
        }

        @Override
        public void write(int b) throws IOException {
            // FilterOutputStream's array write would loop over this single-byte method; the
            // override above sends arrays straight to the delegate, so each byte is counted once.
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }
}
