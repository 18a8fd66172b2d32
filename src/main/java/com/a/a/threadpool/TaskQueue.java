package com.a.a.threadpool;

import java.util.LinkedList;

/**
 * FIFO queue of runnables shared by a pool's workers. Every method synchronizes on the queue
 * itself.
 */
final class TaskQueue {

    private boolean running;

    private LinkedList<Runnable> tasks;

    TaskQueue() {
        running = true;
        tasks = new LinkedList<Runnable>();
    }

    /**
     * Add an object to the queue.
     *
     * @param r the object to add.
     */
    final synchronized void enqueue(Runnable r) throws ShutdownException {
        if (!running) {
            throw new ShutdownException();
        }
        tasks.addLast(r);
        // One new task needs only one taker, so a single waiting take() is woken.
        notify();
    }

    /**
     * This call blocks if the queue is empty. Use the method <code>isEmpty()</code> to see if there
     * are any elements on the queue before calling this method to avoid unnecessary blocking.
     *
     * @return an object from the queue
     */
    final synchronized Runnable take() throws ShutdownException {
        // The condition is checked again after each wake-up because another taker may already have
        // removed the task. Interrupts are ignored, so only a task or shutdown ends the wait.
        while (tasks.size() == 0 && running) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                // do nothing
            }
        }
        if (!running) {
            throw new ShutdownException();
        }
        return tasks.removeFirst();
    }

    /**
     * @return true if the queue is empty, otherwise false.
     */
    final synchronized boolean isEmpty() {
        return tasks.isEmpty();
    }

    final synchronized void clear() {
        tasks.clear();
    }

    /**
     * Discards all queued objects and stops a blocking take(), which then throws a
     * ShutdownException.
     */
    final synchronized void shutdown() {
        running = false;
        tasks.clear();
        // notifyAll wakes every blocked take(), and each one then throws ShutdownException.
        notifyAll();
    }
}
