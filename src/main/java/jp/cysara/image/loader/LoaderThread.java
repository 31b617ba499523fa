/*
 * Worker loop for the pool: each pass blocks for the next task, marks it loading, and checks
 * ImageCache. On a miss it downloads the image over HTTP and saves it when a bitmap came back.
 * Either way the task is marked loaded and its callback runs, even when the download failed. The
 * loop never ends, so the thread lives as long as the process.
 */
package jp.cysara.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

public final class LoaderThread extends Thread {
    private final LoaderPool pool;

    public LoaderThread(String name, LoaderPool pool) {
        super(name);
        this.pool = pool;
    }

    @Override
    public void run() {
        while (true) {
            // Blocks here until a task is queued.
            final LoadTask task = pool.take();
            task.setState(LoadState.LOADING);
            // ロード完了していない場合はロードする。
            final SoftReference cached = ImageCache.load(task.getCacheDir(), task.getUrl());
            // Already-cached tasks skip the download, and their callback still runs.
            if (cached != null && cached.get() != null) {
                task.setState(LoadState.LOADED);
                task.getCallback().run();
                continue;
            }
            // Null when the fetch threw, or a reference to null when the data did not decode as an
            // image.
            final SoftReference ref = download(task.getUrl());
            if (ref != null && ref.get() != null) {
                // Only real bitmaps are saved; after a failure nothing is cached, so a cache check
                // made by the callback finds nothing.
                ImageCache.save(task.getCacheDir(), task.getUrl(), (Bitmap) ref.get());
            }
            // LOADED means the attempt is over, not that a bitmap exists.
            task.setState(LoadState.LOADED);
            task.getCallback().run();
        }
    }

    private SoftReference download(String url) {
        SoftReference bitmapRef = null;
        try {
            // Exceptions and out-of-memory errors are printed and turned into a null result, so
            // the worker thread keeps running.
            bitmapRef = new SoftReference(downloadBitmap(url));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmapRef;
    }
    
    /**
     * Fetches one URL with GET and decodes the body; a malformed URL or a connection error is
     * thrown to download().
     */
    private Bitmap downloadBitmap(String url) throws IOException {
        HttpURLConnection connection = null;
        InputStream in = null;
        final URL u = new URL(url);

        try {
            // 作る
            connection = (HttpURLConnection) u.openConnection();
            connection.setUseCaches(true);
            connection.setRequestMethod("GET");
            // タイムアウト設定
            connection.setReadTimeout(60 * 1000);
            // Both limits are 60 * 1000 ms, i.e. 60 seconds each.
            connection.setConnectTimeout(60 * 1000);
            connection.connect();

            in = connection.getInputStream();
            // decodeStream returns null when the body is not a decodable image.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                // Cleanup errors are printed and swallowed, so they never hide the returned bitmap
                // or the original exception.
                if (connection != null) {
                    connection.disconnect();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
