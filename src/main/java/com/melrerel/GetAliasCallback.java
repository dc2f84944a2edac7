package com.melrerel;

/**
 * Receives an alias from the server, or the message of the failure.
 */
public interface GetAliasCallback {
    void onSuccess(String alias);

    /**
     * Called in place of onSuccess when the request fails.
     */
    void onError(String message);
}
