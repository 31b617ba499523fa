/*
 * No-op callback that LoadTask hands out when it was built without one, so workers can always run
 * it.
 */
package jp.cysara.image.loader;

class EmptyTaskRunnable implements Runnable {
    final LoadTask task;

    EmptyTaskRunnable(LoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
    }
}
