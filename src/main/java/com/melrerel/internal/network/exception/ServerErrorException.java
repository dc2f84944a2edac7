/*
 * Network response exception built from a message, or within the package from a request id and
 * cause.
 */
package com.melrerel.internal.network.exception;

public class ServerErrorException extends NetworkResponseException {
    public ServerErrorException(String msg) {
        super(msg);
    }

    ServerErrorException(long requestId, Throwable cause) {
        super(requestId, cause);
    }
}
