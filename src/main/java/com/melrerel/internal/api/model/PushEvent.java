/*
 * Holds one push interaction as Gson-mapped fields: event type, customer, message, sendout and
 * user ids, and click action. The SerializedName annotations give the snake_case JSON names.
 * Expose only has an effect when Gson is built to exclude fields without it.
 */
package com.melrerel.internal.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/*
 * PushEvent
 */
public class PushEvent {

    /**
     * By default Gson writes this enum field as its constant name, while the getter below returns
     * the ordinal.
     */
    @SerializedName("event_type")
    @Expose
    private PushEventType eventType;
    @SerializedName("customer_id")
    @Expose
    private Long customerId;

    @SerializedName("message_id")
    @Expose
    private Long messageId;

    @SerializedName("sendout_id")
    @Expose
    private Long sendoutId;

    @SerializedName("user_id")
    @Expose
    private Long userId;

    @SerializedName("click_action_type")
    @Expose
    private ClickActionType clickActionType;

    /**
     * Returns the ordinal rather than the enum, and throws NullPointerException when no event type
     * was set.
     */
    public int getEventType() {
        return eventType.ordinal();
    }

    public void setEventType(PushEventType eventType) {
        this.eventType = eventType;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public Long getSendoutId() {
        return sendoutId;
    }

    public void setSendoutId(Long sendoutId) {
        this.sendoutId = sendoutId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Same as getEventType: returns the ordinal, and a null click action throws
     * NullPointerException.
     */
    public int getClickActionType() {
        return clickActionType.ordinal();
    }

    public void setClickActionType(ClickActionType clickActionType) {
        this.clickActionType = clickActionType;
    }

    /**
     * Unlike getClickActionType, this returns the enum itself and may return null.
     */
    public ClickActionType isClickActionType() {
        return clickActionType;
    }

    public PushEvent(PushEventType eventType, Long customerId, Long messageId, Long sendoutId, Long userId, ClickActionType clickActionType) {
        this.eventType = eventType;
        this.customerId = customerId;
        this.messageId = messageId;
        this.sendoutId = sendoutId;
        this.userId = userId;
        this.clickActionType = clickActionType;
    }
    /**
     * Short form for events without customer or user ids, which are stored as 0L rather than null.
     */
    public PushEvent(PushEventType eventType, Long messageId, Long sendoutId, ClickActionType clickActionType) {
        this.eventType = eventType;
        this.customerId = 0L;
        this.messageId = messageId;
        this.sendoutId = sendoutId;
        this.userId = 0L;
        this.clickActionType = clickActionType;
    }
}
