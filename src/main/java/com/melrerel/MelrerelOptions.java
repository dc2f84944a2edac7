package com.melrerel;

import com.melrerel.push.NotificationCreator;
import com.melrerel.push.NotificationMode;

/**
 * What the app engages the SDK with: its server, its SDK key and its app and tenant ids, and how
 * received pushes are shown.
 */
public class MelrerelOptions {
    /**
     * Must be set before engage; Configuration and engage read server.url and throw
     * NullPointerException on null.
     */
    public Server server;
    public String sdkKey;
    public String appId;
    public String tenantId;
    public NotificationMode notificationMode = NotificationMode.BACKGROUND_AND_FOREGROUND;
    /**
     * Builds the notifications of plain pushes in place of the SDK's own creator, when set.
     */
    public NotificationCreator customNotificationCreator;

    /**
     * The server the SDK talks to, given by its base URL (scheme, host and port, no trailing
     * slash), e.g. "http://127.0.0.1:8080".
     */
    public static class Server {
        public final String url;

        private Server(String url) {
            this.url = url;
        }

        /**
         * A new Server each call; the url is not checked or normalised.
         */
        public static Server get(String url) {
            return new Server(url);
        }
    }
}
