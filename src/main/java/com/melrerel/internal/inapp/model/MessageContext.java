package com.melrerel.internal.inapp.model;

/**
 * The message a statistic is about and the event that brought it.
 */
public class MessageContext {
    /**
     * These are sent as "templateId" and "originalEventId". templateId is an int, so 0 is sent
     * when it is unset.
     */
    private int templateId;
    private String originalEventId;

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setOriginialEventid(String originalEventId) {
        this.originalEventId = originalEventId;
    }
}
