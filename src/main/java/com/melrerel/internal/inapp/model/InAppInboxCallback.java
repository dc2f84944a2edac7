package com.melrerel.internal.inapp.model;

import java.util.List;

/**
 * Holds the one listener for inbox answers. It is released after each answer, so the listener is
 * registered again before every fetch.
 */
public class InAppInboxCallback {
    /**
     * The field is static, so there is one listener for all instances. Registering through any
     * instance replaces the previous listener.
     */
    private static InAppInboxMessagesReceived inAppInboxListener;

    public interface InAppInboxMessagesReceived {
        void onInAppInboxMessages(List<APXInboxMessage> messages);

        void onInAppInboxMessage(APXInboxMessage message);
    }

    public void addInAppInboxMessagesReceivedCallback(InAppInboxMessagesReceived listener) {
        inAppInboxListener = listener;
    }

    /**
     * Returns null before any registration and after release().
     */
    public static InAppInboxMessagesReceived getInAppInboxListener() {
        return inAppInboxListener;
    }

    public static void release() {
        inAppInboxListener = null;
    }
}
