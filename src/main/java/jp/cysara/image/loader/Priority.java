/*
 * Queue placement for LoaderPool.enqueue: HIGH goes to the front, LOW to the back.
 */
package jp.cysara.image.loader;

public enum Priority {
    HIGH, LOW
}
