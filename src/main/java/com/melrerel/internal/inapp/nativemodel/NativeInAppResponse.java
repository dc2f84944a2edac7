package com.melrerel.internal.inapp.nativemodel;

import com.melrerel.internal.inapp.model.InAppMessage;

import java.util.List;

/**
 * Answer to an in-app event: "messages" for the "inapp" action, "nativeMessages" and
 * "webMessages" for the "nativeinapp" action.
 */
public class NativeInAppResponse {
    private String eventId;
    /**
     * Filled for the "inapp" action only. For "nativeinapp", read nativeMessages and webMessages
     * instead.
     */
    private List<InAppMessage> messages;
    private List<Message> nativeMessages;
    private List<InAppMessage> webMessages;

    public String getEventId() {
        return eventId;
    }

    public List<InAppMessage> getMessages() {
        return messages;
    }

    public List<Message> getNativeMessages() {
        return nativeMessages;
    }

    public List<InAppMessage> getWebMessages() {
        return webMessages;
    }
}
