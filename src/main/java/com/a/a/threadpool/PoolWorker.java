package com.a.a.threadpool;

/**
 * Worker thread that polls the pool's queue, runs tasks, and removes itself after a long empty
 * spell.
 */
public final class PoolWorker extends Thread {

    private ThreadPool pool;

    private TaskQueue queue;

    private long keepAliveMillis;

    private boolean running;

    PoolWorker(ThreadPool pool, TaskQueue queue, long keepAliveMillis) {
        this.pool = pool;
        this.queue = queue;
        this.keepAliveMillis = keepAliveMillis;
        running = true;
    }

    @Override
    public final void run() {
        // A new worker starts out polling, so it counts as active.
        pool.addActive(this);

        try {
            // This thread stays alive as long as it gets a new runnable from the queue within
            // its keep-alive time. Otherwise it removes itself from the pool and stops running.

            while (running) {
                // The counter is declared outside the loop so its final value shows why polling
                // stopped. Below 0 means all 101 sleeps passed with the queue still empty, about
                // 10.1 s at 100 ms.
                int thread_alive_counter;

                // Wait up to 101 keep-alive intervals for the ThreadPool to provide a new runnable
                for (thread_alive_counter = 100; thread_alive_counter >= 0 && running && queue.isEmpty();
                        thread_alive_counter--) {
                    try {
                        sleep(keepAliveMillis);
                    } catch (InterruptedException ex) {
                        // do nothing
                    }
                }

                // terminate() clears running, so the check below ends the loop.
                if (thread_alive_counter < 0) {
                    pool.removeWorker(this);
                    terminate();
                }

                if (!running) {
                    break;
                }

                // While taking and running a task the worker sits in idleWorkers, so execute()
                // never interrupts it mid-task.
                pool.markIdle(this);

                Runnable r;
                try {
                    // This blocks if another worker took the task between the isEmpty() check and
                    // here.
                    r = queue.take();
                    if (r != null) {
                        try {
                            r.run();
                        } catch (RuntimeException ex) {
                            System.out.println("Uncaught Exception while executing Runnable: " + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                } catch (ShutdownException ex) {
                    break;
                }

                pool.markActive(this);
            }
        } catch (Throwable ex) {
            System.out.println("Uncaught Exception while executing Runnable: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Synchronizes on this thread object.
     */
    final synchronized void terminate() {
        // Notify the thread that it should terminate. This is done regardless
        // of whether the thread is idle / sleeping, or active by clearing
        // the running flag and interrupting the thread. This will
        // notify the thread in the event that it is sleeping or inactive
        // with the intention of it immediately checking to see if it is
        // alive or not and terminating.
        running = false;
        interrupt();
    }

}
