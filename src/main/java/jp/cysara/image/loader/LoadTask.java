/*
 * One image request: the URL, the cache directory and the callback are fixed at construction, and
 * only the state is changed later, by the worker that takes the task. getCallback swaps in a no-op
 * callback when none was given.
 */
package jp.cysara.image.loader;

import java.io.File;

public final class LoadTask {
    private final String url;
    private final File cacheDir;
    private final Runnable callback;
    private LoadState state = LoadState.WAIT;

    public LoadTask(String url, File cacheDir, Runnable callback) {
        this.url = url;
        this.cacheDir = cacheDir;
        this.callback = callback;
    }

    /**
     * Synchronized because a worker thread writes the state.
     */
    public synchronized void setState(LoadState state) {
        this.state = state;
    }
    public String getUrl() {
        return url;
    }
    public File getCacheDir() {
        return cacheDir;
    }
    public Runnable getCallback() {
        // A new EmptyTaskRunnable is created on each call when no callback was given.
        Runnable runnable = callback;
        if (callback == null) {
            runnable = createDefaultCallback();
        }
        return runnable;
    }
    public Runnable createDefaultCallback() {
        return new EmptyTaskRunnable(this);
    }
}
