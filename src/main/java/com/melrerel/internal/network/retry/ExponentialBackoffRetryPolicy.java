package com.melrerel.internal.network.retry;

/**
 * Doubles the delay after each failed send, starting from the initial delay, and allows the
 * given number of sends in all. With 1000 ms and 5 sends: 1 s, 2 s, 4 s, 8 s, then no more.
 */
public class ExponentialBackoffRetryPolicy implements RetryPolicy {
    private final int initialDelay;
    private final int maxAttempts;

    public ExponentialBackoffRetryPolicy(int initialDelay, int maxAttempts) {
        this.initialDelay = initialDelay;
        this.maxAttempts = maxAttempts;
    }

    @Override
    public int getDelay(int attempts) {
        // With 5 sends allowed, the fifth failure ends the retries.
        if (attempts >= maxAttempts) {
            return -1;
        }
        // attempts must be at least 1. The first retry waits initialDelay, and each later one
        // waits twice as long.
        return initialDelay << (attempts - 1);
    }
}
