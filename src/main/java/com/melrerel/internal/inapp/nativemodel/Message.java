/*
 * Read-side model of a native message: every field except eventId has a getter only. Every field
 * is an object type, so each one is null when unset.
 */
package com.melrerel.internal.inapp.nativemodel;

import java.util.List;

/**
 * A native in-app message. Type 0 is full screen, 1 a banner, 2 a modal. Colours are "#RRGGBB",
 * "#AARRGGBB" or "rgba(r,g,b,a)".
 */
public class Message {
    private Integer templateId;
    private String eventId;
    private Integer type;
    private Behaviour behaviour;
    private Location location;
    /**
     * Null when unset; the getter returns the stored list itself, not a copy.
     */
    private List<InAppButton> buttons;
    /**
     * Colour strings are stored as given; nothing here parses or checks their format.
     */
    private String templateBackgroundColor;
    /**
     * Held as a String, unlike the Integer templateId, so the two ids are not interchangeable.
     */
    private String contentTemplateId;
    private String title;
    private String titleColor;
    private String content;
    private String contentColor;
    private String imageURL;

    public Integer getTemplateId() {
        return templateId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Integer getType() {
        return type;
    }

    public Behaviour getBehaviour() {
        return behaviour;
    }

    public Location getLocation() {
        return location;
    }

    public List<InAppButton> getButtons() {
        return buttons;
    }

    public String getTemplateBackgroundColor() {
        return templateBackgroundColor;
    }

    public String getContentTemplateId() {
        return contentTemplateId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getContent() {
        return content;
    }

    public String getContentColor() {
        return contentColor;
    }

    public String getImageURL() {
        return imageURL;
    }
}
