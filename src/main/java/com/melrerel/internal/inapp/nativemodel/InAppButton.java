package com.melrerel.internal.inapp.nativemodel;

/**
 * A button of a native message. The action is landingPage, appStore, deepLink or dialer.
 */
public class InAppButton {
    private String title;
    private String titleColor;
    private String backgroundColor;
    private String action;
    private String link;
    /**
     * Boxed and may be null, so check it before unboxing.
     */
    private Boolean openInApp;

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getAction() {
        return action;
    }

    public String getLink() {
        return link;
    }

    public Boolean getOpenInApp() {
        return openInApp;
    }
}
