/*
 * ImageView that shows a bitmap fetched by URL. setImageUrl first tries ImageCache on the calling
 * thread; on a miss it reports onLoadStart and queues a HIGH task. When a worker finishes,
 * PostCheckRunnable posts CacheCheckRunnable to this view's Handler, which reruns loadFromCache
 * there to set the bitmap and report onLoadFinish. If the download failed, that recheck finds
 * nothing and onLoadFinish is not called.
 */
package jp.cysara.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class RemoteImageView extends ImageView {
    private String imageUrl;
    private boolean loading;
    private LoadTask loadTask;

    private ImageLoadListener listener;
    final Handler handler;
    private final Context context;
    private final Runnable loadedCallback;
    final Runnable applyCacheRunnable;

    public RemoteImageView(Context context) {
        super(context);
        loading = false;
        // A Handler built with no arguments is bound to the looper of the thread creating the
        // view, normally the UI thread.
        handler = new Handler();
        listener = new NoopImageLoadListener(this);

        loadedCallback = new PostCheckRunnable(this);
        applyCacheRunnable = new CacheCheckRunnable(this);
        this.context = context;
    }

    public void setOnImageLoadListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    public void setImageUrl(String url) {
        imageUrl = url;
        loading = true;
        // Each call makes a new task; an earlier queued task still runs, and its callback rechecks
        // the cache for whatever imageUrl holds then.
        loadTask = new LoadTask(imageUrl, context.getCacheDir(), loadedCallback);
        if (!loadFromCache()) {
            listener.onLoadStart(url);
            LoaderPool.getInstance().enqueue(loadTask, Priority.HIGH);
        }
    }

    /**
     * Package-private so CacheCheckRunnable can call it; returns whether a bitmap was applied, and
     * loading is cleared only in that case.
     */
    final boolean loadFromCache() {
        final SoftReference ref = ImageCache.load(context.getCacheDir(), imageUrl);
        boolean valid = (ref != null && ref.get() != null);
        if (valid) {
            setImageBitmap((Bitmap) ref.get());
            listener.onLoadFinish(imageUrl);

            loading = false;
        }
        return valid;
    }
}
