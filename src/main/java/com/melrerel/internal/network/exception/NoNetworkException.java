package com.melrerel.internal.network.exception;

/**
 * The request was not sent because no network is available.
 */
public class NoNetworkException extends NetworkResponseException {
    /**
     * Has no cause, because nothing failed; the request was simply not sent.
     */
    NoNetworkException(long requestId) {
        super(requestId, null);
    }

    NoNetworkException(long requestId, Throwable cause) {
        super(requestId, cause);
    }
}
