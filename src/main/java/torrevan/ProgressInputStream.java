/*
 * Wraps an input stream and, after every single-byte or ranged read, reports the running total of
 * bytes read to a listener. Reads that hit end of stream add nothing but still send a report.
 */
package torrevan;

import java.io.IOException;
import java.io.InputStream;

class ProgressInputStream extends InputStream implements torrevan.ProgressListener{

    private InputStream stream;
    private ProgressListener progressListener;
    private long offset = 0;

    public ProgressInputStream(InputStream stream, ProgressListener progressListener){
        this.stream = stream;
        this.progressListener = progressListener;
        }

    @Override
    public int read() throws IOException {
        int readVal = stream.read();
        if (readVal != -1) offset++;
        progressListener.onProgressChanged(offset);
        return readVal;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int readVal = stream.read(b, off, len);
        // A return of -1 or 0 leaves offset unchanged, but the listener still receives the current
        // total.
        if (readVal > 0) offset += readVal;
        progressListener.onProgressChanged(offset);
        return readVal;
    }

    @Override
    public void onProgressChanged(long bytesRead, long totalBytes) {

    }

    public interface ProgressListener {
          void onProgressChanged(long bytes);

    }


}
