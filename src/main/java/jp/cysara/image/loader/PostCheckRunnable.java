/*
 * Task callback run on a worker thread; posts the view's cache check to the view's Handler so the
 * bitmap is set on that Handler's thread.
 */
package jp.cysara.image.loader;

class PostCheckRunnable implements Runnable {
    final RemoteImageView view;

    PostCheckRunnable(RemoteImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.handler.post(view.applyCacheRunnable);
    }
}
