/*
 * Holds an HTTP request's URI, headers, method and body, set once through Builder. Builder starts
 * with GET, no headers and a null body, and build hands these fields to a new request.
 */
package com.melrerel.internal.network.impl;

import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.RequestMethod;

import java.util.HashMap;
import java.util.Map;

public class NetworkRequestImpl implements NetworkRequest {
    private final String uri;
    private final HashMap<String, String> headers;
    private final RequestMethod requestMethod;
    private final String body;

    private NetworkRequestImpl(Builder builder) {
        this.uri = builder.uri;
        // The builder's own map is taken rather than a copy, so headers added to the builder after
        // build also show up in requests it already built.
        this.headers = builder.headers;
        this.requestMethod = builder.requestMethod;
        this.body = builder.body;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the internal map itself, so callers see, and can change, the request's headers.
        return headers;
    }

    @Override
    public RequestMethod getMethod() {
        return requestMethod;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("NetworkRequest - ").append(requestMethod).append(" ").append(uri)
                .append("\nheaders: ").append(headers)
                .append("\nbody:").append(body);

        return sb.toString();
    }

    public static class Builder {
        private final String uri;
        private final HashMap<String, String> headers = new HashMap<>();
        private RequestMethod requestMethod = RequestMethod.GET;
        private String body;

        public Builder(String uri) {
            this.uri = uri;
        }

        public Builder addHeader(String headerName, String headerValue) {
            // A repeated header name replaces the earlier value.
            headers.put(headerName, headerValue);

            return this;
        }

        public Builder setMethod(RequestMethod method) {
            this.requestMethod = method;

            return this;
        }

        public Builder setBody(String body) {
            this.body = body;

            return this;
        }

        public NetworkRequest build() {
            // Can be called more than once; all requests built by one builder share its header
            // map.
            return new NetworkRequestImpl(this);
        }
    }
}
