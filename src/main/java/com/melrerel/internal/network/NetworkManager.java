/*
 * Defines asynchronous request sending and a connectivity check, plus builders for event-bus keys;
 * a request's outcome is keyed by EVENT_PREFIX plus the id that sendRequest returns.
 */
package com.melrerel.internal.network;

import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.retry.ErrorResolutionStrategy;

import javax.net.ssl.SSLSocketFactory;

public interface NetworkManager {
    String EVENT_PREFIX = "NetworkManager.Response-";
    String RETRY_EVENT_KEY = "NetworkManager.RetryResponse-";

    boolean isNetworkAvailable();

    long sendRequest(NetworkRequest networkRequest, ErrorResolutionStrategy errorResolutionStrategy, SSLSocketFactory sslSocketFactory) throws NoNetworkException;

    class EventKeyBuilder {
        public static String getKey(long requestId) {
            return EVENT_PREFIX + requestId;
        }

        public static boolean isRetryKey(String key) {
            // Only the exact retry key matches, since that key carries no id.
            return key.equals(RETRY_EVENT_KEY);
        }

        public static long extractId(String eventKey) {
            int prefixLength = EVENT_PREFIX.length();

            // Strips as many characters as the prefix has without checking them;
            // "NetworkManager.Response-42" gives 42, and a non-numeric remainder throws
            // NumberFormatException.
            return Long.valueOf(eventKey.substring(prefixLength));
        }

        public static String getRetryKey() {
            return RETRY_EVENT_KEY;
        }
    }
}
