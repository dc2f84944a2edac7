/*
 * Network response exception built from a message alone, adding nothing to its parent.
 */
package com.melrerel.internal.network.exception;

public class BadGatewayException extends NetworkResponseException {
    public BadGatewayException(String msg) {
        super(msg);
    }
}
