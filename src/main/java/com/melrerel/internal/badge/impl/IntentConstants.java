/*
 * Holds two action strings for badge count update broadcasts, a default one and one labelled for
 * Oreo.
 */
package com.melrerel.internal.badge.impl;

public interface IntentConstants {
    public static final String DEFAULT_INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    public static final String DEFAULT_OREO_INTENT_ACTION = "me.leolin.shortcutbadger.BADGE_COUNT_UPDATE";

}
