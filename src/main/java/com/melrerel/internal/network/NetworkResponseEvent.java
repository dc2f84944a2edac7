/*
 * Holds the id of a request and the response body text that came back for it, both fixed at
 * construction.
 */
package com.melrerel.internal.network;

public class NetworkResponseEvent {
    private final long requestId;
    private final String responseBody;

    public NetworkResponseEvent(long requestId, String responseBody) {

        this.requestId = requestId;
        this.responseBody = responseBody;
    }

    public long getRequestId() {
        return requestId;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
