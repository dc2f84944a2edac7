/*
 * Sends one request through the client using the given SSL socket factory and reports to the
 * callback either the response or the IOException. On failure it passes back the request, the
 * updated attempt count and the socket factory, which are the same values this class's constructor
 * takes.
 */
package com.melrerel.internal.network.impl;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

/*package*/ class NetworkRequestRunnable implements Runnable {

    private final long id;
    private final NetworkRequest request;
    private NetworkClient client;
    private Callback callback;
    /**
     * Attempts made before this run; run() increments it, so a runnable built with 0 reports 1.
     */
    private int attempt;
    private SSLSocketFactory sslSocketFactory;
    private final Logger devLog = LoggerFactory.getDevLogger();

    interface Callback {
        void onSuccess(long id, NetworkResponse response);
        void onFail(long id, NetworkRequest request, Exception exception, int attempt, SSLSocketFactory sslSocketFactory);
    }

    public NetworkRequestRunnable(NetworkClient client, long id, NetworkRequest request, Callback callback, int attempt, SSLSocketFactory sslSocketFactory) {
        this.client = client;
        this.id = id;
        this.request = request;
        this.callback = callback;
        this.attempt = attempt;
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    public void run() {
        // Counting before sending makes the value given to either callback include this try.
        attempt++;
        try {
            devLog.d("Sending request", id, "attempt", attempt);
            // Only IOException is caught below; any other exception thrown by send or by a
            // callback leaves run() unhandled.
            NetworkResponse response = client.send(request, sslSocketFactory);
            callback.onSuccess(id, response);
        } catch (IOException e) {
            devLog.w("Request failed", id, e);
            // The request and socket factory are passed back unchanged so the same request can be
            // sent again with them.
            callback.onFail(id, request, e, attempt, sslSocketFactory);
        }
    }
}
