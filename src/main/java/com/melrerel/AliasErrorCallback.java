package com.melrerel;

/**
 * Hears of a failed alias change. One listener is held at a time; it is removed after it has been
 * told of a failure.
 */
public abstract class AliasErrorCallback {

    /**
     * volatile, so a listener subscribed on one thread is seen by the others; subscribe replaces
     * any earlier one.
     */
    private static volatile AliasErrorCallback listener;

    public static void subscribe(AliasErrorCallback aliasErrorListener) {
        listener = aliasErrorListener;
    }

    public static AliasErrorCallback getAliasErrorListener() {
        return listener;
    }

    public static void unsubscribe() {
        listener = null;
    }

    public abstract void onAliasErrorEvent(String commandName, String message);
}
