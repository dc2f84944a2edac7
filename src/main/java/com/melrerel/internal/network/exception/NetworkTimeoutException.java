package com.melrerel.internal.network.exception;

/**
 * The server or a gateway timed out (408 or 504).
 */
public class NetworkTimeoutException extends NetworkResponseException {
    public NetworkTimeoutException(String msg) {
        super(msg);
    }
}
