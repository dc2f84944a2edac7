package com.melrerel.internal.network;

/**
 * Anything a request can be built from. The id goes into the request as its requestId.
 */
public interface Networkable {
    /**
     * Whatever this returns is what the request carries as its requestId.
     */
    String getId();
}
