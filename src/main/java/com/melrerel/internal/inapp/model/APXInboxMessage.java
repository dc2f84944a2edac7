/*
 * Mutable holder of one inbox message. Each setter stores its value as given and each getter
 * returns it, with no checks, conversion or copying.
 */
package com.melrerel.internal.inapp.model;

import java.util.Date;
import java.util.List;

/**
 * An inbox message as handed to the app. The content is the in-app message itself, as JSON:
 * a native message when isNativeInApp, otherwise a web (HTML) message.
 */
public class APXInboxMessage {
    private String eventId;
    /**
     * A primitive int, so an unset template id reads as 0.
     */
    private int templateId;
    private String content;
    private String subject;
    private String summary;
    private String iconUrl;
    /**
     * Defaults to false, so unless it is set, the content counts as a web message.
     */
    private boolean nativeInApp;
    /**
     * The setters keep the caller's Date objects, so changing one afterwards also changes this
     * message's date.
     */
    private Date sentDate;
    private Date expirationDate;
    /**
     * Kept as the free text given; no set of allowed values is checked here.
     */
    private String status;
    /**
     * Null until setExtras is called; the getter hands back the stored list itself.
     */
    private List<ApxInAppExtras> extras;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isNativeInApp() {
        return nativeInApp;
    }

    public void setNativeInApp(boolean nativeInApp) {
        this.nativeInApp = nativeInApp;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<ApxInAppExtras> getExtras() {
        return extras;
    }

    public void setExtras(List<ApxInAppExtras> extras) {
        this.extras = extras;
    }
}
