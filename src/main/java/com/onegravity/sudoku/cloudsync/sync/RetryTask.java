package com.onegravity.sudoku.cloudsync.sync;

import java.io.IOException;

/**
 * Runs an attempt up to maxAttempts times with exponential backoff between attempts.
 */
public abstract class RetryTask<I, R> {

    private final int maxAttempts;

    /**
     * @param maxAttempts this will try to execute the task a total of <param>maxAttempts</param> times
     */
    public RetryTask(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    /**
     * Will retry a task until either it was executed successfully or the max number of attempts was reached.
     * An attempt that throws an exception counts as failed.
     */
    public final R retry() {
        R returnValue = null;
        for (int i = 1; i <= maxAttempts; ++i) {
            boolean lastAttempt = i == maxAttempts;
            try {
                returnValue = doAttempt();
                if (isSuccessful(returnValue)) {
                    break;
                } else if (!lastAttempt) {
                    backoffSleep(i);
                }
            } catch (Exception e) {
                onAttemptFinished(lastAttempt);
                if (!lastAttempt) {
                    backoffSleep(i);
                }
            }
        }
        return returnValue;
    }

    /**
     * Performs a single attempt.
     * @throws IOException when the attempt fails
     */
    protected abstract R doAttempt() throws IOException;

    /**
     * Defines when the result of an attempt is acceptable or not.
     * A result is judged acceptable when the return value is {@code true}.
     * <p/>
     * Base implementation always returns {@code true}.
     *
     * @return returns if the result is acceptable
     */
    protected boolean isSuccessful(R result) {
        // With this default, the first attempt that does not throw ends the loop.
        return true;
    }

    /**
     * Hook run when an attempt throws an exception.
     * <p/>
     * Noop by default.
     *
     * @param lastAttempt whether the failed attempt was the last one
     */
    protected void onAttemptFinished(boolean lastAttempt) {
    }

    /**
     * Sleeps for an exponentially increasing amount of time.
     *
     * @param retryAttempt The current retry attempt.
     */
    private static void backoffSleep(int retryAttempt) {
        // Attempt 1 sleeps 2000 ms and attempt 8 sleeps 256000 ms. An interrupt only cuts the
        // current sleep short.
        long backoff = Math.round(1000 * Math.pow(2, retryAttempt));

        try {
            Thread.sleep(backoff);
        } catch (InterruptedException ignore) {
            // ignore
        }
    }

}
