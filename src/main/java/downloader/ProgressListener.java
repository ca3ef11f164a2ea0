package downloader;

/**
 * Interface for reporting download progress.
 **/
public interface ProgressListener {
    /**
     * Called from the reporter thread, not the caller's thread.
     */
    public void onProgress(int bytesRead, int totalBytes);
}
