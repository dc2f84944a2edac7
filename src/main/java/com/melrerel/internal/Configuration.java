package com.melrerel.internal;

import com.melrerel.MelrerelOptions;
import com.melrerel.push.NotificationCreator;
import com.melrerel.push.NotificationMode;

/**
 * The SDK settings the services are built with, taken from the options the app engaged with.
 * The device API and the in-app (CEP) API are both served from the options' server.
 */
public class Configuration {
    public final String sdkKey;
    public final String baseUrl;
    public final String cepURL;
    public final NotificationMode notificationMode;
    public final NotificationCreator customNotificationCreator;

    public Configuration(MelrerelOptions options) {
        sdkKey = options.sdkKey;
        // options.server must be set, or this throws NullPointerException. The url is used as
        // given for both APIs.
        baseUrl = options.server.url;
        cepURL = options.server.url;
        notificationMode = options.notificationMode;
        customNotificationCreator = options.customNotificationCreator;
    }
}
