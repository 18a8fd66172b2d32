package com.a.a.threadpool;

import java.util.Vector;

/**
 * A thread pool is an object that maintains a pool of worker threads to execute runnables. Using
 * a thread pool is better than creating a new Thread for each task. This is especially true if a
 * large number of short-lived tasks are to be executed.
 * <p/>
 * The essence of the implementation is as follows:
 * * The runnable is added to the blocking queue
 * * If there are any "active" threads, interrupt the last one
 * * else if the number of idle threads is < max, create a new thread
 * * else the runnable will remain queued
 * * When a thread has executed all currently
 * queued runnables it will wait for a while and
 * if a new runnable is then queued, run that
 * * Otherwise, it will tell the ThreadPool instance
 * that it should be removed from the pool, then
 * terminate
 */
public final class ThreadPool {

    private long keepAliveMillis;

    private TaskQueue queue;

    private int maxThreads;

    private Object lock = new Object();

    /**
     * Number of workers that have been started but have not yet registered via addActive. Changes
     * only under lock.
     */
    private int nbStartingWorkers;

    /**
     * "Active" workers are polling the queue in their sleep loop. "Idle" workers are taking or
     * running a task. Both lists change only under lock.
     */
    private Vector<PoolWorker> activeWorkers, idleWorkers;

    /**
     * Create a new ThreadPool.
     */
    public ThreadPool() {
        // At most 2 workers are started, and each polls at 100 ms intervals.
        maxThreads = 2;
        keepAliveMillis = 100;
        if (keepAliveMillis < 1) {
            throw new IllegalArgumentException("sleepingTime must be greater than 1");
        }

        activeWorkers = new Vector<PoolWorker>(maxThreads);
        idleWorkers = new Vector<PoolWorker>(maxThreads);
        queue = new TaskQueue();
    }

    /**
     * Queues the supplied Runnable for execution by a worker thread. The ThreadPool will not
     * maintain a reference to the runnable after execution has finished. One execute() call
     * equals a task.
     *
     * @param r a runnable to execute
     */
    public final void execute(Runnable r) {
        try {
            queue.enqueue(r);
            synchronized (lock) {
                int nbActiveWorkers = activeWorkers.size();
                int nbIdleWorkers = idleWorkers.size();

                // Interrupting the last polling worker cuts its sleep short, so it sees the new
                // task at once rather than up to 100 ms later. If no worker is polling, a new one
                // is started only while fewer than maxThreads are busy; otherwise the task waits
                // in the queue.
                if (nbActiveWorkers > 0) {
                    activeWorkers.lastElement().interrupt();
                } else if (nbIdleWorkers + nbStartingWorkers < maxThreads) {
                    // A new thread is counted as starting until it adds itself to the active threads
                    nbStartingWorkers++;
                    new PoolWorker(this, queue, keepAliveMillis).start();
                }
            }
        } catch (ShutdownException e) {
            // enqueue only fails after shutdown. The runnable is then dropped and every registered
            // worker is terminated again.
            shutdown();
        }
    }

    public final void clearQueue() {
        queue.clear();
    }

    /**
     * Calling this method will stop all threads immediately and discard all tasks in the queue.
     */
    public final void shutdown() {
        // Workers are terminated under lock so the lists cannot change while they are iterated.
        // The queue is shut down afterwards, which wakes any blocked take().
        synchronized (lock) {
            for (PoolWorker worker : activeWorkers) {
                worker.terminate();
            }
            for (PoolWorker worker : idleWorkers) {
                worker.terminate();
            }
        }
        queue.shutdown();
    }

    /**
     * Called by each worker from its own run(), so a worker appears in activeWorkers only once its
     * thread is running.
     */
    final void addActive(PoolWorker pw) {
        synchronized (lock) {
            nbStartingWorkers--;
            activeWorkers.addElement(pw);
        }
    }

    final void markIdle(PoolWorker pw) {
        synchronized (lock) {
            activeWorkers.removeElement(pw);
            idleWorkers.addElement(pw);
        }
    }

    final void markActive(PoolWorker pw) {
        synchronized (lock) {
            idleWorkers.removeElement(pw);
            activeWorkers.addElement(pw);
        }
    }

    final void removeWorker(PoolWorker pw) {
        synchronized (lock) {
            activeWorkers.removeElement(pw);
            idleWorkers.removeElement(pw);
        }
    }

}
