package torrevan;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Forwards writes to underlying and reports cumulative bytes against the totalSize fixed at
 * construction.
 */
public class ProgressOutputStream extends OutputStream {
    public OutputStream underlying;
    public ProgressOutputStream.Listener listener;
    /**
     * An int counter. Past Integer.MAX_VALUE bytes it wraps negative before widening to long for
     * the listener.
     */
    int completed;
    long totalSize;
    /**
     * Create a new progress tracking output stream by wrapping the given stream
     * and using the given listener.
     */
    public ProgressOutputStream(long totalSize, OutputStream underlying, Listener listener) {
        super();
        this.underlying = underlying;
        this.listener = listener;
        this.completed = 0;
        this.totalSize = totalSize;
    }

    //OutputStream are pretty inefficient individually.
    //By overriding these other methods, we can be more efficient
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // no need to call write(int) for each byte
        underlying.write(b, off, len);
        // Progress is reported only after the underlying write returns. A throwing write reports
        // nothing.
        track(len);
    }


    @Override
    public void write(byte[] b) throws IOException {
        // no need to call write(int) for each byte
        underlying.write(b);
        track(b.length);
    }


    @Override
    public void write(int b) {
        try {
            // write(int) here declares no IOException, so a failure is printed and the byte is
            // still tracked.
            underlying.write(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
        track(1);
    }

    private void track(int len) {
        completed += len;
        // The listener runs on the writing thread, once per write call.
        listener.progress(completed, totalSize);
    }

    public interface Listener {
        public void progress(long completed, long totalSize);
    }
}
