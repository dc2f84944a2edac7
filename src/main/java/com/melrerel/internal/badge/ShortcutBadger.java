package com.melrerel.internal.badge;

import android.app.Notification;
import android.content.Context;

/**
 * Launcher badge count, handed on to the ShortcutBadger library.
 */
public final class ShortcutBadger {

    /**
     * The class has only static calls; the private constructor prevents instances.
     */
    private ShortcutBadger() {
    }

    /**
     * @return whether the launcher took the count
     */
    public static boolean applyCount(Context context, int badgeCount) {
        // The full name is needed because this class shares its simple name with the library
        // class.
        return me.leolin.shortcutbadger.ShortcutBadger.applyCount(context, badgeCount);
    }

    /**
     * For launchers that read the count from the notification itself.
     */
    public static void applyNotification(Context context, Notification notification, int badgeCount) {
        me.leolin.shortcutbadger.ShortcutBadger.applyNotification(context, notification, badgeCount);
    }
}
