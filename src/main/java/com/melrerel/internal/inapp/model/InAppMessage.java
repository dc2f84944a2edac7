/*
 * Read-side model of a server message: apart from event_id, the fields have getters only. The
 * boxed Integer and Long fields are null whenever unset, so callers that unbox them must check
 * first.
 */
package com.melrerel.internal.inapp.model;

import com.melrerel.internal.inapp.nativemodel.Behaviour;
import com.melrerel.internal.inapp.nativemodel.Location;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A web (HTML) in-app message, also the element of an inbox answer. Type 0 is full screen, 1 a
 * banner, 2 a modal. The sent and expiry times are milliseconds since the epoch.
 */
public class InAppMessage {
    private Integer template_id;
    private Integer type;
    private String content;
    private String event_key;
    private String event_id;
    private Behaviour behaviour;
    private Location location;
    private String subject;
    private String summary;
    private String icon_url;
    /**
     * native is a Java keyword, so the field has another name and this annotation maps the JSON
     * key native onto it for Gson.
     */
    @SerializedName("native")
    private boolean nativeInApp;
    /**
     * Boxed, so an absent time stays null rather than 0.
     */
    private Long sent_ts;
    private Long expire_ts;
    private String status;
    private List<InAppMessageExtras> extras;

    public Integer getTemplate_id() {
        return template_id;
    }

    public Integer getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getEvent_key() {
        return event_key;
    }

    public String getEvent_id() {
        return event_id;
    }

    /**
     * The only setter: event_id is the one field a caller can change on an existing message.
     */
    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public Behaviour getBehaviour() {
        return behaviour;
    }

    public Location getLocation() {
        return location;
    }

    public String getSubject() {
        return subject;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon_url() {
        return icon_url;
    }

    /**
     * A primitive boolean, so a message without the flag reads as false.
     */
    public boolean isNative() {
        return nativeInApp;
    }

    public Long getSent_ts() {
        return sent_ts;
    }

    public Long getExpire_ts() {
        return expire_ts;
    }

    public String getStatus() {
        return status;
    }

    public List<InAppMessageExtras> getExtras() {
        return extras;
    }
}
