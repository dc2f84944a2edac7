package com.melrerel.internal.network.exception;

/**
 * Every retry of the request failed.
 */
public class RequestNotDeliveredException extends NetworkResponseException {
    RequestNotDeliveredException(long requestId, Throwable cause) {
        super(requestId, cause);
    }
}
