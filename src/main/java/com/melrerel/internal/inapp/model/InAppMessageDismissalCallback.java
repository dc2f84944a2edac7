package com.melrerel.internal.inapp.model;

/**
 * Holds the one listener told when an in-app message goes away; the service that registered last
 * receives every dismissal.
 */
public class InAppMessageDismissalCallback {
    /**
     * The field is static, so the last registration through any instance replaces the earlier
     * listener. Nothing here clears it, and the getter returns null until the first registration.
     */
    private static onInAppMessageDismissalCallback inAppMessageDismissalListener;

    /**
     * sessionInterrupted is true when the user left the message for a link (landing page, store,
     * deep link, dialer, custom action), false for any other dismissal.
     */
    public interface onInAppMessageDismissalCallback {
        void onInAppMessageDismissalCallback(int templateId, String eventId, boolean sessionInterrupted);
    }

    public void addOnInAppMessageDismissalCallback(onInAppMessageDismissalCallback listener) {
        inAppMessageDismissalListener = listener;
    }

    public static onInAppMessageDismissalCallback getInAppMessageDismissalListener() {
        return inAppMessageDismissalListener;
    }
}
