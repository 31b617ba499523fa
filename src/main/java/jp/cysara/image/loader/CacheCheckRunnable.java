/*
 * Reruns the view's cache lookup; PostCheckRunnable posts it to the view's Handler so it runs on
 * that thread.
 */
package jp.cysara.image.loader;

class CacheCheckRunnable implements Runnable {
    final RemoteImageView view;

    CacheCheckRunnable(RemoteImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.loadFromCache();
    }
}
