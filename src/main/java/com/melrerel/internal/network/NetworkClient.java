package com.melrerel.internal.network;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory is passed on each call rather than fixed in the client.
 */
public interface NetworkClient {
    /**
     * Sends the request and returns the accepted response; a failed request throws.
     */
    NetworkResponse send(NetworkRequest request, SSLSocketFactory sslSocketFactory) throws IOException;
}
