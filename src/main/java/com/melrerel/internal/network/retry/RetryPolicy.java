package com.melrerel.internal.network.retry;

/**
 * Callers must check for -1 before waiting.
 */
public interface RetryPolicy {
    /**
     * The delay in milliseconds before the next send after the given number of sends, or -1 when
     * no further send is allowed.
     */
    int getDelay(int attempts);
}
