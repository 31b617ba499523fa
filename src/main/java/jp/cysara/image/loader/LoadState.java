/*
 * Progress a worker records on a LoadTask: queued, being fetched, finished.
 */
package jp.cysara.image.loader;

public enum LoadState {
    WAIT, LOADING, LOADED
}
