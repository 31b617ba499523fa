/*
 * Process-wide pool of five LoaderThreads that share one LinkedList queue guarded by the pool's
 * own monitor. enqueue adds a task and wakes the workers; take blocks a worker until a task is
 * there. The workers start when the class is initialized, so every task is eventually handed to
 * some worker.
 */
package jp.cysara.image.loader;

import java.util.LinkedList;

public final class LoaderPool {
    private static final LoaderPool instance = new LoaderPool();

    private final LoaderThread[] workers = new LoaderThread[5];
    private final LinkedList queue = new LinkedList();

    static {
        // Runs after the instance field above, because static initializers run in textual order,
        // so instance is already built.
        instance.startWorkers();
    }

    private LoaderPool() {
        for (int i = 0; i < workers.length; i++) {
            final LoaderThread loaderThread = new LoaderThread("Worker-"+i, this);
            workers[i] = loaderThread;
        }
    }

    public static LoaderPool getInstance() {
        return instance;
    }

    public void startWorkers() {
        for (LoaderThread worker : workers) {
            worker.start();
        }
    }

    public synchronized void enqueue(LoadTask loadTask, Priority priority) {
        if (Priority.HIGH == priority) {
            // Several HIGH tasks come out newest first, since each is pushed onto the front.
            queue.addFirst(loadTask);
        } else {
            queue.addLast(loadTask);
        }
        notifyAll();
    }
    public synchronized LoadTask take() {
        // A loop, not an if: notifyAll wakes all waiting workers, but only one gets the task, and
        // the rest must wait again.
        while (queue.size() <= 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return (LoadTask) queue.poll();
    }
}
