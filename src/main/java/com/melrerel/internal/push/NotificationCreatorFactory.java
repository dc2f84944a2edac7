/*
 * Supplies notification creators: a default one, and a rich one chosen from a push's data.
 */
package com.melrerel.internal.push;

import com.melrerel.push.NotificationCreator;
import com.melrerel.push.PushData;

public interface NotificationCreatorFactory {

    NotificationCreator getDefaultNotificationCreator();

    NotificationCreator getRichNotificationCreator(PushData pushData);
}
