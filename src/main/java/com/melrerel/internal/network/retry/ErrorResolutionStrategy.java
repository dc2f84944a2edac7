package com.melrerel.internal.network.retry;

import com.melrerel.internal.network.exception.NetworkResponseException;

/**
 * Consulted after each failed send; its delay decides when the next send happens.
 */
public interface ErrorResolutionStrategy {
    /**
     * Returns the delay in milliseconds before the failed request is sent again, or throws when
     * it is not to be sent again. attempts counts the sends so far, this one included.
     */
    int resolveFailure(long requestId, Throwable throwable, int attempts) throws NetworkResponseException;
}
