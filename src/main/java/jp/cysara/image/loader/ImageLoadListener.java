/*
 * Callbacks a RemoteImageView fires when a URL misses the cache and is queued, and when its bitmap
 * is applied.
 */
package jp.cysara.image.loader;

public interface ImageLoadListener {
    public void onLoadStart(String url);
    public void onLoadFinish(String url);
}
