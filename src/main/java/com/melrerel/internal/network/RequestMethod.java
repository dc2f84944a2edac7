package com.melrerel.internal.network;

/**
 * The constant names are the HTTP methods sent.
 */
public enum RequestMethod {
    /**
     * Renaming a constant changes the HTTP method sent.
     */
    GET,
    POST,
    PUT
}
