/*
 * Process-wide singleton that holds the latest web and native in-app message lists. The setters
 * replace the contents of each list in place, and the getters hand out the same live lists.
 * Readers therefore always see the most recent set without holding a new reference.
 */
package com.melrerel.internal.inapp;

import com.melrerel.internal.inapp.model.InAppMessage;
import com.melrerel.internal.inapp.nativemodel.Message;

import java.util.ArrayList;
import java.util.List;

public class InAppTracker {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile InAppTracker instance;
    private final List<InAppMessage> webMessages;
    private final List<Message> nativeMessages;


    private InAppTracker() {
        this.webMessages = new ArrayList<>();
        this.nativeMessages = new ArrayList<>();

    }

    public static InAppTracker getInstance() {
        if (instance == null) {
            synchronized (InAppTracker.class) {
                if (instance == null) {
                    instance = new InAppTracker();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up for every other
     * reader.
     */
    public List<InAppMessage> getWebMessages() {
        return this.webMessages;
    }

    /**
     * Clears and refills the same list object, so a null or empty argument leaves it empty.
     * Passing the list from getWebMessages empties it, because clear runs before addAll.
     */
    public void setWebMessages(List<InAppMessage> messages) {
        this.webMessages.clear();
        if (messages != null && !messages.isEmpty()) {

            this.webMessages.addAll(messages);
        }
    }

    public List<Message> getNativeMessages() {
        return nativeMessages;
    }

    /**
     * Same replace-in-place rule as setWebMessages; the list is a plain ArrayList with no locking.
     */
    public void setNativeMessages(List<Message> messages) {
        this.nativeMessages.clear();
        if (messages != null && !messages.isEmpty()) {

            this.nativeMessages.addAll(messages);
        }
    }
}
