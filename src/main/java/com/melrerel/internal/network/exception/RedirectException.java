package com.melrerel.internal.network.exception;

/**
 * The server answered with a 3xx status.
 */
public class RedirectException extends NetworkResponseException {
    public RedirectException(String msg) {
        super(msg);
    }
}
