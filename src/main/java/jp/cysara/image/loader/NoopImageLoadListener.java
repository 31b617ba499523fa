/*
 * Default listener RemoteImageView installs, so it can call listener methods without a null check;
 * both methods ignore the URL.
 */
package jp.cysara.image.loader;

class NoopImageLoadListener implements ImageLoadListener {
    final RemoteImageView view;

    NoopImageLoadListener(RemoteImageView view) {
        this.view = view;
    }

    @Override
    public void onLoadStart(String url) {
    }
    @Override
    public void onLoadFinish(String url) {
    }
}
