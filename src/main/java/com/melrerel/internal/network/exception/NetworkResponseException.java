/*
 * An IOException that also records the id of the request the failure belongs to.
 */
package com.melrerel.internal.network.exception;

import java.io.IOException;

public class NetworkResponseException extends IOException {
    public static final int NO_RESPONSE = -1;

    /**
     * Stays 0 when built through the message or cause constructor, until setRequestId fills it.
     */
    private long requestId;

    public NetworkResponseException(String msg) {
        super(msg);
    }

    public NetworkResponseException(Throwable cause) {
        super(cause);
    }

    NetworkResponseException(long requestId, Throwable cause) {
        super(cause);
        this.requestId = requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public long getRequestId() {
        return requestId;
    }
}
