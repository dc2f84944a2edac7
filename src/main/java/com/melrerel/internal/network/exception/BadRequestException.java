package com.melrerel.internal.network.exception;

/**
 * The server refused the request as it is; sending it again will not help.
 */
public class BadRequestException extends NetworkResponseException {
    public BadRequestException(String msg) {
        super(msg);
    }

    /**
     * Package-private; it carries the id of the failed request and what caused the failure.
     */
    BadRequestException(long requestId, Throwable cause) {
        super(requestId, cause);
    }
}
