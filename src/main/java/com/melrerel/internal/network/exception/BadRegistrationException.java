package com.melrerel.internal.network.exception;

/**
 * The server no longer knows this device, which must register again.
 */
public class BadRegistrationException extends NetworkResponseException {
    public BadRegistrationException(String msg) {
        super(msg);
    }
}
