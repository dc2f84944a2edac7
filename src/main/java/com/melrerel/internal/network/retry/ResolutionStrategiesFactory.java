/*
 * Builds the default strategy over an exponential backoff policy starting at 1000 ms with five
 * sends allowed, which gives delays of 1, 2, 4 and 8 s.
 */
package com.melrerel.internal.network.retry;

public class ResolutionStrategiesFactory {
    private static final int INITIAL_RETRY_DELAY_MS = 1000;
    private static final int MAX_ATTEMPTS = 5;

    public static ErrorResolutionStrategy getDefaultResolutionStrategy() {
        return new DefaultNetworkResolutionStrategy(
                new ExponentialBackoffRetryPolicy(INITIAL_RETRY_DELAY_MS, MAX_ATTEMPTS));
    }
}
