package torrevan;

/**
 * Told how many bytes of a transfer have passed, out of its total.
 */
public interface ProgressListener {
    void onProgressChanged(long bytesRead, long totalBytes);
}
